/*
 * Turns a server JSON array of leftover product offers into LeftoverProduct rows. Each element's
 * nested product object gives the type, description, image and weight, and its inner product
 * object gives the name and category. The category and the store are built through
 * ProductCategoryBuilder and StoreBuilder, which save them as they go. Each product is linked into
 * its store's leftover list, and the whole list is saved at the end, so build must run inside a
 * Realm write transaction.
 */
package com.welvalia.tapper.entities.builder;

import android.content.Context;
import android.util.Log;

import com.welvalia.tapper.entities.LeftoverProduct;
import com.welvalia.tapper.entities.ProductCategory;
import com.welvalia.tapper.entities.Store;
import com.welvalia.tapper.utils.DateUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LeftoverProductBuilder {

    public static class FromJsonArray {

        private final Realm realm;
        private final JsonArray jsonArray;
        private final Context context;
        /**
         * Filled by build with one store per array element, in order, so a store with several
         * products appears several times; the list is empty until build runs.
         */
        private List<Store> stores;

        public FromJsonArray(Context context, Realm realm, JsonArray jsonArray) {
            this.realm = realm;
            this.jsonArray = jsonArray;
            this.context = context;
            this.stores = new ArrayList<>();
        }

        public List<LeftoverProduct> build() {
            List<LeftoverProduct> leftoverProductList = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject json = jsonArray.get(i).getAsJsonObject();

                int id = json.get("id").getAsInt();
                int quantity = json.get("quantity").getAsInt();
                double price = json.get("price").getAsDouble();
                Date date = DateUtils.parseFromServerDateWithMillis(json.get("created_at").getAsString());

                String type = json.getAsJsonObject("product").get("type").getAsString();
                // A JSON null description falls back to this empty string.
                String description = "";

                if (!json.getAsJsonObject("product").get("description").isJsonNull())
                    description = json.getAsJsonObject("product").get("description").getAsString();

                String productName = json.getAsJsonObject("product").getAsJsonObject("product").get("name").getAsString();
                String imageUrl = json.getAsJsonObject("product").get("image").getAsString();
                // -1 when the server sends no default weight
                double weight = -1;
                if (!json.getAsJsonObject("product").get("default_weight").isJsonNull())
                    weight = json.getAsJsonObject("product").get("default_weight").getAsDouble();
                JsonObject categoryProduct = json.getAsJsonObject("product")
                        .getAsJsonObject("product")
                        .getAsJsonObject("category");
                ProductCategory category = new ProductCategoryBuilder.FromJsonObject(realm, categoryProduct).build();
                Store store = new StoreBuilder.FromJsonObject(context, realm, json.getAsJsonObject("product").getAsJsonObject("store")).build();
                stores.add(store);

                LeftoverProduct leftoverProduct = new LeftoverProduct(id, productName, type, description, quantity, 0f, weight, price, store, date, imageUrl, category);
                // The product is appended to the store's leftover list only when that list holds
                // no product equal to it.
                if (!store.getLeftoverProducts().contains(leftoverProduct)) {
                    Log.d("LeftOverProduct", "add product " + leftoverProduct + " to store: " + store);
                    store.getLeftoverProducts().add(leftoverProduct);

                }


                leftoverProductList.add(leftoverProduct);
            }
            // Returns the managed copies Realm made, not the unmanaged objects built above.
            return realm.copyToRealmOrUpdate(leftoverProductList);
        }

        public List<Store> getStores() {
            return stores;
        }
    }
}
