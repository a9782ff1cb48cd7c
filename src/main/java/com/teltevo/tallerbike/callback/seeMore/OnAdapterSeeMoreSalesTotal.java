/*
 * One click callback whose only argument is an int position.
 */
package com.teltevo.tallerbike.callback.seeMore;

public interface OnAdapterSeeMoreSalesTotal {

    void onClickAdapterSeeMoreSalesTotal(int position);
}
