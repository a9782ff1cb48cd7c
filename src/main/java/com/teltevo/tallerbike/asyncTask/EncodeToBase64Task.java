/*
 * Turns one Photo's local file into an encoded image string off the UI thread and hands it back
 * with the caller's index. doInBackground decodes the file at a sampled size requested as 500 by
 * 500 and stores the encoded result in image_hash. onPostExecute then passes that field to the
 * listener on the UI thread.
 */
package com.teltevo.tallerbike.asyncTask;

import android.os.AsyncTask;

import com.teltevo.tallerbike.model.Photo;
import com.teltevo.tallerbike.utility.ImageUtility;

public class EncodeToBase64Task extends AsyncTask {

    private OnPhotoListener listener;
    private String image_hash;
    private int index;
    private Photo photo;

    public EncodeToBase64Task(Photo photo, int index, OnPhotoListener listener) {
        this.photo = photo;
        this.image_hash = "";
        this.index = index;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        try {
            // A null or empty URL skips decoding, so the listener still gets the empty string set
            // in the constructor.
            if (photo.getPhoto_url() != null && !photo.getPhoto_url().equals("")) {
                image_hash = ImageUtility.encodeTobase64(ImageUtility.decodeSampledBitmapFromResource(photo.getPhoto_url(), 500, 500));
            }
        } catch (Exception e) {
            // Any decode or encode failure is reported as an empty string rather than an error.
            image_hash = "";
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        if (listener != null) {
            // The index is passed back unchanged so the caller can match out-of-order results to
            // their photos.
            listener.onPhotoAdded(image_hash, index);
        }
    }


    public interface OnPhotoListener {
        void onPhotoAdded(String image_hash, int index);
    }

}
