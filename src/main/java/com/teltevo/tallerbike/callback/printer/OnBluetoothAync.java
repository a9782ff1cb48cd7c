/*
 * Seven callbacks, none taking arguments: one incompatibility, one failed connection and five
 * success variants, so the receiver tells outcomes apart only by which method fires.
 */
package com.teltevo.tallerbike.callback.printer;

public interface OnBluetoothAync {

    void onBluetoothIncompatible();

    void onBluetoothLogoSuccess();

    void onBluetoothGenericSuccess();

    void onBluetoothZebraSuccess();

    void onBluetoothZebraMZ320Success();

    void onBluetoothTSCSuccess();

    void onBluetoothFailConnection();

}
