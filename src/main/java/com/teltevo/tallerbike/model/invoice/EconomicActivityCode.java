/*
 * Read-only id, code and name with no setters or constructor; toString returns name for display,
 * or null if unset.
 */
package com.teltevo.tallerbike.model.invoice;

import java.io.Serializable;

public class EconomicActivityCode implements Serializable {

    private int id;
    private String code;
    private String name;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
