/*
 * Declares the remote HTTP API as a Retrofit interface. Each method maps to one endpoint path
 * relative to the client's base URL and returns a Call that does nothing until it is executed or
 * enqueued. POST methods send form-encoded fields, and list arguments go out as one repeated field
 * per element.
 */
package com.welvalia.tapper.services;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiService {

    @FormUrlEncoded
    @POST("user")
    Call<JsonObject> createUser(@Field("email") String email);

    @GET("nearby-tapper")
    Call<JsonArray> nearbyTapper();

    @GET("stores")
    Call<JsonArray> stores();

    @FormUrlEncoded
    @POST("reservation")
    Call<JsonObject> reservation(@Field("user") String userEmail,
                                     @Field("products") List<Integer> products,
                                     @Field("quantities") List<Integer> quantities);

    @DELETE("reservation/{id}")
    Call<JsonObject> deleteReservation(@Path("id") int id);
}
