/*
 * Shows stored stores as map markers and keeps them in step with the device location and with
 * store downloads. The host must call onMapReady through the map, then onResume, onPause and
 * onDestroy at the matching lifecycle points. onMapReady sets up the shared GoogleMap,
 * LocationManager and listeners, then draws markers from Realm. Each location fix, my-location tap
 * or successful store broadcast removes the current markers and draws them again from the full
 * Realm store list. A tap on an info window finds the store at that marker's position and opens
 * its detail screen.
 */
package com.welvalia.tapper.ui.listeners;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.welvalia.tapper.R;
import com.welvalia.tapper.entities.Store;
import com.welvalia.tapper.services.ApiAdapter;
import com.welvalia.tapper.ui.StoreActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Listener of Store Map.
 */
public class MapListener implements  OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener,LocationListener, GoogleMap.OnMapClickListener,GoogleMap.OnMyLocationButtonClickListener{

    private static final String TAG = "MapListener";
    /**
     * Radius in metres, compared against getDistance results in findNearPositions.
     */
    private static final double MIN_RADIUS = 3000;

    /**
     * Request code passed with the fine-location permission request.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

    /**
     * Must be an Activity, because checkLocationPermission casts it to Activity to request
     * permissions.
     */
    private Context context;
    private Location myLocation;
    private GoogleMap map;
    /**
     * Markers drawn so far, so that later refreshes can remove them from the map.
     */
    private ArrayList<Marker> markers;
    /**
     * Last Realm query result from addNearMarkers; onInfoWindowClick searches it to map a marker
     * back to a store.
     */
    private List<Store> stores;
    private Realm realm;
    private LocationManager locationManager;

    public MapListener(Context context) {
        markers = new ArrayList<>();
        this.context = context;
        // The Realm instance opened here stays open until onDestroy closes it.
        realm = Realm.getDefaultInstance();
    }

    /**
     * Resources deallocation, call this in host onDestroy.
     */
    public void onDestroy() {
        // Stops the location updates that onMapReady registered with this object as the listener.
        realm.close();
        ((LocationManager) context.getSystemService(Service.LOCATION_SERVICE)).removeUpdates(this);
    }

    /**
     * Listeners registration, call this in host onResume.
     */
    public void onResume() {
        registerReceivers();
    }

    /**
     * Listeners deregistration, call this in host onPause.
     */
    public void onPause() {
        unregisterReceivers();
    }

    private void registerReceivers() {
        // The same receiver is registered for two actions, nearby-tapper results and store
        // results, so either download refreshes the markers.
        IntentFilter intentFilter = new IntentFilter(ApiAdapter.BROADCAST_FINISH_NEARBY_TAPPER);

        LocalBroadcastManager.getInstance(context).registerReceiver(storesReceiver, intentFilter);

        IntentFilter intentFilter2 = new IntentFilter(ApiAdapter.BROADCAST_FINISH_STORES);

        LocalBroadcastManager.getInstance(context).registerReceiver(storesReceiver, intentFilter2);
    }

    private void unregisterReceivers() {
        // One call removes the receiver for both actions registered above.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(storesReceiver);
    }

    /**
     * Reads the HTTP-style result code sent with the broadcast and redraws markers only on
     * success.
     */
    private BroadcastReceiver storesReceiver = new BroadcastReceiver()
    {
        private int code;
        @Override
        public void onReceive(Context context, Intent intent)
        {         code = intent.getExtras().getInt(ApiAdapter.BROADCAST_FINISH_ARG_CODE);
            if(isSuccess()){
                for(Marker marker: markers){
                    marker.remove();
                }

                addNearMarkers();
            }
        }

        private boolean isSuccess() {
            // Accepts 200 through 299, so 204 counts as success and 300 does not.
            return code >= 200 && code < 300;
        }
    };

