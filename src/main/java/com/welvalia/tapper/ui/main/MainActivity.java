package com.welvalia.tapper.ui.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.welvalia.tapper.R;
import com.welvalia.tapper.entities.Reservation;
import com.welvalia.tapper.entities.User;
import com.welvalia.tapper.services.ApiAdapter;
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

    private static final String TAG_MAP = "map";
    private static final String TAG_PART = "part";

    private MapListener mapListener;
    private SupportMapFragment mapFragment;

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

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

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

        ApiAdapter.getInstance(this).createUser(user);
        ApiAdapter.getInstance(this).stores();

        // The map is made once, at the start, so that MapListener has its map before the first
        // sync answers; the other parts take turns beside it.
        mapListener = new MapListener(this);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentByTag(TAG_MAP);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.container, mapFragment, TAG_MAP).commit();
        }
        mapFragment.getMapAsync(mapListener);

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showPart(item);
                return true;
            }
        });
        if (savedInstanceState == null) {
            navigation.setSelectedItemId(R.id.navigation_stores);
        }
    }

    /**
     * Shows the part of the item: the map, or a new fragment of the part in place of the one
     * before. The store list and favourites set their own titles.
     */
    private void showPart(MenuItem item) {
        setTitle(item.getTitle());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment part = getSupportFragmentManager().findFragmentByTag(TAG_PART);
        if (part != null) {
            transaction.remove(part);
        }
        switch (item.getItemId()) {
            case R.id.navigation_map:
                part = null;
                break;
            case R.id.navigation_favs:
                part = FavsFragment.newInstance();
                break;
            case R.id.navigation_tappers:
                part = new TappersFragment();
                break;
            case R.id.navigation_profile:
                part = ProfileFragment.newInstance();
                break;
            default:
                part = StoresFragment.newInstance();
        }
        if (part == null) {
            transaction.show(mapFragment);
        } else {
            transaction.hide(mapFragment).add(R.id.container, part, TAG_PART);
        }
        transaction.commit();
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
