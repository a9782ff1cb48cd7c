/*
 * Serializable record of one payment entry: the amount paid, the balance before and after it,
 * notes and reference text, and the split across cash, card, check and transaction amounts with
 * their references. The class only stores values. It never derives new_balance from last_balance
 * and payment, so whoever fills it must keep those three consistent. Boolean readers turn the
 * integer cash and card flags into true only for the value 1.
 */
package com.teltevo.tallerbike.model.credit;

import java.io.Serializable;
import java.util.Date;

public class Balance implements Serializable {

    private int id;
    private Date date;
    /**
     * Boxed Doubles, so any of these can be null after a setter or the full constructor; unboxing
     * null in arithmetic throws NullPointerException.
     */
    private Double payment;
    private Double last_balance;
    private Double new_balance;
    private String observations;
    private String reference;
    /**
     * Integer flags: only 1 reads as true through getIsCashPaymet and getIsCardPaymet, so values
     * such as 2 or -1 read as false.
     */
    private int is_cash_paymet;
    private int is_card_paymet;
    private Double cash_amount;
    private Double card_amount;

    private Double amount_check;
    private Double amount_transaction;
    private String check_reference;
    private String transaction_reference;



    /**
     * Leaves amount_check, amount_transaction, check_reference and transaction_reference null. The
     * no-argument constructor gives them 0.0 and empty strings instead, so an instance built here
     * returns null from those four getters until they are set.
     */
    public Balance(int id, Date date, Double payment, Double last_balance, Double new_balance, String observations, String reference, int is_cash_paymet, int is_card_paymet, Double cash_amount, Double card_amount) {
        this.id = id;
        this.date = date;
        this.payment = payment;
        this.last_balance = last_balance;
        this.new_balance = new_balance;
        this.observations = observations;
        this.reference = reference;
        this.is_cash_paymet = is_cash_paymet;
        this.is_card_paymet = is_card_paymet;
        this.cash_amount = cash_amount;
        this.card_amount = card_amount;
    }

    /**
     * date stays null here while every amount starts at 0.0, so code reading getDate on a default
     * entry must allow for null.
     */
    public Balance(){
        this.id = 0;
        this.date = null;
        this.payment = 0.0;
        this.last_balance = 0.0;
        this.new_balance = 0.0;
        this.observations = "";
        this.reference = "";
        this.is_cash_paymet = 0;
        this.is_card_paymet = 0;
        this.cash_amount = 0.0;
        this.card_amount = 0.0;
        this.amount_check = 0.0;
        this.amount_transaction = 0.0;
        this.check_reference = "";
        this.transaction_reference = "";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Double getPayment() {
        return payment;
    }

    public void setPayment(Double payment) {
        this.payment = payment;
    }

    public Double getLast_balance() {
        return last_balance;
    }

    public void setLast_balance(Double last_balance) {
        this.last_balance = last_balance;
    }

    public Double getNew_balance() {
        return new_balance;
    }

    public void setNew_balance(Double new_balance) {
        this.new_balance = new_balance;
    }

    public String getObservations() {
        return observations;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public int getIs_cash_paymet() {
        return is_cash_paymet;
    }

    public void setIs_cash_paymet(int is_cash_paymet) {
        this.is_cash_paymet = is_cash_paymet;
    }

    /**
     * Maps 1 to true and 0 or any other number to false. Nothing ties this to the card flag, so
     * both can be 1 at once.
     */
    public boolean getIsCashPaymet(){
        return is_cash_paymet == 1;
    }

    public int getIs_card_paymet() {
        return is_card_paymet;
    }

    public void setIs_card_paymet(int is_card_paymet) {
        this.is_card_paymet = is_card_paymet;
    }

    /**
     * Same mapping as getIsCashPaymet, applied to is_card_paymet.
     */
    public boolean getIsCardPaymet(){
        return is_card_paymet == 1;
    }

    public Double getCash_amount() {
        return cash_amount;
    }

    public void setCash_amount(Double cash_amount) {
        this.cash_amount = cash_amount;
    }

    public Double getCard_amount() {
        return card_amount;
    }

    public void setCard_amount(Double card_amount) {
        this.card_amount = card_amount;
    }

    public Double getAmount_check() {
        return amount_check;
    }

    public void setAmount_check(Double amount_check) {
        this.amount_check = amount_check;
    }

    public Double getAmount_transaction() {
        return amount_transaction;
    }

    public void setAmount_transaction(Double amount_transaction) {
        this.amount_transaction = amount_transaction;
    }

    public String getCheck_reference() {
        return check_reference;
    }

    public void setCheck_reference(String check_reference) {
        this.check_reference = check_reference;
    }

    public String getTransaction_reference() {
        return transaction_reference;
    }

    public void setTransaction_reference(String transaction_reference) {
        this.transaction_reference = transaction_reference;
    }
}
