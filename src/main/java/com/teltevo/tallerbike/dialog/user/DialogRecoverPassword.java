/*
 * Asks the backend to send a password-recovery email to an address given when the dialog is
 * created. newInstance puts the address into the arguments, and onCreateDialog copies it into an
 * editable field. Either confirm control checks the address format, shows a progress dialog and
 * sends the request. The integer reply leads to one of three outcomes: 1 is success, 0 is not
 * found, and anything else is failure. Each outcome uses showConfirmEmailSuccess, which closes the
 * progress dialog and shows an alert with the address filled into the message, and only a success
 * closes the form when the user presses OK.
 */
package com.teltevo.tallerbike.dialog.user;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.api.io.ApiService;
import com.teltevo.tallerbike.utility.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogRecoverPassword extends DialogFragment implements View.OnClickListener {

    private ImageButton ibtn_cancel, ibtn_ok;
    private Button btn_recover_password;
    private TextView tv_email;
    private String email;
    private ProgressDialog pd_loading;

    /**
     * The "email" key must match the one that onCreateDialog reads back.
     */
    public static DialogRecoverPassword newInstance(String email) {
        Bundle args = new Bundle();
        args.putString("email", email);
        DialogRecoverPassword fragment = new DialogRecoverPassword();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_recover_password, null);
        builder.setView(view);
        email = getArguments().getString("email");
        ibtn_cancel = (ImageButton) view.findViewById(R.id.ibtn_cancel);
        ibtn_ok = (ImageButton) view.findViewById(R.id.ibtn_ok);
        btn_recover_password = (Button) view.findViewById(R.id.btn_recover_password);
        tv_email = (TextView) view.findViewById(R.id.tv_email);
        // The field only starts with this address. Later steps read the field, which the user may
        // have changed, and never read the email field again.
        tv_email.setText(email);
        ibtn_cancel.setOnClickListener(this);
        ibtn_ok.setOnClickListener(this);
        btn_recover_password.setOnClickListener(this);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibtn_cancel) {
            dismiss();
        } else if (id == R.id.ibtn_ok) {
            recoveryPassword();
        } else if (id == R.id.btn_recover_password) {
            recoveryPassword();
        }
    }

    private void recoveryPassword() {
        tv_email.setError(null);
        // The text is trimmed before checking, and sendEmail trims it again, so spaces typed
        // around a valid address are never sent.
        if (!Utility.IS_EMAIL(tv_email.getText().toString().trim())) {
            tv_email.setError(getResources().getString(R.string.error_invalid_email));
        } else {
            showLoadign();
            sendEmail();
        }
    }

    /**
     * The progress dialog cannot be cancelled, so the user cannot send a second request while one
     * is running.
     */
    private void showLoadign() {
        pd_loading = new ProgressDialog(getContext());
        pd_loading.setTitle(R.string.checking_mail);
        pd_loading.setMessage(getResources().getString(R.string.checking_mail_msj));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    public void showConfirmEmailSuccess(int title, int message, final boolean isSuccess) {
        if (pd_loading != null && pd_loading.isShowing()) {
            pd_loading.dismiss();
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(title);
            // The message resource is used as a format string, and its placeholder gets the
            // current field text, which is not trimmed here.
            builder.setMessage(String.format(getResources().getString(message),
                    tv_email.getText().toString()));
            builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isSuccess) {
                        dismmissDialog();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendEmail() {
        ApiService api;
        try {
            // With no licence stored the backend address is empty and Retrofit refuses to build.
            api = ApiAdapter.getApi();
        } catch (IllegalArgumentException e) {
            // This goes through the same failure alert, which also closes the progress dialog that
            // recoveryPassword opened. The return stops any request from being made.
            onRecoverPasswordFail();
            return;
        }
        api.recoverPassword(tv_email.getText().toString().trim()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // A 1 reply means the email was sent, and a 0 reply means the address is not
                    // known. Any other integer is treated as a general failure and is not reported
                    // as a server error.
                    if (response.body() == 1) {
                        onRecoverPasswordSuccess();
                    } else if (response.body() == 0) {
                        onRecoverPasswordNotFound();
                    } else {
                        onRecoverPasswordFail();
                    }
                } else {
                    onRecoverPasswordFail();
                    // Only a non-2xx status or a transport failure is reported through
                    // Utility.SERVER_ERROR.
                    Utility.SERVER_ERROR(call, response,
                            getClass().getName(), "sendEmail");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                onRecoverPasswordFail();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "sendEmail");
            }
        });
    }

    /**
     * Unlike the change-password dialog, only this fragment is dismissed and the host activity
     * stays open.
     */
    private void dismmissDialog() {
        dismiss();
    }

    public void onRecoverPasswordSuccess() {
        showConfirmEmailSuccess(R.string.confirmation_email_title,
                R.string.confirmation_email_message, true);
    }

    public void onRecoverPasswordNotFound() {
        // The flag is false, so the form stays open and the user can correct the address and try
        // again.
        showConfirmEmailSuccess(R.string.confirmation_fail_title,
                R.string.confirmation_email_fail_message, false);
    }

    public void onRecoverPasswordFail() {
        showConfirmEmailSuccess(R.string.confirmation_fail_title,
                R.string.tried_again_or_later, false);
    }
}
