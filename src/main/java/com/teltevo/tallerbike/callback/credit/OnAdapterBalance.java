/*
 * Hands the clicked Credit object to the listener, with no position.
 */
package com.teltevo.tallerbike.callback.credit;

import com.teltevo.tallerbike.model.credit.Credit;

public interface OnAdapterBalance {
    void onClickAdapterBalance(Credit credit);
}
