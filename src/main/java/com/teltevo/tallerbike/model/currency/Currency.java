/*
 * Holds one currency record in memory: identifiers, display text, an exchange rate, a conversion
 * value and a selection flag, all read and written through plain getters and setters. The two
 * short constructors fill every unset text field with "" and every number with 0, so no field
 * starts null. The full constructor copies its arguments as given, nulls included. Selection is a
 * single int that two boolean readers interpret, and toString builds the label from the symbol and
 * the name.
 */
package com.teltevo.tallerbike.model.currency;

import java.io.Serializable;

public class Currency implements Serializable {

    private int currency_id;
    private String name;
    private String money;
    private String code_iso;
    private String symbol;
    private int company_currency_id;
    private Double exchange_rate;
    private int is_selected; // 1: selected; 2: selected by user
    private int company_id;
    private Double currency_conversion;

    public Currency(int currency_id, String symbol) {
        this.currency_id = currency_id;
        this.name = "";
        this.money = "";
        this.code_iso = "";
        this.symbol = symbol;
        this.company_currency_id = 0;
        this.exchange_rate = 0.0;
        this.is_selected = 0;
        this.company_id = 0;
        // Copies the rate just set, so both values start at 0.0; because Double is immutable, a
        // later setExchange_rate does not change currency_conversion.
        this.currency_conversion = exchange_rate;
    }

    public Currency() {
        this.currency_id = 0;
        this.name = "";
        this.money = "";
        this.code_iso = "";
        this.symbol = "";
        this.company_currency_id = 0;
        this.exchange_rate = 0.0;
        this.is_selected = 0;
        this.company_id = 0;
        this.currency_conversion = exchange_rate;
    }

    /**
     * Stores each argument without checks; passing null for either Double makes the matching
     * getter return null, and unboxing that result then throws NullPointerException.
     */
    public Currency(int currency_id, String name, String money, String code_iso, String symbol, int company_currency_id,
                    Double exchange_rate, int is_selected, int company_id, Double currency_conversion) {
        this.currency_id = currency_id;
        this.name = name;
        this.money = money;
        this.code_iso = code_iso;
        this.symbol = symbol;
        this.company_currency_id = company_currency_id;
        this.exchange_rate = exchange_rate;
        this.is_selected = is_selected;
        this.company_id = company_id;
        this.currency_conversion = currency_conversion;
    }

    public int getCurrency_id() {
        return currency_id;
    }

    public void setCurrency_id(int currency_id) {
        this.currency_id = currency_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getCode_iso() {
        return code_iso;
    }

    public void setCode_iso(String code_iso) {
        this.code_iso = code_iso;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public int getCompany_currency_id() {
        return company_currency_id;
    }

    public void setCompany_currency_id(int company_currency_id) {
        this.company_currency_id = company_currency_id;
    }

    public Double getExchange_rate() {
        return exchange_rate;
    }

    public void setExchange_rate(Double exchange_rate) {
        this.exchange_rate = exchange_rate;
    }

    /**
     * True only for flag value 1; a record with value 2 answers false here and true from
     * is_selected_by_user(), and the constructors' default of 0 answers false to both.
     */
    public boolean is_selected() {
        return this.is_selected == 1;
    }

    public boolean is_selected_by_user() {
        return this.is_selected == 2;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    @Override
    public String toString() {
        // With new Currency(5, "$") the name is still "", so this yields "$ - ".
        return this.symbol + " - " + this.name;
    }

    public int getIs_selected() {
        return is_selected;
    }

    public void setIs_selected(int is_selected) {
        this.is_selected = is_selected;
    }

    public Double getCurrency_conversion() {
        return currency_conversion;
    }

    public void setCurrency_conversion(Double currency_conversion) {
        this.currency_conversion = currency_conversion;
    }
}
