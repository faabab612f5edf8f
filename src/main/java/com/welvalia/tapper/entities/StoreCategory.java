/*
 * A Realm-stored store category with an integer primary key, a name, and links up to one parent
 * and down to child categories. StoreCategoriesBuilder fills both directions, and equals and
 * hashCode depend on the id alone.
 */
package com.welvalia.tapper.entities;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class StoreCategory extends RealmObject {
    @PrimaryKey
    private int id;
    private String name;
    private RealmList<StoreCategory> childCategories;
    private StoreCategory parentCategory;

    /**
     * Realm needs this no-argument form; it leaves childCategories null until it is set.
     */
    public StoreCategory(){

    }

    public StoreCategory(int id, String name){
        this.id = id;
        this.name = name;
        this.childCategories = new RealmList<>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RealmList<StoreCategory> getChildCategories() {
        return childCategories;
    }

    public void setChildCategories(RealmList<StoreCategory> childCategories) {
        this.childCategories = childCategories;
    }

    public StoreCategory getParentCategory() {
        return parentCategory;
    }

    public void setParentCategory(StoreCategory parentCategory) {
        this.parentCategory = parentCategory;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id is compared, so a category 5 named Food and a category 5 named Bakery count
        // as equal. hashCode returns the same id so the two methods stay consistent.
        return o instanceof StoreCategory && ((StoreCategory) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
