package com.teltevo.tallerbike.utility;

import android.content.Context;

import com.teltevo.tallerbike.R;

/**
 * Labels for the electronic-billing codes (Hacienda document types and receiver confirmations).
 */
public class ElectronicBillingUtility {

    /**
     * 1 invoice, 2 debit note, 3 credit note, 4 ticket, 5 acceptance, 7 rejection; "" otherwise.
     */
    public static String getDocumentType(int document_type_id, Context context) {
        switch (document_type_id) {
            case 1:
                return context.getString(R.string.electronic_invoice);
            case 2:
                return context.getString(R.string.electronic_debit_note);
            case 3:
                return context.getString(R.string.electronic_credit_note);
            case 4:
                return context.getString(R.string.electronic_ticket);
            case 5:
                return context.getString(R.string.confirmation_acceptance_electronic_receipt);
            case 7:
                return context.getString(R.string.confirmation_rejection_electronic_voucher);
            default:
                return "";
        }
    }

    /**
     * The receiver's answer to an invoice: 5 accepted, 6 partially accepted, 7 rejected; anything
     * else means no answer yet.
     */
    public static String getConfirm(int confirmation_id, Context context) {
        switch (confirmation_id) {
            case 5:
                return context.getString(R.string.accepted_singular);
            case 6:
                return context.getString(R.string.partially_accepted);
            case 7:
                return context.getString(R.string.rejected_singular);
            default:
                return context.getString(R.string.without_confirmation);
        }
    }
}
