/*
 * Shows a purchase-registration notice that back presses and outside touches cannot close, built
 * from a manager's name and an email. The two values go into the arguments in newInstance and are
 * read in onCreate. onCreateDialog formats each into a string resource and renders the result as
 * HTML. Only the OK button acts: it reports its id to the listener and dismisses the dialog, and
 * only when a listener has been set.
 */
package com.teltevo.tallerbike.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.OnDialogListener;

public class DialogPurchaseRegistration extends DialogFragment
        implements View.OnClickListener {

    // region PRIVATE MEMBERS

    private OnDialogListener listener;

    private Button btn_ok;
    private TextView tv_alert_purchase_registration, tv_alert_purchase_registration_email;
    private String managers_name, email;

    // endregion

    // region CONSTRUCTORS

    public DialogPurchaseRegistration() {

    }

    /**
     * The name and the email are stored under "name" and "email", the keys onCreate reads.
     */
    public static DialogPurchaseRegistration newInstance(String managers_name, String email) {
        Bundle bundle = new Bundle();
        bundle.putString("name", managers_name);
        bundle.putString("email", email);

        DialogPurchaseRegistration compositionDialog = new DialogPurchaseRegistration();
        compositionDialog.setArguments(bundle);

        return compositionDialog;
    }

    // endregion

    // region OVERRIDE METHODS

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            managers_name = getArguments().getString("name");
            email = getArguments().getString("email");
        }

        // With cancel disabled, the OK handler is the only path that closes this dialog.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_purchase_registration, null, false);

        builder.setView(view);

        tv_alert_purchase_registration = view.findViewById(R.id.tv_alert_purchase_registration);
        tv_alert_purchase_registration_email = view.findViewById(R.id.tv_alert_purchase_registration_email);

        // String.format fills the name into the resource text's placeholder, then Html.fromHtml
        // turns its markup into styled text.
        tv_alert_purchase_registration.setText(Html.fromHtml(String.format(getString(R.string.alert_purchase_registration), managers_name)));

        // The email is formatted into its own resource text and rendered as HTML in the same way.
        tv_alert_purchase_registration_email.setText(Html.fromHtml(String.format(getString(R.string.alert_purchase_registration_email), email)));

        btn_ok = view.findViewById(R.id.btn_ok);

        btn_ok.setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Adds nothing to the base dismissal behaviour.
        super.onDismiss(dialog);
    }

    // endregion

    // region OTHERS METHODS

    public void setListener(OnDialogListener listener) {
        this.listener = listener;
    }

    // endregion

    // region ON CLICK

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Without a listener the click neither reports nor dismisses, so the dialog stays
                // open.
                if (listener != null) {
                    // The listener receives the clicked view's id, which here is always
                    // R.id.btn_ok.
                    listener.onClickDialog(v.getId());
                    dismiss();
                }
                break;
        }
    }

    // endregion
}
