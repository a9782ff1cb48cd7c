/*
 * Reports a checked or unchecked toggle for the company at index.
 */
package com.teltevo.tallerbike.callback.client;

public interface OnAdapterCompany {
    void onClickAdapterCompany(int index, boolean isChecked);
}
