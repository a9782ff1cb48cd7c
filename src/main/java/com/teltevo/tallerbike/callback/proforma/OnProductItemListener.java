/*
 * One callback: a row's boxed Double price and quantity plus exemption and edited-total flags.
 */
package com.teltevo.tallerbike.callback.proforma;

public interface OnProductItemListener {

    void onItemProductChanged(int position, Double price, Double quantity, boolean isExempted, boolean totalPriceEdited);
}
