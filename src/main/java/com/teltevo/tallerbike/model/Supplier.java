/*
 * Supplier profile with contact data, a float stock figure and lists of phones and products. No
 * constructor or setter is present, so every field keeps its default (null lists, 0 stock) unless
 * filled by means outside these methods; getters return the stored lists themselves.
 */
package com.teltevo.tallerbike.model;

import com.teltevo.tallerbike.model.client.Phone;
import com.teltevo.tallerbike.model.product.Product;
import java.io.Serializable;
import java.util.ArrayList;

public class Supplier implements Serializable {

    private String name;
    private String email;
    private String photo;
    private float stock;
    private ArrayList<Phone> phones;
    private ArrayList<Product> products;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoto() {
        return photo;
    }

    public float getStock() {
        return stock;
    }

    public ArrayList<Phone> getPhones() {
        return phones;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }
}
