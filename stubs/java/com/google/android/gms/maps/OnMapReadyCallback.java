package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' OnMapReadyCallback. Google Maps is a renderer and a Google service
 * that can't run here, so the maps classes the app calls are plain stand-ins that keep the map's
 * state and let the app's map code run.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
