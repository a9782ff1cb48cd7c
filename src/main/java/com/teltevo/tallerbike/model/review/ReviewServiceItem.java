/*
 * Holds one item checked in a review, covering name, service name, status id and name,
 * observation, prices, tax flag and list, a list of price values and two review link ids. The
 * fields are independent: price and price_iva are stored as given, and isApply_iva() only reads
 * the apply_iva flag.
 */
package com.teltevo.tallerbike.model.review;

import com.teltevo.tallerbike.model.service.ItemTax;

import java.io.Serializable;
import java.util.ArrayList;

public class ReviewServiceItem implements Serializable {

    private int id;
    private String name;
    private String service_name;
    /**
     * status_id and status_name are set separately, and nothing keeps the name matching the id.
     */
    private int status_id;
    private String status_name;
    private String observation;
    /**
     * Boxed Doubles, null until set. price_iva is not computed from price or tax_list, so all
     * three must be set together to stay consistent.
     */
    private Double price;
    private Double price_iva;
    /**
     * Int flag read by isApply_iva(). It defaults to 0, which means false.
     */
    private int apply_iva;
    private ArrayList<ItemTax> tax_list;
    /**
     * A list of Double values kept apart from price, and null until set, so callers must check for
     * null before reading entries.
     */
    private ArrayList<Double> service_item_price;
    /**
     * Two link ids held as plain ints, each 0 until set.
     */
    private int review_order_id;
    private int review_service_item_id;

    public ReviewServiceItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public int getStatus_id() {
        return status_id;
    }

    public void setStatus_id(int status_id) {
        this.status_id = status_id;
    }

    public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getPrice_iva() {
        return price_iva;
    }

    public void setPrice_iva(Double price_iva) {
        this.price_iva = price_iva;
    }

    public int getApply_iva() {
        return apply_iva;
    }

    public void setApply_iva(int apply_iva) {
        this.apply_iva = apply_iva;
    }

    public ArrayList<ItemTax> getTax_list() {
        return tax_list;
    }

    public void setTax_list(ArrayList<ItemTax> tax_list) {
        this.tax_list = tax_list;
    }

    public ArrayList<Double> getService_item_price() {
        return service_item_price;
    }

    public void setService_item_price(ArrayList<Double> service_item_price) {
        this.service_item_price = service_item_price;
    }

    public int getReview_order_id() {
        return review_order_id;
    }

    public void setReview_order_id(int review_order_id) {
        this.review_order_id = review_order_id;
    }

    public int getReview_service_item_id() {
        return review_service_item_id;
    }

    public void setReview_service_item_id(int review_service_item_id) {
        this.review_service_item_id = review_service_item_id;
    }

    /**
     * True only for the value 1. For example, apply_iva 0 or 2 yields false.
     */
    public boolean isApply_iva() {
        return apply_iva == 1;
    }
}
