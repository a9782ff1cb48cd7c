/*
 * Confirms a point-of-sale order. It shows the client name from the arguments, a pair of mutually
 * exclusive credit and counted switches, and an observations field. OK passes the counted state
 * and the trimmed observations to the listener set through setListener. onCheckedChanged keeps the
 * switches opposite, using isBind to stop the flip it causes from echoing back.
 */
package com.teltevo.tallerbike.dialog.pos;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.pos.OnDialogAddSalePosOrder;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.textfield.TextInputEditText;

public class DialogAddSalePosOrder extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ImageButton ibtn_cancel, ibtn_ok;
    private TextInputEditText txt_observations;
    private OnDialogAddSalePosOrder listener;
    private String name;
    private TextView tv_client_name;
    private SwitchCompat sw_credit, sw_counted;
    /**
     * True only while onCheckedChanged is flipping the other switch, so the callback that flip
     * triggers returns at once instead of flipping back.
     */
    private boolean isBind;

    public static DialogAddSalePosOrder newInstance(String name) {
        Bundle args = new Bundle();
        args.putString("name", name);
        DialogAddSalePosOrder dialogFragment = new DialogAddSalePosOrder();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.name = args.getString("name", "");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Pass null as the parent view because its going in the dialog layout
        View v = inflater.inflate(R.layout.dialog_add_sale_pos_order, null);
        builder.setView(v);

        sw_credit = v.findViewById(R.id.sw_credit);
        sw_counted = v.findViewById(R.id.sw_counted);
        tv_client_name = v.findViewById(R.id.tv_client_name);
        txt_observations = v.findViewById(R.id.txt_observations);
        ibtn_cancel = v.findViewById(R.id.ibtn_cancel);
        ibtn_ok = v.findViewById(R.id.ibtn_ok);

        ibtn_cancel.setOnClickListener(this);
        ibtn_ok.setOnClickListener(this);

        this.isBind = false;
        // Counted starts on, and it is set before the change listeners are attached, so this does
        // not fire onCheckedChanged.
        this.sw_counted.setChecked(true);
        this.sw_credit.setOnCheckedChangeListener(this);
        this.sw_counted.setOnCheckedChangeListener(this);
        this.setCancelable(false);

        this.tv_client_name.setText(this.name);
        // The name row is hidden when the name is empty or null.
        this.tv_client_name.setVisibility(Utility.IS_EMPTY_OR_NULL(this.name) ? View.GONE : View.VISIBLE);

        return builder.create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_cancel:
                dismiss();
                onDestroy();
                break;
            case R.id.ibtn_ok: {
                // OK dismisses even without a listener, in which case the choice is dropped.
                if (this.listener != null) {
                    this.listener.onDialogAddSalePosOrder(
                            this.sw_counted.isChecked(),
                            this.txt_observations.getText().toString().trim());
                }
                dismiss();
                onDestroy();
            }
            break;
        }
    }

    public void setListener(OnDialogAddSalePosOrder listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning credit on sets counted off; that nested callback sees isBind true and returns,
        // leaving credit on and counted off.
        if (isBind) return;
        this.isBind = true;
        switch (buttonView.getId()) {
            case R.id.sw_credit:
                this.sw_counted.setChecked(!isChecked);
                break;
            case R.id.sw_counted:
                this.sw_credit.setChecked(!isChecked);
                break;
        }
        this.isBind = false;
    }
}
