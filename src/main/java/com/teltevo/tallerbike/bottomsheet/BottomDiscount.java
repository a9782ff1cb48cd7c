/*
 * Shows a bottom sheet that tells the user their discount and offers one button. newInstance
 * stores the discount in the fragment arguments, onCreate reads it back, and setupDialog inflates
 * the layout, sets the sheet's peek height to the measured content height, fills the discount text
 * and wires the button. A press reports the button id to the optional listener and then dismisses
 * the sheet.
 */
package com.teltevo.tallerbike.bottomsheet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.OnDialogListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomDiscount extends BottomSheetDialogFragment {
    private Button btn_next;
    private TextView tv_discount;
    private Double discount;
    private OnDialogListener listener;

    /**
     * The discount travels in the arguments Bundle so the fragment can be recreated with it; it
     * must be non-null, because putDouble takes a primitive and unboxing null throws
     * NullPointerException.
     */
    public static BottomDiscount newInstance(Double discount) {
        Bundle args = new Bundle();
        BottomDiscount myFragment = new BottomDiscount();
        args.putDouble("discount", discount);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to 0.0 when the key is missing; without any arguments, discount stays
            // null.
            discount = getArguments().getDouble("discount", 0.0);
        }
    }


    public void setListener(OnDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        @SuppressLint("InflateParams")
        final View view = View.inflate(getContext(), R.layout.bottom_discount, null);
        dialog.setContentView(view);
        // The inflated view's parent is the sheet container the dialog creates, and its layout
        // params carry the behavior used below.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        ((View) view.getParent()).setBackgroundColor(getResources().getColor(R.color.transparent_white));
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            final BottomSheetBehavior mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removing the listener first makes the peek height be set once, from
                            // the first measured height, so the whole content shows when the sheet
                            // opens.
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            int height = view.getMeasuredHeight();
                            mBottomSheetBehavior.setPeekHeight(height);
                        }
                    });
        }

        btn_next = (Button) view.findViewById(R.id.btn_next);
        tv_discount = (TextView) view.findViewById(R.id.tv_discount);
        // The double is concatenated with a percent sign before formatting, so a discount of 15.0
        // fills the string's placeholder with 15.0%.
        tv_discount.setText(String.format(getResources().getString(R.string.your_discount), discount + "%"));
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickDialog(v.getId());
                }
                // The sheet closes whether or not a listener is set.
                dismiss();
            }
        });
    }
}
