/*
 * Describes one product with text fields plus boxed Double price, discount, max_discount,
 * stock_min and quantity, all set through setters after the empty constructor.
 */
package com.teltevo.tallerbike.model.graphic;

import java.io.Serializable;

public class MinStockNegative implements Serializable {

    private String name;
    private String description;
    private String company_name;
    private String brand;
    /**
     * Named category here, while MinStock uses category_name for the same kind of value.
     */
    private String category;
    /**
     * Every numeric field is boxed and starts null, so arithmetic such as getPrice() *
     * getQuantity() throws NullPointerException until both are set.
     */
    private Double price;
    /**
     * discount and max_discount are stored independently; nothing here checks that one stays
     * within the other.
     */
    private Double discount;
    private Double max_discount;
    /**
     * stock_min and quantity are never compared here; a caller judging stock against the minimum
     * must do that and handle either being null.
     */
    private Double stock_min;
    private Double quantity;

    public MinStockNegative() {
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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Double getMax_discount() {
        return max_discount;
    }

    public void setMax_discount(Double max_discount) {
        this.max_discount = max_discount;
    }

    public Double getStock_min() {
        return stock_min;
    }

    public void setStock_min(Double stock_min) {
        this.stock_min = stock_min;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }
}
