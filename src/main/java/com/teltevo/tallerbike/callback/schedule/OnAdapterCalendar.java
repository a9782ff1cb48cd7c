package com.teltevo.tallerbike.callback.schedule;

import java.util.Date;

public interface OnAdapterCalendar {

    /**
     * Month navigation passes only the year to the receiver.
     */
    void onClickLastMouthAdapterCalendar(int year);

    void onClickNextMouthAdapterCalendar(int year);

    void onClickSeeScheduleAdapterCalendar(int position, Date date);

    void onClickAddScheduleAdapterCalendar(int position);

}
