/*
 * Wraps a list of MinStockNegative rows together with a separately stored total_items count.
 */
package com.teltevo.tallerbike.model.graphic;

import java.io.Serializable;
import java.util.ArrayList;

public class MinStockNegativeResult implements Serializable {

    private ArrayList<MinStockNegative> result;
    /**
     * Not computed from result; a list of 3 can sit beside a count of 40.
     */
    private int total_items;

    public ArrayList<MinStockNegative> getResult() {
        return result;
    }

    public void setResult(ArrayList<MinStockNegative> result) {
        this.result = result;
    }

    public int getTotal_items() {
        return total_items;
    }

    public void setTotal_items(int total_items) {
        this.total_items = total_items;
    }
}
