package com.teltevo.tallerbike.dialog;

import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.model.Supplier;

/**
 * Form of a supplier that SuppliersFragment opens. Nothing starts that fragment and the suppliers
 * have no endpoint, so the form holds nothing yet.
 */
public class DialogAddEditSupplier extends DialogFragment {

    public static DialogAddEditSupplier newInstance(Supplier supplier) {
        return new DialogAddEditSupplier();
    }
}
