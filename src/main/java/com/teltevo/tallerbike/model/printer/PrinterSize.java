/*
 * Printer size option with an id and a name; toString gives the bare name, which is null until
 * setName is called.
 */
package com.teltevo.tallerbike.model.printer;

import java.io.Serializable;

public class PrinterSize implements Serializable {

    private int id;
    private String name;

    public PrinterSize() {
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
