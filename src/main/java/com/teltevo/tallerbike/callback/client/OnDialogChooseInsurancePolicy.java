/*
 * One callback passing a single boolean, isSelect, back from the policy dialog.
 */
package com.teltevo.tallerbike.callback.client;

public interface OnDialogChooseInsurancePolicy {
    void onDialogChooseInsurancePolicy(boolean isSelect);
}
