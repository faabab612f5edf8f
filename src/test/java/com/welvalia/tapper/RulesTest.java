/*
 * Tests the list adapters and ReservedLeftover without opening any screen: the seed JSON is built
 * into Realm by the two builders, and rows are rendered into a bare ListView through rowText. at
 * makes a fix on the stores' shared longitude, so each expected distance follows from latitude
 * alone.
 */
package com.welvalia.tapper;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.widget.ListView;

import com.welvalia.tapper.entities.LeftoverProduct;
import com.welvalia.tapper.entities.ReservedLeftover;
import com.welvalia.tapper.entities.Store;
import com.welvalia.tapper.entities.builder.LeftoverProductBuilder;
import com.welvalia.tapper.entities.builder.StoreBuilder;
import com.welvalia.tapper.ui.adapters.FavsListAdapter;
import com.welvalia.tapper.ui.adapters.StoresListAdapter;

import org.junit.Before;
import org.junit.Test;

import io.realm.RealmList;

/**
 * The rules the lists and the profile rest on, over the seed as the builders store it.
 */
public class RulesTest extends AppTestBase {

    private ListView list;

    @Before
    public void seed() {
        // JUnit runs the base class's set-up first, so seeding happens after Realm is emptied;
        // both builders share one transaction.
        realm.beginTransaction();
        new StoreBuilder.FromJsonArray(app, realm, array(STORES)).build();
        new LeftoverProductBuilder.FromJsonArray(app, realm, array(NEARBY)).build();
        realm.commitTransaction();
        list = new ListView(app);
    }

    private Store store(int id) {
        return realm.where(Store.class).equalTo("id", id).findFirst();
    }

    private static Location at(double latitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(-0.376);
        return location;
    }

    @Test
    public void withoutALocationTapperStoresComeFirstInTheirOrderAndNoDistanceIsShown() {
        // With no location the tapper stores keep their stored order, 3 then 1 as in STORES, and
        // Bar Dos, with no products, falls to the end.
        list.setAdapter(new StoresListAdapter(app, realm.where(Store.class).findAll(), null));
        assertEquals("Fruta Tres", rowText(list, 0, R.id.list_title));
        assertEquals("Horno Uno", rowText(list, 1, R.id.list_title));
        assertEquals("Bar Dos", rowText(list, 2, R.id.list_title));
        assertEquals("Distancia no disponible", rowText(list, 2, R.id.list_distance));
    }

    @Test
    public void favouritesShowMetresKilometresOrNoDistance() {
        RealmList<Store> favourites = new RealmList<>();
        favourites.add(store(2));
        favourites.add(store(3));
        list.setAdapter(new FavsListAdapter(app, favourites, at(39.465)));
        // Rows follow the favourites' order, not distance: Bar Dos is 0.001 degree north of
        // 39.465, about 111 m, and Fruta Tres 0.025 degree, about 2.78 km, shown as 2 km.
        assertEquals("111 m", rowText(list, 0, R.id.list_distance));
        assertEquals("2 km", rowText(list, 1, R.id.list_distance));
        assertEquals("Restaurante", rowText(list, 0, R.id.list_type));

        list.setAdapter(new FavsListAdapter(app, favourites, null));
        assertEquals("Distancia no disponible", rowText(list, 0, R.id.list_distance));
    }

    @Test
    public void reservedLeftoversTakeTheNextFreeId() {
        LeftoverProduct pan = realm.where(LeftoverProduct.class).equalTo("id", 10).findFirst();
        // In an empty table the first copy is expected to get id 1 and the next id 2.
        ReservedLeftover first = realm.copyToRealm(new ReservedLeftover(realm, pan));
        ReservedLeftover second = realm.copyToRealm(new ReservedLeftover(realm, pan));
        assertEquals(1, first.getId());
        assertEquals(2, second.getId());
        // The line carries product 10's stock of 3 and its id.
        assertEquals(3, second.getQuantity());
        assertEquals(10, second.getLeftOverId());
    }

    @Test
    public void savedWeightIsCountTimesOwnOrElseDefaultWeightOrElseNothing() {
        ReservedLeftover pan = new ReservedLeftover(realm, realm.where(LeftoverProduct.class).equalTo("id", 10).findFirst());
        ReservedLeftover naranjas = new ReservedLeftover(realm, realm.where(LeftoverProduct.class).equalTo("id", 11).findFirst());
        ReservedLeftover weighed = new ReservedLeftover(realm, new LeftoverProduct(12, "Queso", "Caja", "", 4, 0.2, 1.0,
                3.0, store(1), null, "", null));
        pan.setCount(3);
        naranjas.setCount(2);
        weighed.setCount(3);
        // Product 10 has default weight 0.5, so 3 units give 1.5; product 11 has none, so 0;
        // product 12 gives 0.6, 3 times the 0.2 passed for it.
        assertEquals(1.5, pan.getSavedWeight(realm), 1e-9);
        assertEquals(0, naranjas.getSavedWeight(realm), 1e-9);
        assertEquals(0.6, weighed.getSavedWeight(realm), 1e-9);
    }
}
