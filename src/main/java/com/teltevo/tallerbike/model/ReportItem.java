/*
 * Selectable report entry whose id and name are fixed at construction; selected starts false and
 * is the only mutable state.
 */
package com.teltevo.tallerbike.model;

import java.io.Serializable;

public class ReportItem implements Serializable {

    private int id;
    private String name;
    private boolean selected;

    public ReportItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
