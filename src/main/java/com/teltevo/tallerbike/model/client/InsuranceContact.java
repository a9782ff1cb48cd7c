/*
 * Contact person for an insurance entry, with a name, email, phone and birthdate kept as raw text
 * rather than parsed as a date. Only the id is settable; toString shows the name, and Is_select
 * reports a selection flag that stays false, since it has no setter.
 */
package com.teltevo.tallerbike.model.client;

import java.io.Serializable;

public class InsuranceContact implements Serializable {

    private int id;
    private String name;
    private String email;
    private String phone;
    private String birthdate;
    private boolean is_select;

    public InsuranceContact() {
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

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public boolean Is_select() {
        return is_select;
    }

    @Override
    public String toString() {
        return name;
    }
}
