package com.teltevo.tallerbike.callback.currency;

/**
 * Like OnAdapterCurrency without a flag; menu still takes menuId first.
 */
public interface OnAdapterCurrencyPos {
    void onClickAdapterCurrency(int position);
    void onMenuAdapterCurrency(int menuId, int position);
}
