/*
 * Wraps a list of RepairOrder entries with a separately stored total_items count.
 */
package com.teltevo.tallerbike.model.order;

import java.io.Serializable;
import java.util.ArrayList;

public class RepairOrderResult implements Serializable {

    private ArrayList<RepairOrder> result;
    /**
     * Not derived from result; it can differ from result.size().
     */
    private int total_items;

    public ArrayList<RepairOrder> getResult() {
        return result;
    }

    public void setResult(ArrayList<RepairOrder> result) {
        this.result = result;
    }

    public int getTotal_items() {
        return total_items;
    }

    public void setTotal_items(int total_items) {
        this.total_items = total_items;
    }
}
