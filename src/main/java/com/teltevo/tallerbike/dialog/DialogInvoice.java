/*
 * Shows a read-only purchase summary: plan description, product name, a logo, fixed company
 * contact lines, and the subtotal, discount and total as dollar amounts. The Purchase travels
 * serialized in the arguments, is read back in onCreate, and is used by onCreateDialog to fill
 * every field. The back button closes the dialog, and the help button opens HelpUserActivity
 * before closing it.
 */
package com.teltevo.tallerbike.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.HelpUserActivity;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.Purchase;
import com.teltevo.tallerbike.utility.PatternFormatUtility;

public class DialogInvoice extends DialogFragment implements View.OnClickListener {
    private TextView tv_plan;
    private TextView tv_product;
    private TextView tv_ced_juridical_company;
    private TextView tv_phone;
    private TextView tv_email;
    private TextView tv_address;
    private TextView tv_sub_total;
    private TextView tv_discount_summary;
    private TextView tv_amount;
    private ImageButton ibtn_back;
    private ImageButton ibtn_help;

    private ImageView img_logo;
    private Purchase purchase;

    public DialogInvoice() { }

    /**
     * Storing the purchase as Serializable in the arguments lets the fragment rebuild it after
     * recreation.
     */
    public static DialogInvoice newInstance(Purchase purchase) {
        Bundle args = new Bundle();
        DialogInvoice dialogInvoice = new DialogInvoice();
        args.putSerializable("purchase", purchase);
        dialogInvoice.setArguments(args);
        return dialogInvoice;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            // Only newInstance supplies arguments, and onCreateDialog reads purchase without a
            // null check, so the dialog must be created through it.
            purchase = (Purchase) getArguments().getSerializable("purchase");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_invoice, null, false);
        builder.setView(view);
        // The dialog is created but not shown here; the DialogFragment shows it.
        AlertDialog dialog = builder.create();
        ibtn_back = (ImageButton) view.findViewById(R.id.ibtn_back);
        ibtn_help = (ImageButton) view.findViewById(R.id.ibtn_help);
        tv_plan = (TextView) view.findViewById(R.id.tv_plan);
        tv_product = (TextView) view.findViewById(R.id.tv_product);
        tv_ced_juridical_company = (TextView) view.findViewById(R.id.tv_ced_juridical_company);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        tv_email = (TextView) view.findViewById(R.id.tv_email);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        tv_sub_total = (TextView) view.findViewById(R.id.tv_sub_total);
        tv_discount_summary = (TextView) view.findViewById(R.id.tv_discount_summary);
        tv_amount = (TextView) view.findViewById(R.id.tv_amount);
        img_logo = (ImageView) view.findViewById(R.id.img_logo);
        ibtn_back.setOnClickListener(this);
        ibtn_help.setOnClickListener(this);
        //PLAN
        tv_plan.setText(purchase.getDescription());
        tv_product.setText(purchase.getProduct_name());
        /**
         * LOGO AND COMPANY DETAILS
         * */
        switch (2) {
            // The selector is the constant 2, so only the ic_launcher_bike branch runs.
            case 1:
                img_logo.setImageResource(R.mipmap.ic_launcher);
                break;
            case 2:
                img_logo.setImageResource(R.mipmap.ic_launcher_bike);
                break;
            case 3:
                img_logo.setImageResource(R.mipmap.ic_launcher_lite);
                break;
            case 4:
                img_logo.setImageResource(R.mipmap.ic_launcher_bike_lite);
                break;
            case 5:
                img_logo.setImageResource(R.mipmap.ic_launcher_moto);
                break;
            case 6:
                img_logo.setImageResource(R.mipmap.ic_launcher_moto_lite);
                break;
        }
        // Each contact line joins a resource label and a fixed value with a single space.
        tv_ced_juridical_company.setText(String.format("%s %s", getResources().getText(R.string.ced_juridical_company),
                "0-000-000000"));
        tv_phone.setText(String.format("%s %s", getResources().getText(R.string.phone_pdf),
                "+(000) 00000000 | +(000) 00000000"));
        // A third placeholder lets this line list two addresses separated by " | ".
        tv_email.setText(String.format("%s %s | %s", getResources().getText(R.string.email),
                "info@vendor.example", "sales@store.example"));
        // The address value comes from Config. The three amounts below each pass through
        // PatternFormatUtility.NUMBER_FORMAT_ROUND_OFF and get a "$ " prefix, so subtotal,
        // discount and total share one format.
        tv_address.setText(String.format("%s %s",
                getResources().getText(R.string.address_company),
                Config.ADDRESS_DESIGN_SOFT));
        /**
         * SUB TOTAL
         * */
        tv_sub_total.setText(String.format("$ %s", PatternFormatUtility
                .NUMBER_FORMAT_ROUND_OFF(purchase.getSub_total())));
        /**
         * DISCOUNT TOTAL
         * */
        tv_discount_summary.setText(String.format("$ %s",
                PatternFormatUtility.NUMBER_FORMAT_ROUND_OFF(purchase.getDiscount())));
        /**
         * AMOUNT TOTAL
         * */
        tv_amount.setText(String.format("$ %s",
                PatternFormatUtility.NUMBER_FORMAT_ROUND_OFF(purchase.getAmount())));
        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.ibtn_back:
                this.dismiss();
                this.onDestroy();
                break;
            case R.id.ibtn_help:
                // The help activity is started from the dialog's context before the dialog is
                // dismissed.
                startActivity(new Intent(getContext(), HelpUserActivity.class));
                this.dismiss();
                this.onDestroy();
                break;
        }
    }
}
