/*
 * Reports a picture click with its URL, or a failed upload.
 */
package com.teltevo.tallerbike.callback;

public interface OnAdapterPicture {

    void onClickAdapterPicture(String url, int position);
    void uploadErrorPhoto(int position);
}
