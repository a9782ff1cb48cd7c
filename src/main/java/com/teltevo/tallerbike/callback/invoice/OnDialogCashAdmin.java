/*
 * Dialog counterpart to OnAdapterCashAdmin, also delivering a single CashAdmin.
 */
package com.teltevo.tallerbike.callback.invoice;

import com.teltevo.tallerbike.model.CashAdmin;

public interface OnDialogCashAdmin {
    void onDialogCashAdmin(CashAdmin cashAdmin);

}
