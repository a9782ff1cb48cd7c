/*
 * Shows a password-change form as a dialog fragment and sends the new password to the backend.
 * Either confirm control runs save. Save checks both fields, shows a progress dialog the user
 * cannot cancel, and starts an asynchronous update call that carries the stored token and user id.
 * The callback goes to a success or failure handler, and both use showConfirmEmailSuccess to close
 * the progress dialog (kept in pd_loading) and show a result alert. Only when the user confirms a
 * successful result is this fragment dismissed and the host activity finished.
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
import com.teltevo.tallerbike.activity.ProfileActivity;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.utility.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogChangePassword extends DialogFragment implements View.OnClickListener {

    private ImageButton ibtn_cancel, ibtn_ok;
    private Button btn_change_password;
    private TextView txt_password_a, txt_password_b;
    private ProgressDialog pd_loading;

    /**
     * The argument bundle is empty, and nothing in this class reads it back.
     */
    public static DialogChangePassword newInstance() {
        Bundle args = new Bundle();
        DialogChangePassword fragment = new DialogChangePassword();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // A null parent is passed because the AlertDialog gives the inflated content its
        // container.
        View view = inflater.inflate(R.layout.dialog_change_password, null);
        builder.setView(view);
        // These fields must be set here before any click arrives, because save, validatePassword
        // and updatePassword all read the text views directly.
        ibtn_cancel = (ImageButton) view.findViewById(R.id.ibtn_cancel);
        ibtn_ok = (ImageButton) view.findViewById(R.id.ibtn_ok);
        btn_change_password = (Button) view.findViewById(R.id.btn_change_password);
        txt_password_a = (TextView) view.findViewById(R.id.txt_password_a);
        txt_password_b = (TextView) view.findViewById(R.id.txt_password_b);
        ibtn_cancel.setOnClickListener(this);
        ibtn_ok.setOnClickListener(this);
        btn_change_password.setOnClickListener(this);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the dialog without saving, and the two confirm controls both run the same
        // save path.
        int id = v.getId();
        if (id == R.id.ibtn_cancel) {
            dismiss();
        } else if (id == R.id.ibtn_ok) {
            save();
        } else if (id == R.id.btn_change_password) {
            save();
        }
    }

    private void save() {
        // When validation fails, the errors stay shown on the fields, the dialog stays open and no
        // request is made.
        if (validatePassword(txt_password_a.getText().toString(), txt_password_b.getText().toString())) {
            showLoadign();
            updatePassword();
        }
    }

    private void updatePassword() {
        // Only field a is sent, because validation has already required it to equal field b.
        ApiAdapter.getApi().updateUserPassword(Config.getToken(), Config.getUserId(),
                txt_password_a.getText().toString()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // A body of 1 is the only success value; any other body, such as 0, goes to
                    // the failure alert without a server-error report.
                    if (response.body() == 1) {
                        onChangePasswordSuccess();
                    } else {
                        onChangePasswordFail();
                    }
                } else {
                    // A non-2xx status shows the failure alert and also reports the call and
                    // response through Utility.SERVER_ERROR, as the transport failure below does.
                    onChangePasswordFail();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "updatePassword");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                onChangePasswordFail();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "updatePassword");
            }
        });
    }

    /**
     * Old errors are cleared first so that messages from an earlier try don't stay on the fields.
     * Every check runs with no early return, so both fields can show errors at once. For example,
     * "abc" and "abd" first set a mismatch error on b. Both are shorter than 6, so a gets the
     * minimum-length error, and b's mismatch error is then replaced by the minimum-length error,
     * giving false.
     */
    private boolean validatePassword(String password_a, String password_b) {
        boolean isValidation = true;
        txt_password_a.setError(null);
        txt_password_b.setError(null);
        // Both passwords must match.
        if (!password_a.equals(password_b)) {
            txt_password_b.setError(getString(R.string.passwords_do_not_match));
            isValidation = false;
        } else {
            isValidation = true;
        }
        // Require at least 6 characters.
        if (password_a.length() < 6) {
            txt_password_a.setError(getString(R.string.characters_minimum));
            isValidation = false;
        }
        // Require at least 6 characters.
        if (password_b.length() < 6) {
            txt_password_b.setError(getString(R.string.characters_minimum));
            isValidation = false;
        }
        return isValidation;
    }

    /**
     * The progress dialog cannot be cancelled, so it stays until showConfirmEmailSuccess closes it
     * when the request ends.
     */
    private void showLoadign() {
        pd_loading = new ProgressDialog(getContext());
        pd_loading.setTitle(R.string.title_saving_changes);
        pd_loading.setMessage(getResources().getString(R.string.message_saving_changes));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    /**
     * Both outcomes use this method. isSuccess is captured for the OK button, so after a failure
     * the form stays open for another try. Any exception while building or showing the alert is
     * caught and printed, so it does not leave the network callback.
     */
    public void showConfirmEmailSuccess(int title, int message, final boolean isSuccess) {
        if (pd_loading != null && pd_loading.isShowing()) {
            pd_loading.dismiss();
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(title);
            builder.setMessage(message);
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

    /**
     * The host context is cast to ProfileActivity, so this dialog must be shown from that activity
     * or the cast throws.
     */
    private void dismmissDialog() {
        dismiss();
        ((ProfileActivity) getContext()).finishActivity();
    }

    public void onChangePasswordSuccess() {
        showConfirmEmailSuccess(R.string.change_password_title,
                R.string.password_changed_correctly, true);
    }

    /**
     * The isSuccess flag is false, so pressing OK leaves the form and its entered passwords in
     * place.
     */
    public void onChangePasswordFail() {
        showConfirmEmailSuccess(R.string.change_password_title,
                R.string.password_changed_error_correctly, false);
    }
}
