/*
 * Click passes a view id and position; change also passes the ElectronicNote, and add takes no
 * arguments.
 */
package com.teltevo.tallerbike.callback.electronicBilling;

import com.teltevo.tallerbike.model.electronicBilling.ElectronicNote;

public interface OnAdapterElectronicNote {
    void ocClickAdapterElectronicNote(int viewId, int position);
    void onClickChangeAdapterElectronicNote(int position, ElectronicNote electronicNote);
    void onAddAdapterElectronicNote();
    void onDeleteAdapterElectronicNote(int position);
}
