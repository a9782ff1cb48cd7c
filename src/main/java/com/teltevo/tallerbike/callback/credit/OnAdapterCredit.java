package com.teltevo.tallerbike.callback.credit;

import com.teltevo.tallerbike.model.credit.Credit;

/**
 * Click gets a type and a Credit; long click gets an index, type and position.
 */
public interface OnAdapterCredit {
    void onClickAdapterCredit(int type, Credit credit);
    void onLongClickAdapterCredit(int index, int type, int position);
}
