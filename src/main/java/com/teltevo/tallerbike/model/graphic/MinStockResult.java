/*
 * Wraps a list of MinStock rows with a total_items count that nothing here ties to result.size().
 */
package com.teltevo.tallerbike.model.graphic;

import java.io.Serializable;
import java.util.ArrayList;

public class MinStockResult implements Serializable {

    private ArrayList<MinStock> result;
    private int total_items;

    public ArrayList<MinStock> getResult() {
        return result;
    }

    public void setResult(ArrayList<MinStock> result) {
        this.result = result;
    }

    public int getTotal_items() {
        return total_items;
    }

    public void setTotal_items(int total_items) {
        this.total_items = total_items;
    }
}
