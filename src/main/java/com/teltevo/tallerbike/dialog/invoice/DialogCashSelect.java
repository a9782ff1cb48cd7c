/*
 * Lists the CashAdmin entries passed in its arguments in a vertical RecyclerView and passes the
 * entry the adapter reports on to an OnDialogCashAdmin listener. The list goes from the
 * "cash_admin" argument into AdapterCashAdmin, which calls onAdapterCashAdmin with the chosen
 * item; this fragment then forwards it if setListener was called. Only the cancel button closes
 * the dialog, because forwarding a choice does not dismiss it.
 */
package com.teltevo.tallerbike.dialog.invoice;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.AdapterCashAdmin;
import com.teltevo.tallerbike.callback.invoice.OnAdapterCashAdmin;
import com.teltevo.tallerbike.callback.invoice.OnDialogCashAdmin;
import com.teltevo.tallerbike.model.CashAdmin;

import java.util.ArrayList;

public class DialogCashSelect extends DialogFragment implements OnAdapterCashAdmin, View.OnClickListener {

    private AdapterCashAdmin adapterCashAdmin;
    private ArrayList<CashAdmin> items;

    private RecyclerView rv_cash_admin;
    private ImageButton ibtn_cancel;
    private OnDialogCashAdmin listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View vw_dialog = inflater.inflate(R.layout.dialog_cash_select, null);
        dialog.setView(vw_dialog);

        // Callers must put an ArrayList<CashAdmin> under "cash_admin" in the arguments; if the
        // fragment has no arguments, getArguments() returns null and this line throws.
        items = (ArrayList<CashAdmin>) getArguments().getSerializable("cash_admin");

        rv_cash_admin = vw_dialog.findViewById(R.id.rv_cash_admin);
        adapterCashAdmin = new AdapterCashAdmin(items, this);
        rv_cash_admin.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
        rv_cash_admin.setAdapter(adapterCashAdmin);

        ibtn_cancel = vw_dialog.findViewById(R.id.ibtn_cancel);

        ibtn_cancel.setOnClickListener(this);

        return dialog.create();
    }

    @Override
    public void onAdapterCashAdmin(CashAdmin item) {
        // The listener is a plain field and not saved state, so a recreated fragment forwards
        // nothing until setListener is called again.
        if (listener != null){
            listener.onDialogCashAdmin(item);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.ibtn_cancel:
                dismiss();
                break;
        }
    }

    public void setListener(OnDialogCashAdmin listener) {
        this.listener = listener;
    }
}
