/*
 * Models a client credit and, through the second constructor, one payment applied to it, with
 * totals, balances and the split of a payment across cash, card, check and transaction amounts.
 * The no-argument constructor sets every Double amount to 0.0, so they can be unboxed or added
 * without null checks, while the payment constructor copies boxed values as given. Identifiers
 * such as company_id and currency_id, and client fields such as client_name, have only getters, so
 * they keep their defaults unless filled outside these methods.
 */
package com.teltevo.tallerbike.model.credit;

import java.io.Serializable;
import java.util.Date;

public class Credit implements Serializable {

    private int id;
    private int company_id;
    private int client_id;
    private int currency_id;
    private int invoice_number;
    private int balance_id;
    private String identification;
    private String client_name;
    private String phone;
    private String email;
    private String symbol;
    private Date date;
    private Double total;
    private Double current_credit_balance;
    private Double payment;
    private Double last_balance;
    private Double new_balance;
    private Double cash_amount;
    private Double card_amount;
    private Double amount_transaction;
    private Double amount_check;
    private String observations;
    private String reference_number;
    private String transaction_reference;
    private String check_reference;

    public Credit() {
        this.total = 0.0;
        this.current_credit_balance = 0.0;
        this.payment = 0.0;
        this.last_balance = 0.0;
        this.new_balance = 0.0;
        this.cash_amount = 0.0;
        this.card_amount = 0.0;
        this.amount_transaction = 0.0;
        this.amount_check = 0.0;
    }

    /** One payment of a credit (a Balance row) as the payment receipt reads it. */
    public Credit(int id, Date date, Double payment, Double last_balance, Double new_balance, String observations,
                  String reference_number, Double cash_amount, Double card_amount, Double amount_check,
                  Double amount_transaction, String transaction_reference, String check_reference) {
        // Fields not named here keep Java defaults, so total is null and company_id is 0 for a
        // payment row, unlike the zeroed amounts of the no-argument constructor; id and balance_id
        // both receive the id, so getId and getBalance_id agree.
        this.id = id;
        this.balance_id = id;
        this.date = date;
        this.payment = payment;
        this.last_balance = last_balance;
        this.new_balance = new_balance;
        // Copies new_balance into current_credit_balance, so a payment built with new_balance
        // 300.0 returns 300.0 from both getNew_balance and getCurrent_credit_balance.
        this.current_credit_balance = new_balance;
        this.observations = observations;
        this.reference_number = reference_number;
        // The four method amounts are stored as given, not summed or compared with payment; any
        // may be null, since the parameters are boxed Double.
        this.cash_amount = cash_amount;
        this.card_amount = card_amount;
        this.amount_check = amount_check;
        this.amount_transaction = amount_transaction;
        this.transaction_reference = transaction_reference;
        this.check_reference = check_reference;
    }

    public int getId() {
        return id;
    }

    public int getCompany_id() {
        return company_id;
    }

    public int getClient_id() {
        return client_id;
    }

    public void setClient_id(int client_id) {
        this.client_id = client_id;
    }

    public int getCurrency_id() {
        return currency_id;
    }

    public int getInvoice_number() {
        return invoice_number;
    }

    public void setInvoice_number(int invoice_number) {
        this.invoice_number = invoice_number;
    }

    public int getBalance_id() {
        return balance_id;
    }

    public String getIdentification() {
        return identification;
    }

    public String getClient_name() {
        return client_name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public Date getDate() {
        return date;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Double getCurrent_credit_balance() {
        return current_credit_balance;
    }

    /**
     * Replaces this balance on its own; new_balance is not updated with it, so the two can differ
     * after this call.
     */
    public void setCurrent_credit_balance(Double current_credit_balance) {
        this.current_credit_balance = current_credit_balance;
    }

    public Double getPayment() {
        return payment;
    }

    /**
     * Setting the payment alters no balance field; callers update the balances themselves.
     */
    public void setPayment(Double payment) {
        this.payment = payment;
    }

    public Double getLast_balance() {
        return last_balance;
    }

    public Double getNew_balance() {
        return new_balance;
    }

    public Double getCash_amount() {
        return cash_amount;
    }

    public Double getCard_amount() {
        return card_amount;
    }

    public Double getAmount_transaction() {
        return amount_transaction;
    }

    public Double getAmount_check() {
        return amount_check;
    }

    public String getObservations() {
        return observations;
    }

    public String getReference_number() {
        return reference_number;
    }

    public void setReference_number(String reference_number) {
        this.reference_number = reference_number;
    }
}
