/*
 * The single callback passes only an int position to the receiver.
 */
package com.teltevo.tallerbike.callback.printer;

public interface OnAdapterPrinterChoose {

    void onClickPrinter(int position);

}
