/*
 * Model id and name with no constructor or setters; toString returns the name, which is null
 * unless filled elsewhere.
 */
package com.teltevo.tallerbike.model.Vehicle;

import java.io.Serializable;

public class VehicleModel implements Serializable {

    private int id;
    private String name;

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
