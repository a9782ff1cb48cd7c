/*
 * Add, delete and select actions, each identified only by the contact's index.
 */
package com.teltevo.tallerbike.callback.client;

public interface OnAdapterInsuranceContact {
    void onClickAddAdapterInsuranceContact(int index);
    void onClickDeleteAdapterInsuranceContact(int index);
    void onClickSelectAdapterInsuranceContact(int index);
}
