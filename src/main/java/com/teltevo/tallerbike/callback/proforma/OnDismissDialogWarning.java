/*
 * The single callback passes only an int position when the dialog is accepted.
 */
package com.teltevo.tallerbike.callback.proforma;

public interface OnDismissDialogWarning {

    void onDismissDialogWarningOk(int position);
}
