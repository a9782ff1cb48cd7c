/*
 * Each newInstance factory stores either a ServiceItem under "item" or a ReviewServiceItem under
 * "review_order". onCreate reads both keys, and every later step uses service_item when it is
 * non-null and reviewServiceItem otherwise, so one of them must be present. onCreateDialog fills
 * the fields, attaches the watchers and then derives the subtotal once from the price. A list of
 * preset prices feeds the price field through onClickServicePriceAdapter. The isBind flag stops
 * each calculation from retriggering the opposite one, and the listener set through
 * setDialogDismissListener fires from onDismiss only after Save.
 */
package com.teltevo.tallerbike.dialog.straighteningPainting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.proforma.ServicePriceAdapter;
import com.teltevo.tallerbike.callback.proforma.OnServicePriceAdapter;
import com.teltevo.tallerbike.model.review.ReviewServiceItem;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.textfield.TextInputEditText;

import static com.teltevo.tallerbike.utility.PatternFormatUtility.NUMBER_FORMAT;
import static com.teltevo.tallerbike.utility.Utility.CALCULATE_PRICE_IVA;
import static com.teltevo.tallerbike.utility.Utility.CALCULATE_TOTAL;
import static com.teltevo.tallerbike.utility.Utility.GET_DOUBLE_NUMBER;

/**
 * Edits a service's price through two linked fields: tv_price_service holds the amount with taxes
 * and tv_sub_total the amount before them. Editing either field recomputes the other. The price
 * field's value goes to the listener when Save closes the dialog.
 */
public class DialogChooseServicePriceProforma extends DialogFragment implements DialogInterface.OnDismissListener,View.OnClickListener, OnServicePriceAdapter {

    private TextInputEditText tv_price_service,tv_quantity,tv_sub_total;
    private ImageButton ibtn_cancel,ibtn_save;

    private ReviewServiceItem reviewServiceItem;
    private RecyclerView rv_list;
    private LinearLayoutManager lay_manager;
    private String symbol;
    private ServicePriceAdapter adapter;
    private ServiceItem service_item;
    /**
     * True while calculateTotal or calculateSutTotal writes a field, so the watchers skip the
     * reverse calculation.
     */
    private boolean isBind;
    /**
     * Set only by the Save button and read in onDismiss to tell Save apart from Cancel.
     */
    private boolean isSave;
    /**
     * Held only in a field and not kept in the fragment arguments.
     */
    private OnDialogDismissServicePriceProforma listener;
    private int position;

    public interface OnDialogDismissServicePriceProforma {
        void onDialogServicePriceProforma(Double price_repair, Double price_discount, int childPosition);
    }

    public DialogChooseServicePriceProforma() {
    }

    /**
     * Used for review items, with the currency symbol taken from getLocalCurrency; the ServiceItem
     * factory uses getSymbol instead. childPosition comes back unchanged as the listener's third
     * argument.
     */
    public static DialogChooseServicePriceProforma newInstance(ReviewServiceItem reviewServiceItem, int childPosition) {
        DialogChooseServicePriceProforma fragment = new DialogChooseServicePriceProforma();
        Bundle args = new Bundle();
        args.putSerializable("review_order", reviewServiceItem);
        args.putInt("child_position",childPosition);
        args.putString("symbol", PatternFormatUtility.getLocalCurrency());
        fragment.setArguments(args);
        return fragment;
    }


