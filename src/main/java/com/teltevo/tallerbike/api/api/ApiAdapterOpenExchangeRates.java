/*
 * Lazily builds and caches the ApiOpenExchangeRates service. Its base URL is read once from the
 * "url_open_exchange_rates" preference, and the public service root is the default when that
 * preference is empty. Dates and booleans go through the app's serializers. The static field keeps
 * the first-built instance for all later calls.
 */
package com.teltevo.tallerbike.api.api;

import com.teltevo.tallerbike.api.io.ApiOpenExchangeRates;
import com.teltevo.tallerbike.serializer.BooleanSerializer;
import com.teltevo.tallerbike.serializer.DateSerializer;
import com.teltevo.tallerbike.utility.PreferenceUtil;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiAdapterOpenExchangeRates {

    private static ApiOpenExchangeRates API_SERVICE;

    public static ApiOpenExchangeRates getApi() {
        if (API_SERVICE == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer());
            gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
            gsonBuilder.registerTypeAdapter(boolean.class, new BooleanSerializer());

            // The converter is used both to write request bodies and to parse responses, so the
            // Date and Boolean serializers apply in both directions.
            GsonConverterFactory gson = GsonConverterFactory.create(gsonBuilder.create());

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(5, TimeUnit.MINUTES)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .connectTimeout(5, TimeUnit.MINUTES)
                    .build();

            // A stored "url_open_exchange_rates" points this service at another server (tests and runs use the local one).
            String url = PreferenceUtil.readStringFromPreferences("url_open_exchange_rates");
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url.isEmpty() ? "https://openexchangerates.org/" : url)
                    .addConverterFactory(gson)
                    .client(okHttpClient)
                    .build();
            // create only returns a proxy implementing the interface. No network work happens
            // until a returned call is executed.
            API_SERVICE = retrofit.create(ApiOpenExchangeRates.class);
        }
        return API_SERVICE;
    }
}
