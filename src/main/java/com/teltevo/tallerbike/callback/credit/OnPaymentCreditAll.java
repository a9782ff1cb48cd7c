/*
 * Success returns the credits as an ArrayList; the error callback carries no details.
 */
package com.teltevo.tallerbike.callback.credit;

import com.teltevo.tallerbike.model.credit.Credit;

import java.util.ArrayList;

public interface OnPaymentCreditAll  {
    void onPaymentCreditAll(ArrayList<Credit> credits);
    void onPaymentCreditError();
}
