/*
 * Groups a list of report rows under an id and a title, all given at construction and replaceable
 * through setters.
 */
package com.teltevo.tallerbike.model.reportsMechanic;

import java.io.Serializable;
import java.util.ArrayList;

public class ChartItems implements Serializable {

    private int id;
    private String title;
    private ArrayList<Chart> items;

    /**
     * Stores the given list itself, so later changes made by the caller through that reference
     * show up in getItems.
     */
    public ChartItems(int id, String title, ArrayList<Chart> items) {
        this.id = id;
        this.title = title;
        this.items = items;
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

    public ArrayList<Chart> getItems() {
        return items;
    }

    public void setItems(ArrayList<Chart> items) {
        this.items = items;
    }
}
