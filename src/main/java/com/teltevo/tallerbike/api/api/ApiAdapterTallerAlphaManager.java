/*
 * Lazily builds and caches ApiTallerAlphaManager. Its base URL is the "url_taller_alpha_manager"
 * preference, or a fixed versioned default when that preference is empty. Gson gets only the Date
 * and Boolean serializers, and the HTTP client waits up to five minutes on connect, read and
 * write. The base URL chosen on the first call is kept for every later call in the process, since
 * the built service is held in a static field.
 */
package com.teltevo.tallerbike.api.api;

import com.teltevo.tallerbike.api.io.ApiTallerAlphaManager;
import com.teltevo.tallerbike.serializer.BooleanSerializer;
import com.teltevo.tallerbike.serializer.DateSerializer;
import com.teltevo.tallerbike.utility.PreferenceUtil;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiAdapterTallerAlphaManager {
    private static ApiTallerAlphaManager API_SERVICE;

    public static ApiTallerAlphaManager getApi() {
        // The preference is read and the client built only when no service is cached yet; every
        // other call returns the stored one.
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

            // A stored "url_taller_alpha_manager" points this service at another server (tests and runs use the local one).
            String url = PreferenceUtil.readStringFromPreferences("url_taller_alpha_manager");
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url.isEmpty() ? "https://billing-portal.example/manager_api/public/api/v1/" : url)
                    .addConverterFactory(gson)
                    .client(okHttpClient)
                    .build();
            API_SERVICE = retrofit.create(ApiTallerAlphaManager.class);
        }
        return API_SERVICE;
    }
}
