/*
 * Retrofit GET for the latest exchange rates, passing the app id and the requested currency
 * symbols as query parameters.
 */
package com.teltevo.tallerbike.api.io;

import com.teltevo.tallerbike.model.currency.ExchangeRate;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiOpenExchangeRates {

    @GET("api/latest.json")
    Call<ExchangeRate> getExchangeRate(@Query("app_id") String app_id, @Query("symbols") String symbols);

}
