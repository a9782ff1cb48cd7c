/*
 * Reports a position's new payment as a boxed Double, which permits null.
 */
package com.teltevo.tallerbike.callback.order;

public interface OnMechanicPayment {
    void onMechanicPaymentChanged(int position, Double payment);
}
