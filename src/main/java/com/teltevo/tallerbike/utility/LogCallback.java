/*
 * Retrofit callback for integer responses that hands each call and its response body to
 * Utility.LOG, whether or not the response succeeded; a failure only reads the throwable's
 * message.
 */
package com.teltevo.tallerbike.utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An empty {@link Callback Callback&lt;Integer&gt;} that just logs.
 */
final class LogCallback implements Callback<Integer> {
    @Override
    public void onResponse(Call<Integer> call, Response<Integer> response) {

        // Logs before the success check, so error responses are logged too, usually with a null
        // body.
        Utility.LOG(call, response.body());

        if (response.isSuccessful()) {

        } else {

        }

    }

    @Override
    public void onFailure(Call<Integer> call, Throwable t) {
        String message = t.getMessage();
    }
}
