/*
 * Named group of proforma items with an id; the constructor creates the list, so items can be
 * added through getItems without a null check.
 */
package com.teltevo.tallerbike.model.proforma;

import java.io.Serializable;
import java.util.ArrayList;

public class ProformaPackage implements Serializable {

    private int id;
    private String name;
    private ArrayList<ProformaItem> items;

    /**
     * getItems returns null only if setItems is later given null.
     */
    public ProformaPackage() {
        this.items = new ArrayList<>();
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

    public ArrayList<ProformaItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<ProformaItem> items) {
        this.items = items;
    }
}
