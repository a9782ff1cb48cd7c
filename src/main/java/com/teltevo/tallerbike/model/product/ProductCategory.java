/*
 * Product category stored as an id and a name; toString returns the name alone, so an unnamed
 * category gives null.
 */
package com.teltevo.tallerbike.model.product;

import java.io.Serializable;

public class ProductCategory implements Serializable {

    private int id;
    private String name;

    public ProductCategory() {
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

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
