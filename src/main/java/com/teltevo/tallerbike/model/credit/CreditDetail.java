/*
 * Serializable summary of one credit record: totals, payments, client identity, invoice and cash
 * numbers, and the list of Balance entries recorded against it. The four money getters return zero
 * whenever Utility.IS_EMPTY_OR_NULL is true for their field, so readers get a number even after a
 * setter stored null. Every other getter returns its field exactly as stored.
 */
package com.teltevo.tallerbike.model.credit;

import com.teltevo.tallerbike.utility.Utility;

import java.io.Serializable;
import java.util.ArrayList;

public class CreditDetail implements Serializable {

    private int id;
    private Double current_credit_balance ;
    private Double total_payment;
    private Double total;
    private int client_id;
    private String client_name;
    private String client_address;
    private Double initial_payment;
    private String cash_number;
    private int invoice_number;
    private ArrayList<Balance> balance_list;


    /**
     * Stores balance_list as given, so the caller's list becomes this object's list and a null
     * argument stays null; getBalance_list has no fallback for that case.
     */
    public CreditDetail(int id, Double current_credit_balance, Double total_payment, Double total, int client_id, String client_name, String client_address, Double initial_payment, String cash_number, int invoice_number, ArrayList<Balance> balance_list) {
        this.id = id;
        this.current_credit_balance = current_credit_balance;
        this.total_payment = total_payment;
        this.total = total;
        this.client_id = client_id;
        this.client_name = client_name;
        this.client_address = client_address;
        this.initial_payment = initial_payment;
        this.cash_number = cash_number;
        this.invoice_number = invoice_number;
        this.balance_list = balance_list;
    }

    /**
     * Starts the balance list empty rather than null, so a default record can be iterated at once.
     */
    public  CreditDetail (){
        this.id = 0;
        this.current_credit_balance = 0.0 ;
        this.total_payment = 0.0;
        this.total = 0.0;
        this.client_id = 0;
        this.client_name = "";
        this.client_address = "";
        this.initial_payment = 0.0;
        this.cash_number = "";
        this.invoice_number = 0;
        this.balance_list = new ArrayList<>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Double getCurrent_credit_balance() {
        // The int literal 0 next to a Double makes this a numeric conditional. The result is
        // computed as a primitive double and boxed again, so the zero branch returns 0.0 and the
        // other branch unboxes the stored value. getTotal_payment, getTotal and getInitial_payment
        // below work the same way.
        return Utility.IS_EMPTY_OR_NULL(current_credit_balance) ? 0 : current_credit_balance  ;
    }

    public void setCurrent_credit_balance(Double current_credit_balance) {
        this.current_credit_balance = current_credit_balance;
    }

    public int getClient_id() {
        return client_id;
    }

    public void setClient_id(int client_id) {
        this.client_id = client_id;
    }

    public Double getTotal_payment() {
        return Utility.IS_EMPTY_OR_NULL(total_payment) ? 0 : total_payment;
    }

    public void setTotal_payment(Double total_payment) {
        this.total_payment = total_payment;
    }

    public Double getTotal() {
        return Utility.IS_EMPTY_OR_NULL(total) ? 0 : total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public String getClient_address() {
        return client_address;
    }

    public void setClient_address(String client_address) {
        this.client_address = client_address;
    }

    public Double getInitial_payment() {
        return Utility.IS_EMPTY_OR_NULL(initial_payment) ? 0 : initial_payment;
    }

    public void setInitial_payment(Double initial_payment) {
        this.initial_payment = initial_payment;
    }

    public String getCash_number() {
        return cash_number;
    }

    public void setCash_number(String cash_number) {
        this.cash_number = cash_number;
    }

    public int getInvoice_number() {
        return invoice_number;
    }

    public void setInvoice_number(int invoice_number) {
        this.invoice_number = invoice_number;
    }

    /**
     * Returns the stored list itself; adding Balance entries through it changes this record, and
     * none of the totals are recomputed when that happens.
     */
    public ArrayList<Balance> getBalance_list() {
        return balance_list;
    }

    public void setBalance_list(ArrayList<Balance> balance_list) {
        this.balance_list = balance_list;
    }
}
