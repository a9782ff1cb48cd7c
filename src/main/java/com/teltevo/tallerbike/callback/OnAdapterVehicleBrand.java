/*
 * Vehicle brand row callbacks for a click and a menu choice.
 */
package com.teltevo.tallerbike.callback;

public interface OnAdapterVehicleBrand {

    void onAdapterOnClick(int position);
    void onAdapterMenuItemClick(int position, int menuItemId);
}
