/*
 * Bundles a proforma order for one client. It holds header values (name, subtotal, discount,
 * total, tax total, observation, due date, email), currency data and its PosItem lines. Every
 * stored value but the symbol comes in through the single constructor; the symbol starts empty and
 * is set through setSymbol. name and discount_percent have no accessors in this class, but as
 * non-transient fields they travel with the object when it is serialized.
 */
package com.teltevo.tallerbike.model.pos;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Model for proforma order data
 */
@SuppressWarnings("serial")
public class ProformaPos implements Serializable {
    private int client_id;
    private String name;
    private Double subtotal;
    private Double discount;
    private Double total;
    private Double total_tax;
    private String observation;
    private String due_date;
    private String email;
    /**
     * Kept as the caller's list reference, both from the constructor and from setItem_list, so
     * later edits to that list show up here.
     */
    private ArrayList<PosItem> item_list;

    private int currency_id;
    /**
     * Boxed Double, so a null passed in is stored as is, and unboxing it throws
     * NullPointerException.
     */
    private Double currency_exchange;
    private int currency_base_id;
    private String symbol;

    private Double discount_percent;

    /**
     * The parameter order differs from the field order: the currency values come before item_list,
     * and discount_percent is last. Several parameters share the Double type, so passing them in
     * the wrong position compiles silently.
     */
    public ProformaPos(int client_id, String name, Double subtotal, Double discount, Double total,
                       Double total_tax, String observation, String due_date, String email,
                       int currency_id, Double currency_exchange, int currency_base_id, ArrayList<PosItem> item_list, Double discount_percent ) {
        this.client_id = client_id;
        this.name = name;
        this.subtotal = subtotal;
        this.discount = discount;
        this.total = total;
        this.total_tax = total_tax;
        this.observation = observation;
        this.due_date = due_date;
        this.email = email;
        this.item_list = item_list;
        this.currency_id = currency_id;
        this.currency_exchange = currency_exchange;
        this.currency_base_id = currency_base_id;
        // symbol is not a constructor parameter and always starts as "", never null.
        this.symbol = "";
        this.discount_percent = discount_percent;
    }

    public int getClient_id() {
        return client_id;
    }

    public void setClient_id(int client_id) {
        this.client_id = client_id;
    }

    public Double getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(Double subtotal) {
        this.subtotal = subtotal;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Double getTotal_tax() {
        return total_tax;
    }

    public void setTotal_tax(Double total_tax) {
        this.total_tax = total_tax;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public ArrayList<PosItem> getItem_list() {
        return item_list;
    }

    public void setItem_list(ArrayList<PosItem> item_list) {
        this.item_list = item_list;
    }

    public int getCurrency_id() {
        return currency_id;
    }

    public void setCurrency_id(int currency_id) {
        this.currency_id = currency_id;
    }

    public Double getCurrency_exchange() {
        return currency_exchange;
    }

    public void setCurrency_exchange(Double currency_exchange) {
        this.currency_exchange = currency_exchange;
    }

    public int getCurrency_base_id() {
        return currency_base_id;
    }

    public void setCurrency_base_id(int currency_base_id) {
        this.currency_base_id = currency_base_id;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
