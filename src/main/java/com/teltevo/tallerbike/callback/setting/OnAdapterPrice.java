/*
 * Callbacks a price adapter fires when a row is added, changed or deleted.
 */
package com.teltevo.tallerbike.callback.setting;

public interface OnAdapterPrice {
    void onClickAdapterPriceAdd();
    void onClickAdapterPriceChange(int position,Double price,Double subTotal,Double cost);
    void onClickAdapterPriceDelete(int position);
}
