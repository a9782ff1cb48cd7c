/*
 * One callback that passes only an int position.
 */
package com.teltevo.tallerbike.callback.seeMore;

public interface OnAdapterSeeMoreCreditByClient {

    void onClickAdapterSeeMoreCreditByClient(int position);
}
