/*
 * Lazily builds and caches the Retrofit ApiServiceClient, with the same date, time and boolean
 * serializers and five-minute timeouts as the other adapters. Its base URL comes from the
 * "url_client" preference, with a built-in default when that value is empty. Because the service
 * is held in a static field, the preference is read only on the first build. A later change takes
 * effect only once no cached service exists.
 */
package com.teltevo.tallerbike.api.api;

import com.teltevo.tallerbike.api.io.ApiServiceClient;
import com.teltevo.tallerbike.serializer.BooleanSerializer;
import com.teltevo.tallerbike.serializer.DateSerializer;
import com.teltevo.tallerbike.serializer.TimeSerializer;
import com.teltevo.tallerbike.utility.PreferenceUtil;
import com.google.gson.GsonBuilder;

import java.sql.Time;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiAdapterClient {

    private static ApiServiceClient API_SERVICE;

    public static ApiServiceClient getApi() {
        if (API_SERVICE == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer());
            gsonBuilder.registerTypeAdapter(Time.class, new TimeSerializer());
            gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
            gsonBuilder.registerTypeAdapter(boolean.class, new BooleanSerializer());

            GsonConverterFactory gson = GsonConverterFactory.create(gsonBuilder.create());

            // Each timeout is raised to five minutes, so a stalled connect, read or write can hold
            // a call that long before it fails.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(5, TimeUnit.MINUTES)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .connectTimeout(5, TimeUnit.MINUTES)
                    .build();

            // A stored "url_client" points this service at another server (tests and runs use the local one).
            String url = PreferenceUtil.readStringFromPreferences("url_client");
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url.isEmpty() ? "http://192.168.1.139/taller_client/public/api/v1/" : url)
                    .addConverterFactory(gson)
                    .client(okHttpClient)
                    .build();
            API_SERVICE = retrofit.create(ApiServiceClient.class);
        }
        return API_SERVICE;
    }
}
