/*
 * The single callback reports only an int position.
 */
package com.teltevo.tallerbike.callback.seeMore;

public interface OnAdapterSeeMoreMinStock {

    void onClickAdapterSeeMoreMinStock(int position);
}
