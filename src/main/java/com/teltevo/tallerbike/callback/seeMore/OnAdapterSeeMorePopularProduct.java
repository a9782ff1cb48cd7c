/*
 * The single callback carries only the clicked int position.
 */
package com.teltevo.tallerbike.callback.seeMore;

public interface OnAdapterSeeMorePopularProduct {

    void onClickAdapterSeeMorePopularProduct(int position);
}
