/*
 * Identification type: the id has a getter, and the name is reachable only through toString.
 */
package com.teltevo.tallerbike.model.client;

import java.io.Serializable;

public class IdentificationType implements Serializable {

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
