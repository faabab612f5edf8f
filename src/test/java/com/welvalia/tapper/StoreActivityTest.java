/*
 * Tests the store screen for Horno Uno after the usual launch: its header and product row, plus
 * and minus limited by stock, the product dialog, the favourite button, and the reservation dialog
 * with its confirm and cancel paths. The product row is kept in a field so click and text act on
 * it, and dialog drains the main looper before fetching the dialog fragment under tag TAG.
 * Confirmation goes through the fake back end, and one test listens on ApiAdapter's
 * finish-reservation broadcast action before checking Realm, the toast and that the screen is
 * finishing.
 */
package com.welvalia.tapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvalia.tapper.entities.LeftoverProduct;
import com.welvalia.tapper.entities.Reservation;
import com.welvalia.tapper.entities.User;
import com.welvalia.tapper.services.ApiAdapter;
import com.welvalia.tapper.ui.About;
import com.welvalia.tapper.ui.StoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StoreActivityTest extends AppTestBase {

    private StoreActivity activity;
    private View row;

    /** The app started, then the screen of Horno Uno, whose only row is product 10 (3 left). */
    private void openHornoUno() {
        // launch comes first so store 1 and its product are already in Realm when the store screen
        // opens.
        launch();
        activity = Robolectric.buildActivity(StoreActivity.class, StoreActivity.newIntent(app, 1)).setup().get();
        // Fetched once; later taps are expected to update this same row in place.
        row = ((LinearLayout) activity.findViewById(R.id.element_tappers_layout)).getChildAt(0);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void click(int id, int times) {
        for (int i = 0; i < times; i++) {
            row.findViewById(id).performClick();
        }
    }

    private View dialog() {
        // Runs pending main-thread work so the dialog fragment's commit has happened before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG")).getView();
    }

    @Test
    public void storeScreenShowsTheStoreAndItsProducts() {
        openHornoUno();
        assertEquals("963000001", text(activity.getWindow().getDecorView(), R.id.tv_phone));
        assertEquals("Consultar dirección en mapa", text(activity.getWindow().getDecorView(), R.id.tv_direccion));
        assertEquals("Tienda 1", text(activity.getWindow().getDecorView(), R.id.description));
        assertEquals("Pan", text(row, R.id.food_type));
        // Before any tap the row shows the unit price, 2.5 with two decimals and a euro sign.
        assertEquals("2.50€", text(row, R.id.price));
    }

    @Test
    public void plusAndMinusChangeCountAndPriceAndStopAtTheStock() {
        openHornoUno();
        click(R.id.element_add, 2);
        assertEquals("2", text(row, R.id.element_count));
        assertEquals("5.00€", text(row, R.id.price));

        // With 3 in stock the first tap reaches 3 and 7.50€, and the second is refused: red count
        // and the out-of-stock toast.
        click(R.id.element_add, 2);
        assertEquals("3", text(row, R.id.element_count));
        assertEquals("7.50€", text(row, R.id.price));
        assertEquals(Color.RED, ((TextView) row.findViewById(R.id.element_count)).getCurrentTextColor());
        assertEquals("No hay más cantidad disponible", ShadowToast.getTextOfLatestToast());

        // One minus from 3 gives 2 and restores black text.
        click(R.id.element_remove, 1);
        assertEquals("2", text(row, R.id.element_count));
        assertEquals("5.00€", text(row, R.id.price));
        assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.element_count)).getCurrentTextColor());
    }

    @Test
    public void moreInfoShowsTheProduct() {
        openHornoUno();
        click(R.id.more_info, 1);
        View dialog = dialog();
        assertEquals("Pan", text(dialog, R.id.product_name));
        assertEquals("Categoría: Cat Pan", text(dialog, R.id.product_category));
        assertEquals("Pan recién hecho", text(dialog, R.id.product_description));
        // The 0.5 default weight is expected with two decimals and kg.
        assertEquals("Peso: 0.50 kg", text(dialog, R.id.product_weight));
    }

    @Test
    public void fabAddsTheStoreToFavouritesOnce() {
        openHornoUno();
        activity.findViewById(R.id.fab).performClick();
        // Two taps still leave store 1 in the favourites once.
        activity.findViewById(R.id.fab).performClick();
        assertEquals(1, realm.where(User.class).findFirst().getFavorites().size());
        assertEquals(Integer.valueOf(1), realm.where(User.class).findFirst().getFavorites().get(0).getId());
    }

    @Test
    public void reserveWithNothingChosenSaysSo() {
        openHornoUno();
        // With every count at 0 the button only shows a toast.
        activity.findViewById(R.id.boton_reserva).performClick();
        assertEquals("No hay elementos seleccionados", ShadowToast.getTextOfLatestToast());
    }

    /** Chooses 2 of product 10 and presses "Reservar". */
    private View reserveTwo() {
        openHornoUno();
        click(R.id.element_add, 2);
        activity.findViewById(R.id.boton_reserva).performClick();
        return dialog();
    }

    @Test
    public void reserveLowersTheStockAndListsTheItemsWithTheTotal() {
        View dialog = reserveTwo();
        // Opening the dialog already lowers product 10's stock from 3 to 1, before any
        // confirmation; the total 2 × 2.5 is expected as 5.
        assertEquals(1, realm.where(LeftoverProduct.class).equalTo("id", 10).findFirst().getQuantity());
        assertEquals("5", text(dialog, R.id.precioTotal));

        RecyclerView lines = (RecyclerView) dialog.findViewById(R.id.productos_recycler);
        assertEquals(1, lines.getAdapter().getItemCount());
        // The holder is created and bound through the adapter, so the line is checked without a
        // layout pass of the list.
        RecyclerView.ViewHolder holder = lines.getAdapter().createViewHolder(lines, 0);
        lines.getAdapter().bindViewHolder(holder, 0);
        assertEquals("2", text(holder.itemView, R.id.cantidad));
        assertEquals("Pan", text(holder.itemView, R.id.nombre));
        assertEquals("5", text(holder.itemView, R.id.precio));
    }

    @Test
    public void confirmStoresTheReservationTheServerAnswered() {
        // The reply gives only id 41 and a creation time; total, store and items must come from
        // the local choice.
        answers.put("POST /api/reservation", json(200, "{\"id\":41,\"created_at\":\"2030-01-01T10:00:00.000Z\"}"));
        // A one-element array lets the receiver report the code; it stays 0 until the broadcast
        // arrives.
        int[] code = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                code[0] = intent.getIntExtra(ApiAdapter.BROADCAST_FINISH_ARG_CODE, 0);
            }
        }, new IntentFilter(ApiAdapter.BROADCAST_FINISH_RESERVATION));
        View dialog = reserveTwo();
        dialog.findViewById(R.id.button_confirm).performClick();
        // Waits for both the stored reservation and a non-zero code, as either may come first.
        waitFor(() -> realm.where(Reservation.class).findFirst() != null && code[0] != 0);

        // Form-encoded body: the user's address, then product id 10 and quantity 2.
        assertEquals("user=ana%40example.com&products=10&quantities=2", request("POST /api/reservation").getBody().readUtf8());
        Reservation reservation = realm.where(Reservation.class).findFirst();
        assertEquals(41, reservation.getId());
        assertEquals(5.0, reservation.getTotalPrice(), 0.001);
        assertEquals("Horno Uno", reservation.getStore().getName());
        assertEquals(1, reservation.getItems().size());
        assertEquals("Reserva realizada con éxito", ShadowToast.getTextOfLatestToast());
        assertEquals(200, code[0]);
        // Success closes the store screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmRefusedByTheServerStoresNothing() {
        // A 409 refusal; the wait matches only the start of the failure toast.
        answers.put("POST /api/reservation", json(409, "{\"error\":\"stock\"}"));
        reserveTwo().findViewById(R.id.button_confirm).performClick();
        waitFor(() -> request("POST /api/reservation") != null && String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("No se ha podido"));
        // No Reservation is stored after the refusal.
        assertEquals(null, realm.where(Reservation.class).findFirst());
    }

    @Test
    public void cancelClosesOnlyTheDialog() {
        reserveTwo().findViewById(R.id.button_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel removes the dialog fragment and leaves the store screen open.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("TAG"));
        assertEquals(false, activity.isFinishing());
    }

    @Test
    public void settingsOpensAbout() {
        openHornoUno();
        // Idles so the options menu is built on the toolbar before the item is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        android.view.MenuItem item = toolbar.getMenu().findItem(R.id.action_settings);
        assertEquals("Acerca de", item.getTitle().toString());
        // The handler is called directly; Robolectric only records the started intent, so About is
        // built from it by hand.
        activity.onOptionsItemSelected(item);
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        About about = Robolectric.buildActivity(About.class, intent).setup().get();
        // The first child of the content frame is About's layout, whose first child must read
        // Tapper.
        ViewGroup layout = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Tapper", ((TextView) layout.getChildAt(0)).getText().toString());
    }
}
