package com.teltevo.tallerbike.callback.order;

/**
 * The style choice is reported only through the vehicleTypeId integer.
 */
public interface OnAdapterChooseStyle {
    void onClickAdapterChooseStyle(int vehicleTypeId);
}
