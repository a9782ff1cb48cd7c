/*
 * Wraps a list of proforma items together with total_items, a separate integer that need not match
 * the list size; result starts as null.
 */
package com.teltevo.tallerbike.model.proforma;

import java.io.Serializable;
import java.util.ArrayList;

public class ProformaItemResult implements Serializable {

    private ArrayList<ProformaItem> result;
    private int total_items;

    public ArrayList<ProformaItem> getResult() {
        return result;
    }

    public void setResult(ArrayList<ProformaItem> result) {
        this.result = result;
    }

    public int getTotal_items() {
        return total_items;
    }

    public void setTotal_items(int total_items) {
        this.total_items = total_items;
    }
}
