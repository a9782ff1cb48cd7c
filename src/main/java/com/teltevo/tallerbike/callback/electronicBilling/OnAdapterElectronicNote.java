package com.teltevo.tallerbike.callback.electronicBilling;

import com.teltevo.tallerbike.model.electronicBilling.ElectronicNote;

/**
 * The click method is spelled ocClick, not onClick; change passes the ElectronicNote.
 */
public interface OnAdapterElectronicNote {
    void ocClickAdapterElectronicNote(int causeId, int position);
    void onClickChangeAdapterElectronicNote(int causeId, ElectronicNote electronicNote);
    void onAddAdapterElectronicNote();
    void onDeleteAdapterElectronicNote(int position);
}
