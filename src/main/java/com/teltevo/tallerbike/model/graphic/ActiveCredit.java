/*
 * Carries one credit entry: a name, a date and float subtotal, tax and total, all set through
 * setters after the empty constructor.
 */
package com.teltevo.tallerbike.model.graphic;

import java.io.Serializable;
import java.util.Date;

public class ActiveCredit implements Serializable {

    private String name;
    private Date date;
    /**
     * Floats hold about seven significant digits, so 1234567.89 is stored as 1234567.875.
     */
    private float subtotal;
    private float total_tax;
    /**
     * Set on its own; nothing checks that it equals subtotal plus total_tax.
     */
    private float total;

    public ActiveCredit() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public float getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(float subtotal) {
        this.subtotal = subtotal;
    }

    public float getTotal_tax() {
        return total_tax;
    }

    public void setTotal_tax(float total_tax) {
        this.total_tax = total_tax;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }
}
