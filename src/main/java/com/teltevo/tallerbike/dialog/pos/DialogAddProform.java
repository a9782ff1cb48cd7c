/*
 * Collects the options for a new proform and hands them to an OnDialogAddProform listener on OK:
 * whether to email it, the address, an expiration date and observations. The address comes from
 * the arguments, and the date defaults to two months ahead. The listener must be set with
 * setListener. Tapping the date field opens a DateDialog child, and setTxt_expiration_date
 * replaces both the stored date and the shown text.
 */
package com.teltevo.tallerbike.dialog.pos;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.pos.OnDialogAddProform;
import com.teltevo.tallerbike.utility.DateDialog;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Calendar;
import java.util.Date;

public class DialogAddProform extends DialogFragment implements View.OnClickListener {

    private ImageButton ibtn_cancel, ibtn_ok;
    private OnDialogAddProform listener;
    private TextInputEditText txt_expiration_date, txt_observations, txt_email;
    private SwitchCompat sw_send_email;
    /**
     * Kept apart from the field text, which shows a US short format, while the listener receives
     * this value in MySQL format.
     */
    private Date date;
    private String email;

    public static DialogAddProform newInstance(String email) {
        Bundle args = new Bundle();
        args.putString("email", email);
        DialogAddProform dialogFragment = new DialogAddProform();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing or null email argument becomes an empty string, so the email field is
            // never set to null.
            this.email = args.getString("email", "");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Pass null as the parent view because its going in the dialog layout
        View v = inflater.inflate(R.layout.dialog_add_proform, null);
        builder.setView(v);
        sw_send_email = v.findViewById(R.id.sw_send_email);
        txt_email = v.findViewById(R.id.txt_email);
        txt_expiration_date = v.findViewById(R.id.txt_expiration_date);
        txt_observations = v.findViewById(R.id.txt_observations);
        ibtn_cancel = v.findViewById(R.id.ibtn_cancel);
        ibtn_ok = v.findViewById(R.id.ibtn_ok);
        ibtn_cancel.setOnClickListener(this);
        ibtn_ok.setOnClickListener(this);
        txt_expiration_date.setOnClickListener(this);
        txt_email.setText(email);
        // Back presses and outside taps do not close it, so only the two buttons end the dialog.
        this.setCancelable(false);
        Calendar cal = Calendar.getInstance();
        // Calendar.add clamps the day of the month, so a start on the 31st can land on the 30th or
        // on February's last day.
        cal.add(Calendar.MONTH, 2); // Two months as form default value
        this.date = cal.getTime();
        txt_expiration_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(this.date));
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_cancel:
                dismiss();
                onDestroy();
                break;
            case R.id.ibtn_ok:
                // Without a listener, OK does nothing and the dialog stays open.
                if (listener == null) {
                    return;
                }
                // Clears the previous error so that a corrected entry no longer shows it.
                txt_email.setError(null);
                // An empty address is an error only when sending is switched on. A non-empty,
                // invalid address is an error whatever the switch says, and an empty address with
                // the switch off passes as an empty string.
                if (Utility.IS_EMPTY_OR_NULL(txt_email.getText().toString()) && sw_send_email.isChecked()) {
                    txt_email.setError(getResources().getString(R.string.required_field));
                    return;
                } else if (!Utility.IS_EMAIL(txt_email.getText().toString()) && !Utility.IS_EMPTY_OR_NULL(txt_email.getText().toString())) {
                    txt_email.setError(getResources().getString(R.string.error_invalid_email));
                    return;
                }
                listener.onDialogAddProform(
                        sw_send_email.isChecked(),
                        txt_email.getText().toString(),
                        PatternFormatUtility.GET_DATE_FORMAT_MYSQL(this.date),
                        txt_observations.getText().toString());
                dismiss();
                onDestroy();
                break;
            case R.id.txt_expiration_date:
                DateDialog dialog = new DateDialog();
                // An empty tag is used for the child date dialog.
                dialog.show(getChildFragmentManager().beginTransaction(), "");
                break;
        }
    }

    public void setListener(OnDialogAddProform listener) {
        this.listener = listener;
    }

    /**
     * Works only after onCreateDialog has run, since txt_expiration_date is assigned there.
     */
    public void setTxt_expiration_date(Date date) {
        this.date = date;
        this.txt_expiration_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(this.date));
    }
}
