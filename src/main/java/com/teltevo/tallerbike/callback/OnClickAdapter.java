package com.teltevo.tallerbike.callback;

/**
 * Single-method adapter click callback with a type and position.
 */
public interface OnClickAdapter {

    void onClickAdapter(int type, int position);
}
