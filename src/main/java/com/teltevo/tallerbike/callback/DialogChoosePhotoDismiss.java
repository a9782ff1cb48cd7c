package com.teltevo.tallerbike.callback;

import com.teltevo.tallerbike.model.Photo;

/**
 * Called when the photo chooser dialog closes, with the chosen source (1 camera, 2 gallery), photo and position.
 */
public interface DialogChoosePhotoDismiss {
    void onDialogChoosePhotoDismiss(byte source, Photo photo, int position);
}
