package com.teltevo.tallerbike.callback.electronicBilling;

/**
 * Both billing callbacks receive the same causeId and row position.
 */
public interface OnAdapterElectronicBilling {
    void onClickAdapterElectronicBilling(int causeId, int position);
    void onMenuAdapterElectronicBilling(int causeId, int position);
}
