/*
 * A list of credits with a total_items count; the list stays null unless filled, since this class
 * never assigns it.
 */
package com.teltevo.tallerbike.model.credit;

import java.io.Serializable;
import java.util.ArrayList;

public class CreditResult implements Serializable {

    private ArrayList<Credit> result;
    private int total_items;

    public ArrayList<Credit> getResult() {
        return result;
    }

    public int getTotal_items() {
        return total_items;
    }
}
