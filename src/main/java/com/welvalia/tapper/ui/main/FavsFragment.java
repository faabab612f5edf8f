/*
 * Lists the user's favourite stores, with the device location passed to the list adapter. On view
 * creation it requests nearby-store data from the API, registers location updates if permission
 * allows and builds the list from Realm. Each later location fix rebuilds the adapter with the new
 * location. The Realm instance and location listener live from onCreateView to onDestroyView.
 */
package com.welvalia.tapper.ui.main;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvalia.tapper.R;
import com.welvalia.tapper.entities.CustomInteger;
import com.welvalia.tapper.entities.Store;
import com.welvalia.tapper.entities.StoreAux;
import com.welvalia.tapper.entities.User;
import com.welvalia.tapper.services.ApiAdapter;
import com.welvalia.tapper.ui.StoreActivity;
import com.welvalia.tapper.ui.adapters.FavsListAdapter;

import io.realm.Realm;
import io.realm.RealmList;

/**
 * FavsFragment displays the user's favourite stores
 */
public class FavsFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so every instance of this fragment shares one adapter reference.
     */
    private static FavsListAdapter adapter;
    private ListView listView;
    private Realm realm;

    /**
     * Unmanaged RealmList filled with the favourite Store objects looked up by id.
     */
    private RealmList<Store> stores;

    private Location mLastLocation;
    private LocationManager locationManager;
    private LocationListener locationListener;


    public FavsFragment() {
        // Required empty public constructor
    }

    public static FavsFragment newInstance() {
        Bundle args = new Bundle();
        FavsFragment fragment = new FavsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Toolbar mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        mToolbar.setTitle("Favoritos");


        realm = Realm.getDefaultInstance();
        View v = inflater.inflate(R.layout.favs_list, container, false);


        listView = (ListView)v.findViewById(R.id.favs_list);

        // Starts the API's nearby-tapper request; this fragment does not listen for its result.
        ApiAdapter.getInstance(getActivity()).nearbyTapper();

        configLocation();
        // Null when permission is missing or no provider has a fix yet.
        mLastLocation=getLastBestLocation();
        loadAdapter();

        return v;
    }

    /**
     * Rebuilds the list from the first User record's favourite ids, so a User must already exist
     * in Realm.
     */
    private void loadAdapter() {
        realm.beginTransaction();
        User user = realm.where(User.class).findFirst();
        stores = new RealmList<>();
        realm.commitTransaction();

        RealmList<CustomInteger> aux = user.getFavorites();
        for (CustomInteger st : aux) {
            // Looks up each favourite by Store id; ids with no stored Store yield null entries.
            stores.add(realm.where(Store.class).equalTo("id",st.getId()).findFirst());
        }

        // A new adapter is created on every call, including every location fix, and replaces the
        // old one on the ListView.
        adapter = new FavsListAdapter(getActivity(), stores, mLastLocation);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Depends on the adapter returning StoreAux items, not Store.
                StoreAux store = (StoreAux) ((ListView) parent).getAdapter().getItem(position);
                Intent elementIntent = StoreActivity.newIntent(getActivity(), store.getId());
                startActivity(elementIntent);
            }
        });

    }

    private void configLocation() {
        locationManager = (LocationManager) getActivity().getSystemService(Service.LOCATION_SERVICE);

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                mLastLocation = location;
                loadAdapter();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}

            @Override
            public void onProviderEnabled(String provider) {}

            @Override
            public void onProviderDisabled(String provider) {}

        };

        // With neither fine nor coarse permission, no updates are registered and the list keeps a
        // null location.
        if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
        {
        }
        else {
            // GPS and network both report at most every 300000 ms (five minutes) and only after
            // 500 m of movement.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,300000, 500, locationListener);

            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,300000, 500, locationListener);
        }
    }

    /**
     * Returns null without permission; otherwise it returns the newer of the GPS and network last
     * fixes, with ties and double absence giving the network result.
     */
    private Location getLastBestLocation() {

        Location locationGPS = null;

        if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

            Log.e("StoresFragment","error Manifest.permission.ACCESS_FINE_LOCATION");
        }

        else{
            locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location locationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            long GPSLocationTime = 0;

            if (locationGPS != null) {
                GPSLocationTime = locationGPS.getTime();
            }

            long NetLocationTime = 0;

            if (locationNet != null) {
                NetLocationTime = locationNet.getTime();
            }

            if ( 0 < GPSLocationTime - NetLocationTime ) {
                return locationGPS;
            }
            else {
                return locationNet;
            }
        }
        return locationGPS;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must run before the Realm is closed, so a late fix cannot call loadAdapter on a closed
        // Realm.
        locationManager.removeUpdates(locationListener);
        realm.close();
    }

    @Override
    public void onClick(View v) {
    }
}
