/*
 * Policy actions; select and delete take an index, while add takes none.
 */
package com.teltevo.tallerbike.callback.client;

public interface OnAdapterInsurancePolicy {
    void onClickAddAdapterInsurancePolicy();
    void onClickSelectAdapterInsurancePolicy(int index);
    void onClickDeleteAdapterInsurancePolicy(int index);
}
