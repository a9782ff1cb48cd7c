/*
 * Lazily builds and caches one Retrofit implementation of ApiService. It uses the app's Gson
 * serializers for dates, times and booleans and an OkHttp client with five-minute timeouts. The
 * base URL is GlobalContext's login URL, read at the first getApi call and kept as long as that
 * instance stays cached. setApiService replaces the cached instance; setting it to null makes the
 * next getApi rebuild from the current login URL.
 */
package com.teltevo.tallerbike.api.api;

import com.teltevo.tallerbike.api.io.ApiService;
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

public class ApiAdapter {

    private static ApiService API_SERVICE;

    public static ApiService getApi() {
        if (API_SERVICE == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer());
            gsonBuilder.registerTypeAdapter(Time.class, new TimeSerializer());
            // Gson matches adapters by exact type, so both the boxed and the primitive boolean
            // must be registered for every boolean field to go through BooleanSerializer.
            gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
            gsonBuilder.registerTypeAdapter(boolean.class, new BooleanSerializer());

            GsonConverterFactory gson = GsonConverterFactory.create(gsonBuilder.create());

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(5, TimeUnit.MINUTES)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .connectTimeout(5, TimeUnit.MINUTES)
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(GlobalContext.getInstance().getLoginUrlV1())
                    .addConverterFactory(gson)
                    .client(okHttpClient)
                    .build();
            API_SERVICE = retrofit.create(ApiService.class);
        }
        return API_SERVICE;
    }

    public static void setApiService(ApiService apiService) {
        API_SERVICE = apiService;
    }
}
