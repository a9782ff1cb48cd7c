package com.teltevo.tallerbike.callback.CarCare;

/**
 * Step click callback that receives both an index and a position.
 */
public interface OnCarCareStep {
    void onClickCarCareStep(int index, int position);
}
