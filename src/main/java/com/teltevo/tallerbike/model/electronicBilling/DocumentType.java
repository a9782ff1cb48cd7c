/*
 * Pairs an int id with a display name, both settable after construction.
 */
package com.teltevo.tallerbike.model.electronicBilling;

import java.io.Serializable;

public class DocumentType implements Serializable {

    private int id;
    private String name;

    public DocumentType(int id, String name) {
        this.id = id;
        this.name = name;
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

    /**
     * Returns the bare name so lists show it; yields null when name is null.
     */
    @Override
    public String toString() {
        return name;
    }
}
