/*
 * Dialog callback that passes an integer action code back.
 */
package com.teltevo.tallerbike.callback;

public interface OnDialogListener {

    void onClickDialog(int action);
}
