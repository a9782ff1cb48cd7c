package com.teltevo.tallerbike.model.company;

import java.io.Serializable;

/**
 * A module the company has bought; Company.isModule looks one up by id.
 */
public class Module implements Serializable {

    private int id;

    public int getId() {
        return id;
    }
}
