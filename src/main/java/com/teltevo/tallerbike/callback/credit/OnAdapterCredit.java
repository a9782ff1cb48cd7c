package com.teltevo.tallerbike.callback.credit;

import com.teltevo.tallerbike.model.credit.Credit;

/**
 * Click gets the row's position and its Credit; long click gets the row's position, the credit's id
 * and its invoice number.
 */
public interface OnAdapterCredit {
    void onClickAdapterCredit(int position, Credit credit);
    void onLongClickAdapterCredit(int position, int id, int invoiceNumber);
}
