/*
 * On dismissal, hands back the email list as an ArrayList of String.
 */
package com.teltevo.tallerbike.callback.electronicBilling;

import java.util.ArrayList;

public interface OnDialogElectronicBillingSendEmail  {
    void onDialogElectronicBillingDissmis(ArrayList<String> email);
}
