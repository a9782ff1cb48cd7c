/*
 * Shows a confirmation dialog from the cash-close layout whose message is the permission_cash
 * string with the app name formatted into it. The cancel and OK buttons both only dismiss the
 * dialog, and it reports no result to its caller.
 */
package com.teltevo.tallerbike.dialog.invoice;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.R;

public class DialogCashClose extends DialogFragment implements View.OnClickListener{

    private ImageButton ibtn_cancel, ibtn_ok;
    private TextView tv_permission_cash;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View vw_dialog = inflater.inflate(R.layout.dialog_cash_close, null);
        dialog.setView(vw_dialog);
        ibtn_cancel = vw_dialog.findViewById(R.id.ibtn_cancel);
        ibtn_ok = vw_dialog.findViewById(R.id.ibtn_ok);
        tv_permission_cash = vw_dialog.findViewById(R.id.tv_permission_cash);

        // The permission_cash resource needs a format placeholder such as %s for the app name;
        // otherwise String.format ignores the extra argument and the name does not appear.
        tv_permission_cash.setText(String.format(getResources().getString(R.string.permission_cash),getResources().getString(R.string.app_name)));

        ibtn_cancel.setOnClickListener(this);
        ibtn_ok.setOnClickListener(this);

        return dialog.create();
    }

    @Override
    public void onClick(View v) {
        // Both button ids lead to dismiss(), so it makes no difference which button was tapped.
        switch (v.getId()){
            case R.id.ibtn_cancel :
                dismiss();
                break;
            case R.id.ibtn_ok:
                dismiss();
        }
    }
}
