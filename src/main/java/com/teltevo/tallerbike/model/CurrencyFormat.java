/*
 * Carries the thousands separator, decimal separator and number of decimals used to format money
 * amounts, all fixed at construction.
 */
package com.teltevo.tallerbike.model;

import java.io.Serializable;

public class CurrencyFormat implements Serializable {

    private String thousands;
    private String decimal;
    private int number_of_decimals;

    /**
     * Defaults are a comma for thousands, a dot for decimals and two decimals; with no setters,
     * these hold for the instance's lifetime.
     */
    public CurrencyFormat() {
        this.thousands = ",";
        this.decimal = ".";
        this.number_of_decimals = 2;
    }

    /**
     * Stores the values as given; nothing checks for null separators or a negative decimal count.
     */
    public CurrencyFormat(String thousands, String decimal, int number_of_decimals) {
        this.thousands = thousands;
        this.decimal = decimal;
        this.number_of_decimals = number_of_decimals;
    }

    public String getThousands() {
        return thousands;
    }

    public String getDecimal() {
        return decimal;
    }

    public int getNumber_of_decimals() {
        return number_of_decimals;
    }
}
