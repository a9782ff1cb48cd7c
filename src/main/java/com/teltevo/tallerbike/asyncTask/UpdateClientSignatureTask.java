/*
 * Uploads a repair order's pending client signature image and stores the URL the server returns
 * back on the same RepairOrder. On a background thread, it decodes the temporary signature file at
 * the caller's width and height and encodes it. It then sends the token, order id, encoded image
 * and current signature URL through the API. The request is queued with Retrofit's enqueue, so
 * doInBackground returns before the server replies. There is no onPostExecute, so callers see the
 * result only through the changed order or the logs.
 */
package com.teltevo.tallerbike.asyncTask;

import android.os.AsyncTask;

import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.utility.ImageUtility;
import com.teltevo.tallerbike.utility.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateClientSignatureTask extends AsyncTask {

    RepairOrder order;
    int width;
    int height;

    public UpdateClientSignatureTask(RepairOrder order, int width, int height) {
        this.order = order;
        this.width = width;
        this.height = height;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        try {
            // Nothing is sent when there is no temporary signature path, and the order keeps its
            // current signature URL.
            if (order.getTemp_client_signature_photo() != null && !Utility.IS_EMPTY_OR_NULL(order.getTemp_client_signature_photo())) {
                String image_hash = ImageUtility.encodeTobase64(ImageUtility.decodeSampledBitmapFromResource(
                        order.getTemp_client_signature_photo(),
                        width,
                        height
                ));

                // The existing signature URL is sent with the new image, taken before the reply
                // replaces it.
                ApiAdapter.getApi().updateOrderClientSignature(Config.getToken(), order.getId(), image_hash, order.getClient_signature_photo())
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                Utility.LOG(call, response.body());
                                if (response.isSuccessful()) {
                                    String photo_url = response.body();
                                    // On success the response body becomes the order's signature
                                    // URL; this write to the shared order happens inside the
                                    // callback, after doInBackground has returned.
                                    order.setClient_signature_photo(photo_url);
                                } else {
                                    // An unsuccessful HTTP status is only logged, and the order
                                    // keeps its previous URL.
                                    Utility.SERVER_ERROR(call, response, getClass().getName(), "doInBackground");
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                Utility.SERVER_ERROR(call, t, getClass().getName(), "doInBackground");
                            }
                        });
            }
        } catch (Exception se) {
            // A local decode or encode error is only printed, and no request is made.
            se.printStackTrace();
        }
        return null;
    }



}
