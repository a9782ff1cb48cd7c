/*
 * Wraps a list of service items with total_items, an integer stored separately from the list size;
 * result begins as null.
 */
package com.teltevo.tallerbike.model.service;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceItemResult implements Serializable {

    private ArrayList<ServiceItem> result;
    private int total_items;

    public ArrayList<ServiceItem> getResult() {
        return result;
    }

    public void setResult(ArrayList<ServiceItem> result) {
        this.result = result;
    }

    public int getTotal_items() {
        return total_items;
    }

    public void setTotal_items(int total_items) {
        this.total_items = total_items;
    }
}
