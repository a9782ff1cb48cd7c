/*
 * Shows a message dialog with a title, a message, an optional header image and a single OK button
 * that dismisses it. The two factories store the text either as string resource ids (option 0) or
 * as plain strings (option 1), together with the image id and the option. onCreate reads them back
 * by option, and onCreateDialog fills the views by the same option, so any other option leaves
 * both texts unset.
 */
package com.teltevo.tallerbike.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.R;

public class DialogHelper extends DialogFragment implements View.OnClickListener {
    private TextView tv_title;
    private TextView tv_message;
    private ImageButton ibtn_ok;
    private ImageView img_header;
    private int message;
    private int title;
    private int option;
    private int img_src;
    private String message_s;
    private String title_s;

    public DialogHelper() { }

    /**
     * The option passed here should be 0, since only that case reads title and message back as
     * ints.
     */
    public static DialogHelper newInstance(int title, int message, int image, int option) {
        Bundle args = new Bundle();
        DialogHelper dialog = new DialogHelper();
        args.putInt("OPTION", option);
        args.putInt("title", title);
        args.putInt("message", message);
        args.putInt("image", image);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The option passed here should be 1, since only that case reads title and message back as
     * strings.
     */
    public static DialogHelper newInstance(String title, String message, int image, int option) {
        Bundle args = new Bundle();
        DialogHelper dialog = new DialogHelper();
        args.putInt("OPTION", option);
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("image", image);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            option = getArguments().getInt("OPTION", 0);
            // An image id of 0, the default when none is stored, leaves the header image as laid
            // out.
            img_src = getArguments().getInt("image", 0);
            switch(option) {
                case 0:
                    title = getArguments().getInt("title");
                    message = getArguments().getInt("message");
                    break;
                case 1:
                    title_s = getArguments().getString("title", "");
                    message_s = getArguments().getString("message", "");
                    break;
            }
        }
        this.setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_helper, null, false);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
        ibtn_ok = (ImageButton) view.findViewById(R.id.ibtn_ok);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_message = (TextView) view.findViewById(R.id.tv_message);
        img_header = (ImageView) view.findViewById(R.id.img_header);
        if(img_src != 0) {
            img_header.setImageResource(img_src);
        }
        // Case 0 calls setText with resource ids, case 1 with the stored strings.
        switch(option) {
            case 0:
                tv_title.setText(title);
                tv_message.setText(message);
                break;
            case 1:
                tv_title.setText(title_s);
                tv_message.setText(message_s);
                break;
        }
        ibtn_ok.setOnClickListener(this);
        // This overrides the setCancelable(false) from onCreate, so once built the dialog can be
        // closed with back or an outside touch.
        this.setCancelable(true);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.ibtn_ok:
                this.dismiss();
                break;
        }
    }
}
