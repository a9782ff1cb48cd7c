/*
 * Tax entry with readable id and code; its name is reachable only through toString, which returns
 * it as stored.
 */
package com.teltevo.tallerbike.model.tax;

import java.io.Serializable;

public class Tax implements Serializable {

    private int id;
    private String code;
    private String name;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }
}
