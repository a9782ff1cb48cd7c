package com.teltevo.tallerbike.callback.order;

import com.teltevo.tallerbike.model.Photo;

/**
 * Photo row events; onPhotoRemoved also reports whether the server removed the photo.
 */
public interface OnAdapterVehiclePhoto {
    void dialogChangeImage(Photo photo, int position);
    void updatePhoto(int position, boolean success);
    void uploadErrorPhoto(int position);
    void updateStepStatus(int step, boolean success);
    void onPhotoRemoved(int positionRemoved, boolean removed);
}