    public static DialogChooseServicePriceProforma newInstance(ServiceItem serviceItem, int childPosition) {
        DialogChooseServicePriceProforma fragment = new DialogChooseServicePriceProforma();
        Bundle args = new Bundle();
        args.putSerializable("item", serviceItem);
        args.putInt("child_position",childPosition);
        args.putString("symbol", PatternFormatUtility.getSymbol());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Each factory sets only one of these two keys, so the other lookup yields null.
            service_item = (ServiceItem) getArguments().getSerializable("item");
            reviewServiceItem= (ReviewServiceItem)getArguments().getSerializable("review_order");
            position =getArguments().getInt("child_position");
            symbol = getArguments().getString("symbol");

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing these flags lets the text fields in the custom view take focus and bring up the
        // soft keyboard inside the AlertDialog.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose_service_price_proforma, null, false);
        builder.setView(root);

        tv_price_service =root.findViewById(R.id.tv_price_service);
        tv_sub_total = root.findViewById(R.id.tv_sub_total);
        tv_quantity = root.findViewById(R.id.tv_quantity);
        rv_list = root.findViewById(R.id.rv_list);
        lay_manager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        rv_list.setLayoutManager(lay_manager);

        // The adapter lists the item's preset prices, and a tap comes back through
        // onClickServicePriceAdapter.
        if (service_item != null)
            adapter = new ServicePriceAdapter(service_item.getService_item_price(),this,symbol);
        else {
            adapter = new ServicePriceAdapter(reviewServiceItem.getService_item_price(),this,symbol);
        }

        rv_list.setAdapter(adapter);

        ibtn_cancel =root.findViewById(R.id.ibtn_cancel);
        ibtn_save =root.findViewById(R.id.ibtn_save);

        ibtn_cancel.setOnClickListener(this);
        ibtn_save.setOnClickListener(this);

        if (service_item != null){
            // A null or empty stored value is shown as a formatted zero.
            tv_price_service.setText(Utility.IS_EMPTY_OR_NULL(service_item.getPrice())? NUMBER_FORMAT(0):NUMBER_FORMAT(service_item.getPrice()));
            tv_sub_total.setText(Utility.IS_EMPTY_OR_NULL(service_item.getPrice_iva())? NUMBER_FORMAT(0):NUMBER_FORMAT(service_item.getPrice_iva()));
        }else {
            tv_price_service.setText(Utility.IS_EMPTY_OR_NULL(reviewServiceItem.getPrice())? NUMBER_FORMAT(0):NUMBER_FORMAT(reviewServiceItem.getPrice()));
            tv_sub_total.setText(Utility.IS_EMPTY_OR_NULL(reviewServiceItem.getPrice_iva())? NUMBER_FORMAT(0):NUMBER_FORMAT(reviewServiceItem.getPrice_iva()));
        }

        // The watchers are attached only after the initial setText calls, so filling the fields
        // does not start a calculation. A price edit recomputes the subtotal, while subtotal and
        // quantity edits recompute the price.
        tv_price_service.addTextChangedListener(textWatcherSubTotal());
        tv_sub_total.addTextChangedListener(textWatcherTotal());
        tv_quantity.addTextChangedListener(textWatcherTotal());

        builder.setCancelable(false);
        builder.setOnDismissListener(this);

        // Without this permission both amount fields are disabled, but tapping a preset price
        // still writes the price field through setText.
        if (!PermissionUser.isPermission("addanotherpricerepairtoservice")) {
            tv_price_service.setEnabled(false);
            tv_price_service.setClickable(false);
            tv_price_service.setFocusableInTouchMode(false);
            tv_price_service.setFocusable(false);
            tv_sub_total.setEnabled(false);
            tv_sub_total.setClickable(false);
            tv_sub_total.setFocusableInTouchMode(false);
            tv_sub_total.setFocusable(false);
        }

        // Runs last, so the subtotal shown on open is derived from the price and replaces the
        // value set from getPrice_iva above.
        calculateSutTotal();
        return builder.create();
    }

    private TextWatcher textWatcherTotal(){
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Skipped while isBind is set. For example, typing a subtotal calls
                // calculateTotal, which writes the price. The price watcher then sees isBind true
                // and does not recompute the subtotal, so the two fields don't loop.
                if (!isBind)
                    calculateTotal();
            }
        };
    }

    private TextWatcher textWatcherSubTotal(){
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (!isBind)
                     calculateSutTotal();
            }
        };
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

        // The price is parsed back from the field's formatted text, and position is the
        // childPosition taken from the arguments.
        if (listener != null && isSave){
            // Only Save reports the price. The second value is always 1.00.
            listener.onDialogServicePriceProforma(GET_DOUBLE_NUMBER(tv_price_service.getText().toString()),1.00,position);
        }


        // Exceptions from these calls are caught and ignored, so closing never throws from here.
        try {
            dismiss();
            onDestroy();
        }catch (Exception e){

        }
    }


    /**
     * Turns the subtotal field into the price through CALCULATE_TOTAL with the item's tax list. A
     * ServiceItem counts as taxed when getApply_iva() returns 1, and a review item when
     * isApply_iva() is true.
     */
    private void calculateTotal(){
        isBind = true;
        Double sub_total = GET_DOUBLE_NUMBER(tv_sub_total.getText().toString());
        Double total = 0.00;

        if (service_item != null)
            total =   CALCULATE_TOTAL(service_item.getTax_list(),sub_total,service_item.getApply_iva() == 1);
        else
            total =   CALCULATE_TOTAL(reviewServiceItem.getTax_list(),sub_total,reviewServiceItem.isApply_iva());

        tv_price_service.setText(NUMBER_FORMAT(total));

        isBind = false;
    }

    /**
     * Reverse of calculateTotal: reads the price field and writes the subtotal from
     * CALCULATE_PRICE_IVA, using isApply_iva() for both item kinds.
     */
    private void calculateSutTotal(){
        // Set before the write and cleared after it, so the watchers react only to changes made
        // outside these two methods.
        isBind = true;
        Double total = GET_DOUBLE_NUMBER(tv_price_service.getText().toString());

        Double sub_total = 0.00;
        if (service_item != null)
            sub_total = CALCULATE_PRICE_IVA(service_item.getTax_list(),total,service_item.isApply_iva());
        else
            sub_total = CALCULATE_PRICE_IVA(reviewServiceItem.getTax_list(),total,reviewServiceItem.isApply_iva());


        tv_sub_total.setText(NUMBER_FORMAT(sub_total));

        isBind =false;
    }

    public void setDialogDismissListener(OnDialogDismissServicePriceProforma listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ibtn_cancel:
                dismiss();
                break;
            case R.id.ibtn_save:
                // The flag must be set before dismiss, so that onDismiss, which runs on closing,
                // sees that Save was pressed.
                isSave = true;
                dismiss();
                break;
        }
    }

    @Override
    public void onClickServicePriceAdapter(Double price) {
        // isBind is false here, so this write fires the price watcher and the subtotal is
        // recomputed from the chosen preset.
        tv_price_service.setText(NUMBER_FORMAT(price));

    }
}
