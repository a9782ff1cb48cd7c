/*
 * Pairs one page of POS items with total_items, a count stored on its own; result stays null until
 * setResult is called.
 */
package com.teltevo.tallerbike.model.pos;

import java.io.Serializable;
import java.util.ArrayList;

public class PosItemsResult implements Serializable {

    private ArrayList<PosItem> result;
    private int total_items;

    public ArrayList<PosItem> getResult() {
        return result;
    }

    public void setResult(ArrayList<PosItem> result) {
        this.result = result;
    }

    public int getTotal_items() {
        return total_items;
    }

    public void setTotal_items(int total_items) {
        this.total_items = total_items;
    }
}
