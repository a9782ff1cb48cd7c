/*
 * One callback whose only argument is an int position.
 */
package com.teltevo.tallerbike.callback.schedule;

public interface OnAdapterCalendarSummary {

    void onClickAdapterCalendarSummary(int position);

}
