/*
 * Retrofit endpoints that ask a manager service which API path to use for a serial, API number and
 * app, and that report Android errors. An error report carries its API id, name, URL, request,
 * caught exception name, error text, class and method as query parameters.
 */
package com.teltevo.tallerbike.api.io;

import com.teltevo.tallerbike.model.company.CompanySetting;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiTallerAlphaManager {

    @POST("api_manager/get_api_path")
    Call<CompanySetting> getApi(@Query("serial") String serial, @Query("api") int api, @Query("from_app_id") int from_app_id);

    @POST("api_manager/add_android_error")
    Call<Integer> addAndroidError(@Query("api_id") int api_id,
                                  @Query("name") String name,
                                  @Query("api_url") String api_url,
                                  @Query("request") String request,
                                  @Query("catch_name") String catch_name,
                                  @Query("error") String error,
                                  @Query("class") String class_com,
                                  @Query("method") String method);
}
