/*
 * Collects a package name in a dialog that back presses and outside touches cannot close,
 * prefilled with the name given to newInstance, and hands it back through OnPackage with the
 * option and index it was created with. The three values travel through the fragment arguments,
 * are unpacked in onCreate and shown in onCreateDialog. The save button validates the text before
 * the listener is called. The listener is set separately with setListener and is not part of the
 * arguments.
 */
package com.teltevo.tallerbike.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.OnPackage;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.textfield.TextInputEditText;

public class DialogPackage extends DialogFragment
        implements View.OnClickListener {

    // region PRIVATE MEMBERS

    private ImageButton ibtn_cancel, ibtn_save;
    /**
     * option and index are never read here; they are passed back unchanged to onAddPackage next to
     * the entered name.
     */
    private TextInputEditText txt_name;
    private byte option;
    private OnPackage listener;
    private String name;
    private int index;

    // endregion

    // region CONSTRUCTORS

    public DialogPackage() {

    }

    /**
     * Keys "OPTION", "index" and "name" must match the ones onCreate reads, or the fields keep
     * their defaults.
     */
    public static DialogPackage newInstance(byte option, int index, String name) {
        DialogPackage dialog = new DialogPackage();
        Bundle bundle = new Bundle();
        bundle.putByte("OPTION", option);
        bundle.putInt("index", index);
        bundle.putString("name", name);
        dialog.setArguments(bundle);
        return dialog;
    }

    // endregion

    // region LIFECYCLE

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            option = getArguments().getByte("OPTION");
            index = getArguments().getInt("index");
            name = getArguments().getString("name");
        }

        // Only the cancel button or a successful save can close the dialog.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_package, null, false);

        builder.setView(view);

        ibtn_cancel = view.findViewById(R.id.ibtn_cancel);
        ibtn_save = view.findViewById(R.id.ibtn_save);
        txt_name = view.findViewById(R.id.txt_name);

        // Starts the field from the current name; a null name leaves it empty.
        txt_name.setText(name);

        ibtn_cancel.setOnClickListener(this);
        ibtn_save.setOnClickListener(this);

        return builder.create();
    }

    public void setListener(OnPackage listener) {
        this.listener = listener;
    }

    // endregion

    // region ON CLICK

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_cancel:
                dismiss();
                break;
            case R.id.ibtn_save:
                onProductSave();
                break;
        }
    }

    // endregion

    // region METHODS

    public void onProductSave() {
        // Trimming makes whitespace-only input count as empty, e.g. "  " becomes "" and fails the
        // check below.
        name = txt_name.getText().toString().trim();

        // Clears an error left by an earlier failed attempt before validating again.
        txt_name.setError(null);

        if (Utility.IS_EMPTY_OR_NULL(name)) {
            txt_name.setError(getString(R.string.required_field));
            return;
        }

        // Without a listener the name is neither reported nor is the dialog dismissed, so it stays
        // open.
        if (listener != null) {
            listener.onAddPackage(name, option, index);
            dismiss();
        }
    }

    // endregion
}
