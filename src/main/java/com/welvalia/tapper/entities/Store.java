/*
 * A stored store with its place, contact details, images, categories and the leftover products it
 * offers. ApiAdapter.nearbyTapper swaps in an empty product list for every stored store before
 * rebuilding them, and ApiAdapter.stores deletes stores the server no longer returns. getLatLng
 * and hasTapper work out their answers from the stored fields on each call.
 */
package com.welvalia.tapper.entities;

import com.google.android.gms.maps.model.LatLng;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm entity keyed by id. A store has a tapper while one of its leftover products has quantity
 * left.
 */
public class Store extends RealmObject {
    @PrimaryKey
    private int id;
    private String name;
    private String description;
    private String phone;
    private String web;
    private double latitude;
    private double longitude;
    private double distance;
    private String thumbnailUrl;
    private String logoUrl;
    private RealmList<StoreCategory> categories;
    private RealmList<LeftoverProduct> leftoverProducts;

    public Store(){
    }

    /**
     * The two lists are made here, empty, so callers can add to them at once; the no-argument
     * constructor leaves both null.
     */
    public Store(int id, String name, String description, double latitude, double longitude,
                 String logoUrl, String thumbnailUrl, String phone, String web){
        this.id = id;
        this.name = name;
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
        this.logoUrl = logoUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.phone = phone;
        this.web = web;
        this.categories = new RealmList<>();
        this.leftoverProducts = new RealmList<>();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * A new LatLng on each call, so a change to latitude or longitude shows on the next call.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public RealmList<StoreCategory> getCategories() {
        return categories;
    }

    /**
     * Replaces the categories as a whole, like setLeftoverProducts does for products.
     */
    public void setCategories(RealmList<StoreCategory> categories) {
        this.categories = categories;
    }

    public RealmList<LeftoverProduct> getLeftoverProducts() {
        return leftoverProducts;
    }

    /**
     * Replaces the whole list; on a managed store this must run in a write transaction, as
     * ApiAdapter.nearbyTapper does.
     */
    public void setLeftoverProducts(RealmList<LeftoverProduct> leftoverProducts) {
        this.leftoverProducts = leftoverProducts;
    }

    /**
     * Stops at the first product with quantity above 0; quantities 0, 0, 3 give true at the third,
     * and an empty list gives false.
     */
    public boolean hasTapper() {
        for (LeftoverProduct product : leftoverProducts) {
            if (product.getQuantity() > 0) {
                return true;
            }
        }
        return false;
    }
}
