/*
 * Success and failure signals for a PDF job, neither carrying data.
 */
package com.teltevo.tallerbike.callback.credit;

public interface OnCreditAll_pdf {
    void onSussesCreditAll_PDF();
    void onFailCrediAll_PDF();
}
