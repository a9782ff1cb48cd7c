/*
 * Bundles a list of reviews with total_items, a count stored separately from the list's size;
 * result stays null until it is set.
 */
package com.teltevo.tallerbike.model.review;

import java.io.Serializable;
import java.util.ArrayList;

public class ReviewResult implements Serializable {

    private ArrayList<Review> result;
    private int total_items;

    public ArrayList<Review> getResult() {
        return result;
    }

    public void setResult(ArrayList<Review> result) {
        this.result = result;
    }

    public int getTotal_items() {
        return total_items;
    }

    public void setTotal_items(int total_items) {
        this.total_items = total_items;
    }
}
