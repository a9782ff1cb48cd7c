package com.teltevo.tallerbike.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.model.Supplier;
import com.teltevo.tallerbike.utility.Utility;

/**
 * Form of a supplier: empty to add one (null supplier), filled with the tapped supplier to edit
 * it. Save checks that the name is given; the suppliers screen keeps its lists locally and has no
 * endpoint, so nothing is sent.
 */
public class DialogAddEditSupplier extends DialogFragment implements View.OnClickListener {

    private Supplier supplier;
    private EditText txt_name, txt_email;

    public static DialogAddEditSupplier newInstance(Supplier supplier) {
        DialogAddEditSupplier dialog = new DialogAddEditSupplier();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", supplier);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            supplier = (Supplier) getArguments().getSerializable("item");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_edit_supplier, null, false);
        builder.setView(view);

        TextView tv_title = view.findViewById(R.id.tv_title);
        txt_name = view.findViewById(R.id.txt_name);
        txt_email = view.findViewById(R.id.txt_email);
        ImageButton ibtn_cancel = view.findViewById(R.id.ibtn_cancel);
        ImageButton ibtn_save = view.findViewById(R.id.ibtn_save);

        tv_title.setText(supplier == null ? R.string.add_supplier : R.string.edit_supplier);
        if (supplier != null) {
            txt_name.setText(supplier.getName());
            txt_email.setText(supplier.getEmail());
        }
        ibtn_cancel.setOnClickListener(this);
        ibtn_save.setOnClickListener(this);
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_cancel:
                dismiss();
                break;
            case R.id.ibtn_save:
                txt_name.setError(null);
                if (Utility.IS_EMPTY_OR_NULL(txt_name.getText().toString().trim())) {
                    txt_name.setError(getString(R.string.required_field));
                    return;
                }
                dismiss();
                break;
        }
    }
}
