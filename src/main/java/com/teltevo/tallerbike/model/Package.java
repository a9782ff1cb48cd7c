/*
 * Id and name pair whose id is fixed at construction and whose name is replaceable; inside this
 * package the simple name Package refers to this class, not java.lang.Package.
 */
package com.teltevo.tallerbike.model;

import java.io.Serializable;

public class Package implements Serializable {

    private int id;
    private String name;

    public Package(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
