/*
 * Carries one tax applied to a service item: ids linking it to the item, the tax and its rate, the
 * percentage, display names and codes, and an integer is_update flag. The no-argument constructor
 * is the only one, so every instance starts with zeros and empty strings and is then filled
 * through setters. Instances appear in ServiceItem's tax_list, and toString is what each entry
 * shows when that list is printed.
 */
package com.teltevo.tallerbike.model.service;

import java.io.Serializable;

public class ItemTax implements Serializable {

    private int id;
    private int service_item_id;
    private int tax_id;
    private int tax_rate_id;
    private Double percent;
    private String tax_name;
    private String tax_rate_name;
    private int is_update;
    private String tax_code;
    private String tax_rate_code;

    public ItemTax( ) {
        this.id = 0;
        this.service_item_id = 0;
        this.tax_id = 0;
        this.tax_rate_id = 0;
        // percent is a boxed Double set to 0.0, so getPercent returns null only after
        // setPercent(null); the string fields likewise start empty instead of null.
        this.percent = 0.0;
        this.tax_name = "";
        this.tax_rate_name = "";
        // is_update is an int rather than a boolean, so any value can be stored; nothing here
        // limits it to 0 or 1.
        this.is_update = 0;
        this.tax_code = "";
        this.tax_rate_code = "";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getService_item_id() {
        return service_item_id;
    }

    public void setService_item_id(int service_item_id) {
        this.service_item_id = service_item_id;
    }

    public int getTax_id() {
        return tax_id;
    }

    public void setTax_id(int tax_id) {
        this.tax_id = tax_id;
    }

    public int getTax_rate_id() {
        return tax_rate_id;
    }

    public void setTax_rate_id(int tax_rate_id) {
        this.tax_rate_id = tax_rate_id;
    }

    public Double getPercent() {
        return percent;
    }

    public void setPercent(Double percent) {
        this.percent = percent;
    }

    public String getTax_name() {
        return tax_name;
    }

    public void setTax_name(String tax_name) {
        this.tax_name = tax_name;
    }

    public String getTax_rate_name() {
        return tax_rate_name;
    }

    public void setTax_rate_name(String tax_rate_name) {
        this.tax_rate_name = tax_rate_name;
    }

    public int getIs_update() {
        return is_update;
    }

    public void setIs_update(int is_update) {
        this.is_update = is_update;
    }

    public String getTax_code() {
        return tax_code;
    }

    public void setTax_code(String tax_code) {
        this.tax_code = tax_code;
    }

    public String getTax_rate_code() {
        return tax_rate_code;
    }

    public void setTax_rate_code(String tax_rate_code) {
        this.tax_rate_code = tax_rate_code;
    }

    /**
     * Only the percent appears in the text. For example, a rate of 21.0 gives "{ percent: 21.0%}",
     * with the name, codes and ids all left out.
     */
    @Override
    public String toString() {
        return "{ percent: " + this.percent + "%}";
    }
}
