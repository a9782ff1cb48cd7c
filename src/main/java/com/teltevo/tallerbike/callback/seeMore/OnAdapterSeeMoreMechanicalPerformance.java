/*
 * One callback whose only argument is an int position.
 */
package com.teltevo.tallerbike.callback.seeMore;

public interface OnAdapterSeeMoreMechanicalPerformance {

    void onClickAdapterSeeMoreMechanicalPerformance(int position);
}
