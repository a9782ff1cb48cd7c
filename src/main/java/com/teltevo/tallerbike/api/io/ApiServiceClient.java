/*
 * Retrofit endpoints for logging in, creating a user and listing countries. Credentials go out as
 * query parameters of POST requests, and the country reply is parsed straight into an ArrayList of
 * Countries.
 */
package com.teltevo.tallerbike.api.io;

import com.teltevo.tallerbike.model.company.User;
import com.teltevo.tallerbike.model.country.Countries;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiServiceClient {

    @POST("auth")
    Call<User> login(@Query("email") String email,
                     @Query("password") String password);


    @POST("user/add_user")
    Call<Integer> addUser(@Query("country") int country,
                          @Query("name") String name,
                          @Query("email") String email,
                          @Query("password") String password);

    @POST("country/get_country")
    Call<ArrayList<Countries>> getCountry();

}
