package com.teltevo.tallerbike.callback.printer;

/**
 * A print job that ends early on an error is reported through onPrintFail.
 */
public interface OnPrintAsync {

    void onPrintSuccess();

    void onPrintFail();

}
