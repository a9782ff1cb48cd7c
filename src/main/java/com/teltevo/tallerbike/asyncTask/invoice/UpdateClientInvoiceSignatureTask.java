/*
 * Encodes a client signature bitmap into a string in the background and gives it to a listener set
 * with setListener, which must be set before the task completes. Unlike the boss signature task,
 * image_hash is never initialised. So a null bitmap or a failed encode delivers null to the
 * listener, not an empty string.
 */
package com.teltevo.tallerbike.asyncTask.invoice;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.teltevo.tallerbike.utility.ImageUtility;

public class UpdateClientInvoiceSignatureTask extends AsyncTask {
    private Bitmap bitmap;
    private OnUpdateInvoiceClientSignatureListener listener;
    private String image_hash;

    public UpdateClientInvoiceSignatureTask(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            if (bitmap != null) {
                image_hash = ImageUtility.encodeTobase64(bitmap);
            }
        } catch (Exception se) {
            // The failure is only printed, and image_hash stays null for onPostExecute.
            se.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        if (listener != null) {
            listener.onClientSignatureUpdated(image_hash);
        }
    }


    public void setListener(OnUpdateInvoiceClientSignatureListener listener) {
        this.listener = listener;
    }

    public interface OnUpdateInvoiceClientSignatureListener {
        void onClientSignatureUpdated(String image_hash);
    }
}
