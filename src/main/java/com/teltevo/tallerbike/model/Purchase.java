/*
 * Gathers one purchase: transaction and device ids, product name, the sub_total, discount and
 * amount figures, the buyer's contact details and billing identity fields. Most fields have
 * setters, but id, the company and address fields and is_paid have no getter, so within this class
 * they are write-only.
 */
package com.teltevo.tallerbike.model;

import java.io.Serializable;

public class Purchase implements Serializable {

    private int id;
    private String transaction_id;
    private String android_id;
    private int bank_id;
    private String description;
    private String product_name;
    /**
     * The money fields are boxed Double and start null, since no constructor sets them; unboxing
     * one before it is set throws NullPointerException.
     */
    private Double sub_total;
    private Double discount;
    private Double amount;
    private String email;
    private String phone;
    private String managers_name;
    private String company_name;
    private String tradename;
    private String legal_or_physical_id;
    private String social_reason;
    private String country;
    private String city;
    private String address;
    private String whatsapp;
    private String invoice_legend;
    private String resolution_official_number;
    /**
     * Paid flag kept as an int and set through setIs_paid; the class offers no getter or boolean
     * view of it.
     */
    private int is_paid;

    public void setId(int id) {
        this.id = id;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    /**
     * android_id and bank_id have getters only, so they keep their default null or 0 unless filled
     * by means outside these methods.
     */
    public String getAndroid_id() {
        return android_id;
    }

    public int getBank_id() {
        return bank_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public Double getSub_total() {
        return sub_total;
    }

    public void setSub_total(Double sub_total) {
        this.sub_total = sub_total;
    }

    public Double getDiscount() {
        return discount;
    }

    /**
     * Stores the discount as given; nothing checks that it is non-negative or within sub_total.
     */
    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Double getAmount() {
        return amount;
    }

    /**
     * Stores amount directly; nothing here derives it from sub_total or discount, so callers set
     * all three themselves.
     */
    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getManagers_name() {
        return managers_name;
    }

    public void setManagers_name(String managers_name) {
        this.managers_name = managers_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setTradename(String tradename) {
        this.tradename = tradename;
    }

    public void setLegal_or_physical_id(String legal_or_physical_id) {
        this.legal_or_physical_id = legal_or_physical_id;
    }

    public void setSocial_reason(String social_reason) {
        this.social_reason = social_reason;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setWhatsapp(String whatsapp) {
        this.whatsapp = whatsapp;
    }

    public void setInvoice_legend(String invoice_legend) {
        this.invoice_legend = invoice_legend;
    }

    public void setResolution_official_number(String resolution_official_number) {
        this.resolution_official_number = resolution_official_number;
    }

    public void setIs_paid(int is_paid) {
        this.is_paid = is_paid;
    }
}
