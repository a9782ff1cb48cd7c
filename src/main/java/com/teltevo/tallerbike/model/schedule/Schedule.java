/*
 * Holds a scheduled entry with title, note, start and end text, an active flag and linked client,
 * vehicle and event objects. The constructor fills those three links with empty instances, so
 * fresh schedules can be edited without null checks.
 */
package com.teltevo.tallerbike.model.schedule;

import com.teltevo.tallerbike.model.Vehicle.Vehicle;
import com.teltevo.tallerbike.model.client.Client;

import java.io.Serializable;

public class Schedule implements Serializable {

    private int id;
    private String title;
    private String note;
    /**
     * Dates are kept as plain strings. Nothing checks their format or that end_date falls after
     * start_date.
     */
    private String start_date;
    private String end_date;
    /**
     * Int flag read by Is_active(), defaulting to 0, which means false.
     */
    private int is_active;
    private Client client;
    private Vehicle vehicle;
    private ScheduleEvent event;

    /**
     * Creates empty Client, Vehicle and ScheduleEvent objects, so their getters return non-null
     * values until a setter is given null.
     */
    public Schedule() {
        this.client = new Client();
        this.vehicle = new Vehicle();
        this.event = new ScheduleEvent();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public int getIs_active() {
        return is_active;
    }

    public void setIs_active(int is_active) {
        this.is_active = is_active;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public ScheduleEvent getEvent() {
        return event;
    }

    public void setEvent(ScheduleEvent event) {
        this.event = event;
    }

    /**
     * Returns true only when is_active equals 1. For example, 0 or 2 both give false.
     */
    public boolean Is_active() {
        return is_active == 1;
    }
}
