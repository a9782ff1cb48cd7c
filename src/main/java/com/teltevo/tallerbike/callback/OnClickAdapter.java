package com.teltevo.tallerbike.callback;

/**
 * Single-method adapter click callback with the position and the clicked view's id.
 */
public interface OnClickAdapter {

    void onClickAdapter(int position, int viewId);
}
