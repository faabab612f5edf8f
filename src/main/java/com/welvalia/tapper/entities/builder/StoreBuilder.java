/*
 * Turns server store JSON, either an array or a single object, into saved Store rows. Each store
 * is looked up by id: an existing row is updated in place and has its categories cleared, and an
 * unknown id gets a new Store. Logo and thumbnail paths get the base URL from ApiAdapter as a
 * prefix. Categories are rebuilt from the type array through StoreCategoriesBuilder, and the
 * result is saved with copyToRealmOrUpdate. Both forms change managed objects, so they must run
 * inside a Realm write transaction.
 */
package com.welvalia.tapper.entities.builder;

import android.content.Context;
import android.util.Log;

import com.welvalia.tapper.entities.Store;
import com.welvalia.tapper.entities.StoreCategory;
import com.welvalia.tapper.services.ApiAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class StoreBuilder {

    /**
     * Log tag for the lookup trace in the array form.
     */
    private static final String TAG = StoreBuilder.class.getSimpleName();

    public static class FromJsonArray{
        private final Realm realm;
        private final JsonArray jsonArray;
        private final Context context;
        /**
         * Collects every store built, in array order; build returns managed copies of them.
         */
        private List<Store> stores;

        public FromJsonArray(Context context, Realm realm, JsonArray jsonArray){
            this.jsonArray = jsonArray;
            this.realm = realm;
            this.context = context;
            stores = new ArrayList<>();
        }

        public List<Store> build(){
            for(int i = 0; i < jsonArray.size(); i++){
                JsonObject json = jsonArray.get(i).getAsJsonObject();

                int id = json.get("id").getAsInt();

                // A managed row when the id is already stored, else null; the setters below write
                // to that row directly.
                Store store = realm.where(Store.class).equalTo("id", id).findFirst();

                String name = json.get("name").getAsString();
                double latitude = json.get("latitude").getAsDouble();
                double longitude = json.get("longitude").getAsDouble();
                // These fields are read without null checks, so each must be present in the JSON
                // and must not be null. Gson throws when getAsString is called on a JSON null.
                String description = json.get("description").getAsString();
                String phone = json.get("phone").getAsString();
                String web = json.get("web").getAsString();
                // Plain string concatenation: the server path is appended to the base URL with no
                // separator added.
                String logo = ApiAdapter.getBaseUrl(context) + json.get("logo").getAsString();
                String thumbnail = ApiAdapter.getBaseUrl(context) + json.get("thumbnail").getAsString();

                Log.d(TAG, "name: " + name + " store: " + store);

                if(store == null)
                    store = new Store(id, name, description, latitude, longitude, logo, thumbnail, phone, web);
                else{
                    store.setName(name);
                    store.setLatitude(latitude);
                    store.setLongitude(longitude);
                    store.setPhone(phone);
                    store.setWeb(web);
                    store.setDescription(description);
                    store.setLogoUrl(logo);
                    store.setThumbnailUrl(thumbnail);
                    // Cleared so that the categories in this response replace the stored ones
                    // instead of being added to them.
                    store.setCategories(new RealmList<>());
                }

                JsonArray json_categories = json.getAsJsonArray("type");
                // The categories come back managed and already linked to their parents, so they
                // are only appended here.
                List<StoreCategory> categories = new StoreCategoriesBuilder.FromJsonArray(realm, json_categories).build();
                for(StoreCategory category : categories)
                    store.getCategories().add(category);


                stores.add(store);

            }

            // Returns managed copies in the same order as stores.
            return realm.copyToRealmOrUpdate(stores);
        }

    }

    public static class FromJsonObject{

        private final Realm realm;
        private final JsonObject jsonObject;
        private final Context context;

        public FromJsonObject(Context context, Realm realm, JsonObject jsonObject){
            this.jsonObject = jsonObject;
            this.realm = realm;
            this.context = context;
        }

        /**
         * Single-object form of the array builder, with the same field rules and the same update of
         * an existing store.
         */
        public Store build() {
            int id = jsonObject.get("id").getAsInt();

            Store store = realm.where(Store.class).equalTo("id", id).findFirst();

            String name = jsonObject.get("name").getAsString();
            double latitude = jsonObject.get("latitude").getAsDouble();
            double longitude = jsonObject.get("longitude").getAsDouble();
            String phone = jsonObject.get("phone").getAsString();
            String web = jsonObject.get("web").getAsString();
            String description = jsonObject.get("description").getAsString();
            String logo = ApiAdapter.getBaseUrl(context) + jsonObject.get("logo").getAsString();
            String thumbnail = ApiAdapter.getBaseUrl(context) + jsonObject.get("thumbnail").getAsString();

            if(store == null)
                store = new Store(id, name, description, latitude, longitude, logo, thumbnail, phone, web);
            else{
                store.setName(name);
                store.setLatitude(latitude);
                store.setLongitude(longitude);
                store.setPhone(phone);
                store.setWeb(web);
                store.setDescription(description);
                store.setLogoUrl(logo);
                store.setThumbnailUrl(thumbnail);
                store.setCategories(new RealmList<>());
            }

            // A store with an empty type array ends up with no categories.
            JsonArray json_categories = jsonObject.getAsJsonArray("type");
            List<StoreCategory> categories = new StoreCategoriesBuilder.FromJsonArray(realm, json_categories).build();

            for(StoreCategory category : categories)
                store.getCategories().add(category);

            // Saves the new or updated store and returns its managed copy.
            return realm.copyToRealmOrUpdate(store);
        }

    }
}
