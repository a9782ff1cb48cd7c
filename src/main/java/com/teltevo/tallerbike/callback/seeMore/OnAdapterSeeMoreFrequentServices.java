/*
 * The single click callback carries only an int position.
 */
package com.teltevo.tallerbike.callback.seeMore;

public interface OnAdapterSeeMoreFrequentServices {

    void onClickAdapterSeeMoreFrequentServices(int position);
}
