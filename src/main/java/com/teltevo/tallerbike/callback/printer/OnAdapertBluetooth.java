/*
 * One callback whose only argument is an int position.
 */
package com.teltevo.tallerbike.callback.printer;

public interface OnAdapertBluetooth {

    void onAdapertBluetooth(int position);

}
