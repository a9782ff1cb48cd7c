/*
 * Holds three serializable notification counts, for repairs, sales and proforms, each exposed
 * through a getter and setter and 0 until set.
 */
package com.teltevo.tallerbike.model.pos;

import java.io.Serializable;

/**
 * Model for notifications badge
 */
public class Badge implements Serializable {
    /**
     * The fields are package-private, so classes in the same package can read or write them
     * without the setters.
     */
    int quantity_repair;
    int quantity_sales;
    int quantity_proform;

    public int getQuantity_repair() {
        return quantity_repair;
    }

    public void setQuantity_repair(int quantity_repair) {
        this.quantity_repair = quantity_repair;
    }

    public int getQuantity_sales() {
        return quantity_sales;
    }

    public void setQuantity_sales(int quantity_sales) {
        this.quantity_sales = quantity_sales;
    }

    public int getQuantity_proform() {
        return quantity_proform;
    }

    public void setQuantity_proform(int quantity_proform) {
        this.quantity_proform = quantity_proform;
    }
}
