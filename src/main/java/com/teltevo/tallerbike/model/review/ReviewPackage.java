/*
 * Names a review package for a company and a user, with an id that starts at 0 and is stored
 * alongside them.
 */
package com.teltevo.tallerbike.model.review;

import java.io.Serializable;

public class ReviewPackage implements Serializable {

    private int id;
    private String name;
    private int company_id;
    private int user_id;

    /**
     * The id is not a constructor argument, so it stays 0 until setId is called. A new package
     * therefore carries id 0 until one is assigned.
     */
    public ReviewPackage(String name, int company_id, int user_id) {
        this.name = name;
        this.company_id = company_id;
        this.user_id = user_id;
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

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
