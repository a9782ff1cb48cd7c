package com.teltevo.tallerbike.callback.currency;

/**
 * Like OnAdapterCurrency without a position; menu still takes menuId first.
 */
public interface OnAdapterCurrencyPos {
    void onClickAdapterCurrency(int itemId);
    void onMenuAdapterCurrency(int menuId, int itemId);
}
