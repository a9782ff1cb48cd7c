/*
 * Downloads a Drawable from a path or URL on a background thread through ImageUtility and reports
 * the outcome on the UI thread. doInBackground stores the image in a field, and onPostExecute
 * reads that field to pick the failure or success callback.
 */
package com.teltevo.tallerbike.asyncTask.straighteningPainting;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.teltevo.tallerbike.callback.StraighteningPainting.OnGetDrawable;
import com.teltevo.tallerbike.utility.ImageUtility;

/**
 * Task para Obtener un Drawable
 */
public class GetDrawableTask extends AsyncTask {
    private OnGetDrawable listener;
    private String path_url = null;
    private Drawable drawable = null;

    public GetDrawableTask(String path_url, OnGetDrawable listener) {
        this.listener = listener;
        this.path_url = path_url;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Any exception leaves drawable null, which onPostExecute then reports as a failure.
        try {
            drawable = ImageUtility.downloadDrawable(this.path_url);
        } catch (Exception e) {
            //vacio, pass
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (listener != null) {
            if (drawable == null) {
                listener.onGetDrawableFail();
            } else {
                listener.onGetDrawableSuccess(drawable);
            }
        }
    }

}
