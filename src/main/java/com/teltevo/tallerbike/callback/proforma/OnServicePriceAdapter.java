/*
 * One callback that passes a boxed Double price with no position.
 */
package com.teltevo.tallerbike.callback.proforma;

public interface OnServicePriceAdapter {

    void onClickServicePriceAdapter(Double price);

}
