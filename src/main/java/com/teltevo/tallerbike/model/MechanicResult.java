/*
 * One list of mechanics with a separate total_items count; the list is null unless filled, as
 * nothing in this class assigns it.
 */
package com.teltevo.tallerbike.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MechanicResult implements Serializable {

    private ArrayList<Mechanic> result;
    private int total_items;

    public ArrayList<Mechanic> getResult() {
        return result;
    }

    public int getTotal_items() {
        return total_items;
    }
}
