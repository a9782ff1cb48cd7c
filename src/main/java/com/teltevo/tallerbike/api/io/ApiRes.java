/*
 * Retrofit POST with no parameters that fetches all companies as one CompanyResult.
 */
package com.teltevo.tallerbike.api.io;

import com.teltevo.tallerbike.model.company.CompanyResult;

import retrofit2.Call;
import retrofit2.http.POST;

public interface ApiRes {

    @POST("company/all")
    Call<CompanyResult> getCompany();
}
