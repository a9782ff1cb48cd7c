/*
 * Serializable price record with an id, a price, a cost and a subtotal as boxed Doubles, plus an
 * int flag for whether IVA applies.
 */
package com.teltevo.tallerbike.model;

import java.io.Serializable;

/**
 * Model of price
 */
public class Price implements Serializable {

    private int id;
    /**
     * The boxed Doubles start at 0.0 in both constructors but may be set to null through the
     * setters.
     */
    private Double price;
    private int is_apply_iva;
    private Double sut_total;
    private Double cost;

    /**
     * Default constructor
     */
    public Price(){
        // is_apply_iva is not set here, so it keeps the int default of 0.
        this.id = 0;
        this.price = 0.0;
        this.cost = 0.0;
        this.sut_total = 0.0;
    }

    /**
     * The only difference from the default constructor is the IVA flag passed in.
     */
    public Price(int is_apply_iva){
        this.id = 0;
        this.price = 0.0;
        this.cost = 0.0;
        this.sut_total = 0.0;
        this.is_apply_iva = is_apply_iva;
    }

    /**
     * Getters and setters
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public int getIs_apply_iva() {
        return is_apply_iva;
    }

    public void setIs_apply_iva(int is_apply_iva) {
        this.is_apply_iva = is_apply_iva;
    }

    public Double getSut_total() {
        return sut_total;
    }

    public void setSut_total(Double sut_total) {
        this.sut_total = sut_total;
    }

    public Double getCost() {
        return cost;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }
}
