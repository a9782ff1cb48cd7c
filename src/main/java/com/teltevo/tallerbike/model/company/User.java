/*
 * Account record with credentials, a token and profile data. The two-argument constructor fills
 * only email and password, leaving id, name, token and country_id at null or 0; password and token
 * are the only fields with setters.
 */
package com.teltevo.tallerbike.model.company;

import java.io.Serializable;

public class User implements Serializable {

    private int id;
    private String name;
    private String email;
    private String password;
    private String token;
    private int country_id;
    private boolean is_kanban;

    public User() {
    }

    public User(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getCountry_id() {
        return country_id;
    }

    /**
     * This flag has no setter here, so it is false unless the fields are populated outside these
     * methods.
     */
    public boolean is_kanban() {
        return is_kanban;
    }

    /** The e-mail, shown by the login screen's autocomplete. */
    @Override
    public String toString() {
        return email;
    }
}
