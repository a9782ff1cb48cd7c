/*
 * Describes one product with name, description, company, brand, category name, a nullable price
 * and a float quantity, each set through its own setter.
 */
package com.teltevo.tallerbike.model.graphic;

import java.io.Serializable;

public class MinStock implements Serializable {

    private String name;
    private String description;
    private String company_name;
    private String brand;
    private String category_name;
    /**
     * Boxed, so a missing price stays null; unboxing it, as in getPrice() * 2, then throws
     * NullPointerException.
     */
    private Double price;
    /**
     * Primitive, so an unset quantity reads as 0.0 and cannot be told apart from a real zero.
     */
    private float quantity;

    public MinStock() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }
}
