/*
 * Encodes a boss signature bitmap the caller supplies into a string on a background thread and
 * returns it through a listener. The listener is set with setListener instead of the constructor.
 * It must be set before the task finishes, or onPostExecute delivers nothing. A null bitmap or a
 * failed encode leaves the empty string from the constructor.
 */
package com.teltevo.tallerbike.asyncTask.invoice;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.teltevo.tallerbike.utility.ImageUtility;

public class UpdateBossInvoiceSignatureTask extends AsyncTask {

    private Bitmap bitmap;
    private OnUpdateInvoiceBossSignatureListener listener;
    private String image_hash;

    public UpdateBossInvoiceSignatureTask(Bitmap bitmap) {
        this.bitmap = bitmap;
        image_hash = "";
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            if (bitmap != null) {
                image_hash = ImageUtility.encodeTobase64(bitmap);
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        if (listener != null) {
            listener.onBossSignatureUpdated(image_hash);
        }
    }


    public void setListener(OnUpdateInvoiceBossSignatureListener listener) {
        this.listener = listener;
    }

    public interface OnUpdateInvoiceBossSignatureListener {
        void onBossSignatureUpdated(String image_hash);
    }
}
