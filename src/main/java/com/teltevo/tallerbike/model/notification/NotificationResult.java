/*
 * Wraps a Notification list, null until assigned; unlike Notification it is not Serializable.
 */
package com.teltevo.tallerbike.model.notification;

import java.util.ArrayList;

public class NotificationResult {

    private ArrayList<Notification> notification;

    public ArrayList<Notification> getNotification() {
        return notification;
    }
}
