/*
 * One callback that reports only an int position.
 */
package com.teltevo.tallerbike.callback.printer;

public interface OnDialogBluetoothDevice {

    void onDialogBluetoothDevice(int position);

}
