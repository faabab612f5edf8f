/*
 * Shows every stored Store in a list whose adapter also gets the device's latest location, and
 * filters that list by a spinner choice and a checkbox. onCreateView opens the default Realm,
 * starts the ApiAdapter nearby request and subscribes to GPS and network updates. It then takes
 * the fresher last-known fix, builds the adapter and registers a local broadcast receiver. The
 * list is rebuilt from a new query on each location update or each finish broadcast with a 2xx
 * code. onDestroyView releases the Realm, the receiver and the location subscription.
 */
package com.welvalia.tapper.ui.main;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.welvalia.tapper.R;
import com.welvalia.tapper.entities.Store;
import com.welvalia.tapper.entities.StoreAux;
import com.welvalia.tapper.entities.StoreCategory;
import com.welvalia.tapper.services.ApiAdapter;
import com.welvalia.tapper.ui.StoreActivity;
import com.welvalia.tapper.ui.adapters.StoresListAdapter;
import com.google.android.gms.common.api.GoogleApiClient;

import io.realm.Realm;
import io.realm.RealmResults;

public class StoresFragment extends Fragment implements View.OnClickListener {

    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation = null;

    private ListView listView;
    private Spinner spinner;
    private CheckBox checkBox;

    private RealmResults<Store> stores;
    /**
     * Static and replaced by every loadAdapter call; the spinner and checkbox handlers filter
     * whichever adapter it holds when they run.
     */
    private static StoresListAdapter adapter;
    /**
     * Opened in onCreateView and closed in onDestroyView; loadAdapter queries it, so it must be
     * open whenever the list is rebuilt.
     */
    private Realm realm;

    private LocationManager locationManager;
    private LocationListener locationListener;

    public static StoresFragment newInstance() {
        Bundle args = new Bundle();

        StoresFragment fragment = new StoresFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The toolbar lives in the host activity's layout, so that layout must contain
        // R.id.toolbar or setTitle fails.
        final Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle("Tiendas");

        realm = Realm.getDefaultInstance();

        View view = inflater.inflate(R.layout.list_layout, container, false);
        listView = view.findViewById(R.id.list_view);
        spinner = view.findViewById(R.id.spinner_type);

        // Requests nearby data; the receiver registered below rebuilds the list when a finish
        // broadcast reports a 2xx code.
        ApiAdapter.getInstance(getActivity()).nearbyTapper();

        // configLocation must run first because getLastBestLocation reads the locationManager it
        // assigns.
        configLocation();
        mLastLocation = getLastBestLocation();

        loadAdapter();

        realm.where(StoreCategory.class).findAll();
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.spinner_type_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new mySpinnerOnItemSelectedListener());

        checkBox = view.findViewById(R.id.checkbox);
        checkBox.setOnClickListener(this);

        registerReceivers();

        return view;
    }

    /**
     * Returns whichever last-known fix, GPS or network, has the later timestamp, counting a
     * missing fix as time 0. Example: GPS at 1000 ms and network at 900 ms gives 100 > 0, so GPS
     * wins; equal times or a missing GPS fix return the network fix, which may itself be null.
     */
    private Location getLastBestLocation() {
        long GPSLocationTime = 0;
        long NetLocationTime = 0;

        Location locationGPS = null;

        // Proceeds when either fine or coarse permission is granted; only when both are missing
        // does it log and skip the lookup.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e("StoresFragment", "error Manifest.permission.ACCESS_FINE_LOCATION");
        } else {
            locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location locationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);


            if (null != locationGPS) {
                GPSLocationTime = locationGPS.getTime();
            }

            if (null != locationNet) {
                NetLocationTime = locationNet.getTime();
            }

            if (0 < GPSLocationTime - NetLocationTime) {
                return locationGPS;
            } else {
                return locationNet;
            }
        }
        // Reached only without any location permission, so this is always null.
        return locationGPS;
    }

    /**
     * Creates the listener and, with permission, subscribes it to GPS and network updates; it must
     * run before getLastBestLocation and before onDestroyView calls removeUpdates.
     */
    private void configLocation() {

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Log.d("StoreFragment", "onLocationChanged. location: " + location);
                // Each update replaces the stored fix and rebuilds the adapter from a fresh query
                // so the list gets the new position.
                mLastLocation = location;

                loadAdapter();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.d("StoreFragment", "onStatusChanged");
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.d("StoreFragment", "onProviderEnabled. provider: " + provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.d("StoreFragment", "onProviderDisabled. provider: " + provider);
            }
        };

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e("StoresFragment", "Manifest.permission.ACCESS_FINE_LOCATION");
        } else {
            // Minimum interval 5 * 60000 = 300000 ms and minimum distance 500 m; one listener
            // serves both providers, so whichever reports last sets mLastLocation.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, (5 * 60000), 500, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, (5 * 60000), 500, locationListener);
        }
    }

    /**
     * Releases what onCreateView acquired; each field used here must already be set, as it is once
     * onCreateView has run.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cleanups run after super, once the view is gone.
        realm.close();
        unregisterReceivers();
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Only the checkbox registers this listener; a click pushes its new state into the adapter,
     * then filters by the spinner's current text.
     */
    @Override
    public void onClick(View v) {
        String filterString = (String) spinner.getSelectedItem();
        adapter.setIsBoxChecked(checkBox.isChecked());

        Log.d("CheckBox", Boolean.toString(checkBox.isChecked()));
        adapter.getFilter().filter(filterString);
    }

    /**
     * Requeries every Store, builds a new adapter with the current location and reattaches the
     * item-click listener; called from onCreateView, location updates and successful broadcasts.
     */
    private void loadAdapter() {
        stores = realm.where(Store.class).findAll();
        adapter = new StoresListAdapter(getActivity(), stores, mLastLocation);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MyListOnItemClickListener());
    }

    private class mySpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            String filterString = (String) parent.getItemAtPosition(pos);
            Log.d("Spinner", filterString);
            adapter.setIsBoxChecked(checkBox.isChecked());
            adapter.getFilter().filter(filterString);
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    private class MyListOnItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Items are cast to StoreAux, so the list adapter must return StoreAux from getItem;
            // its id selects the store StoreActivity opens.
            StoreAux store = (StoreAux) (((ListView) parent).getAdapter()).getItem(position);

            Intent elementIntent = StoreActivity.newIntent(getActivity(), store.getId());
            startActivity(elementIntent);
        }
    }

    /**
     * One receiver is registered for two actions, so the single unregisterReceiver call in
     * onDestroyView removes both.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter(ApiAdapter.BROADCAST_FINISH_NEARBY_TAPPER);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(storesReceiver,
                intentFilter);

        IntentFilter intentFilter1 = new IntentFilter(ApiAdapter.BROADCAST_FINISH_STORES);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(storesReceiver,
                intentFilter1);
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(storesReceiver);
    }

    /**
     * Reads the status code from the extras and rebuilds the list only for 200 through 299; for
     * example 204 reloads, while 404 or a missing code, read as 0, does nothing.
     */
    private BroadcastReceiver storesReceiver = new BroadcastReceiver() {
        private int code;

        public void onReceive(Context context, Intent intent) {
            Bundle mBundle = intent.getExtras();

            this.code = mBundle.getInt(ApiAdapter.BROADCAST_FINISH_ARG_CODE);

            if (isSuccess()) {

                loadAdapter();
            }
        }

        private boolean isSuccess() {
            return this.code >= 200 && this.code < 300;
        }
    };
}
