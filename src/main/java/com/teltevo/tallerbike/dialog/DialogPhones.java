/*
 * Lists a set of phone numbers and dials the one that is tapped. The list travels as a
 * Serializable: newInstance puts it into the arguments, and onCreate reads it. After recreation,
 * onCreateDialog prefers the copy saved by onSaveInstanceState. onCreateDialog builds a vertical
 * RecyclerView over the list. Item taps go through onItemClick to ActionUtility.call, and the
 * cancel button only dismisses.
 */
package com.teltevo.tallerbike.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.PhoneAdapter;
import com.teltevo.tallerbike.custom.manager.WrappingLinearLayoutManager;
import com.teltevo.tallerbike.model.client.Phone;
import com.teltevo.tallerbike.utility.ActionUtility;

import java.util.ArrayList;

public class DialogPhones extends DialogFragment
        implements PhoneAdapter.OnItemClickListener,
        View.OnClickListener {

    // region PRIVATE MEMBERS

    private RecyclerView rv_list;
    private ImageButton ibtn_cancel;
    private WrappingLinearLayoutManager lay_manager;

    private ArrayList<Phone> phones;

    private PhoneAdapter adapter;

    // endregion

    // region CONSTRUCTORS

    public DialogPhones() {

    }

    /**
     * With null items no arguments are set, so phones stays null and reaches PhoneAdapter as null.
     */
    public static DialogPhones newInstance(ArrayList<Phone> items) {
        DialogPhones dialog = new DialogPhones();
        if (items != null) {
            Bundle bundle = new Bundle();

            bundle.putSerializable("items", items);

            dialog.setArguments(bundle);
        }

        return dialog;
    }

    // endregion

    // region LIFECYCLE

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The raw ArrayList cast relies on the "items" key holding the list written by
            // newInstance.
            phones = (ArrayList) getArguments().getSerializable("items");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation the saved copy replaces the one read from arguments; both use the
        // "items" key.
        if (savedInstanceState != null) {
            phones = (ArrayList<Phone>) savedInstanceState.getSerializable("items");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_phones, null, false);

        builder.setView(view);

        rv_list = view.findViewById(R.id.rv_list);
        lay_manager = new WrappingLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv_list.setLayoutManager(lay_manager);
        adapter = new PhoneAdapter(phones);
        // This fragment receives row taps through onItemClick.
        adapter.setOnItemClickListener(this);
        rv_list.setAdapter(adapter);

        ibtn_cancel = view.findViewById(R.id.ibtn_cancel);

        ibtn_cancel.setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the list under the same key that onCreateDialog reads back.
        outState.putSerializable("items", phones);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes phones directly, which assumes the adapter shows the rows in list
        // order.
        ActionUtility.call(getActivity(), phones.get(position).getNumber());
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is handled; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.ibtn_cancel:
                dismiss();
                break;
        }
    }

    // endregion

}
