/*
 * Success returns the order state as an int; failure carries nothing.
 */
package com.teltevo.tallerbike.callback.order;

public interface OnGetOrderState  {
    void onGetOrderStateSuccess(int orderState);
    void onGetOrderStateFail();
}
