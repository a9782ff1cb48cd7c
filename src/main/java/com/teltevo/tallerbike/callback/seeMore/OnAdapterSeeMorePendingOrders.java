/*
 * One callback that passes only an int position.
 */
package com.teltevo.tallerbike.callback.seeMore;

public interface OnAdapterSeeMorePendingOrders {

    void onClickAdapterSeeMorePendingOrders(int position);
}
