/*
 * Single success callback returning a Credit; no failure callback is declared.
 */
package com.teltevo.tallerbike.callback.credit;

import com.teltevo.tallerbike.model.credit.Credit;

public interface OnDialogToCredit {
    void onPaymentSuccess(Credit credit);
}
