package com.welvalia.tapper.entities;

import android.location.Location;

/**
 * What the store lists show of a Store. Not a Realm entity.
 */
public class StoreAux {
    private final Store store;

    public StoreAux(Store store){
        this.store = store;
    }

    public int getId() {
        return store.getId();
    }

    public String getName() {
        return store.getName();
    }

    public String getLogoUrl() {
        return store.getLogoUrl();
    }

    public String getThumbnailUrl() {
        return store.getThumbnailUrl();
    }

    public boolean hasTapper() {
        return store.hasTapper();
    }

    /**
     * The name of the store's first category, empty when it has none.
     */
    public String getMainCategory() {
        if (store.getCategories().isEmpty()) {
            return "";
        }
        return store.getCategories().get(0).getName();
    }

    /**
     * Metres from the store to location.
     */
    public double getDistance(Location location) {
        float[] results = new float[1];
        Location.distanceBetween(store.getLatitude(), store.getLongitude(),
                location.getLatitude(), location.getLongitude(), results);
        return results[0];
    }
}
