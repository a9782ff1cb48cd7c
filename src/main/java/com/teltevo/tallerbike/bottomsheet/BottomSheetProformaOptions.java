/*
 * Shows a bottom sheet of action buttons for one Proforma in a list: share, print, add order,
 * delete, copy and activate. The proforma, its list position and a status id arrive through the
 * fragment arguments, and the status decides whether delete or activate is offered. Each button
 * press is forwarded with its view and the stored position to the registered listener, which tells
 * the actions apart by view id. The sheet itself performs no action and does not dismiss itself.
 */
package com.teltevo.tallerbike.bottomsheet;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.model.proforma.Proforma;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomSheetProformaOptions extends BottomSheetDialogFragment implements View.OnClickListener {

    Proforma proforma;
    int position;

    private Button
            btn_share,
            btn_print,
            btn_add_order,
            btn_delete,
            btn_copy,
            btn_active;

    private OnProformaOptionsListener listener;

    //Statuses
    private int status_id;

    public interface OnProformaOptionsListener {
        void onOptionClick(View view, int position);
    }

    /**
     * The status is stored with putSerializable, which boxes the int, and onCreate reads it back
     * with getInt; the keys "item", "status" and "position" must stay in step with onCreate.
     */
    public static BottomSheetProformaOptions newInstance(Proforma proforma, int position, int status_id) {
        BottomSheetProformaOptions fragment = new BottomSheetProformaOptions();
        Bundle args = new Bundle();
        args.putSerializable("item", proforma);
        args.putSerializable("status", status_id);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            proforma = (Proforma) getArguments().getSerializable("item");
            position = getArguments().getInt("position");
            status_id = getArguments().getInt("status");
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View view = View.inflate(getContext(), R.layout.bottom_sheet_proforma_options, null);
        dialog.setContentView(view);

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if( behavior != null && behavior instanceof BottomSheetBehavior ) {
            final BottomSheetBehavior mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            // Removes itself after the first layout so it fires once, then sets the peek height to
            // the full measured height so every button is visible without dragging.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    final int measuredHeight = view.getMeasuredHeight();

                    mBottomSheetBehavior.setPeekHeight(measuredHeight);
                }
            });
        }


        btn_share = view.findViewById(R.id.btn_share);
        btn_print = view.findViewById(R.id.btn_print);
        btn_add_order = view.findViewById(R.id.btn_add_order);
        btn_delete = view.findViewById(R.id.btn_delete);
        btn_copy = view.findViewById(R.id.btn_copy);
        btn_active = view.findViewById(R.id.btn_active);

        btn_share.setOnClickListener(this);
        btn_print.setOnClickListener(this);
        btn_add_order.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        btn_copy.setOnClickListener(this);
        btn_active.setOnClickListener(this);

        // Must run after the buttons are looked up above, because it changes their visibility.
        hiddenButtonDelete();

    }

    private void hiddenButtonDelete() {
        // 0 = deleted, 1 = active
        switch (status_id) {
            // An inactive proforma swaps delete for activate and an active one does the reverse;
            // any other status leaves both buttons as the layout defines them.
            case Proforma.STATUS_INACTIVE:
                btn_delete.setVisibility(View.GONE);
                btn_active.setVisibility(View.VISIBLE);
                break;
            case Proforma.STATUS_ACTIVE:
                btn_delete.setVisibility(View.VISIBLE);
                btn_active.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
    public void setOnProformaOptionsListener(OnProformaOptionsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, presses are ignored. The position passed is the one captured at
        // creation, so it refers to the list as it was when the sheet opened.
        if(listener != null){
            listener.onOptionClick(v, position);
        }
    }
}
