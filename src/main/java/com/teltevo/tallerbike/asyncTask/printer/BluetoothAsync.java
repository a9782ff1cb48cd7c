/*
 * Connects a given Bluetooth socket off the main thread and then tells the listener, on the main
 * thread, which printer path to take. doInBackground stops discovery, blocks on connect and
 * records the outcome in isSuccessful. onPostExecute reads that field rather than its argument and
 * picks one callback from isShowLogo and brand. If the listener is null, no callback is made.
 */
package com.teltevo.tallerbike.asyncTask.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;

import com.teltevo.tallerbike.callback.printer.OnBluetoothAync;

import java.io.IOException;

public class BluetoothAsync extends AsyncTask<Boolean, Boolean, Boolean> {
    private OnBluetoothAync listener;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothSocket bluetoothSocket;
    private boolean isSuccessful;
    private int isShowLogo;
    private int brand;

    public BluetoothAsync(OnBluetoothAync listener, BluetoothSocket bluetoothSocket, BluetoothAdapter bluetoothAdapter, int isShowLogo, int brand) {
        this.listener = listener;
        this.bluetoothSocket = bluetoothSocket;
        this.bluetoothAdapter = bluetoothAdapter;
        this.isSuccessful = false;
        this.isShowLogo = isShowLogo;
        this.brand = brand;
    }

    @Override
    protected Boolean doInBackground(Boolean... voids) {
        try {
            // Discovery is stopped first because an active scan competes with the connection
            // attempt.
            bluetoothAdapter.cancelDiscovery();
            // Blocks until the link is up or an IOException is thrown.
            bluetoothSocket.connect();
            isSuccessful = true;
        } catch (IOException connectException) {
            if (bluetoothAdapter != null)
                bluetoothAdapter.cancelDiscovery();

            isSuccessful = false;
        }
        return isSuccessful;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (listener != null) {
            // Failure is reported by a single callback, whatever isShowLogo or brand hold.
            if (isSuccessful) {
                // Logo printing is accepted only for brand 0; for example, isShowLogo 1 with brand
                // 2 reports incompatible instead of a Zebra success.
                if (isShowLogo == 1) {
                    if (brand != 0)
                        listener.onBluetoothIncompatible();
                    else
                        listener.onBluetoothLogoSuccess();

                } else {
                    // Brands 0 to 3 each map to their own success callback; any other value, such
                    // as 4 or -1, reports incompatible.
                    switch (brand) {
                        case 0:
                            listener.onBluetoothGenericSuccess();
                            break;
                        case 1:
                            listener.onBluetoothTSCSuccess();
                            break;
                        case 2:
                            listener.onBluetoothZebraSuccess();
                            break;
                        case 3:
                            listener.onBluetoothZebraMZ320Success();
                            break;
                        default:
                            listener.onBluetoothIncompatible();
                            break;
                    }
                }
            } else {
                listener.onBluetoothFailConnection();
            }
        }
    }
}
