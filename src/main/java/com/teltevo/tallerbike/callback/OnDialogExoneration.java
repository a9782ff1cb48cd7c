package com.teltevo.tallerbike.callback;

import java.util.Date;

/**
 * Delivers exoneration details entered in the dialog for one adapter row.
 */
public interface OnDialogExoneration {
    void onDialogExoneration(int adapterPosition,String noteGroup, String note, Date date, String orderObjectId, String exonenatedBy);
}
