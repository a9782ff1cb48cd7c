package com.teltevo.tallerbike.callback.pos;

/**
 * The confirmed flag is a boxed Boolean, so unlike a boolean it can arrive null.
 */
public interface OnDialogAddSalePosOrder {

    void onDialogAddSalePosOrder(Boolean confirmed, String observation);

}
