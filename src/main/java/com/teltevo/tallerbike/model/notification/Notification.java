/*
 * Three read-only strings, title, sub_title and description; nothing in this class assigns them,
 * so they start null.
 */
package com.teltevo.tallerbike.model.notification;

import java.io.Serializable;

public class Notification implements Serializable {

    private String title;
    private String sub_title;
    private String description;

    public String getTitle() {
        return title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getDescription() {
        return description;
    }
}
