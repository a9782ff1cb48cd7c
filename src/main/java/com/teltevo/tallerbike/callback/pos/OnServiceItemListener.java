/*
 * Four callbacks keyed by position carry a boxed Double price and quantity, a name string, a
 * selected price index, or the position alone.
 */
package com.teltevo.tallerbike.callback.pos;

public interface OnServiceItemListener {

    void onItemServiceChanged(int position, Double price, Double quantity);

    void onItemServiceName(int position, String productName);

    void onClickServiceAdapterPosSelected(int position, int selectedPriceIndex);

    void onServiceReparationState(int position);
}
