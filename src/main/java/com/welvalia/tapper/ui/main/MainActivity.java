package com.welvalia.tapper.ui.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.welvalia.tapper.R;
import com.welvalia.tapper.entities.Reservation;
import com.welvalia.tapper.entities.User;
import com.welvalia.tapper.services.ApiAdatper;
import com.welvalia.tapper.ui.Cte;
import com.welvalia.tapper.ui.listeners.MapListener;
import com.google.android.gms.maps.SupportMapFragment;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * The start. Google sign-in hands the signed-in account over in the intent extras (Cte.NAME,
 * Cte.EMAIL, Cte.PHOTO_URL); the user is stored and sent to the server, the stores are asked for,
 * and the bottom navigation reaches the map, the store list, favourites, my tappers and the
 * profile.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The reservations put together in this run. StoreActivity adds each one.
     */
    public static final Model model = new Model();

    private MapListener mapListener;
    private Toolbar toolbar;

    public static class Model {
        private final List<Reservation> reservations = new ArrayList<>();

        public List<Reservation> getReservations() {
            return reservations;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A user already stored under this email is kept, with its favourites.
        Bundle extras = getIntent().getExtras();
        Realm realm = Realm.getDefaultInstance();
        User user = realm.where(User.class).equalTo("email", extras.getString(Cte.EMAIL)).findFirst();
        if (user == null) {
            realm.beginTransaction();
            user = realm.copyToRealmOrUpdate(new User(extras.getString(Cte.EMAIL),
                    extras.getString(Cte.NAME), extras.getString(Cte.PHOTO_URL)));
            realm.commitTransaction();
        }

        ApiAdatper.getInstance(this).createUser(user);
        ApiAdatper.getInstance(this).stores();

        mapListener = new MapListener(this);

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showPart(item);
                return true;
            }
        });
        if (savedInstanceState == null) {
            navigation.setSelectedItemId(R.id.navigation_map);
        }
    }

    /**
     * Puts the part of the item in the container. The store list and favourites set their own
     * titles. The map comes first, so MapListener has its map before the first sync answers.
     */
    private void showPart(MenuItem item) {
        toolbar.setTitle(item.getTitle());
        Fragment fragment;
        switch (item.getItemId()) {
            case R.id.navigation_map:
                SupportMapFragment mapFragment = SupportMapFragment.newInstance();
                mapFragment.getMapAsync(mapListener);
                fragment = mapFragment;
                break;
            case R.id.navigation_favs:
                fragment = FavsFragment.newInstance();
                break;
            case R.id.navigation_tappers:
                fragment = new TappersFragment();
                break;
            case R.id.navigation_profile:
                fragment = ProfileFragment.newInstance();
                break;
            default:
                fragment = StoresFragment.newInstance();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapListener.onResume();
    }

    @Override
    protected void onPause() {
        mapListener.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapListener.onDestroy();
        super.onDestroy();
    }
}
