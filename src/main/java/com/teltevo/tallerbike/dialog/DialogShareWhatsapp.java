/*
 * Offers share choices in a dialog with a cancel button and two share buttons. Whichever is
 * pressed is forwarded to an OnDialogShare listener as its view id. The fragment takes no
 * arguments, and the caller attaches the listener with setListener after newInstance. onClick
 * never calls dismiss, so closing the dialog is left to the listener.
 */
package com.teltevo.tallerbike.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.schedule.OnDialogShare;

public class DialogShareWhatsapp extends DialogFragment implements View.OnClickListener  {

    //// Dialog
    private OnDialogShare listener;

    /// Views
    private ImageButton ibtn_cancel;
    private Button btn_whatsapp;
    private Button btn_email;

    /**
     * No arguments are stored, so recreation restores nothing. The listener lives in a plain
     * field, so it is null after recreation until setListener is called again.
     */
    public static DialogShareWhatsapp newInstance()
    {
        return  new DialogShareWhatsapp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_share_whatsapp, null, false);
        builder.setView(view);

        ibtn_cancel = view.findViewById(R.id.ibtn_cancel);
        btn_whatsapp = view.findViewById(R.id.btn_whatsapp);
        btn_email = view.findViewById(R.id.btn_email);

        // All three buttons share this fragment as their click handler, so onClick sees each of
        // them.
        ibtn_cancel.setOnClickListener(this);
        btn_whatsapp.setOnClickListener(this);
        btn_email.setOnClickListener(this);

        return builder.create();
    }

    public void setListener(OnDialogShare listener)
    {
        this.listener = listener;
    }

    @Override
    public void onClick(View v)
    {
        // Every button, cancel included, is reported to the listener
        if(listener != null) {
            // Clicks made while no listener is set are dropped without any effect.
            listener.onDialogShare(v.getId());
        }
    }
}
