/*
 * Shows payment and contact options for a purchase. newInstance puts the Purchase in the
 * arguments, and onCreate restores it. onCreateDialog then uses the purchase's bank id to choose
 * which of three payment cards to make visible. Clicking a payment card copies that card's fixed
 * account string to the clipboard and shows it in a toast. The two contact cards pass a text
 * summary built by getMsj to ActionUtility, the help button opens HelpUserActivity, and the back
 * button dismisses the dialog.
 */
package com.teltevo.tallerbike.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.HelpUserActivity;
import com.teltevo.tallerbike.model.Purchase;
import com.teltevo.tallerbike.utility.ActionUtility;

public class DialogTransaction extends DialogFragment implements View.OnClickListener {

    private CardView btn_payment_bncr;
    private CardView btn_payment_bac;
    private CardView btn_payment_bcr;
    private TextView tv_whatsapp;
    private TextView tv_email_sales;
    private CardView btn_whatsapp ;
    private CardView btn_email_sales;
    private ImageButton ibtn_back;
    private ImageButton ibtn_help;
    private Purchase purchase;

    /**
     * The Purchase is the only argument; it must be Serializable to go into the Bundle.
     * onCreateDialog and getMsj both need it to be non-null.
     */
    public static DialogTransaction newInstance(Purchase purchase){
        Bundle full = new Bundle();
        DialogTransaction fragment = new DialogTransaction();
        full.putSerializable("purchase",purchase);
        fragment.setArguments(full);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null){
            purchase= (Purchase) getArguments().getSerializable("purchase");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_transation, null, false);
        builder.setView(view);
        // The dialog is created before the views are wired up. This still works because the dialog
        // holds the same inflated view, so listeners and visibility set afterwards take effect.
        final AlertDialog dialog = builder.create();

        btn_payment_bncr = view.findViewById(R.id.btn_payment_bncr);
        btn_payment_bac = view.findViewById(R.id.btn_payment_bac);
        btn_payment_bcr = view.findViewById(R.id.btn_payment_bcr);

        tv_whatsapp = view.findViewById(R.id.tv_whatsapp);
        tv_email_sales = view.findViewById(R.id.tv_email_sales);

        btn_whatsapp = view.findViewById(R.id.btn_whatsapp);
        btn_email_sales = view.findViewById(R.id.btn_email_sales);

        ibtn_back = view.findViewById(R.id.ibtn_back);
        ibtn_help = view.findViewById(R.id.ibtn_help);

        btn_payment_bncr.setOnClickListener(this);
        btn_payment_bac.setOnClickListener(this);
        btn_payment_bcr.setOnClickListener(this);
        btn_whatsapp.setOnClickListener(this);
        btn_email_sales.setOnClickListener(this);
        ibtn_back.setOnClickListener(this);
        ibtn_help.setOnClickListener(this);

        tv_whatsapp.setText(String.format("+(506) %s", "60000000"));
        tv_email_sales.setText("info@workshop.example");

        // Cards not matched here keep the visibility given in the layout. Example: a bank id of 2
        // makes only the btn_payment_bac card visible through this switch.
        switch (purchase.getBank_id()){
            case 1:
                btn_payment_bncr.setVisibility(View.VISIBLE);
                break;
            case 2:
                btn_payment_bac.setVisibility(View.VISIBLE);
                break;
            case 3:
                btn_payment_bcr.setVisibility(View.VISIBLE);
                break;
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.ibtn_back:
                dismiss();
                break;

            case R.id.ibtn_help:
                // The activity starts on top, and the dialog stays open underneath because nothing
                // here dismisses it.
                Intent intent = new Intent(getContext(), HelpUserActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_payment_bac:
                // Each payment card copies its own account string. This mapping must stay in line
                // with the bank id switch in onCreateDialog: bncr is 1, bac is 2 and bcr is 3.
                clipboardManager("CR00000000000000000002");
                break;

            case R.id.btn_payment_bcr:
                clipboardManager("CR00000000000000000003");
                break;

            case R.id.btn_payment_bncr:
               clipboardManager("CR00000000000000000001");
                break;

            case R.id.btn_whatsapp:
                ActionUtility.whatsApp506(getContext(), "60000000", getMsj());
                break;

            case R.id.btn_email_sales:
                ActionUtility.share(getContext(), "info@workshop.example", getMsj());
                break;
        }
    }

    /**
     * Builds six "label: value" lines joined by newlines. The labels come from string resources,
     * and each value is inserted with %s. Numbers therefore appear in their toString form, and a
     * null field prints as the text "null". Example: the first line is the product resource text,
     * a colon, a space, then the product name.
     */
    private String getMsj()
    {
        return String.format("%s: %s\n%s: %s\n%s: %s\n%s: %s\n%s: %s\n%s: %s",
                getString(R.string.product), purchase.getProduct_name(),
                getString(R.string.description), purchase.getDescription(),
                getString(R.string.sub_total), purchase.getSub_total(),
                getString(R.string.discount), purchase.getDiscount(),
                getString(R.string.total), purchase.getAmount(),
                getString(R.string.code), purchase.getAndroid_id());
    }

    /**
     * Copies the text as plain clip data under a fixed label, replacing whatever the clipboard
     * held. It then shows the same text in a long toast so the user sees what was copied.
     * getContext must be non-null, so this works only while the fragment is attached.
     */
    public void clipboardManager(String text){

        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
    }
}
