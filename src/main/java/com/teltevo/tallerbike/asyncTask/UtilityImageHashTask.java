/*
 * Encodes the image at a file path into a string off the UI thread, decoding it at a sampled size
 * requested as 1000 by 1000. It then gives the string to an OnUtilityImagehash listener on the UI
 * thread. image_hash starts as the empty string, so a null or empty path still produces a callback
 * with "".
 */
package com.teltevo.tallerbike.asyncTask;

import android.os.AsyncTask;

import com.teltevo.tallerbike.callback.OnUtilityImagehash;
import com.teltevo.tallerbike.utility.ImageUtility;

public class UtilityImageHashTask extends AsyncTask {

    private OnUtilityImagehash listener;
    private String image_hash;
    private String new_photo_url;

    public UtilityImageHashTask(
            String new_photo_url,
            OnUtilityImagehash listener
    ) {
        this.listener = listener;
        this.new_photo_url = new_photo_url;
        this.image_hash = "";
    }

    @Override
    protected Object doInBackground(Object[] params) {
        if (new_photo_url != null && !new_photo_url.equals("")) {
            // No try block surrounds this call, so a failure while decoding or encoding is not
            // turned into an empty result here.
            image_hash = ImageUtility.encodeTobase64(ImageUtility.decodeSampledBitmapFromResource(new_photo_url, 1000, 1000));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // A null listener makes the task run only for its work, with nothing delivered.
        if (listener != null) {
            this.listener.onUtilityImageHash(image_hash);
        }
    }
}
