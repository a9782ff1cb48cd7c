/*
 * Holds one calendar cell: a date, the schedules attached to it, and three flags the caller sets
 * to mark the date as belonging to the last, current or next month. The item list starts empty and
 * is filled by callers through getItems, or replaced through setItems.
 */
package com.teltevo.tallerbike.model.schedule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class ScheduleCalendar implements Serializable {
    private Date date;
    private ArrayList<Schedule> items;
    private boolean last_month;
    private boolean current_month;
    private boolean next_month;

    public ScheduleCalendar(Date date, boolean last_month, boolean current_month, boolean next_month) {
        this.date = date;
        // items starts as an empty list rather than null, so callers can add to getItems() at
        // once; setItems can still replace it with null.
        this.items = new ArrayList<>();
        this.last_month = last_month;
        this.current_month = current_month;
        this.next_month = next_month;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public ArrayList<Schedule> getItems() {
        return items;
    }

    public void setItems(ArrayList<Schedule> items) {
        this.items = items;
    }

    public boolean isLast_month() {
        return last_month;
    }

    public void setLast_month(boolean last_month) {
        this.last_month = last_month;
    }

    public boolean isCurrent_month() {
        return current_month;
    }

    public void setCurrent_month(boolean current_month) {
        this.current_month = current_month;
    }

    public boolean isNext_month() {
        return next_month;
    }

    public void setNext_month(boolean next_month) {
        this.next_month = next_month;
    }
}
