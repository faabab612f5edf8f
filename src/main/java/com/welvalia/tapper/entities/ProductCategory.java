/*
 * A stored product category that can sit in a tree of categories; equality and hashing use only
 * id.
 */
package com.welvalia.tapper.entities;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm entity keyed by id. Like StoreCategory, categories form a tree through parentCategory and
 * childrenCategories, and ProductCategoryBuilder keeps both sides.
 */
public class ProductCategory extends RealmObject {
    @PrimaryKey
    private int id;
    private String name;
    private ProductCategory parentCategory;
    private RealmList<ProductCategory> childrenCategories;

    public ProductCategory(){
    }

    public ProductCategory(int id, String name){
        this.id = id;
        this.name = name;
        // Only this constructor starts the child list, so one made with the no-argument
        // constructor has a null list until Realm supplies it.
        this.childrenCategories = new RealmList<>();
    }

    public String getName() {
        return name;
    }

    public ProductCategory getParentCategory() {
        return parentCategory;
    }

    /**
     * Sets only this side of the link; the parent's child list is not changed here.
     */
    public void setParentCategory(ProductCategory parentCategory) {
        this.parentCategory = parentCategory;
    }

    public RealmList<ProductCategory> getChildrenCategories() {
        return childrenCategories;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProductCategory && ((ProductCategory) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
