/*
 * Three callbacks keyed by row position: price and quantity edits as boxed Doubles with an
 * edited-total flag, a name change, and a selected price index.
 */
package com.teltevo.tallerbike.callback.pos;

public interface OnProductItemListener {

    void onItemProductChanged(int position, Double price, Double quantity, boolean totalPriceEdited);

    void onItemProductName(int position, String productName);

    void onClickProductAdapterPosSelected(int position, int selectedPriceIndex);

}
