/*
 * Wraps a list of Company records with a total_items count; neither field is set by code in this
 * class.
 */
package com.teltevo.tallerbike.model.company;

import java.io.Serializable;
import java.util.ArrayList;

public class CompanyResult implements Serializable {

    private ArrayList<Company> result;
    private int total_items;

    public ArrayList<Company> getResult() {
        return result;
    }

    public int getTotal_items() {
        return total_items;
    }
}
