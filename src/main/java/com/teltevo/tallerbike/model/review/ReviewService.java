/*
 * Groups review service items under a service key and a display title; all three fields start null
 * because the no-argument constructor sets nothing.
 */
package com.teltevo.tallerbike.model.review;

import java.io.Serializable;
import java.util.ArrayList;

public class ReviewService implements Serializable {

    private String service;
    private String service_title;
    /**
     * Stays null until setService_item is called, so callers that iterate it must handle a missing
     * list.
     */
    private ArrayList<ReviewServiceItem> service_item;

    public ReviewService() {
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getService_title() {
        return service_title;
    }

    public void setService_title(String service_title) {
        this.service_title = service_title;
    }

    public ArrayList<ReviewServiceItem> getService_item() {
        return service_item;
    }

    public void setService_item(ArrayList<ReviewServiceItem> service_item) {
        this.service_item = service_item;
    }
}
