/*
 * A named state with an int is_select flag; there is no boolean reader, so callers compare the int
 * themselves.
 */
package com.teltevo.tallerbike.model.order;

import java.io.Serializable;

public class ReparationState implements Serializable {

    private String name;
    private int is_select;

    public ReparationState() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIs_select() {
        return is_select;
    }

    public void setIs_select(int is_select) {
        this.is_select = is_select;
    }
}
