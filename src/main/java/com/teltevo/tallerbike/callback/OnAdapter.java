/*
 * Adapter row callbacks for a view click and a menu item choice.
 */
package com.teltevo.tallerbike.callback;

public interface OnAdapter {

    void onClickAdapter(int position, int viewId);
    void onMenuAdapter(int position, int menuItemId);
}
