/*
 * Insurance option with an id, a name and a selection flag; toString returns the name, which stays
 * null here because no name setter exists.
 */
package com.teltevo.tallerbike.model;

import java.io.Serializable;

public class Insurance implements Serializable {

    private int id;
    private String name;
    private boolean is_select;

    public Insurance() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * Reports the is_select flag, which has no setter in this class.
     */
    public boolean Is_select() {
        return is_select;
    }

    @Override
    public String toString() {
        return name;
    }
}
