/*
 * The add callback passes a position, and the see callback passes a position with an int hour.
 */
package com.teltevo.tallerbike.callback.schedule;

public interface OnAdapterDay {

    void onClickAddScheduleAdapterDay(int position);

    void onClickSeeScheduleAdapterDay(int position, int hour);

}
