/*
 * Wraps a list of MechanicsByService rows with a total_items count kept beside it.
 */
package com.teltevo.tallerbike.model.graphic;

import java.io.Serializable;
import java.util.ArrayList;

public class MechanicsByServiceResult implements Serializable {

    private ArrayList<MechanicsByService> result;
    /**
     * Set separately from result; nothing here keeps it equal to result.size().
     */
    private int total_items;

    public ArrayList<MechanicsByService> getResult() {
        return result;
    }

    public void setResult(ArrayList<MechanicsByService> result) {
        this.result = result;
    }

    public int getTotal_items() {
        return total_items;
    }

    public void setTotal_items(int total_items) {
        this.total_items = total_items;
    }
}
