/*
 * Declares accessors for a store's id, name, description, phone, web, latitude, longitude,
 * distance, thumbnail and logo URLs, and RealmLists of its StoreCategory and LeftoverProduct
 * entries.
 */
package io.realm;

import com.welvalia.tapper.entities.LeftoverProduct;
import com.welvalia.tapper.entities.StoreCategory;

public interface StoreRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$phone();
    public void realmSet$phone(String value);
    public String realmGet$web();
    public void realmSet$web(String value);
    public double realmGet$latitude();
    public void realmSet$latitude(double value);
    public double realmGet$longitude();
    public void realmSet$longitude(double value);
    /**
     * Distance is a stored double beside the coordinates, not computed by this interface.
     */
    public double realmGet$distance();
    public void realmSet$distance(double value);
    public String realmGet$thumbnailUrl();
    public void realmSet$thumbnailUrl(String value);
    public String realmGet$logoUrl();
    public void realmSet$logoUrl(String value);
    /**
     * To-many links, unlike the single-object links in the product types.
     */
    public RealmList<StoreCategory> realmGet$categories();
    public void realmSet$categories(RealmList<StoreCategory> value);
    public RealmList<LeftoverProduct> realmGet$leftoverProducts();
    public void realmSet$leftoverProducts(RealmList<LeftoverProduct> value);
}
