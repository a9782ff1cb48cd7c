package com.teltevo.tallerbike.callback;

import com.teltevo.tallerbike.model.Photo;

/**
 * Called when the photo chooser dialog closes, with photo and position.
 */
public interface DialogChoosePhotoDismiss {
    void onDialogChoosePhotoDismiss(byte cropImage, Photo photo, int position);
}
