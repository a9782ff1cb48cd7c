/*
 * Delivers the chosen discount type and its amount as a Double.
 */
package com.teltevo.tallerbike.callback;

public interface OnDiscountListener {
    void onSetDiscount(int discountType, Double discount);
}
