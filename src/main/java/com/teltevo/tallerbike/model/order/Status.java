/*
 * Holds an order status id and a selection flag kept as an int; is_selected() treats only the
 * value 1 as selected.
 */
package com.teltevo.tallerbike.model.order;

import java.io.Serializable;

public class Status implements Serializable {

    private int id;
    private int is_select;

    public Status() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIs_select() {
        return is_select;
    }

    public void setIs_select(int is_select) {
        this.is_select = is_select;
    }

    /**
     * Any value other than 1 reads as unselected, including 0, 2 and negatives.
     */
    public boolean is_selected() {
        return is_select == 1;
    }
}
