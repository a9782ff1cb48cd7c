/*
 * Collects a list of email addresses in a dialog that cannot be cancelled. It can start with one
 * address from the arguments, the user adds typed addresses one at a time, and the list adapter
 * reports deletions back by position. The list survives recreation through the saved-state bundle
 * under "items". Confirming first adds any pending valid text and, only if that succeeds, marks
 * the result as to be sent and dismisses, after which onDismiss hands the list to the listener.
 * Cancelling asks for confirmation and closes without notifying.
 */
package com.teltevo.tallerbike.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.electronicBilling.AdapterEmail;
import com.teltevo.tallerbike.callback.electronicBilling.OnAdapterEmail;
import com.teltevo.tallerbike.callback.electronicBilling.OnDialogElectronicBillingSendEmail;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

public class DialogElectronicBillingSendEmail extends DialogFragment implements View.OnClickListener,
        OnAdapterEmail {
    private TextView txt_email;
    private ImageButton ibtn_cancel;
    private ImageButton ibtn_ok;
    private OnDialogElectronicBillingSendEmail listener;
    private RecyclerView rv_list;
    private AdapterEmail adapter;
    private LinearLayoutManager lay_manager;
    private ImageButton ibtn_add;

    private ArrayList<String> emails;
    private String email;
    private int itemCount;
    private Boolean isSend;

    public DialogElectronicBillingSendEmail() { }

    /**
     * Arguments are attached only for a non-empty email; otherwise getArguments() is null and
     * onCreate starts with an empty list.
     */
    public static DialogElectronicBillingSendEmail newInstance(String email) {
        DialogElectronicBillingSendEmail dialog = new DialogElectronicBillingSendEmail();
        Bundle args = new Bundle();
        if (!Utility.IS_EMPTY_OR_NULL(email)) {
            args.putString("email", email);
            dialog.setArguments(args);
        }
        return dialog;
    }

    public void setListener(OnDialogElectronicBillingSendEmail listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is restored from the saved state, or else starts with the given email, if there
        // is one.
        emails = new ArrayList<>();
        // Saved state takes priority over the arguments, so after a rotation the initial address
        // is not added a second time.
        if (savedInstanceState != null && savedInstanceState.getSerializable("items") != null) {
            @SuppressWarnings("unchecked")
            ArrayList<String> saved = (ArrayList<String>) savedInstanceState.getSerializable("items");
            emails.addAll(saved);
        } else if(getArguments() != null) {
            email = getArguments().getString("email", "");
            if (!Utility.IS_EMPTY_OR_NULL(email)) {
                emails.add(email);
            }
        }
        // Back presses and outside touches are ignored, so the dialog closes only through its
        // buttons.
        this.setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_email, null, false);
        builder.setView(view);
        ibtn_cancel = (ImageButton) view.findViewById(R.id.ibtn_cancel);
        ibtn_ok = (ImageButton) view.findViewById(R.id.ibtn_ok);
        ibtn_add = (ImageButton) view.findViewById(R.id.ibtn_add);
        txt_email = (TextView) view.findViewById(R.id.txt_email);
        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        lay_manager = new LinearLayoutManager(getContext());
        // The adapter works on this same list, so every later change to emails is followed by a
        // matching notify call.
        adapter = new AdapterEmail(emails, this, getContext());
        rv_list.setAdapter(adapter);
        rv_list.setLayoutManager(lay_manager);
        adapter.notifyDataSetChanged();

        ibtn_cancel.setOnClickListener(this);
        ibtn_ok.setOnClickListener(this);
        ibtn_add.setOnClickListener(this);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable("items", emails);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.ibtn_cancel:
                isSend = false;
                showDialog();
                break;
            case R.id.ibtn_add:
                addEmail();
                break;
            case R.id.ibtn_ok:
                // OK fails only when the field holds text that is not a valid email; the error is
                // shown and the dialog stays open. Empty text passes, so OK with a blank field
                // sends the list as it is, which may be empty.
                if(!addEmail()) return;
                isSend = true;
                dismiss();
                break;
        }
    }

    /**
     * Returns true when the field was empty, or when it held a valid email, which is appended at
     * the end before the field is cleared. Example: with two addresses listed, itemCount is 2, the
     * new one lands at index 2 and notifyItemInserted(2) is sent. An address already in the list
     * is appended again.
     */
    private boolean addEmail() {
        itemCount = emails.size();
        if(Utility.IS_EMAIL(txt_email.getText().toString())) {
            emails.add(txt_email.getText().toString());
            adapter.notifyItemInserted(itemCount);
            txt_email.setText("");
            return true;
        } else if(Utility.IS_EMPTY_OR_NULL(txt_email.getText().toString())) {
            return true;
        }
        txt_email.setError(null);
        txt_email.setError(getResources().getString(R.string.error_invalid_email));
        return false;
    }

    @Override
    public void onClickEmailDelete(int position) {
        // Removing by index and then notifying that same position keeps the RecyclerView in step
        // with the list.
        emails.remove(position);
        adapter.notifyItemRemoved(position);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // isSend is null until a button sets it, and only the OK path sets it true, so closing
        // through cancel never calls the listener.
        if(listener != null && Boolean.TRUE.equals(isSend)) {
            listener.onDialogElectronicBillingDissmis(emails);
        }
        this.onDestroy();
        super.onDismiss(dialog);
    }
    /**
     * Show dialog
     * */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.cancel);
        builder.setIcon(R.drawable.exclamation);
        builder.setMessage(R.string.cancel_action)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismissing the fragment's own dialog runs onDismiss with isSend false;
                        // choosing No only closes this confirmation and leaves the email dialog
                        // open.
                        isSend = false;
                        getDialog().dismiss();
                    }
                })
                .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }
}
