/*
 * Carries one row of order data for display: plaque, brand, client name, current step label, a
 * date kept as text and a numeric step id.
 */
package com.teltevo.tallerbike.model.graphic;

import java.io.Serializable;

public class OrdersByInvoice implements Serializable {

    private String plaque;
    private String brand;
    private String client_name;
    private String current_step;
    /**
     * Stored as the given text; no parsing or format check is done.
     */
    private String date;
    /**
     * step_id and current_step are set separately; nothing keeps the id and its label consistent.
     */
    private int step_id;

    /**
     * Starts every String at "" and step_id at 0, so the getters return null only if a setter was
     * given null.
     */
    public OrdersByInvoice() {
        this.plaque = "";
        this.brand = "";
        this.client_name = "";
        this.current_step = "";
        this.date = "";
        this.step_id = 0;
    }

    public String getPlaque() {
        return plaque;
    }

    public void setPlaque(String plaque) {
        this.plaque = plaque;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public String getCurrent_step() {
        return current_step;
    }

    public void setCurrent_step(String current_step) {
        this.current_step = current_step;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStep_id() {
        return step_id;
    }

    public void setStep_id(int step_id) {
        this.step_id = step_id;
    }
}
