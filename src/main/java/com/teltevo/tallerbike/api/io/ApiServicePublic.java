/*
 * Retrofit calls for fetching a company's dashboard status and for downloading a raw body from a
 * full URL, which @Url puts in place of the base URL.
 */
package com.teltevo.tallerbike.api.io;

import com.teltevo.tallerbike.model.DashStatus;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiServicePublic {

    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    @POST("help/getDashStatus")
    Call<DashStatus> getDashStatus(@Query("company_id") int company_id);
}
