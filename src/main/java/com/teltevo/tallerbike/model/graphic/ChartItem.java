/*
 * One labelled float value; a new item has a null description and quantity 0.0 until its setters
 * run.
 */
package com.teltevo.tallerbike.model.graphic;

import java.io.Serializable;

public class ChartItem implements Serializable {

    private String description;
    private float quantity;

    public ChartItem() {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }
}
