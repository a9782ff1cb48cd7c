/*
 * Notifies the listener that the photo view dialog was dismissed.
 */
package com.teltevo.tallerbike.callback;

public interface OnViewPhotoDialog {
    void onPhotoDialogDismiss();
}
