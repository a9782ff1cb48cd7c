/*
 * One callback that hands back an observation string together with an int position.
 */
package com.teltevo.tallerbike.callback.orderRepair;

public interface OnDialogServiceNotes {

    void OnDialogServiceNotesDismiss(String observation, int position);

}
