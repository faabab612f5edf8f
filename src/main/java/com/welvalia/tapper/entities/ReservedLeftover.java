package com.welvalia.tapper.entities;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm entity keyed by id: one line of a reservation, a copy of a LeftoverProduct's details with
 * the count chosen and the quantity that was available (maxQuantity).
 */
public class ReservedLeftover extends RealmObject {
    @PrimaryKey
    private int id;
    private int leftOverId;
    private int count;
    private int maxQuantity;
    private String type;
    private String name;
    private String description;
    private String pictureURL;
    private double price;
    private double weight;
    private Store store;
    private ProductCategory category;

    public ReservedLeftover(){
    }

    /**
     * Takes the next free id, one above the highest stored ReservedLeftover id, so realm must hold
     * the lines made before this one.
     */
    public ReservedLeftover(Realm realm, LeftoverProduct lp){
        Number maxId = realm.where(ReservedLeftover.class).max("id");
        this.id = maxId == null ? 1 : maxId.intValue() + 1;
        this.leftOverId = lp.getId();
        this.count = 0;
        this.maxQuantity = lp.getQuantity();
        this.type = lp.getType();
        this.name = lp.getName();
        this.description = lp.getDescription();
        this.pictureURL = lp.getPictureUrl();
        this.price = lp.getPrice();
        this.weight = lp.getWeight();
        this.store = lp.getStore();
        this.category = lp.getCategory();
    }

    public int getId() {
        return id;
    }

    public int getLeftOverId() {
        return leftOverId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The quantity that was available, the most that can be reserved.
     */
    public int getQuantity() {
        return maxQuantity;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPictureURL() {
        return pictureURL;
    }

    public double getPrice() {
        return price;
    }

    public Store getStore() {
        return store;
    }

    public ProductCategory getCategory() {
        return category;
    }

    /**
     * Kilos of one unit: its own weight when above 0, else the default weight of the source
     * LeftoverProduct, and 0 when neither is known.
     */
    public double getUnitWeight(Realm realm) {
        if (weight > 0) {
            return weight;
        }
        LeftoverProduct source = realm.where(LeftoverProduct.class).equalTo("id", leftOverId).findFirst();
        if (source != null && source.getDefaultWeight() > 0) {
            return source.getDefaultWeight();
        }
        return 0;
    }

    /**
     * Kilos this line saves: the count times the weight of one unit.
     */
    public double getSavedWeight(Realm realm) {
        return count * getUnitWeight(realm);
    }
}
