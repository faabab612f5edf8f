package com.welvalia.tapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.welvalia.tapper.entities.LeftoverProduct;
import com.welvalia.tapper.entities.Store;
import com.welvalia.tapper.entities.StoreAux;
import com.welvalia.tapper.entities.StoreCategory;
import com.welvalia.tapper.services.ApiAdapter;

import org.junit.Test;

import java.util.Collections;

public class SyncTest extends AppTestBase {

    private LeftoverProduct product(int id) {
        return realm.where(LeftoverProduct.class).equalTo("id", id).findFirst();
    }

    @Test
    public void nearbyTapperStoresProductsOnTheirStoresWithCategoriesAndASecondSyncDoesNotDoubleThem() {
        launch();
        Store horno = realm.where(Store.class).equalTo("id", 1).findFirst();
        LeftoverProduct pan = product(10);
        assertEquals(Collections.singletonList(pan), horno.getLeftoverProducts());
        assertSame(horno, pan.getStore());
        assertEquals("Cat Pan", pan.getCategory().getName());
        assertEquals("Comida", pan.getCategory().getParentCategory().getName());
        assertEquals(0.5, pan.getDefaultWeight(), 0);
        assertEquals("", product(11).getDescription());
        assertEquals(-1, product(11).getDefaultWeight(), 0);

        answers.put("GET /api/nearby-tapper", json(200, NEARBY.replace("\"quantity\":3", "\"quantity\":1")));
        ApiAdapter.getInstance(app).nearbyTapper();
        waitFor(() -> product(10).getQuantity() == 1);
        assertEquals(1, horno.getLeftoverProducts().size());
        assertEquals(1, horno.getLeftoverProducts().get(0).getQuantity());
        assertEquals(2, pan.getCategory().getParentCategory().getChildrenCategories().size());
        assertEquals(3, realm.where(StoreCategory.class).equalTo("id", 1).findFirst().getChildCategories().size());
    }

    @Test
    public void aCategorySentAfterItsChildrenKeepsThem() {
        launch();
        answers.put("GET /api/stores", json(200, "[" + store(1, "Horno Uno", "Panadería", 39.47)
                .replace("}]}", "},{\"id\":1,\"name\":\"Alimentación\",\"category\":{\"id\":9,\"name\":\"Todo\"}}]}") + "]"));
        ApiAdapter.getInstance(app).stores();
        waitFor(() -> realm.where(Store.class).findAll().size() == 1);
        assertEquals(3, realm.where(StoreCategory.class).equalTo("id", 1).findFirst().getChildCategories().size());
    }

    @Test
    public void storesUpdatesAStoreInPlaceAndDropsTheStoresNoLongerSent() {
        launch();
        Store horno = realm.where(Store.class).equalTo("id", 1).findFirst();

        answers.put("GET /api/stores", json(200, "[" + store(1, "Horno Nuevo", "Panadería", 39.47) + "]"));
        ApiAdapter.getInstance(app).stores();
        waitFor(() -> realm.where(Store.class).findAll().size() == 1);

        assertSame(horno, realm.where(Store.class).findFirst());
        assertEquals("Horno Nuevo", horno.getName());
        assertEquals(1, horno.getCategories().size());
        assertEquals("Panadería", new StoreAux(horno).getMainCategory());
        assertEquals(1, horno.getLeftoverProducts().size());
    }
}
