/*
 * One callback passing a single boolean, isSelect, back from the contact dialog.
 */
package com.teltevo.tallerbike.callback.client;

public interface OnDialogChooseInsuranceContact {
    void onDialogChooseInsuranceContact(boolean isSelect);
}
