/*
 * Groups a list of proformas with total_items, an integer stored on its own and not derived from
 * the list; result remains null until set.
 */
package com.teltevo.tallerbike.model.proforma;

import java.io.Serializable;
import java.util.ArrayList;

public class ProformaResult implements Serializable {

    private ArrayList<Proforma> result;
    private int total_items;

    public ArrayList<Proforma> getResult() {
        return result;
    }

    public void setResult(ArrayList<Proforma> result) {
        this.result = result;
    }

    public int getTotal_items() {
        return total_items;
    }

    public void setTotal_items(int total_items) {
        this.total_items = total_items;
    }
}
