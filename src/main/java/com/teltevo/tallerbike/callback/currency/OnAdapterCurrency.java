package com.teltevo.tallerbike.callback.currency;

/**
 * Argument order differs: click takes the position first, while menu takes menuId first.
 */
public interface OnAdapterCurrency {
    void onClickAdapterCurrency(int position, int flag);
    void onMenuAdapterCurrency(int menuId, int position, int flag);
}
