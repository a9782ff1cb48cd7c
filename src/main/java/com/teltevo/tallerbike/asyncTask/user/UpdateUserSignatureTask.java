/*
 * Converts the signature image at path into a base64 string off the main thread and reports it to
 * the listener on the main thread. image_hash carries the string from doInBackground to
 * onPostExecute, and whether it is empty decides between the fail and success callbacks.
 */
package com.teltevo.tallerbike.asyncTask.user;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.teltevo.tallerbike.callback.user.OnUpdateUserSignature;
import com.teltevo.tallerbike.utility.ImageUtility;
import com.teltevo.tallerbike.utility.Utility;

/**
 * Task para convertir a base64 la imagen de la firma del usuario que reemplaza a la guardada;
 * la actividad la envia despues a user/update_user_signature
 */
public class UpdateUserSignatureTask extends AsyncTask {
    private OnUpdateUserSignature listener;
    private String path;
    private int width;
    private int height;
    private String image_hash;

    /**
     * Constuctor
     *
     * @param listener
     * @param path
     * @param width
     * @param height
     */
    public UpdateUserSignatureTask(OnUpdateUserSignature listener, String path, int width, int height) {
        this.width = width;
        this.height = height;
        this.listener = listener;
        this.path = path;
        this.image_hash = "";
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            // A missing path returns early and leaves image_hash empty, so the listener gets the
            // fail callback.
            if (this.path == null || Utility.IS_EMPTY_OR_NULL(path)) {
                return null;
            }
            Bitmap image = ImageUtility.decodeSampledBitmapFromResource(path, width, height);
            this.image_hash = ImageUtility.encodeTobase64(image);
        } catch (Exception e) {
            // A decoding or encoding error is only logged; image_hash stays empty and failure is
            // reported.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Without a listener the result is dropped.
        if (listener != null) {
            if (Utility.IS_EMPTY_OR_NULL(this.image_hash)) {
                listener.onUpdateUserSignatureFail();
            } else {
                listener.onUpdateUserSignatureSuccess(this.image_hash);
            }
        }
    }
}
