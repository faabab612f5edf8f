/*
 * Declares accessors for a store category's id, name, one parent StoreCategory and a RealmList of
 * child categories.
 */
package io.realm;

import com.welvalia.tapper.entities.StoreCategory;

public interface StoreCategoryRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public StoreCategory realmGet$parentCategory();
    public void realmSet$parentCategory(StoreCategory value);
    public RealmList<StoreCategory> realmGet$childCategories();
    public void realmSet$childCategories(RealmList<StoreCategory> value);
}
