/*
 * Callbacks passing a row position with a new tax value, a rate, or a deletion.
 */
package com.teltevo.tallerbike.callback.setting;

public interface OnAdapterServiceTax {
    void onAdapterServiceTax(int position, int value);
    void onAdapterServiceTaxRate(int position, int rate);
    void onAdapterServiceTaxDelete(int position);
}
