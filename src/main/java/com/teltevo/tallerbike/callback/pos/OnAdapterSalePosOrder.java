/*
 * The single callback passes an int position and nothing else.
 */
package com.teltevo.tallerbike.callback.pos;

public interface OnAdapterSalePosOrder {

    void onClickAdapterSalePosOrder(int position);

}
