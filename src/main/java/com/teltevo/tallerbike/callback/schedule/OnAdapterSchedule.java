package com.teltevo.tallerbike.callback.schedule;

public interface OnAdapterSchedule {

    /**
     * Two indices are passed: position and index within that position.
     */
    void onClickAdapterSchedule(int position, int index);

    void onMenuAdapterSchedule(int position, int index);

}
