/*
 * Declares accessors for a product category's id and name plus its links: one parent
 * ProductCategory and a RealmList of children, so categories can nest.
 */
package io.realm;

import com.welvalia.tapper.entities.ProductCategory;

public interface ProductCategoryRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public ProductCategory realmGet$parentCategory();
    public void realmSet$parentCategory(ProductCategory value);
    public RealmList<ProductCategory> realmGet$childrenCategories();
    public void realmSet$childrenCategories(RealmList<ProductCategory> value);
}
