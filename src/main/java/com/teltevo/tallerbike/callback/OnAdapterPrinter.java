/*
 * Bluetooth printer row callbacks for a click and a menu item.
 */
package com.teltevo.tallerbike.callback;

public interface OnAdapterPrinter {

    void onClickBluetooth(int Position);
    void onClickBluetoothMenu(int MenuItem, int Position);
}
