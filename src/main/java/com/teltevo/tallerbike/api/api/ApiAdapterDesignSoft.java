/*
 * Lazily builds and caches the ApiDesignSoft service. On first use it reads its base URL from the
 * "url_design_soft" preference and falls back to a fixed default when that is empty. Only dates
 * and booleans get custom Gson serializers here; no TimeSerializer is registered. Every later call
 * returns the cached instance, so the URL read at first use stays in force.
 */
package com.teltevo.tallerbike.api.api;

import com.teltevo.tallerbike.api.io.ApiDesignSoft;
import com.teltevo.tallerbike.serializer.BooleanSerializer;
import com.teltevo.tallerbike.serializer.DateSerializer;
import com.teltevo.tallerbike.utility.PreferenceUtil;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiAdapterDesignSoft {

    private static ApiDesignSoft API_SERVICE;

    public static ApiDesignSoft getApi() {
        if (API_SERVICE == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer());
            gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
            gsonBuilder.registerTypeAdapter(boolean.class, new BooleanSerializer());

            GsonConverterFactory gson = GsonConverterFactory.create(gsonBuilder.create());

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(5, TimeUnit.MINUTES)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .connectTimeout(5, TimeUnit.MINUTES)
                    .build();

            // A stored "url_design_soft" points this service at another server (tests and runs use the local one).
            String url = PreferenceUtil.readStringFromPreferences("url_design_soft");
            // Retrofit requires the base URL path to end in a slash, so a stored override must
            // keep it or build() throws.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url.isEmpty() ? "https://www.billing-vendor.example/vendor_app/public/" : url)
                    .addConverterFactory(gson)
                    .client(okHttpClient)
                    .build();
            API_SERVICE = retrofit.create(ApiDesignSoft.class);
        }
        return API_SERVICE;
    }
}
