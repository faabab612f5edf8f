/*
 * Shows one store's details and its leftover products, lets the user choose how many units of each
 * to reserve, and records the reservation in the local Realm database. onCreate opens the Realm
 * and loads the store by the id that newIntent put in the intent. setViews then builds one row per
 * product, each backed by a ReservedLeftover whose count the add/remove listener keeps in step
 * with the row's text and with the shared tot. The reservation button reads those counts, lowers
 * each product's available quantity and hands the finished reservation to a dialog.
 */
package com.welvalia.tapper.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalia.tapper.R;
import com.welvalia.tapper.entities.LeftoverProduct;
import com.welvalia.tapper.entities.Reservation;
import com.welvalia.tapper.entities.ReservedLeftover;
import com.welvalia.tapper.entities.Store;
import com.welvalia.tapper.entities.User;
import com.welvalia.tapper.ui.main.MainActivity;
import com.welvalia.tapper.ui.main.ProductDialog;
import com.welvalia.tapper.ui.main.StoreDialog;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StoreActivity extends AppCompatActivity implements ProductDialog.OnFragmentInteractionListener {

    /**
     * Extra key written by newIntent and read back by setStore, so the two must use the same
     * constant.
     */
    private static final String ARG_STORE_ID = "argStoreId";
    /**
     * One entry per leftover product of the store, filled by setViews and read by the reservation
     * button to find rows with a nonzero count.
     */
    private List<ReservedLeftover> products;
    private Realm realm;
    private ImageButton shop;
    private Button btnReservation;
    private TextView total;
    /**
     * Running sum of selected units across all rows. Add raises it by one and remove lowers it by
     * one; the reservation button refuses to proceed while it is 0.
     */
    private int tot;
    private ImageView storeLogo;
    private Store store;

    private TextView tvDescription;

    private TextView tvPhone;
    private TextView tvDireccion;

    /**
     * Starting the activity through this method guarantees the store id extra that setStore needs,
     * since setStore reads it without a null check.
     */
    public static Intent newIntent(Context context, int storeId) {
        Intent intent = new Intent(context, StoreActivity.class);
        intent.putExtra(ARG_STORE_ID, storeId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.element_activity_layout);

        // Opened here and closed in onDestroy; every query and transaction in the activity,
        // including those in the listeners, runs on this one instance.
        realm = Realm.getDefaultInstance();

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("Reserva");
        setSupportActionBar(toolbar);
        // The list must exist before setViews runs, because setViews appends to it.
        products=new ArrayList<ReservedLeftover>();

        // setStore has to come before setViews, since setViews reads the phone, location,
        // description, logo, name and products from store.
        setStore();
        setViews();

        this.btnReservation = (Button) findViewById(R.id.boton_reserva);
        this.btnReservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tot>0) {
                    Reservation reservation = new Reservation(store);
                    Log.d("Paso", "por aqui");
                    // Only rows where the user picked at least one unit are added to the
                    // reservation and have their stock changed.
                    for (ReservedLeftover item : products) {
                        if (item.getCount() > 0) {
                            reservation.addFood(item);
                            LeftoverProduct lp=realm.where(LeftoverProduct.class).equalTo("id", item.getLeftOverId()).findFirst();
                            realm.beginTransaction();
                            // Remaining stock is the available quantity minus the reserved count;
                            // for example, 5 available with 2 reserved leaves 3.
                            lp.setQuantity(item.getQuantity()-item.getCount());
                            realm.copyToRealmOrUpdate(item);
                            Log.d("id del reservLeftover: ", String.valueOf(item.getId()));
                            realm.commitTransaction();
                            Log.d("Store Activity", "add item to reservation");
                        }
                    }
                    // The reservation is kept in the shared in-memory model on MainActivity, not
                    // written to Realm as a whole here.
                    MainActivity.model.getReservations().add(reservation);
                    Log.d("Store Activity", "LeftoverProduct number - " + reservation.getItems().size());
                    StoreDialog dialog = StoreDialog.newInstance(reservation);
                    dialog.show(getSupportFragmentManager(), "TAG");
                }
                else{
                    Toast.makeText(StoreActivity.this,"No hay elementos seleccionados", Toast.LENGTH_SHORT).show();
                }
            }
        });

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // addFavorite changes a managed object, so it runs inside a transaction. The first
                // User row found is treated as the current user.
                realm.beginTransaction();
                User user = realm.where(User.class).findFirst();
                user.addFavorite(realm, store);
                realm.commitTransaction();
                Toast.makeText(StoreActivity.this, "Tienda a\u00f1adida a favoritos", Toast.LENGTH_LONG).show();
            }
        });

    }

    private void setStore() {
        store = realm.where(Store.class).equalTo("id", this.getIntent().getExtras().getInt(ARG_STORE_ID)).findFirst();
    }

    private void setViews() {
        tvPhone =(TextView) findViewById(R.id.tv_phone);
        tvPhone.setText(store.getPhone());

        tvDireccion=(TextView) findViewById(R.id.tv_direccion);
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try{
            // Asks for at most one address at the store's coordinates.
            List<Address> addresses = geocoder.getFromLocation(store.getLatitude(), store.getLongitude(), 1);
            tvDireccion.setText(addresses.get(0).getAddressLine(0));
        }
        catch(Exception e){
            tvDireccion.setText("Consultar dirección en mapa");
        }

        tvDescription = (TextView) findViewById(R.id.description);
        tvDescription.setText(store.getDescription());

        storeLogo =(ImageView) findViewById(R.id.store_logo);
        Picasso.with(this).load(store.getLogoUrl()).into(storeLogo);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(store.getName());

        // The selection total starts at zero to match the "0" shown on every row.
        tot=0;

        LinearLayout food_layout = (LinearLayout) findViewById(R.id.element_tappers_layout);

        //mete los products de la store en reservedLeftover
        List<LeftoverProduct> productsAux=store.getLeftoverProducts();

        // All ReservedLeftover records are created inside one transaction, one per leftover
        // product of the store.
        realm.beginTransaction();
        for(LeftoverProduct lp : productsAux){
            ReservedLeftover res= new ReservedLeftover(realm, lp);
            realm.copyToRealm(res);
            products.add(res);
        }
        realm.commitTransaction();

        Log.d("ElementActivity", "products size: " + products.size());
        if (products != null && products.size()>0){
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (final ReservedLeftover product : products) {
                realm.beginTransaction();
                // Each row starts with nothing selected, so its stored count agrees with the "0"
                // shown in the row.
                product.setCount(0);
                realm.commitTransaction();

                View view = inflater.inflate(R.layout.food_element_layout, food_layout, false);

                TextView type = (TextView) view.findViewById(R.id.food_type);
                type.setText(product.getName());

                final TextView price = (TextView) view.findViewById(R.id.price);
                String strPrice = getResources().getString(R.string.food_element_price, product.getPrice());
                price.setText(strPrice);

                final TextView count = (TextView) view.findViewById(R.id.element_count);
                count.setText("0");
                // A sold-out product gets its count shown in red from the start; the add button
                // will never raise it, because 0 is not below max.
                if(product.getQuantity()==0) count.setTextColor(Color.RED);

                // Both buttons share one listener class, and onClick tells them apart by the id of
                // the clicked view.
                view.findViewById(R.id.element_add).setOnClickListener(new AddRemoveOnClickListener(price, count, product ));
                view.findViewById(R.id.element_remove).setOnClickListener(new AddRemoveOnClickListener(price, count, product));
                view.findViewById(R.id.more_info).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProductDialog dialog = ProductDialog.newInstance(product);
                        dialog.show(getSupportFragmentManager(), "TAG");
                    }
                });
                food_layout.addView(view);
            }
        }

    }

    /**
     * Handles add and remove for one product row. It keeps the row's count text, its price text,
     * the item's stored count and the activity-wide tot moving together.
     */
    private class AddRemoveOnClickListener implements View.OnClickListener {

        private TextView price;
        private TextView count;
        private ReservedLeftover item;

        public AddRemoveOnClickListener(TextView price, TextView count, ReservedLeftover item) {
            this.price = price;
            this.count = count;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // The current count is read from the on-screen text, not from item, so the text and
            // the stored count must stay in step.
            int act=Integer.parseInt(count.getText().toString());
            // The price text shows the total for the current count. Removing the euro sign and
            // turning a decimal comma into a point lets parseDouble read it.
            Double precio=Double.parseDouble(price.getText().toString().replace("€","").replace(",","."));
            int max=item.getQuantity();
            if(v.getId() == R.id.element_add){
                if (act<max) {
                    count.setText(String.valueOf(act+1));
                    // The unit price is recovered by dividing by the old count, with a minimum of
                    // 1, then multiplied by the new count. For example, at 2.50: 0 to 1 gives
                    // 2.50/1*1 = 2.50, and 1 to 2 gives 2.50/1*2 = 5.00.
                    Double nuevoprecio=(precio/  Math.max(new Double(act), 1))*new Double(act+1);
                    String strPrice = getResources().getString(R.string.food_element_price, nuevoprecio);
                    price.setText(strPrice);
                    realm.beginTransaction();
                    item.setCount(act+1);
                    realm.commitTransaction();
                    tot+=1;

                    // This click brought the count up to max. For example, with max 3 the click
                    // from 2 to 3 turns the count red and warns that no more is available.
                    if (act==max-1){
                        count.setTextColor(Color.RED);
                        Toast.makeText(StoreActivity.this, "No hay más cantidad disponible", Toast.LENGTH_SHORT).show();
                    }

                    if (act+1>0){
                        price.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                }
            } else if(v.getId() == R.id.element_remove){
                if(act>0) {
                    count.setText(String.valueOf(act-1));
                    realm.beginTransaction();
                    item.setCount(act-1);
                    realm.commitTransaction();
                    // For example, 5.00 shown at a count of 2 gives 5.00/2*1 = 2.50 when the count
                    // goes down to 1.
                    Double nuevoprecio=(precio/  Math.max(new Double(act), 1))*new Double(act-1);
                    // Going from 1 to 0 gives 0, so the unit price is shown again instead of a
                    // zero total.
                    if (nuevoprecio==0) nuevoprecio=precio;
                    String strPrice = getString(R.string.food_element_price, nuevoprecio);
                    price.setText(strPrice);
                    tot-=1;

                    // The count was at the limit before this click, so the red limit colour is
                    // cleared.
                    if (act==max)  {
                        count.setTextColor(Color.BLACK);
                    }
                }
                // Once the count reaches zero the price text goes back to black. When act was
                // already 0 the check fails, since act-1 is -1.
                if (act-1==0){
                    price.setTextColor(Color.BLACK);
                }
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in onCreate, after which none of the activity's Realm objects
        // can be used.
        realm.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_store, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent aboutIntent = new Intent(this, About.class);
            startActivity(aboutIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
