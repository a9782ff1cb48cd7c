/*
 * Holds one batch of vehicles together with a total item count. The list stays null and the count
 * 0 until they are set or deserialized.
 */
package com.teltevo.tallerbike.model.Vehicle;

import java.io.Serializable;
import java.util.ArrayList;

public class VehicleResult implements Serializable{

    private ArrayList<Vehicle> result;
    private int total_items;

    public int getTotal_items() {
        return total_items;
    }

    public void setTotal_items(int total_items) {
        this.total_items = total_items;
    }


    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<Vehicle> getResult() {
        return result;
    }

    public void setResult(ArrayList<Vehicle> result) {
        this.result = result;
    }
}
