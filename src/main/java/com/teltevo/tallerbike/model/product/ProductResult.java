/*
 * Bundles one list of products with total_items, a count kept apart from the list's own size;
 * result is null until it is set.
 */
package com.teltevo.tallerbike.model.product;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductResult implements Serializable {

    private ArrayList<Product> result;
    private int total_items;

    public ArrayList<Product> getResult() {
        return result;
    }

    public void setResult(ArrayList<Product> result) {
        this.result = result;
    }

    public int getTotal_items() {
        return total_items;
    }

    public void setTotal_items(int total_items) {
        this.total_items = total_items;
    }
}
