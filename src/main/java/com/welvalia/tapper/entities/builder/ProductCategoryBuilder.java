/*
 * Builds one ProductCategory row from JSON holding its id and name, plus a nested category object
 * for its parent. If that parent is not stored yet it is created, and the child and parent are
 * linked both ways before saving. Needs a Realm write transaction.
 */
package com.welvalia.tapper.entities.builder;

import com.welvalia.tapper.entities.ProductCategory;
import com.google.gson.JsonObject;

import io.realm.Realm;

public class ProductCategoryBuilder {

    public static class FromJsonObject {

        private final Realm realm;
        private final JsonObject jsonObject;

        public FromJsonObject(Realm realm, JsonObject jsonObject) {
            this.realm = realm;
            this.jsonObject = jsonObject;
        }

        public ProductCategory build() {
            int id = jsonObject.get("id").getAsInt();
            String name = jsonObject.get("name").getAsString();
            ProductCategory category = new ProductCategory(id, name);
            // The new instance replaces any stored row with the same id on save, so the stored
            // row's children are copied over first to keep them.
            ProductCategory stored = realm.where(ProductCategory.class).equalTo("id", id).findFirst();
            if(stored != null)
                category.getChildrenCategories().addAll(stored.getChildrenCategories());

            int parentId = jsonObject.getAsJsonObject("category").get("id").getAsInt();

            ProductCategory parent = realm.where(ProductCategory.class).equalTo("id", parentId).findFirst();

            if(parent == null) {
                String parentName = jsonObject.getAsJsonObject("category").get("name").getAsString();
                parent = new ProductCategory(parentId, parentName);
                // copyToRealm is only reached when no row with parentId exists, so the primary key
                // cannot clash.
                parent = realm.copyToRealm(parent);
            }

            category.setParentCategory(parent);
            // The equals check on ProductCategory keeps the same category from being added to
            // the parent's list again.
            if(!parent.getChildrenCategories().contains(category))
                parent.getChildrenCategories().add(category);


            return realm.copyToRealmOrUpdate(category);
        }

    }
}
