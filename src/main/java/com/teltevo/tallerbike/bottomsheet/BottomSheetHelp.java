/*
 * Shows the user-guide help layout in a bottom sheet that takes no data and reports nothing back.
 * newInstance attaches an empty Bundle, and setupDialog inflates the layout, sets the sheet
 * container's background colour and, once the layout has been measured, sets the peek height to
 * the content height so the whole guide shows when the sheet opens.
 */
package com.teltevo.tallerbike.bottomsheet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.teltevo.tallerbike.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet para despligegue de la guia de ayuda al usuario
 */
public class BottomSheetHelp extends BottomSheetDialogFragment {
    /**
     * Constuctor vacio
     */
    public BottomSheetHelp() {
    }

    /**
     * Crea una nueva instancia
     *
     * @return BottomSheetHelp
     */
    public static BottomSheetHelp newInstance() {
        Bundle args = new Bundle();
        BottomSheetHelp myFragment = new BottomSheetHelp();
        // Even an empty Bundle makes getArguments non-null in onCreate.
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        @SuppressLint("InflateParams") final View view = View.inflate(getContext(), R.layout.bottom_sheet_help_user_guide, null);
        dialog.setContentView(view);
        // The cast relies on the dialog placing the inflated view inside a CoordinatorLayout
        // child; the BottomSheetBehavior read from those params is what allows setting the peek
        // height.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        ((View) view.getParent()).setBackgroundColor(getResources().getColor(R.color.transparent_white));
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            final BottomSheetBehavior mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Unregistering before reading the height stops later layout passes
                            // from setting the peek height again.
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            int height = view.getMeasuredHeight();
                            mBottomSheetBehavior.setPeekHeight(height);
                        }
                    });
        }

    }
}
