/*
 * Pairs a date with a float quantity; the date is kept as a plain String and never parsed into a
 * Date.
 */
package com.teltevo.tallerbike.model.graphic;

import java.io.Serializable;

public class VehicleCareByDate implements Serializable {

    private String date;
    private float quantity;

    public VehicleCareByDate() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }
}
