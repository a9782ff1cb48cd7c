/*
 * Tax rate with id, code and percent; percent is a boxed Double that may be null, and toString
 * returns the name.
 */
package com.teltevo.tallerbike.model.tax;

import java.io.Serializable;

public class TaxRate implements Serializable {

    private int id;
    private String code;
    private Double percent;
    private String name;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public Double getPercent() {
        return percent;
    }

    @Override
    public String toString() {
        return name;
    }
}
