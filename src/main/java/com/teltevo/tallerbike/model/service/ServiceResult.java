/*
 * Pairs a list of services with total_items, a count kept apart from the list; result is null
 * until setResult is called.
 */
package com.teltevo.tallerbike.model.service;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceResult implements Serializable {

    private ArrayList<Service> result;
    private int total_items;

    public ArrayList<Service> getResult() {
        return result;
    }

    public void setResult(ArrayList<Service> result) {
        this.result = result;
    }

    public int getTotal_items() {
        return total_items;
    }

    public void setTotal_items(int total_items) {
        this.total_items = total_items;
    }
}
