/*
 * Plain holder for a price linked to a service item; its package-visible fields each have a getter
 * and setter, and nothing here checks or converts the values.
 */
package com.teltevo.tallerbike.model.Views;

public class ServicePriceView {

    int id;
    int service_item_id;
    float price;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getService_item_id() {
        return service_item_id;
    }

    public void setService_item_id(int service_item_id) {
        this.service_item_id = service_item_id;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
