/*
 * One callback whose only argument is an int position.
 */
package com.teltevo.tallerbike.callback.seeMore;

public interface OnAdapterSeeMoreOrdersByStep {

    void onClickAdapterSeeMoreOrdersByStep(int position);
}