    @Override
    public void onMapReady(GoogleMap map) {
        Log.d("map","ready");
        this.map= map;

        locationManager = (LocationManager) context.getSystemService(Service.LOCATION_SERVICE);
        // If fine location is denied, this starts an asynchronous permission request, and the
        // granted-permission branch below is skipped on this call.
        checkLocationPermission();

        checkGPSon();
        // Markers are drawn whether or not location permission is granted.
        addNearMarkers();

        if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // Asks for GPS fixes at most every 3000 ms and only after at least 1 m of movement,
            // each delivered to onLocationChanged.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 1, this);

            map.setMyLocationEnabled(true);

            // Only registered when permission is granted. Without it, tapping an info window or the
            // my-location button does nothing.
            map.setOnInfoWindowClickListener(this);
            map.setOnMyLocationButtonClickListener(this);

            //Update current myLocation
            myLocation = getLastBestLocation();
            // Camera centring is skipped when neither provider has a last known fix.
            centerLocation(myLocation);

        }
    }

    private void centerLocation(Location location) {
        // Street-level zoom used for the initial camera move.
        final int zoom = 15;

        if(location != null) {
            Log.d("My Location status", "not null");
            LatLng latLang = new LatLng(location.getLatitude(), location.getLongitude());

            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLang, zoom));
            map.setOnMapClickListener(this);
        }else{
            Log.e("My Location status", "null");
        }
    }

    /**
     * Picks the newer of the last GPS and network fixes by timestamp, treating a missing fix as
     * time 0. For example, GPS at 1000 and network at 900 gives GPS. A tie gives the network fix,
     * and if both are missing the result is null.
     */
    private Location getLastBestLocation() {
        checkLocationPermission();

        Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location locationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        long GPSLocationTime = 0;

        if (locationGPS != null) {
            GPSLocationTime = locationGPS.getTime();
        }

        long NetLocationTime = 0;

        if (locationNet != null) {
            NetLocationTime = locationNet.getTime();
        }

        // Strictly greater, so equal timestamps fall through to the network fix.
        if ( 0 < GPSLocationTime - NetLocationTime ) {
            return locationGPS;
        }
        else {
            return locationNet;
        }

    }

    /**
     * Show an alert to enable gps
     */
    private void checkGPSon() {

        // When GPS is off, the dialog offers to open the system location settings. Either way, map
        // setup continues right away.
        if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Location Manager");
            builder.setMessage("Would you like to enable GPS?");
            // On pressing Yes button
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    Intent i= new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(i);
                }
            });
            // on pressing cancel button
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                // "No" only closes the dialog.
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // Showing Alert Message
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else{
            Log.d("GPS status","GPS on");
        }
    }

    private void checkLocationPermission() {
        // Only fine location is requested here, although callers also accept a coarse-location
        // grant.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==  PackageManager.PERMISSION_DENIED){
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            Log.i(TAG, "Request permission: my location");
        }
        else {
            Log.i(TAG, "MyLocationEnabled: true");

        }
    }

    private void addNearMarkers() {
        // Loads every stored Store, not only nearby ones, and keeps the result in stores for
        // onInfoWindowClick.
        stores = realm.where(Store.class).findAll();

        if(stores.size()>0) {
            for (Store e : stores) {
                addMarker(e);
            }
        }
    }

    /**
     * Computes each store's distance from myLocation and writes it to the store. It returns the
     * stores closer than MIN_RADIUS, or an empty list when myLocation is null.
     */
    private ArrayList<Store> findNearPositions() {
        ArrayList<Store> nearPosition = new ArrayList<>();
        LatLng myLatLang;

        if (myLocation != null) {

            myLatLang = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());

            double d;

            for (int i=0; i < stores.size(); i++) {

                d = getDistance(stores.get(i).getLatLng(), myLatLang);
                stores.get(i).setDistance(d);

                if (d < MIN_RADIUS)
                    nearPosition.add(stores.get(i));
            }

        }
        return nearPosition;
    }


    // Obtener la distancia en metros entre dos puntos
    private double getDistance(LatLng p1, LatLng p2)
    {
        int R = 6378137; // Radio de la tierra en metros
        double dLat = degreeToRad( p2.latitude - p1.latitude );
        double dLong = degreeToRad( p2.longitude - p1.longitude );
        double a = Math.sin(dLat/2) * Math.sin(dLat /2) +
                Math.cos(degreeToRad(p1.latitude)) * Math.cos( degreeToRad( p2.latitude )) *
                        Math.sin(dLong/2) * Math.sin(dLong /2);

        // atan2 of sqrt(a) and sqrt(1-a) gives half the central angle, which is then doubled.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double d = R * c;
        return d; // Retorna la distancia en metros
    }

    private double degreeToRad(double degree)
    {
        return (degree * Math.PI / 180.0);
    }


    private void addMarker(Store e){
        // Each marker's position is the store's LatLng, which onInfoWindowClick relies on to find
        // the store again.
        MarkerOptions markerOptions = new MarkerOptions().position(e.getLatLng()).title(e.getName());


        // Green pin for stores with a tapper, red pin otherwise.
        if(e.hasTapper()){
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_green));
        }
        else{
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_red));

        }
        final Marker m = map.addMarker(markerOptions);
        markers.add(m);

    }


    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onLocationChanged(Location location) {
        for(Marker m: markers) {
            m.remove();
        }
        // The new fix is only stored here; the camera is not moved.
        myLocation = location;

        addNearMarkers();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Refreshes the location from the providers' last known fixes and draws the markers again.
        myLocation = getLastBestLocation();
        addNearMarkers();
        // Returning false lets the map still run its default behaviour of moving the camera to the
        // user's location.
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        for (Store store : stores) {
            // Exact LatLng equality; the first store found at that position is opened, and nothing
            // happens if none matches.
            if(store.getLatLng().equals(marker.getPosition())){
                Intent elementIntent = StoreActivity.newIntent(context, store.getId());
                context.startActivity(elementIntent);
                break;
            }
        }
    }
}
