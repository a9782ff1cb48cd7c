/*
 * The callback hands a whole PosItem to the receiver and attaches no position.
 */
package com.teltevo.tallerbike.callback.pos;

import com.teltevo.tallerbike.model.pos.PosItem;

public interface OnDialogAddProductPos {

    void onAddProduct(PosItem posItem);

}
