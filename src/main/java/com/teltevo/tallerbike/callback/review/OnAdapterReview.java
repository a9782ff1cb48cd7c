/*
 * Click and long-click callbacks, each reporting only an int position.
 */
package com.teltevo.tallerbike.callback.review;

public interface OnAdapterReview {

    void onClickAdapter(int position);

    void onLongClickAdapter(int position);

}
