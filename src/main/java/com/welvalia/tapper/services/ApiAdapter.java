/*
 * Sends the app's requests to the server through Retrofit, writes the answers into the default
 * Realm, then tells the screens by local broadcast. One instance serves the process; the first
 * getInstance builds it with the application context, and the constructor makes the ApiService
 * that all calls use. Every call is enqueued, so each method returns at once and its callback runs
 * later. nearbyTapper, stores and reservation end with a broadcast carrying the HTTP code or
 * BROADCAST_ERROR_CODE, while createUser and deleteReservation only log.
 */
package com.welvalia.tapper.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.welvalia.tapper.R;
import com.welvalia.tapper.entities.Reservation;
import com.welvalia.tapper.entities.ReservedLeftover;
import com.welvalia.tapper.entities.Store;
import com.welvalia.tapper.entities.User;
import com.welvalia.tapper.entities.builder.LeftoverProductBuilder;
import com.welvalia.tapper.entities.builder.StoreBuilder;
import com.welvalia.tapper.utils.DateUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiAdapter {

    private static final String TAG = ApiAdapter.class.getSimpleName();
    /**
     * The single adapter, made on the first getInstance call.
     */
    private static ApiAdapter instance;
    /**
     * Always the application context, since getInstance passes that one.
     */
    private final Context context;
    private ApiService service;
    private final long ONE_MINUTE_IN_MILLIS = 60000;//millisecs

    // broadcast a respuesta de stores en la petición
    public static final String BROADCAST_FINISH_NEARBY_TAPPER = "broadcastFinishNearbyTapper";
    public static final String BROADCAST_FINISH_STORES = "broadcastFinishStores";
    public static final String BROADCAST_FINISH_RESERVATION = "broadcastFinishReservation";
    /**
     * Extra holding response.code() when the server answered, even for a failed status such as
     * 404, or BROADCAST_ERROR_CODE when no answer came.
     */
    public static final String BROADCAST_FINISH_ARG_CODE = "broadcastFinishArgCode";
    /**
     * Has the value of the HTTP server error status, so a receiver sees the same code for a call
     * with no answer and for a server error.
     */
    public static final int BROADCAST_ERROR_CODE = 500;

    private ApiAdapter(Context context){
        this.context = context;
        initializeRetrofit();
    }

    public static ApiAdapter getInstance(Context context){
        if(instance == null){
            // Later calls return this instance and ignore the context they pass.
            instance = new ApiAdapter(context.getApplicationContext());
        }
        return instance;
    }

    public static String getBaseUrl(Context context) {
        String apiUrl = context.getResources().getString(R.string.api_url);
        int apiPort = context.getResources().getInteger(R.integer.api_port);
        return "http://"+apiUrl+":"+apiPort;
    }

    public static String getBaseurlWithExtension(Context context) {
        String apiExtension = context.getResources().getString(R.string.api_extension);
        return getBaseUrl(context)+"/"+apiExtension;
    }

    private void initializeRetrofit(){
        OkHttpClient.Builder okclient = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS);

        // Retrofit requires a base URL that ends in a slash, so one is added after the extension.
        String url = getBaseurlWithExtension(context)+"/";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Log.d(TAG, url);

        // service is the generated ApiService that every request method below calls.
        service = retrofit.create(ApiService.class);
    }

    /**
     * Logs the body at debug level on a 2xx status, else the error body at error level; an
     * IOException while reading it is only printed.
     */
    private void printResponse(String title, Response response){
        if (response.isSuccessful())
            Log.d(TAG, title+" -> response("+response.code()+"): "+response.body());
        else
        {
            try {
                Log.e(TAG, title+" -> response("+response.code()+"): "+response.errorBody().string());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void nearbyTapper(){
        Call<JsonArray> call = this.service.nearbyTapper();
        // Retrofit runs the request off the caller's thread and, on Android, delivers the callback
        // on the main thread.
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                ApiAdapter.this.printResponse("nearbyTapper", response);

                if (response.isSuccessful()){
                    // Each callback opens its own Realm instance and closes it after the commit.
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();

                    // Every stored store loses its product list first, in the same transaction as
                    // the rebuild, so products the server no longer returns are gone once the
                    // commit lands.
                    for(Store aux : realm.where(Store.class).findAll()) {
                        aux.setLeftoverProducts(new RealmList<>());
                    }

                    LeftoverProductBuilder.FromJsonArray builder = new LeftoverProductBuilder.FromJsonArray(context, realm, response.body());
                    builder.build();
                    realm.commitTransaction();

                    realm.close();
                }

                // Sent whether or not the status was successful, so listeners must check the code.
                Intent localIntent = new Intent(BROADCAST_FINISH_NEARBY_TAPPER);
                localIntent.putExtra(BROADCAST_FINISH_ARG_CODE, response.code());
                LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                Log.e(TAG, "error: "+t.getMessage());

                // There is no HTTP answer here, so the code sent is BROADCAST_ERROR_CODE.
                Intent localIntent = new Intent(BROADCAST_FINISH_NEARBY_TAPPER);
                localIntent.putExtra(BROADCAST_FINISH_ARG_CODE, BROADCAST_ERROR_CODE);
                LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
            }
        });
    }

    public void stores(){
        Call<JsonArray> call = this.service.stores();
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                ApiAdapter.this.printResponse("stores", response);

                if (response.isSuccessful()){
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();

                    StoreBuilder.FromJsonArray builder = new StoreBuilder.FromJsonArray(context, realm, response.body());
                    // The stores the builder made from this answer; any stored store not among
                    // them is deleted below, before the commit.
                    List<Store> existingStores = builder.build();
                    Log.d(TAG, "existingStores: "+existingStores);

                    // borrar aquellas tiendas no contenidas actualmente
                    for(Store aux : realm.where(Store.class).findAll()) {
                        if(!existingStores.contains(aux)) {
                            Log.d(TAG, "remove store: " + aux.getName());
                            aux.deleteFromRealm();
                        }
                    }

                    realm.commitTransaction();
                    realm.close();
                }

                // As in nearbyTapper, the broadcast goes out on every answer.
                Intent localIntent = new Intent(BROADCAST_FINISH_STORES);
                localIntent.putExtra(BROADCAST_FINISH_ARG_CODE, response.code());
                LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                Log.e(TAG, "error: "+t.getMessage());

                Intent localIntent = new Intent(BROADCAST_FINISH_STORES);
                localIntent.putExtra(BROADCAST_FINISH_ARG_CODE, BROADCAST_ERROR_CODE);
                LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
            }
        });
    }

    /**
     * Creacion de reservas
     */
    public void reservation(final String userEmail, final List<ReservedLeftover> products, final double precioTotal) {
        // Two parallel lists: position i in productIds matches position i in quantities, so lines
        // for product 7 with count 2 and product 9 with count 1 give [7, 9] and [2, 1].
        List<Integer> productIds = new ArrayList<>();
        List<Integer> quantities = new ArrayList<>();

        for (ReservedLeftover product : products) {
            productIds.add(product.getLeftOverId());
            quantities.add(product.getCount());
        }

        Call<JsonObject> call = this.service.reservation(userEmail, productIds, quantities);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                ApiAdapter.this.printResponse("reservation", response);

                if (response.isSuccessful()){
                    JsonObject body = response.body();
                    // The store comes from the first line, so products must hold at least one
                    // line.
                    Store store = products.get(0).getStore();
                    int id = body.get("id").getAsInt();
                    // created_at is parsed with the DateUtils reader for server dates with
                    // milliseconds.
                    Date createdAt = DateUtils.parseFromServerDateWithMillis(body.get("created_at").getAsString());
                    Calendar c = Calendar.getInstance();
                    c.setTime(createdAt);
                    // The reservation ends 30 minutes after the server's created_at, so 12:10
                    // gives 12:40.
                    c.add(Calendar.MINUTE,30);
                    Date completeDate = c.getTime();

                    Reservation reservation = new Reservation(id, store,completeDate,precioTotal,userEmail);

                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();

                    // The lines are attached before copyToRealm, so they are stored together with
                    // the reservation in this transaction.
                    reservation.addItems(products);
                    Reservation realmReservation = realm.copyToRealm(reservation);

                    Log.d(TAG, "reservation: "+realmReservation);
                    realm.commitTransaction();
                    realm.close();

                    Toast.makeText(context, "Reserva realizada con éxito", Toast.LENGTH_SHORT).show();
                }
                else{
                    // Any non-2xx status ends here, with nothing stored.
                    Toast.makeText(context, "No se ha podido realizar la reserva. Reinicia la app" +
                            " para actualizar los datos", Toast.LENGTH_LONG).show();
                }
                // Sent after either toast, carrying the status code.
                Intent localIntent = new Intent(BROADCAST_FINISH_RESERVATION);
                localIntent.putExtra(BROADCAST_FINISH_ARG_CODE, response.code());
                LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e(TAG, "error: "+t.getMessage());
                Intent localIntent = new Intent(BROADCAST_FINISH_RESERVATION);
                localIntent.putExtra(BROADCAST_FINISH_ARG_CODE, BROADCAST_ERROR_CODE);
                LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
            }
        });
    }


    /**
     * Creacion de usuarios
     */
    public void createUser(User user) {
        // Only the email goes to the server; the answer is logged and nothing else follows.
        Call<JsonObject> call = this.service.createUser(user.getEmail());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                ApiAdapter.this.printResponse("createUser", response);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e(TAG, "error: "+t.getMessage());
            }
        });
    }


    /**
     * Eliminacion de reservas
     */
    public void deleteReservation(Reservation reservation) {
        // Only the id is sent; the stored reservation in Realm is not removed here.
        Call<JsonObject> call = this.service.deleteReservation(reservation.getId());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                ApiAdapter.this.printResponse("deleteReservation", response);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e(TAG, "error: "+t.getMessage());
            }
        });
    }


}
