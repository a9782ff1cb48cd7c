/*
 * Wraps a single boxed cost and renders it through PatternFormatUtility.CURRENCY_FORMAT when
 * converted to a string.
 */
package com.teltevo.tallerbike.model.service;

import com.teltevo.tallerbike.utility.PatternFormatUtility;

import java.io.Serializable;

public class ServiceCost implements Serializable {

    private Double cost;

    public ServiceCost() {
    }

    public Double getCost() {
        return cost;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }

    @Override
    public String toString() {
        // Passes the boxed value as it is, which is null until setCost is called.
        return PatternFormatUtility.CURRENCY_FORMAT(cost);
    }
}
