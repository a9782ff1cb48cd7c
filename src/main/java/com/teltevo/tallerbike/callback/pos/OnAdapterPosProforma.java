/*
 * One click callback that reports only an int position to its receiver.
 */
package com.teltevo.tallerbike.callback.pos;

public interface OnAdapterPosProforma {

    void onClickAdapterPosProforma(int position);

}
