/*
 * Serializable bean holding one set of app settings: labels, print template ids, byte flags for
 * what to show, country data, discount and billing switches, a service tax percentage and a date
 * pattern. All state is plain fields behind getters and setters, and no setter validates anything.
 * The no-argument constructor fills fields with empty strings, zeros, an empty list and a default
 * date pattern, while the list constructor sets only the template list. Two boolean helpers read
 * the integer billing and negative-sale switches as true only for the value 1.
 */
package com.teltevo.tallerbike.model.setting;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization writes every field, so the template list serializes only if its
 * OrdenTemplatePDF elements are serializable too.
 */
public class Setting implements Serializable {

    /**
     * The getter and setter hand out this same ArrayList reference, so a caller that edits the
     * returned list changes this settings object.
     */
    private ArrayList<OrdenTemplatePDF> itemsOrdeTemplate;
    private String lbl_ced_juridical;
    private int order_template_id;
    private int review_template_id;
    private String lbl_invoice_number;
    /**
     * The show_* values are stored as raw bytes and never interpreted in this class; each starts
     * at 0 in the no-argument constructor.
     */
    private byte show_made_by;
    private byte show_seller;
    private byte show_invoice_hour;
    private byte show_terms_and_conditions;
    private int country_id;
    private String name;
    private String capital;
    private String continent;
    private String code;
    /**
     * Plain int with no range check in its setter; any limit on it has to be enforced by whoever
     * reads it.
     */
    private int max_general_discount;
    /**
     * Read both raw and through allow_sale_negative_products(), which treats only 1 as allowed.
     */
    private int allow_sale_negative_products;
    private int is_electronic_billing;
    /**
     * Boxed Double, so it can be null after setPercent_service_tax(null) or after the list
     * constructor; unboxing it then throws NullPointerException.
     */
    private Double percent_service_tax;
    private String date_format;
    private int print_electronic_billing_data_on_invoice;

    /**
     * Defaults give a usable object: empty strings, zero ids and flags, an empty template list and
     * a 0.0 tax.
     */
    public Setting() {
        this.itemsOrdeTemplate = new ArrayList<>();
        this.lbl_ced_juridical = "";
        this.order_template_id = 0;
        this.review_template_id = 0;
        this.lbl_invoice_number = lbl_invoice_number;
        this.show_made_by = 0;
        this.show_seller = 0;
        this.show_invoice_hour = 0;
        this.show_terms_and_conditions = 0;
        this.country_id = 0;
        this.name = "";
        this.capital = "";
        this.continent = "";
        this.code = "";
        this.max_general_discount = 0;
        this.allow_sale_negative_products = 0;
        this.is_electronic_billing = 0;
        this.percent_service_tax = 0d;
        // Default pattern uses 24-hour HH and includes seconds, in the standard Java date-pattern
        // letters.
        this.date_format = "yyyy-MM-dd HH:mm:ss";
        this.print_electronic_billing_data_on_invoice = 0;
    }

    /**
     * Sets only the list; every other field keeps its Java default, so the strings,
     * percent_service_tax and date_format are null and ints are 0.
     */
    public Setting(ArrayList<OrdenTemplatePDF> itemsOrdeTemplate) {
        this.itemsOrdeTemplate = itemsOrdeTemplate;
    }

    public ArrayList<OrdenTemplatePDF> getItemsOrdeTemplate() {
        return itemsOrdeTemplate;
    }

    public void setItemsOrdeTemplate(ArrayList<OrdenTemplatePDF> itemsOrdeTemplate) {
        this.itemsOrdeTemplate = itemsOrdeTemplate;
    }

    public String getLbl_ced_juridical() {
        return lbl_ced_juridical;
    }

    public void setLbl_ced_juridical(String lbl_ced_juridical) {
        this.lbl_ced_juridical = lbl_ced_juridical;
    }

    public String getLbl_invoice_number() {
        return lbl_invoice_number;
    }

    public void setLbl_invoice_number(String lbl_invoice_number) {
        this.lbl_invoice_number = lbl_invoice_number;
    }

    public byte getShow_made_by() {
        return show_made_by;
    }

    public void setShow_made_by(byte show_made_by) {
        this.show_made_by = show_made_by;
    }

    public byte getShow_seller() {
        return show_seller;
    }

    public void setShow_seller(byte show_seller) {
        this.show_seller = show_seller;
    }

    public byte getShow_invoice_hour() {
        return show_invoice_hour;
    }

    public void setShow_invoice_hour(byte show_invoice_hour) {
        this.show_invoice_hour = show_invoice_hour;
    }

    public byte getShow_terms_and_conditions() {
        return show_terms_and_conditions;
    }

    public void setShow_terms_and_conditions(byte show_terms_and_conditions) {
        this.show_terms_and_conditions = show_terms_and_conditions;
    }

    public int getOrder_template_id() {
        return order_template_id;
    }

    public void setOrder_template_id(int order_template_id) {
        this.order_template_id = order_template_id;
    }

    public int getReview_template_id() {
        return review_template_id;
    }

    public void setReview_template_id(int review_template_id) {
        this.review_template_id = review_template_id;
    }

    public int getCountry_id() {
        return country_id;
    }

    public void setCountry_id(int country_id) {
        this.country_id = country_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCapital() {
        return capital;
    }

    public void setCapital(String capital) {
        this.capital = capital;
    }

    public String getContinent() {
        return continent;
    }

    public void setContinent(String continent) {
        this.continent = continent;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getMax_general_discount() {
        return max_general_discount;
    }

    public void setMax_general_discount(int max_general_discount) {
        this.max_general_discount = max_general_discount;
    }

    public int getIs_electronic_billing() {
        return is_electronic_billing;
    }

    public void setIs_electronic_billing(int is_electronic_billing) {
        this.is_electronic_billing = is_electronic_billing;
    }

    /**
     * True only for exactly 1: a stored 0, 2 or -1 all read as false.
     */
    public boolean is_electronic_billing() {
        return is_electronic_billing == 1;
    }

    public int getAllow_sale_negative_products() {
        return allow_sale_negative_products;
    }

    public void setAllow_sale_negative_products(int allow_sale_negative_products) {
        this.allow_sale_negative_products = allow_sale_negative_products;
    }

    /**
     * Same rule as is_electronic_billing(): only the value 1 gives true.
     */
    public boolean allow_sale_negative_products() {
        return allow_sale_negative_products == 1;
    }

    public Double getPercent_service_tax() {
        return percent_service_tax;
    }

    public void setPercent_service_tax(Double percent_service_tax) {
        this.percent_service_tax = percent_service_tax;
    }

    public String getDate_format() {
        return date_format;
    }

    public void setDate_format(String date_format) {
        this.date_format = date_format;
    }

    public int getPrint_electronic_billing_data_on_invoice() {
        return print_electronic_billing_data_on_invoice;
    }

    public void setPrint_electronic_billing_data_on_invoice(int print_electronic_billing_data_on_invoice) {
        this.print_electronic_billing_data_on_invoice = print_electronic_billing_data_on_invoice;
    }
}
