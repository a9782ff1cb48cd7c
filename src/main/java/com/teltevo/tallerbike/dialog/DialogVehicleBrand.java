/*
 * Edits a vehicle brand name in a dialog that cannot be cancelled and reports the result when the
 * dialog closes. newInstance stores the starting name and an option byte chosen by the caller.
 * onCreate reads them back, falling back to an empty name and 0. However the dialog is dismissed,
 * onDismiss passes the current text and the option to the listener. Cancel therefore signals
 * itself by setting option to -1 before dismissing, and save dismisses only when the name is not
 * empty.
 */
package com.teltevo.tallerbike.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.OnDialogVehicleBrand;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.textfield.TextInputEditText;

public class DialogVehicleBrand extends DialogFragment implements View.OnClickListener {

    private OnDialogVehicleBrand listener;
    private String name;
    /**
     * The option is passed back to the listener unchanged on save, or as -1 after cancel.
     */
    private byte option;

    /// Views
    private ImageButton ibtn_cancel;
    private ImageButton ibtn_save;
    private TextInputEditText txt_name;

    public static DialogVehicleBrand newInstance(String name, byte option)
    {
        DialogVehicleBrand fragment  = new DialogVehicleBrand();

        Bundle args = new Bundle();
        args.putByte("OPTION", option);
        args.putString("name", name);

        fragment.setArguments(args);

        return  fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null)
        {
            // Bundle.getString with a default also returns "" when the stored name is null, so
            // txt_name never receives null.
            name = getArguments().getString("name", "");
            option = getArguments().getByte("OPTION", (byte) 0);
        }

        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_vehicle_brand, null, false);
        builder.setView(view);

        ibtn_cancel = view.findViewById(R.id.ibtn_cancel);
        ibtn_save = view.findViewById(R.id.ibtn_save);

        txt_name = view.findViewById(R.id.txt_name);
        txt_name.setText(name);

        ibtn_cancel.setOnClickListener(this);
        ibtn_save.setOnClickListener(this);

        return builder.create();
    }

    public void setListener(OnDialogVehicleBrand listener)
    {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // txt_name is read here, so the views created in onCreateDialog must already exist. The
        // listener receives the text even on cancel, with option -1 marking that case.
        if(listener != null)
            listener.onDialogVehicleBrand(txt_name.getText().toString(), option);

        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v)
    {
        // Clears any earlier required-field error before the new click is handled.
        txt_name.setError(null);

        switch (v.getId())
        {
            // dismiss() delivers the dismiss callback at once, so option is set first and the
            // listener receives -1 for cancel.
            case R.id.ibtn_cancel:
                option = -1;
                dismiss();
                break;

            case R.id.ibtn_save:
                // A name judged empty or null keeps the dialog open and shows an error on the
                // field. A filled field reaches dismiss, which reports the name together with the
                // original option.
                if(Utility.IS_EMPTY_OR_NULL(txt_name.getText().toString())) {
                    txt_name.setError(getString(R.string.required_field));
                    return;
                } else
                    dismiss();

                break;
        }
    }
}
