package com.teltevo.tallerbike.callback.currency;

/**
 * Argument order differs: click takes itemId first, while menu takes menuId first.
 */
public interface OnAdapterCurrency {
    void onClickAdapterCurrency(int itemId, int menuId);
    void onMenuAdapterCurrency(int menuId, int itemId, int position);
}
