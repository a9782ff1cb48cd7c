/*
 * Permission entry of a slug, a display name and an int value, all fixed by the constructor; slug
 * and name have getters.
 */
package com.teltevo.tallerbike.model.company;

import java.io.Serializable;

public class Permission implements Serializable {

    private String slug;
    private String name;
    private int value;

    public Permission(String slug, String name, int value) {
        this.slug = slug;
        this.name = name;
        this.value = value;
    }

    public String getSlug() {
        return slug;
    }

    public String getName() {
        return name;
    }
}
