/*
 * Holds one electronic-billing record that links a company, a sale and a document type with key
 * numbers, a date, a state, a Callback object, client contact data, an invoice number and a total.
 * It has only a no-argument constructor, so every int field starts at 0 and every String, Date,
 * Double and Callback field starts null until its setter runs. Callers fill it field by field and
 * read it back through the matching getters; no method checks or relates the values.
 */
package com.teltevo.tallerbike.model.electronicBilling;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializing an instance also serializes the Callback it holds; if that object's class is not
 * Serializable, writeObject throws NotSerializableException.
 */
public class ElectronicBilling implements Serializable {

    private int id;
    private int company_id;
    private int sales_id;
    private int document_type_id;
    private int sub_type;
    /**
     * Kept as an int rather than a boolean, so any value can be stored; nothing here limits it to
     * 0 or 1.
     */
    private int is_credit_note;
    private String key_number;
    /**
     * java.util.Date is mutable and is copied neither on set nor on get, so changing the instance
     * a caller passed in or received changes this record's date too.
     */
    private Date date;
    private Callback callback;
    private int state_id;
    private int confirmation_id;
    private int provisional_state;
    private int provisional_related_id;
    private String invoice_number_hacienda;
    private String key_number_hacienda;
    private String client;
    private String email;
    /**
     * A numeric invoice number, kept apart from the String invoice_number_hacienda; the two are
     * set independently and nothing keeps them in step.
     */
    private int invoice_number;
    /**
     * Boxed and null by default; reading it into a double before setTotal has run throws
     * NullPointerException.
     */
    private Double total;

    public ElectronicBilling() {}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public int getSales_id() {
        return sales_id;
    }

    public void setSales_id(int sales_id) {
        this.sales_id = sales_id;
    }

    public int getDocument_type_id() {
        return document_type_id;
    }

    public void setDocument_type_id(int document_type_id) {
        this.document_type_id = document_type_id;
    }

    public int getSub_type() {
        return sub_type;
    }

    public void setSub_type(int sub_type) {
        this.sub_type = sub_type;
    }

    public int getIs_credit_note() {
        return is_credit_note;
    }

    public void setIs_credit_note(int is_credit_note) {
        this.is_credit_note = is_credit_note;
    }

    public String getKey_number() {
        return key_number;
    }

    public void setKey_number(String key_number) {
        this.key_number = key_number;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public int getState_id() {
        return state_id;
    }

    public void setState_id(int state_id) {
        this.state_id = state_id;
    }

    public int getConfirmation_id() {
        return confirmation_id;
    }

    public void setConfirmation_id(int confirmation_id) {
        this.confirmation_id = confirmation_id;
    }

    public int getProvisional_state() {
        return provisional_state;
    }

    public void setProvisional_state(int provisional_state) {
        this.provisional_state = provisional_state;
    }

    public int getProvisional_related_id() {
        return provisional_related_id;
    }

    public void setProvisional_related_id(int provisional_related_id) {
        this.provisional_related_id = provisional_related_id;
    }

    public String getInvoice_number_hacienda() {
        return invoice_number_hacienda;
    }

    public void setInvoice_number_hacienda(String invoice_number_hacienda) {
        this.invoice_number_hacienda = invoice_number_hacienda;
    }

    public String getKey_number_hacienda() {
        return key_number_hacienda;
    }

    public void setKey_number_hacienda(String key_number_hacienda) {
        this.key_number_hacienda = key_number_hacienda;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getInvoice_number() {
        return invoice_number;
    }

    public void setInvoice_number(int invoice_number) {
        this.invoice_number = invoice_number;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }
}
