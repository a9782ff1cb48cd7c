/*
 * Province option: the id has a getter, and toString returns the name.
 */
package com.teltevo.tallerbike.model.country;

import java.io.Serializable;

public class Province implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
