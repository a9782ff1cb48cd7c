/*
 * Vehicle style with an id, a name and a photo URL, all read-only here, plus an is_selected flag,
 * the only mutable field, which starts false.
 */
package com.teltevo.tallerbike.model.Vehicle;

import java.io.Serializable;

public class VehicleStyle implements Serializable {

    private int id;
    private String name;
    private String photo_url;
    private boolean is_selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public boolean is_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }
}
