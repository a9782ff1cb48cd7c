/*
 * Country entry of a name, a code and a numeric dial code, all fixed at construction; because the
 * dial code is an int, any leading zero or plus sign is not kept.
 */
package com.teltevo.tallerbike.model.country;

import java.io.Serializable;

public class Country implements Serializable {

    private String name;
    private String code;
    private int dialCode;

    public Country(String name, String code, int dialCode) {
        this.name = name;
        this.code = code;
        this.dialCode = dialCode;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getDialCode() {
        return dialCode;
    }
}
