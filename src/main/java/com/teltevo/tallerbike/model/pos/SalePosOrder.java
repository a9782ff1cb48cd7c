/*
 * Holds the header of one point-of-sale sale order. It carries ids for the order, seller, client,
 * company and sale, a date, a state id and name, and amounts. It also has currency details, an
 * invoice number, credit and payment fields, and a sended_email text. With no constructor
 * declared, it uses the default one and is filled only through setters; ints start at 0 and object
 * fields at null. Unlike PosItem and ProformaPos, it does not implement Serializable.
 */
package com.teltevo.tallerbike.model.pos;

import java.util.Date;

/**
 * Model for reference order sale pos data.
 */
public class SalePosOrder {
    /**
     * int ids start at 0, so an unset id cannot be told apart from an explicit 0.
     */
    private int id;
    private int seller_id;
    private int client_id;
    private String seller_name;
    private String client_name;
    private String third_client_name;
    private int company_id;
    private int sale_id;
    /**
     * Stored as a java.util.Date, whereas end_date_payment_credit is a String, so the two dates
     * are handled differently.
     */
    private Date date;
    /**
     * A String, unlike the other *_id fields, which are ints.
     */
    private String state_id;
    private String state_name;
    /**
     * total, discount, currency_exchange and discount_percent are boxed Doubles that stay null
     * until set. Unboxing an unset one into a double throws NullPointerException.
     */
    private Double total;
    private Double discount;
    /**
     * A text currency value kept alongside currency_id, currency_base_id and symbol; this class
     * does not link or check them against each other.
     */
    private String currency;
    /**
     * int, so 0 until set.
     */
    private int invoice_number;
    private String seller_observation;
    /**
     * credit_approved_by, payment_type_id and assigned_agent are plain ints that read as 0 when
     * never set.
     */
    private int credit_approved_by;
    private int payment_type_id;
    private int assigned_agent;
    /**
     * Kept as a raw int; unlike PosItem, this class offers no boolean helper for it.
     */
    private int print_discount_invoice_enabled;
    private String end_date_payment_credit;
    private String sended_email;

    private int currency_id;
    private Double currency_exchange;
    private int currency_base_id;
    private String symbol;

    private Double discount_percent;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSeller_id() {
        return seller_id;
    }

    public void setSeller_id(int seller_id) {
        this.seller_id = seller_id;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public int getSale_id() {
        return sale_id;
    }

    public void setSale_id(int sale_id) {
        this.sale_id = sale_id;
    }

    public String getState_id() {
        return state_id;
    }

    public void setState_id(String state_id) {
        this.state_id = state_id;
    }

    public Date getDate() {
        // Returns the stored Date instance itself, so changing the returned object changes this
        // order's date.
        return date;
    }

    public void setDate(Date date) {
        // Stores the caller's Date reference without copying it.
        this.date = date;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public int getClient_id() {
        return client_id;
    }

    public void setClient_id(int client_id) {
        this.client_id = client_id;
    }

    public String getSeller_name() {
        return seller_name;
    }

    public void setSeller_name(String seller_name) {
        this.seller_name = seller_name;
    }

    public String getState_name() {
        return state_name;
    }

    public void setState_name(String state_name) {
        this.state_name = state_name;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public int getInvoice_number() {
        return invoice_number;
    }

    public void setInvoice_number(int invoice_number) {
        this.invoice_number = invoice_number;
    }

    public String getSeller_observation() {
        return seller_observation;
    }

    public void setSeller_observation(String seller_observation) {
        this.seller_observation = seller_observation;
    }

    public int getCredit_approved_by() {
        return credit_approved_by;
    }

    public void setCredit_approved_by(int credit_approved_by) {
        this.credit_approved_by = credit_approved_by;
    }

    public int getPayment_type_id() {
        return payment_type_id;
    }

    public void setPayment_type_id(int payment_type_id) {
        this.payment_type_id = payment_type_id;
    }

    public String getEnd_date_payment_credit() {
        return end_date_payment_credit;
    }

    public void setEnd_date_payment_credit(String end_date_payment_credit) {
        this.end_date_payment_credit = end_date_payment_credit;
    }

    public int getAssigned_agent() {
        return assigned_agent;
    }

    public void setAssigned_agent(int assigned_agent) {
        this.assigned_agent = assigned_agent;
    }

    public int getPrint_discount_invoice_enabled() {
        return print_discount_invoice_enabled;
    }

    public void setPrint_discount_invoice_enabled(int print_discount_invoice_enabled) {
        this.print_discount_invoice_enabled = print_discount_invoice_enabled;
    }

    public String getThird_client_name() {
        return third_client_name;
    }

    public void setThird_client_name(String third_client_name) {
        this.third_client_name = third_client_name;
    }

    public String getSended_email() {
        return sended_email;
    }

    public void setSended_email(String sended_email) {
        this.sended_email = sended_email;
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

    public Double getDiscount_percent() {
        // Null until set, since the default constructor gives it no value.
        return discount_percent;
    }

    public void setDiscount_percent(Double discount_percent) {
        this.discount_percent = discount_percent;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }
}
