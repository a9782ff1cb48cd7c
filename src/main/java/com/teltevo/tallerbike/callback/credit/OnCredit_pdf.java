/*
 * Argument-less success and failure pair, shaped like OnCreditAll_pdf.
 */
package com.teltevo.tallerbike.callback.credit;

public interface OnCredit_pdf {
    void onSussesCredit_PDF();
    void onFailCredit_PDF();
}
