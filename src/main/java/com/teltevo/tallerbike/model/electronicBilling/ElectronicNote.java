/*
 * Models one free-form billing line that checks itself with isValidate and writes itself as JSON
 * through toString.
 */
package com.teltevo.tallerbike.model.electronicBilling;

import com.google.gson.Gson;

import java.io.Serializable;

public class ElectronicNote implements Serializable {

    private double quantity;
    private String description;
    private double price;
    /**
     * Kept as given; nothing here checks it against quantity times price, so quantity 2 and price
     * 5.0 with total 0 stays 0.
     */
    private double total;

    /**
     * A fresh note therefore fails isValidate until description, quantity and price are all set.
     */
    public ElectronicNote() {
        this.description = "";
    }

    public ElectronicNote(double quantity, String description, double price, double total) {
        this.quantity = quantity;
        this.description = description;
        this.price = price;
        this.total = total;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    // A line is sent only with a description, a quantity and a price.
    public boolean isValidate() {
        // Whitespace-only text fails through trim(); quantity 1 with price 0 returns false.
        return description != null && !description.trim().isEmpty() && quantity > 0 && price > 0;
    }

    // Sent as a repeated item_list query value (Retrofit uses toString()): one JSON object per line.
    @Override
    public String toString() {
        // Gson omits null fields by default, so a null description is left out, e.g.
        // {"quantity":2.0,"price":5.0,"total":10.0}.
        return new Gson().toJson(this);
    }
}
