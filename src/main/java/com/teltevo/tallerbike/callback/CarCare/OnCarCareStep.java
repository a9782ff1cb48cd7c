package com.teltevo.tallerbike.callback.CarCare;

/**
 * Step click callback that receives the row position and the step's id.
 */
public interface OnCarCareStep {
    void onClickCarCareStep(int position, int id);
}
