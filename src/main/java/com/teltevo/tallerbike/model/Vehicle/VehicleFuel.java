/*
 * Fuel type id and name; toString returns the name as the display label, and the no-argument
 * constructor leaves these at 0 and null.
 */
package com.teltevo.tallerbike.model.Vehicle;

import java.io.Serializable;

public class VehicleFuel implements Serializable {

    private int id;
    private String name;

    public VehicleFuel() {
    }

    public VehicleFuel(int id, String name) {
        this.id = id;
        this.name = name;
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
