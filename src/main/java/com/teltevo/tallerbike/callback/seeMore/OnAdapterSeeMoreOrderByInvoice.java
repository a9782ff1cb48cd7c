/*
 * The single callback carries only an int position and no item data.
 */
package com.teltevo.tallerbike.callback.seeMore;

public interface OnAdapterSeeMoreOrderByInvoice {

    void onClickAdapterSeeMoreOrderByStep(int position);
}
