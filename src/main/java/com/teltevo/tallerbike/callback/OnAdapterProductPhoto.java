/*
 * Product photo adapter callbacks: update the main flag, remove a photo, open the change dialog,
 * report failed uploads.
 */
package com.teltevo.tallerbike.callback;

import com.teltevo.tallerbike.model.Photo;

public interface OnAdapterProductPhoto {

    void updatePhoto(int position, boolean main);
    void onPhotoRemoved(int position);
    void dialogChangeImage(Photo photo, int position);
    void uploadErrorPhoto(int position);
}
