/*
 * The callback carries both the position and the PosItem itself, so the receiver needs no lookup.
 */
package com.teltevo.tallerbike.callback.pos;

import com.teltevo.tallerbike.model.pos.PosItem;

public interface OnAdapterPosItemChoose {

    void onClickAdapterPosProduct(int position, PosItem item);

}
