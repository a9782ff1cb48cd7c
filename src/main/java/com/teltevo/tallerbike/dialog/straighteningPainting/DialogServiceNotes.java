/*
 * Edits the note of one item. newInstance stores the text, a position and an option in the
 * arguments, onCreate reads them and onCreateDialog shows the text. Save trims the text and
 * rejects an empty result with an error on the field; otherwise it hands the text and position to
 * the listener and then closes, while Close only dismisses. When the order is finalized and option
 * is 0, the field is made non-focusable and Save just closes. The listener comes from setListener
 * and is not kept in the arguments.
 */
package com.teltevo.tallerbike.dialog.straighteningPainting;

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
import com.teltevo.tallerbike.callback.orderRepair.OnDialogServiceNotes;
import com.teltevo.tallerbike.utility.Utility;

public class DialogServiceNotes extends DialogFragment  implements View.OnClickListener{

    private ImageButton ibtn_save,ibtn_close;
    private TextView tv_notes;
    private String notes;
    /**
     * Only option 0 is checked. Any other value keeps the field editable and Save active, even on
     * a finalized order.
     */
    private int position,option;
    private OnDialogServiceNotes listener;

    public static DialogServiceNotes newInstance(String comment,int position,int option) {
        Bundle args = new Bundle();
        DialogServiceNotes fragment = new DialogServiceNotes();
        args.putString("notes",comment);
        args.putInt("position",position);
        args.putInt("OPTION",option);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null){
            // Missing keys fall back to an empty note, position 0 and option 0.
            notes = bundle.getString("notes","");
            position = bundle.getInt("position",0);
            option = bundle.getInt("OPTION",0);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View root = inflater.inflate(R.layout.dialog_service_notes, null);
        builder.setView(root);

        ibtn_save = root.findViewById(R.id.ibtn_save);
        ibtn_close = root.findViewById(R.id.ibtn_close);
        tv_notes = root.findViewById(R.id.tv_notes);
        tv_notes.setText(notes);

        ibtn_save.setOnClickListener(this);
        ibtn_close.setOnClickListener(this);

        // The field is made non-clickable and non-focusable rather than disabled, so the existing
        // note stays readable but cannot be typed into.
        if(Utility.IS_ORDER_FINALIZED() && option ==0){
            tv_notes.setClickable(false);
            tv_notes.setFocusable(false);
            tv_notes.setFocusableInTouchMode(false);
        }

        return builder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.ibtn_close:
                dismiss();
                break;
            case R.id.ibtn_save:

                // On a finalized order with option 0, Save only closes and the listener is
                // never called.
                if (Utility.IS_ORDER_FINALIZED() && option == 0){
                    dismiss();
                    return;
                }

                // With no listener, Save returns without closing, so the dialog stays open.
                if (listener == null)
                    return;

                tv_notes.setError(null);
               // Whitespace-only text counts as empty: "   " trims to "", the required-field error
               // is shown and the dialog stays open.
               if(Utility.IS_EMPTY_OR_NULL(tv_notes.getText().toString().trim())){
                   tv_notes.setError(getString(R.string.error_field_required));
                   return;
               }
                listener.OnDialogServiceNotesDismiss(tv_notes.getText().toString().trim(),position);
                dismiss();
                break;
        }

    }

    public void setListener(OnDialogServiceNotes listener){
        this.listener = listener;
    }
}
