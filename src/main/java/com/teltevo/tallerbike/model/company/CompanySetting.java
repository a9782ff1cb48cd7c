/*
 * Setting record with an api string and two separate flags, isActive and is_enable, each read by
 * its own getter and never set here.
 */
package com.teltevo.tallerbike.model.company;

import java.io.Serializable;

public class CompanySetting implements Serializable {

    private int id;
    private String api;
    private boolean isActive;
    private boolean is_enable;

    public int getId() {
        return id;
    }

    public String getApi() {
        return api;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public boolean getIs_enable() {
        return is_enable;
    }
}
