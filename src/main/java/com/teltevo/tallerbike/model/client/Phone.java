/*
 * Phone number with an optional extension; the number can be set, while the extension has only a
 * getter and otherwise stays null.
 */
package com.teltevo.tallerbike.model.client;

import java.io.Serializable;

public class Phone implements Serializable {

    private String number;
    private String extension;

    public Phone() {
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getExtension() {
        return extension;
    }
}
