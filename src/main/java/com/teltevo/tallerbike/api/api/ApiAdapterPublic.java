/*
 * Lazily builds and caches ApiServicePublic, sharing ApiAdapter's serializer and timeout setup. It
 * points at the root above the versioned API, which it derives at first use by removing "api/v1/"
 * from GlobalContext's login URL. Later calls keep that result.
 */
package com.teltevo.tallerbike.api.api;

import com.teltevo.tallerbike.api.io.ApiServicePublic;
import com.teltevo.tallerbike.application.GlobalContext;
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

public class ApiAdapterPublic {

    private static ApiServicePublic API_SERVICE;

    public static ApiServicePublic getApi() {
        if (API_SERVICE == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer());
            gsonBuilder.registerTypeAdapter(Time.class, new TimeSerializer());
            gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
            gsonBuilder.registerTypeAdapter(boolean.class, new BooleanSerializer());

            GsonConverterFactory gson = GsonConverterFactory.create(gsonBuilder.create());

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(5, TimeUnit.MINUTES)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .connectTimeout(5, TimeUnit.MINUTES)
                    .build();

            // For a login URL ending "/app/api/v1/", the base becomes one ending "/app/", which
            // still ends in the slash Retrofit needs. replace removes every occurrence, and a URL
            // without "api/v1/" is used unchanged.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(GlobalContext.getInstance().getLoginUrlV1().replace("api/v1/", ""))
                    .addConverterFactory(gson)
                    .client(okHttpClient)
                    .build();
            API_SERVICE = retrofit.create(ApiServicePublic.class);
        }
        return API_SERVICE;
    }
}
