package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' BitmapDescriptor (see com.google.android.gms.maps.OnMapReadyCallback
 * for why): the drawable resource of a marker's icon.
 */
public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
