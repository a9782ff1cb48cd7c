package com.teltevo.tallerbike.callback;

import java.util.Date;

/**
 * Delivers the exoneration details entered in the dialog.
 */
public interface OnDialogExoneration {
    void onDialogExoneration(int documentType,String exonerationRegistry, String companyName, Date date, String percentage, String exonerationOrder);
}
