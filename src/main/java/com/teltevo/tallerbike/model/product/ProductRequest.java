/*
 * Carries a product request made of brand, model, vehicle year, requesting client's name and
 * phone, and product name; fields are only stored and returned, with no checks between them.
 */
package com.teltevo.tallerbike.model.product;

import java.io.Serializable;

public class ProductRequest implements Serializable {

    /**
     * Brand and model each come as both an id and a name, and nothing here keeps the two in step,
     * so a caller setting one should set the other.
     */
    private int brand_id;
    private String brand_name;
    private int model_id;
    private String model_name;
    /**
     * Stays 0 when never set, since it is a primitive int.
     */
    private int year;
    private String client_name;
    /**
     * Kept as a String, so leading zeros and a leading plus sign survive unchanged.
     */
    private String phone;
    private String product_name;

    public ProductRequest() {
    }

    public int getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(int brand_id) {
        this.brand_id = brand_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public int getModel_id() {
        return model_id;
    }

    public void setModel_id(int model_id) {
        this.model_id = model_id;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }
}
