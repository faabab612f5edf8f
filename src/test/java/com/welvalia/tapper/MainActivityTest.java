/*
 * Drives MainActivity over the fake back end of AppTestBase: each test launches the app, waits for
 * the synced seed, then checks one part of the bottom navigation through views, the fragment
 * manager, the map, location listeners or Robolectric shadows. Content fragments sit under tag
 * part and the map under tag map, so helpers read the current screen without keeping references.
 * reserve writes reservations straight into Realm to feed the tappers and profile screens.
 */
package com.welvalia.tapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.welvalia.tapper.entities.LeftoverProduct;
import com.welvalia.tapper.entities.Reservation;
import com.welvalia.tapper.entities.ReservedLeftover;
import com.welvalia.tapper.entities.Store;
import com.welvalia.tapper.entities.User;
import com.welvalia.tapper.ui.StoreActivity;
import com.welvalia.tapper.ui.main.FavsFragment;
import com.welvalia.tapper.ui.main.MainActivity;
import com.welvalia.tapper.ui.main.ProfileFragment;
import com.welvalia.tapper.ui.main.StoresFragment;
import com.welvalia.tapper.ui.main.TappersFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivityTest extends AppTestBase {

    /**
     * Null when no fragment carries the tag, as on the map screen.
     */
    private static Fragment part(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("part");
    }

    /**
     * Renders each row fresh, so names follow the adapter's order, not what is visible.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(rowText(list, i, R.id.list_title));
        }
        return names;
    }

    @Test
    public void startStoresAndPostsTheUserAndReachesEveryPart() throws Exception {
        MainActivity activity = launch();

        User user = realm.where(User.class).equalTo("email", EMAIL).findFirst();
        assertEquals("Ana", user.getName());
        // The user is posted form-encoded, so the address's at sign arrives as %40.
        assertEquals("email=ana%40example.com", request("POST /api/user").getBody().readUtf8());
        assertEquals("Tiendas", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertTrue(part(activity) instanceof StoresFragment);
        assertEquals(3, ((ListView) activity.findViewById(R.id.list_view)).getAdapter().getCount());

        show(activity, R.id.navigation_favs);
        assertTrue(part(activity) instanceof FavsFragment);
        show(activity, R.id.navigation_tappers);
        assertTrue(part(activity) instanceof TappersFragment);
        show(activity, R.id.navigation_profile);
        assertTrue(part(activity) instanceof ProfileFragment);
        show(activity, R.id.navigation_map);
        // On the map screen no fragment has tag part; the map fragment is found by its own tag.
        assertEquals(null, part(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("map").isVisible());
    }

    @Test
    public void storeListPutsTapperStoresFirstAndNearestFirst() {
        // Latitude 39.465 on the stores' shared longitude makes every distance a pure latitude
        // gap.
        locate(39.465, -0.376);
        MainActivity activity = launch();

        ListView list = (ListView) activity.findViewById(R.id.list_view);
        // Stores with leftovers lead, nearest first: Horno Uno at 39.47 is 0.005 degree away,
        // about 555 m, and Fruta Tres at 39.49 about 2.78 km; Bar Dos, with none, comes last
        // though it is nearest at 39.466.
        assertEquals(java.util.Arrays.asList("Horno Uno", "Fruta Tres", "Bar Dos"), names(list));
        assertEquals("Panadería", rowText(list, 0, R.id.list_type));
        assertEquals("555 m", rowText(list, 0, R.id.list_distance));
        // About 2.78 km is expected as 2 km, so whole kilometres are cut down rather than rounded.
        assertEquals("2 km", rowText(list, 1, R.id.list_distance));
        ImageView green = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.list_hasTapper);
        ImageView red = (ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.list_hasTapper);
        assertEquals(R.drawable.ic_tupper_green, shadowOf(green.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_tupper_red, shadowOf(red.getDrawable()).getCreatedFromResId());

        // Position 1 is Fruta Tres, so the started intent must carry store id 3.
        list.performItemClick(null, 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("argStoreId", 0));
    }

    @Test
    public void filterByTypeAndOnlyWithTapper() {
        MainActivity activity = launch();
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_type);
        CheckBox checkBox = (CheckBox) activity.findViewById(R.id.checkbox);

        spinner.setSelection(2); // Restaurante
        // Filtering is awaited by polling the row count rather than asserted at once.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Bar Dos", rowText(list, 0, R.id.list_title));

        checkBox.performClick(); // Restaurante with a tapper: none
        waitFor(() -> list.getAdapter().getCount() == 0);

        spinner.setSelection(0); // Todo with a tapper
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Without a location the order is the one the two syncs stored in, so only which stores show is checked
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Fruta Tres", "Horno Uno")), new java.util.HashSet<>(names(list)));
    }

    @Test
    public void mapShowsGreenAndRedMarkersAndOpensTheStoreOfAnInfoWindow() {
        locate(39.465, -0.376);
        MainActivity activity = launch();
        show(activity, R.id.navigation_map);
        // A one-element array lets the lambda hand back the map; reading it on the next line
        // requires the callback to have run already.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentByTag("map")).getMapAsync(m -> map[0] = m);

        List<Marker> markers = map[0].getMarkers();
        assertEquals(3, markers.size());
        Marker bar = null;
        for (Marker marker : markers) {
            // Every store but Bar Dos has a leftover, so the rest expect green pins and Bar Dos
            // red; its marker is kept for the click below.
            boolean tapper = !marker.getTitle().equals("Bar Dos");
            assertEquals(tapper ? R.drawable.ic_pin_green : R.drawable.ic_pin_red, marker.getIcon().getResourceId());
            bar = tapper ? bar : marker;
        }

        map[0].clickInfoWindow(bar);
        // Opening Bar Dos's info window must start the store screen for id 2.
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("argStoreId", 0));
    }

    @Test
    public void locationUpdatesStopForTheListAndFavouritesWhenLeftAndForTheMapWhenTheAppCloses() {
        locate(39.465, -0.376);
        MainActivity activity = launch();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        show(activity, R.id.navigation_favs);
        show(activity, R.id.navigation_map);
        // Having left the list and favourites for the map, no network-provider listener may
        // remain.
        assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());

        controller.pause().stop().destroy();
        // After pause, stop and destroy, no GPS-provider listener remains either.
        assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void mapAsksToTurnGpsOnWhenItIsOff() {
        // GPS is turned off before launch, and the prompt is expected at start-up without opening
        // the map.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        launch();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Would you like to enable GPS?", message.getText().toString());
    }

    @Test
    public void favouritesListTheStoresAddedOnTheStoreScreen() {
        MainActivity activity = launch();
        // Store 3 is made a favourite directly in Realm after launch; favourites, opened
        // afterwards, must list it alone.
        realm.where(User.class).findFirst().addFavorite(realm, realm.where(Store.class).equalTo("id", 3).findFirst());

        show(activity, R.id.navigation_favs);
        ListView list = (ListView) activity.findViewById(R.id.favs_list);
        assertEquals(java.util.Arrays.asList("Fruta Tres"), names(list));
        list.performItemClick(null, 0, 0);
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("argStoreId", 0));
    }

    /** A reservation confirmed by the server, ending in an hour, with count units of product 10. */
    private Reservation reserve(int id, int count) {
        // The line for product 10 is stored first, then the reservation is built on its store with
        // 2.5 per unit, e.g. 5.0 for count 2, and an end time 3,600,000 ms ahead; the managed copy
        // is returned.
        ReservedLeftover line = new ReservedLeftover(realm, realm.where(LeftoverProduct.class).equalTo("id", 10).findFirst());
        line.setCount(count);
        realm.copyToRealm(line);
        Reservation reservation = new Reservation(id, line.getStore(), new Date(System.currentTimeMillis() + 3600000), 2.5 * count, EMAIL);
        reservation.addFood(line);
        return realm.copyToRealm(reservation);
    }

    @Test
    public void myTappersListsUpcomingReservationsAndCancelsOne() {
        MainActivity activity = launch();
        reserve(77, 2);
        // Registered before the UI sends DELETE, since unmatched paths get 404.
        answers.put("DELETE /api/reservation/77", json(200, "{}"));

        show(activity, R.id.navigation_tappers);
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        assertEquals("Horno Uno", rowText(list, 0, R.id.list_title));
        assertEquals("Código: 77", rowText(list, 0, R.id.reserve_code));
        assertEquals("Pan\n\n", rowText(list, 0, R.id.lista_leftover));
        // A total of 5.0 is expected without decimals.
        assertEquals("5 €", rowText(list, 0, R.id.list_element));

        // The delete button of a freshly rendered row opens a confirmation whose positive button
        // sends the DELETE.
        list.getAdapter().getView(0, null, list).findViewById(R.id.reserva_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> request("DELETE /api/reservation/77") != null);
        // Once the request is seen and the looper drained, both the list and Realm must be empty.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(null, realm.where(Reservation.class).findFirst());
    }

    @Test
    public void profileShowsKilosSavedStarsAndHistory() {
        MainActivity activity = launch();
        // Product 10 weighs 0.5 kg, so 12 and 8 units make 6 + 4 = 10 kilos, shown with two
        // decimals.
        reserve(77, 12);
        reserve(78, 8);

        show(activity, R.id.navigation_profile);
        assertEquals("Ana", ((TextView) activity.findViewById(R.id.username_tv)).getText().toString());
        assertEquals("Llevas salvados 10.00 kilos. ", ((TextView) activity.findViewById(R.id.tv_points)).getText().toString());
        // Ten kilos is expected to earn one star.
        assertEquals(1.0f, ((RatingBar) activity.findViewById(R.id.ratingBar)).getRating(), 0.001);
        RecyclerView history = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // One history row per stored reservation.
        assertEquals(2, history.getAdapter().getItemCount());
    }
}
