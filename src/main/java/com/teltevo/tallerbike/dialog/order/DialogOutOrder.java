/*
 * Confirms leaving a repair order and, on OK, finishes the hosting activity. The order must be
 * supplied through setRepairOrder before the dialog resumes. onCreateDialog finds the views and
 * onResume fills them: the order number, then either the order number again or the plaque, chosen
 * by a build-time company type.
 */
package com.teltevo.tallerbike.dialog.order;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.order.RepairOrder;

public class DialogOutOrder extends DialogFragment implements View.OnClickListener{

    private TextView tv_order_id, tv_plaque;
    private ImageButton ibtn_cancel, ibtn_ok;
    /**
     * Held only in memory, not in the arguments, so after recreation it is null and onResume
     * leaves the texts as laid out.
     */
    private RepairOrder order;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Pass null as the parent view because its going in the dialog layout
        View v = inflater.inflate(R.layout.dialog_out_order, null);
        builder.setView(v);
        tv_order_id = v.findViewById(R.id.tv_order_id);
        tv_plaque = v.findViewById(R.id.tv_plaque);
        ibtn_cancel = v.findViewById(R.id.ibtn_cancel);
        ibtn_ok = v.findViewById(R.id.ibtn_ok);
        ibtn_cancel.setOnClickListener(this);
        ibtn_ok.setOnClickListener(this);
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_cancel:
                dismiss();
                break;
            case R.id.ibtn_ok:
                // OK closes the whole host activity, not only the dialog, and then dismisses.
                getActivity().finish();
                dismiss();
                break;
        }
    }

    public void setRepairOrder(RepairOrder order) {
        this.order = order;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (order != null) {
            String out_oder = getResources().getString(R.string.out_order);
            this.tv_order_id.setText(out_oder + " " + order.getOrder_number());
            // Role selector is fixed at build time
            switch (Config.COMPANY_TYPE_BIKE) {
                // Types 2 and 4 label by order number, and types 1, 3, 5 and 6 label by plaque;
                // any other value leaves tv_plaque as laid out.
                case 2:
                case 4:
                    this.tv_plaque.setText(String.format("%s # %s", getString(R.string.order), order.getOrder_number()));
                    break;
                case 1:
                case 3:
                case 5:
                case 6:
                    this.tv_plaque.setText(String.format("%s %s", getString(R.string.plaque_number), order.getPlaque()));
                    break;
            }
        }

    }

}
