/*
 * Service title with an id and a name; toString returns the name alone, so an unnamed title shows
 * as null.
 */
package com.teltevo.tallerbike.model.review;

import java.io.Serializable;

public class ServiceTitle implements Serializable {

    private int id;
    private String name;

    public ServiceTitle() {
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
