/*
 * Wraps a list of OrdersByInvoice rows alongside a total_items count.
 */
package com.teltevo.tallerbike.model.graphic;

import java.io.Serializable;
import java.util.ArrayList;

public class OrdersByInvoiceResult implements Serializable {

    private ArrayList<OrdersByInvoice> result;
    /**
     * Stored apart from result, so it may differ from result.size().
     */
    private int total_items;

    public ArrayList<OrdersByInvoice> getResult() {
        return result;
    }

    public void setResult(ArrayList<OrdersByInvoice> result) {
        this.result = result;
    }

    public int getTotal_items() {
        return total_items;
    }

    public void setTotal_items(int total_items) {
        this.total_items = total_items;
    }
}
