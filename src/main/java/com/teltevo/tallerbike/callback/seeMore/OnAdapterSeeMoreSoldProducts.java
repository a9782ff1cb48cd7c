/*
 * The single callback passes only an int position.
 */
package com.teltevo.tallerbike.callback.seeMore;

public interface OnAdapterSeeMoreSoldProducts {

    void onClickAdapterSeeMoreSoldProducts(int position);
}
