/*
 * Shows a dialog with two buttons that asks whether a photo should come from the camera or the
 * gallery. On a tap, it passes the choice code, the photo and its index to the listener, then
 * closes. The dialog cannot be cancelled, so only a button closes it.
 */
package com.teltevo.tallerbike.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.DialogChoosePhotoDismiss;
import com.teltevo.tallerbike.model.Photo;

/**
 * Only the two buttons close it; onDismiss itself sends nothing.
 */
public class DialogChoosePhoto extends DialogFragment implements View.OnClickListener {
    private DialogChoosePhotoDismiss listener;
    /**
     * Never null once onCreate has read the arguments; a new Photo is built when none was passed.
     */
    private Photo photo;
    /**
     * is_enable is passed to a newly built Photo; index is the caller's slot and is returned
     * unchanged.
     */
    private int is_enable, index;
    private AppCompatButton btn_camera, btn_gallery;

    public static DialogChoosePhoto newInstance(Photo p, int index, int is_enable) {
        Bundle args = new Bundle();
        args.putSerializable("photo", p);
        args.putInt("position", index);
        args.putInt("is_enable", is_enable);
        DialogChoosePhoto f = new DialogChoosePhoto();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            photo = (Photo) getArguments().getSerializable("photo");
            is_enable = getArguments().getInt("is_enable");
            if (photo == null) {
                // Lets the listener always get a photo object, even for an empty slot.
                photo = new Photo(is_enable);
            }
            this.index = getArguments().getInt("position");
        }

        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_choose_photo, null, false);
        alertDialog.setView(view);
        // Back and outside taps cannot close it; only dismiss() from a button does.
        alertDialog.setCancelable(false);
        alertDialog.setOnDismissListener(this);
        btn_camera = view.findViewById(R.id.btn_camera);
        btn_gallery = view.findViewById(R.id.btn_gallery);
        btn_camera.setOnClickListener(this);
        btn_gallery.setOnClickListener(this);
        return alertDialog.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the same two window flags so the dialog can receive focus and input.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_camera) {
            // With no listener set, a tap does nothing and the dialog stays open.
            if (listener != null) {
                // 1 = camera
                listener.onDialogChoosePhotoDismiss((byte) 1, photo, index);
                dismiss();
            }
        } else if (id == R.id.btn_gallery) {
            if (listener != null) {
                // 2 = gallery
                listener.onDialogChoosePhotoDismiss((byte) 2, photo, index);
                dismiss();
            }
        }
    }

    /**
     * Held only in this field, not in the arguments or saved state.
     */
    public void setListener(DialogChoosePhotoDismiss listener) {
        this.listener = listener;
    }

}
