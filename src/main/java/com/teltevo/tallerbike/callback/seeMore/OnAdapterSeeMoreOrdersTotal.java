/*
 * The single click callback reports only an int position.
 */
package com.teltevo.tallerbike.callback.seeMore;

public interface OnAdapterSeeMoreOrdersTotal {

    void onClickAdapterSeeMoreOrdersTotal(int position);
}
