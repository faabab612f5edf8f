/*
 * Turns a JSON array of store categories into saved StoreCategory rows. Each element has a nested
 * category object for its parent, and each row is linked both ways to that parent. Parents that
 * are not stored yet are created. Runs inside a Realm write transaction.
 */
package com.welvalia.tapper.entities.builder;

import com.welvalia.tapper.entities.StoreCategory;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class StoreCategoriesBuilder {

    public static class FromJsonArray{

        private final Realm realm;
        private final JsonArray jsonArray;

        public FromJsonArray(Realm realm, JsonArray jsonArray){
            this.realm = realm;
            this.jsonArray = jsonArray;
        }

        public List<StoreCategory> build(){
            List<StoreCategory> categoryList = new ArrayList<>();
            for(int i = 0; i < jsonArray.size(); i++){
                JsonObject json = jsonArray.get(i).getAsJsonObject();

                int id = json.get("id").getAsInt();
                String name = json.get("name").getAsString();
                // A fresh instance. copyToRealmOrUpdate below overwrites any row with this id, so
                // the stored row's childCategories are carried over.
                StoreCategory storeCategory = new StoreCategory(id, name);
                StoreCategory stored = realm.where(StoreCategory.class).equalTo("id", id).findFirst();
                if(stored != null)
                    storeCategory.getChildCategories().addAll(stored.getChildCategories());

                // A missing category object makes this line throw, so every element must name a
                // parent.
                JsonObject json_parent = json.get("category").getAsJsonObject();

                int id_parent = json_parent.get("id").getAsInt();
                StoreCategory parent = realm.where(StoreCategory.class).equalTo("id", id_parent).findFirst();

                if(parent == null){
                    String name_parent = json_parent.get("name").getAsString();
                    parent = new StoreCategory(id_parent, name_parent);
                    // Saving the new parent at once makes it visible to the query above for later
                    // elements. Two categories with parent 10 then share one parent row instead of
                    // each creating it.
                    parent = realm.copyToRealmOrUpdate(parent);
                }

                // The equals check on StoreCategory keeps a child seen again from being listed
                // twice under its parent.
                if(!parent.getChildCategories().contains(storeCategory))
                    parent.getChildCategories().add(storeCategory);
                storeCategory.setParentCategory(parent);

                categoryList.add(storeCategory);
            }

            // Saves the list and returns managed copies in array order; an empty array returns an
            // empty list.
            return realm.copyToRealmOrUpdate(categoryList);
        }
    }
}
