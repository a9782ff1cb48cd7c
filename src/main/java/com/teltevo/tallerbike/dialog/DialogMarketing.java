/*
 * Shows the name and email of the user from GlobalContext.getInstance().getUser_2() and lets the
 * user ask the server to send an email through sendEmailKanban with the configured token and
 * company id. Sending shows a progress dialog that blocks input, and the Retrofit callback hides
 * it on every path. On success it shows a toast and dismisses; on an HTTP error or a network
 * failure it shows an error toast and leaves the dialog open. Cancel and the OK icon only dismiss.
 */
package com.teltevo.tallerbike.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.OnDialogListener;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.utility.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogMarketing extends DialogFragment implements View.OnClickListener {
    private ImageButton ibtn_ok;
    private TextView tv_regards;
    private TextView tv_email;
    private AppCompatButton btn_cancel;
    private AppCompatButton btn_send;
    private ProgressDialog pd_loading;
    private OnDialogListener listener;

    public DialogMarketing() { }

    /**
     * The arguments bundle is empty; nothing is read from it.
     */
    public static DialogMarketing newInstance() {
        Bundle args = new Bundle();
        DialogMarketing dialog = new DialogMarketing();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_maketing, null, false);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
        ibtn_ok = (ImageButton) view.findViewById(R.id.ibtn_ok);
        tv_regards = (TextView) view.findViewById(R.id.tv_regards);
        tv_email = (TextView) view.findViewById(R.id.tv_email);
        btn_cancel = (AppCompatButton) view.findViewById(R.id.btn_cancel);
        btn_send = (AppCompatButton) view.findViewById(R.id.btn_send);
        // The HTML wrapper renders each value in bold after its label, as in "label: <b>name</b>".
        tv_regards.setText(Html.fromHtml(String.format("%s: <b>%s</b>",
                getResources().getString(R.string.regards),
                GlobalContext.getInstance().getUser_2().getName())));
        tv_email.setText(Html.fromHtml(String.format("%s: <b>%s</b>",
                getResources().getString(R.string.email_pdf),
                GlobalContext.getInstance().getUser_2().getEmail())));
        ibtn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        // Re-enabled after building, overriding the setCancelable(false) from onCreate.
        this.setCancelable(true);
        return dialog;
    }

    public void setListener(OnDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_send:
                // The progress dialog is shown before the request is queued, and each callback
                // branch hides it again.
                progressDialogShow();
                ApiAdapter.getApi().sendEmailKanban(Config.getToken(),
                        Config.getCompanyId())
                        .enqueue(new Callback<Integer>() {
                            @Override
                            public void onResponse(Call<Integer> call, Response<Integer> response) {
                                Utility.LOG(call, response.body());
                                // A null context means the fragment is no longer attached when the
                                // response arrives; the progress is hidden and no toast or dismiss
                                // is attempted.
                                if(getContext() == null) {
                                    progressDialogHidden();
                                    return;
                                }
                                // isSuccessful covers HTTP 2xx codes; the Integer body is only
                                // logged, not checked.
                                if(response.isSuccessful()) {
                                    Toast.makeText(getContext(), R.string.email_sent,
                                            Toast.LENGTH_LONG).show();
                                    dismiss();
                                } else {
                                    Toast.makeText(getContext(), R.string.error_email_sent_message,
                                            Toast.LENGTH_LONG).show();
                                }
                                // On success this runs after dismiss, so the progress dialog is
                                // closed in both outcomes.
                                progressDialogHidden();
                            }
                            @Override
                            public void onFailure(Call<Integer> call, Throwable t) {
                                // A network failure hides the progress, shows an error message and
                                // leaves the dialog open.
                                progressDialogHidden();
                                // The context check avoids a toast when the fragment has been
                                // detached.
                                if(getContext() != null) {
                                    Toast.makeText(getContext(), R.string.error_email_sent_message,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                break;
            case R.id.btn_cancel:
            // Both the cancel button and the OK icon fall through to the same dismiss.
            case R.id.ibtn_ok:
                dismiss();
                break;
        }
    }

    /***
     * Progress Dialog
     */
    private void progressDialogShow() {
        // A new ProgressDialog replaces pd_loading on each send; it cannot be cancelled, so it
        // stays up until a callback hides it.
        pd_loading = new ProgressDialog(getContext());
        pd_loading.setTitle(R.string.send_email_title);
        pd_loading.setMessage(getString(R.string.send_email_message));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    private void progressDialogHidden() {
        // The null check covers a call before any send, and isShowing avoids dismissing a dialog
        // that is already closed.
        if ((pd_loading != null) && pd_loading.isShowing()) {
            pd_loading.dismiss();
        }
    }
}
