/*
 * Success returns the Currency and its position; failure returns only the position.
 */
package com.teltevo.tallerbike.callback.currency;

import com.teltevo.tallerbike.model.currency.Currency;

public interface OnDialogCurrency {
    void onDialogCurrencySuccess(Currency currency, int position);
    void onDialogCurrencyFail(int position);
}
