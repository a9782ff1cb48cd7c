/*
 * Vehicle brand as an id and name; the id-only constructor leaves name null, so toString then
 * returns null.
 */
package com.teltevo.tallerbike.model.Vehicle;

import java.io.Serializable;

public class VehicleBrand implements Serializable {

    private int id;
    private String name;

    public VehicleBrand() {
    }

    public VehicleBrand(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
