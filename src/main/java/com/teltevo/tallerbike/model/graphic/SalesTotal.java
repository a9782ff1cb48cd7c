/*
 * Holds one sales figure: a name, a date and double subTotal and total values, filled through
 * setters after the empty constructor.
 */
package com.teltevo.tallerbike.model.graphic;

import java.io.Serializable;
import java.util.Date;

public class SalesTotal implements Serializable {

    private String name;
    private Date date;
    private double subTotal;
    /**
     * Independent of subTotal; nothing here derives one from the other or checks that total is at
     * least subTotal.
     */
    private double total;

    public SalesTotal() {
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

    public double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
