/*
 * One named step with separate ended and selected flags; the only constructor takes all four
 * values, and setters change them afterward.
 */
package com.teltevo.tallerbike.model.order;

import java.io.Serializable;

public class CarCareStep implements Serializable {

    private int id;
    private String name;
    /**
     * ended and selected are independent: a step can be selected but not ended, or ended but not
     * selected.
     */
    private boolean ended;
    private boolean selected;

    public CarCareStep(int id, String name, boolean ended, boolean selected) {
        this.id = id;
        this.name = name;
        this.ended = ended;
        this.selected = selected;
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

    public boolean isEnded() {
        return ended;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
