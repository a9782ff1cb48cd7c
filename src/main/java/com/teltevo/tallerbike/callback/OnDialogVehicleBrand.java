/*
 * Returns the vehicle brand dialog's result text and its operation byte.
 */
package com.teltevo.tallerbike.callback;

public interface OnDialogVehicleBrand {

    void onDialogVehicleBrand(String result, byte mOperation);
}
