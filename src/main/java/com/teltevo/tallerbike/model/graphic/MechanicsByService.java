/*
 * Describes one service row tied to an order number: name, service, status name, duration and a
 * float quantity, each with a getter and setter.
 */
package com.teltevo.tallerbike.model.graphic;

import java.io.Serializable;

public class MechanicsByService implements Serializable {

    private int order_number;
    private String name;
    private String service;
    private String status_name;
    /**
     * Kept as text; nothing here parses it, so any format given passes through unchanged.
     */
    private String duration;
    /**
     * Float, 0.0 when never set; values beyond about seven significant digits lose precision.
     */
    private float quantity;

    public MechanicsByService() {
    }

    public int getOrder_number() {
        return order_number;
    }

    public void setOrder_number(int order_number) {
        this.order_number = order_number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }
}
