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

        /**
         * Each element needs id, name and a "category" object for the parent. A missing parent is
         * created from that object's id and name. Returns the managed categories.
         */
        public List<StoreCategory> build(){
            List<StoreCategory> categoryList = new ArrayList<>();
            for(int i = 0; i < jsonArray.size(); i++){
                JsonObject json = jsonArray.get(i).getAsJsonObject();

                int id = json.get("id").getAsInt();
                String name = json.get("name").getAsString();
                // A fresh instance with an empty child list. copyToRealmOrUpdate below overwrites
                // any row with this id, and that includes its childCategories.
                StoreCategory storeCategory = new StoreCategory(id, name);

                JsonObject json_parent = json.get("category").getAsJsonObject();

                int id_parent = json_parent.get("id").getAsInt();
                StoreCategory parent = realm.where(StoreCategory.class).equalTo("id", id_parent).findFirst();

                if(parent == null){
                    String name_parent = json_parent.get("name").getAsString();
                    parent = new StoreCategory(id_parent, name_parent);
                    parent = realm.copyToRealmOrUpdate(parent);
                }

                // Appended with no duplicate check, so a child seen again is listed again under
                // its parent.
                parent.getChildCategories().add(storeCategory);
                storeCategory.setParentCategory(parent);

                categoryList.add(storeCategory);
            }

            return realm.copyToRealmOrUpdate(categoryList);
        }
    }
}
