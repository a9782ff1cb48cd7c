package com.teltevo.tallerbike.callback.electronicBilling;

/**
 * Both billing callbacks receive the clicked view's or menu item's id and the row position.
 */
public interface OnAdapterElectronicBilling {
    void onClickAdapterElectronicBilling(int viewId, int position);
    void onMenuAdapterElectronicBilling(int menuItemId, int position);
}
