package com.teltevo.tallerbike.callback;

/**
 * Adapter callbacks for item clicks and menu selections, keyed by position.
 */
public interface OnAdapter {

    void onClickAdapter(int type, int position);
    void onMenuAdapter(int menuitem, int position);
}
