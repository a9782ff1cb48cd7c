/*
 * Success-only variant of OnDialogCurrency, passing the Currency without a position.
 */
package com.teltevo.tallerbike.callback.currency;

import com.teltevo.tallerbike.model.currency.Currency;

public interface OnDialogCurrencyPos {
    void onDialogCurrencySuccessPos(Currency currency);
}
