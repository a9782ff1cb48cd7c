/*
 * Passes one CashAdmin object to the listener, without any position.
 */
package com.teltevo.tallerbike.callback.invoice;

import com.teltevo.tallerbike.model.CashAdmin;

public interface OnAdapterCashAdmin {
    void onAdapterCashAdmin (CashAdmin cashAdmin);
}
