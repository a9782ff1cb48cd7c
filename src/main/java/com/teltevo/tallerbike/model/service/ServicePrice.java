/*
 * Holds a service price option with id, prices, service id, name, type, checked state, tax list
 * and currency symbol. toString feeds price and symbol to
 * PatternFormatUtility.CURRENCY_FORMAT_POS, so how an option shows in a list depends on both being
 * set.
 */
package com.teltevo.tallerbike.model.service;

import com.teltevo.tallerbike.utility.PatternFormatUtility;

import java.io.Serializable;
import java.util.ArrayList;

public class ServicePrice implements Serializable {

    private int id;
    private Double price;
    /**
     * Not computed from price or tax_list. It is null until setPrice_iva is called, and the
     * seven-argument constructor leaves it unset.
     */
    private Double price_iva;
    private int service_id;
    private String name;
    private int type;
    /**
     * Plain boolean, false after the no-argument constructor.
     */
    private boolean checked;
    private ArrayList<ItemTax> tax_list;
    /**
     * Set only through setSymbol. Neither constructor assigns it, so it stays null until then.
     */
    private String symbol;

    public ServicePrice() {
    }

    /**
     * Sets every field except price_iva and symbol, which both remain null. A price built this way
     * reaches toString with a null symbol unless setSymbol is called afterwards.
     */
    public ServicePrice(int id, Double price, int service_id, String name, int type, boolean checked, ArrayList<ItemTax> tax_list) {
        this.id = id;
        this.price = price;
        this.service_id = service_id;
        this.name = name;
        this.type = type;
        this.checked = checked;
        this.tax_list = tax_list;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getPrice_iva() {
        return price_iva;
    }

    public void setPrice_iva(Double price_iva) {
        this.price_iva = price_iva;
    }

    public int getService_id() {
        return service_id;
    }

    public void setService_id(int service_id) {
        this.service_id = service_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public ArrayList<ItemTax> getTax_list() {
        return tax_list;
    }

    public void setTax_list(ArrayList<ItemTax> tax_list) {
        this.tax_list = tax_list;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    // Shown in the price pickers (ArrayAdapter).
    @Override
    public String toString() {
        // Both arguments pass through unchanged. With the seven-argument constructor and no later
        // setSymbol call, symbol arrives as null.
        return PatternFormatUtility.CURRENCY_FORMAT_POS(price, symbol);
    }
}
