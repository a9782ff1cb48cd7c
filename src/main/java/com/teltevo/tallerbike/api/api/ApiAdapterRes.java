/*
 * Builds a fresh ApiRes Retrofit service for whatever base URL the caller passes, with the same
 * Gson serializers and five-minute timeouts as the cached adapters. Nothing is cached: each call
 * creates a new Gson, OkHttpClient and service.
 */
package com.teltevo.tallerbike.api.api;

import com.teltevo.tallerbike.api.io.ApiRes;
import com.teltevo.tallerbike.serializer.BooleanSerializer;
import com.teltevo.tallerbike.serializer.DateSerializer;
import com.teltevo.tallerbike.serializer.TimeSerializer;
import com.google.gson.GsonBuilder;

import java.sql.Time;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiAdapterRes {

    public static ApiRes getApi(String url) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer());
        gsonBuilder.registerTypeAdapter(Time.class, new TimeSerializer());
        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        gsonBuilder.registerTypeAdapter(boolean.class, new BooleanSerializer());

        GsonConverterFactory gson = GsonConverterFactory.create(gsonBuilder.create());

        // Each call builds its own OkHttpClient, so services made by repeated calls do not share a
        // connection pool.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(5, TimeUnit.MINUTES)
                .build();

        // The url argument must end in a slash, because Retrofit rejects a base URL whose path
        // does not.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(gson)
                .client(okHttpClient)
                .build();
        return retrofit.create(ApiRes.class);
    }
}
