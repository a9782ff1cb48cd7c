/*
 * Reports success or failure of creating a proforma order.
 */
package com.teltevo.tallerbike.callback;

public interface OnCreateOrderProforma {

    void onOrderProformaSuccess();
    void onOrderProformaFail();
}
