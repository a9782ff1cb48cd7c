package com.teltevo.tallerbike.callback.schedule;

import java.util.Date;

public interface OnAdapterCalendar {

    /**
     * Month navigation passes only the tapped cell's position to the receiver.
     */
    void onClickLastMouthAdapterCalendar(int position);

    void onClickNextMouthAdapterCalendar(int position);

    void onClickSeeScheduleAdapterCalendar(int position, Date date);

    void onClickAddScheduleAdapterCalendar(int position);

}
