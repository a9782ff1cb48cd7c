/*
 * The single callback passes only an int option.
 */
package com.teltevo.tallerbike.callback.schedule;

public interface OnDialogShare {

    void onDialogShare(int option);

}
