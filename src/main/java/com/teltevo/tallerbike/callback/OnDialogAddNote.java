/*
 * Returns the note text entered in the add-note dialog.
 */
package com.teltevo.tallerbike.callback;

public interface OnDialogAddNote {
    void onDialogAddNote(String note);
}
