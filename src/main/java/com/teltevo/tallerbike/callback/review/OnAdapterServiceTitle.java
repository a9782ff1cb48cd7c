/*
 * The add callback takes no arguments, delete takes a position, and change takes a position with a
 * title string.
 */
package com.teltevo.tallerbike.callback.review;

public interface OnAdapterServiceTitle {

    void onAdapterServiceTitleAdd();

    void onAdapterServiceTitleDelete(int position);

    void onAdapterServiceTitleChange(int position, String title);

}
