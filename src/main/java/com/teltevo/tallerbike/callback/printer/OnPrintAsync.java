package com.teltevo.tallerbike.callback.printer;

/**
 * Only success is reported; this interface has no failure callback.
 */
public interface OnPrintAsync {

    void onPrintSuccess();

}
