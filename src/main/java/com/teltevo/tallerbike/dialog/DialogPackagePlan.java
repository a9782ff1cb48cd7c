/*
 * Shows a single plan card out of six, picked by an integer index, under a header image and title
 * given as resource ids. newInstance packs the image, plan and title into the arguments, and
 * onCreate reads them back into fields. onCreateDialog inflates the layout, makes the matching
 * card visible, fills the header and wires the back button to close the dialog.
 */
package com.teltevo.tallerbike.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.OnDialogListener;

public class DialogPackagePlan extends DialogFragment {

    // region PRIVATE MEMBERS

    private CardView cv_plan_20, cv_plan_25, cv_plan_30, cv_plan_60, cv_plan_79, cv_plan_99;
    private ImageButton ibtn_back;
    private TextView tv_title;
    private ImageView img_header;

    /**
     * img_src and title hold resource ids, not literal values: one drawable id and one string id.
     */
    private int plan, img_src, title;

    private OnDialogListener listener;

    // endregion

    // region CONSTRUCTORS

    public static DialogPackagePlan newInstance(int image, int plan, int title) {
        Bundle args = new Bundle();
        DialogPackagePlan f = new DialogPackagePlan();
        args.putInt("image", image);
        // The plan index is stored under "OPTION", the key onCreate reads back into plan.
        args.putInt("OPTION", plan);
        args.putInt("title", title);
        f.setArguments(args);

        return f;
    }

    // endregion

    // region LIFECYCLE

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays 0, and plan 0 selects the first card.
        if (getArguments() != null) {
            img_src = getArguments().getInt("image");
            plan = getArguments().getInt("OPTION");
            title = getArguments().getInt("title");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_package_plan, null, false);

        builder.setView(view);

        // The dialog is created before the lookups; the views below belong to the same inflated
        // view, so they can still be set up afterwards.
        AlertDialog dialog = builder.create();

        cv_plan_20 = view.findViewById(R.id.cv_plan_20);
        cv_plan_25 = view.findViewById(R.id.cv_plan_25);
        cv_plan_30 = view.findViewById(R.id.cv_plan_30);
        cv_plan_60 = view.findViewById(R.id.cv_plan_60);
        cv_plan_79 = view.findViewById(R.id.cv_plan_79);
        cv_plan_99 = view.findViewById(R.id.cv_plan_99);
        tv_title = view.findViewById(R.id.tv_title);
        img_header = view.findViewById(R.id.img_header);
        ibtn_back = view.findViewById(R.id.ibtn_back);

        // Index to card: 0 to cv_plan_20, 1 to cv_plan_25, 2 to cv_plan_30, 3 to cv_plan_60, 4 to
        // cv_plan_79, 5 to cv_plan_99. Any other value leaves every card as the layout inflated
        // it.
        switch (plan) {
            case 0:
                cv_plan_20.setVisibility(View.VISIBLE);
                break;
            case 1:
                cv_plan_25.setVisibility(View.VISIBLE);
                break;
            case 2:
                cv_plan_30.setVisibility(View.VISIBLE);
                break;
            case 3:
                cv_plan_60.setVisibility(View.VISIBLE);
                break;
            case 4:
                cv_plan_79.setVisibility(View.VISIBLE);
                break;
            case 5:
                cv_plan_99.setVisibility(View.VISIBLE);
                break;
        }

        // setText receives an int, so it looks up a string resource rather than showing the
        // number.
        img_header.setImageResource(img_src);
        tv_title.setText(title);

        // The back button is the only way this code closes the dialog.
        ibtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onDestroy();
            }
        });

        return dialog;
    }

    public void setListener(OnDialogListener listener) {
        this.listener = listener;
    }

    // endregion
}
