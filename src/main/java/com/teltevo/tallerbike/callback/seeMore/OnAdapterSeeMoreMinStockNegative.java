/*
 * One click callback that passes only an int position.
 */
package com.teltevo.tallerbike.callback.seeMore;

public interface OnAdapterSeeMoreMinStockNegative {

    void onClickAdapterSeeMoreMinStockNegative(int position);
}
