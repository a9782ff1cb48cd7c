/*
 * Wraps one rate map keyed by string; nothing here assigns it.
 */
package com.teltevo.tallerbike.model.currency;

import java.util.Map;

public class ExchangeRate {

    private Map<String, Double> rates;

    public Map<String, Double> getRates() {
        return rates;
    }
}
