/*
 * Serializable record of an id, a name and a date; only the date has a setter, so id and name are
 * read-only in this class.
 */
package com.teltevo.tallerbike.model;

import java.io.Serializable;
import java.util.Date;

public class CashAdmin implements Serializable {

    private int id;
    private String name;
    private Date date;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
