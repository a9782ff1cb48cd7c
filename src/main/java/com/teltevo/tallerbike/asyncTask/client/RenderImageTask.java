/*
 * Decodes the image at a photo path at a sampled size requested as 1000 by 1000 and encodes it in
 * the background. It then reports the string through OnAddClientListener on the UI thread.
 * doInBackground writes image_hash and onPostExecute reads it, so the two run in that order for
 * each execution.
 */
package com.teltevo.tallerbike.asyncTask.client;

import android.os.AsyncTask;

import com.teltevo.tallerbike.utility.ImageUtility;

public class RenderImageTask extends AsyncTask {

    private OnAddClientListener listener;
    private String image_hash;
    private String photo_url;


    public RenderImageTask(String photo_url,
                           OnAddClientListener listener
    ) {
        this.photo_url = photo_url;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            // Resetting here rather than in the constructor ensures a missing or empty path yields
            // "" instead of null.
            image_hash = "";
            if (photo_url != null && !photo_url.equals("")) {
                image_hash = ImageUtility.encodeTobase64(ImageUtility.decodeSampledBitmapFromResource(photo_url, 1000, 1000));
            }
        } catch (Exception e) {
            // Errors are printed and turned into an empty string, so the listener is still called
            // and must treat "" as no image.
            image_hash = "";
            e.printStackTrace();
        }
        return null;
    }


    @Override
    protected void onPostExecute(Object o) {
        if (listener != null) {
            listener.onRenderImageSusscess(image_hash);
        }
    }


    public interface OnAddClientListener {
        void onRenderImageSusscess(String file_hash);
    }
}
