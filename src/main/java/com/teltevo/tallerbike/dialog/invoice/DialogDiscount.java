/*
 * Lets the user enter an order discount either as a percentage or as a money amount, and shows the
 * resulting total as they type. newInstance packs the mode, the current percentage, two subtotals,
 * the IVA and a cap into arguments, and onCreate unpacks them. onCreateDialog wires the views, and
 * the text watcher checks each edit, stores the result as a percentage in discount, and calls
 * setDataControls to refresh the labels. Switching radio buttons converts the field between the
 * two forms. Save hands the mode and the percentage to the OnDiscountListener; cancel drops the
 * change.
 */
package com.teltevo.tallerbike.dialog.invoice;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.OnDiscountListener;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.snackbar.Snackbar;

public class DialogDiscount extends DialogFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private EditText txt_discount;
    private ImageButton ibtn_save, ibtn_cancel;
    private TextView tv_total_with_discount,tv_total,tv_percentage, tv_title;
    private RadioGroup rbg_discount_type;
    private RadioButton rdb_percentage,rdb_amount;

    /**
     * discount holds a percentage in both modes; the amount shown in amount mode is derived from
     * it against the full total sub_total_e + sub_total_g + iva.
     */
    private Double discount,sub_total_e,sub_total_g,iva;
    // 1 = percentage, 2 = amount
    private int type;
    /**
     * The highest allowed percentage, from the "max_discount" argument; it is not written to saved
     * state because onCreate reads it from the arguments again.
     */
    private int max_general_discount;
    private String title;
    private OnDiscountListener listener;
    /**
     * Set to true around each setText this class makes, so the text watcher skips its checks for
     * that programmatic change.
     */
    boolean has_change_type;

    public DialogDiscount() {
    }

    /**
     * putDouble unboxes every Double argument, so passing null throws a NullPointerException.
     */
    public static DialogDiscount newInstance(int type,Double discount,Double sub_total_e,Double sub_total_g,Double iva,int max_discount,String title) {
        DialogDiscount fragment = new DialogDiscount();
        Bundle bundle = new Bundle();
        bundle.putDouble("discount",discount);
        bundle.putInt("type",type);
        bundle.putDouble("sub_total_e",sub_total_e);
        bundle.putDouble("sub_total_g",sub_total_g);
        bundle.putDouble(Config.IVA,iva);
        bundle.putInt("max_discount",max_discount);
        bundle.putString("title",title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing keys fall back to 0, so type 0 means neither mode; in that case the watcher
            // only refreshes the labels and setDiscountType checks no button.
            discount = getArguments().getDouble("discount",0);
            type = getArguments().getInt("type",0);
            sub_total_e = getArguments().getDouble("sub_total_e",0);
            sub_total_g = getArguments().getDouble("sub_total_g",0);
            iva = getArguments().getDouble(Config.IVA,0);
            max_general_discount = getArguments().getInt("max_discount",0);
            title = getArguments().getString("title",getString(R.string.choose_discount));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        View vw_dialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose_order_discount, null, false);
        dialog.setView(vw_dialog);

        // Sizes the window to 80% of the screen width and keeps its current height; on a screen
        // 1080 pixels wide that is 864 pixels.
        int width = (int) (getResources().getDisplayMetrics().widthPixels*0.80);
        AlertDialog alertDialog = dialog.create();

        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();

        alertDialog.show();
        alertDialog.getWindow().setLayout(width,layoutParams.height);

        // onCreate has already run with the arguments, so after recreation these saved values
        // override those; the cap and title are not saved and come only from the arguments.
        if(savedInstanceState != null){
            discount = savedInstanceState.getDouble("discount");
            type = savedInstanceState.getInt("type");
            sub_total_e = savedInstanceState.getDouble("sub_total_e");
            sub_total_g = savedInstanceState.getDouble("sub_total_g");
            iva = savedInstanceState.getDouble(Config.IVA);
            has_change_type = savedInstanceState.getBoolean("has_change_type");
        }

        ibtn_cancel = (ImageButton)vw_dialog.findViewById(R.id.ibtn_cancel);
        ibtn_save = (ImageButton)vw_dialog.findViewById(R.id.ibtn_save);

        ibtn_cancel.setOnClickListener(this);
        ibtn_save.setOnClickListener(this);

        txt_discount = vw_dialog.findViewById(R.id.txt_discount);
        tv_total = vw_dialog.findViewById(R.id.tv_total);
        tv_total_with_discount = vw_dialog.findViewById(R.id.tv_total_with_discount);
        tv_percentage = vw_dialog.findViewById(R.id.tv_percentage);
        tv_title = vw_dialog.findViewById(R.id.tv_title);
        rbg_discount_type = vw_dialog.findViewById(R.id.rbg_discount_type);
        rdb_percentage = vw_dialog.findViewById(R.id.rdb_percentage);
        rdb_amount = vw_dialog.findViewById(R.id.rdb_amount);

        // Example used below: sub_total_e 60, sub_total_g 30 and iva 10 give a total without
        // discount of 100.
        tv_total.setText(getResources().getString(R.string.total_no_discount,PatternFormatUtility.CURRENCY_FORMAT(sub_total_e+sub_total_g+iva)));
        rdb_amount.setText(getResources().getString(R.string.amount,PatternFormatUtility.CURRENCY_FORMAT(0.0F)));
        txt_discount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable text) {
                try {
                    // Type 2 is amount mode; when the flag is set, this branch does nothing and
                    // only the label refresh at the end runs.
                    if (type == 2){
                        if (!has_change_type){
                            Double discount_amount = Utility.GET_DOUBLE_NUMBER(txt_discount.getText().toString());

                            // Converts the typed amount to a percentage of the full total; for
                            // example, 15 against 100 gives 15.
                            Double percentage = (discount_amount/(sub_total_e+sub_total_g+iva))*100;

                            // With a cap of 20, typing 30 gives 30%, which is over the cap;
                            // percentage is then reused as the fraction 0.2, and the field is
                            // rewritten with 12 + 6 + 2 = 20, the largest allowed amount.
                            if (percentage> max_general_discount){
                                percentage = (max_general_discount/100D);
                                Double max_percentage_to_amount = (sub_total_e*percentage)+(sub_total_g*percentage)+(iva*percentage);

                                // The clamped amount is the maximum percentage of the full total,
                                // including IVA.
                                discount = (double) max_general_discount;

                                // setText fires this watcher again with the flag set, so that
                                // nested call only refreshes the labels. The return stops this
                                // outer call from overwriting discount with the rejected value.
                                has_change_type = true;
                                txt_discount.setText(PatternFormatUtility.NUMBER_FORMAT(max_percentage_to_amount));
                                has_change_type = false;
                                Snackbar.make(txt_discount,
                                        String.format(getString(R.string.General_maximum_discount_allowed), String.valueOf(max_general_discount),"%"),
                                        Snackbar.LENGTH_SHORT).show();
                                return;
                            } else if (discount_amount > (sub_total_e+sub_total_g+iva)){
                                percentage = (discount/100D);
                                discount_amount = (sub_total_e*percentage) + (sub_total_g*percentage) + (iva*percentage);

                                has_change_type = true;
                                txt_discount.setText(PatternFormatUtility.NUMBER_FORMAT(discount_amount));
                                has_change_type = false;

                                Snackbar.make(txt_discount,
                                        R.string.discount_amount_more_than_sub_total,
                                        Snackbar.LENGTH_SHORT).show();
                                return;
                            }

                            // Stores the accepted amount as its percentage of the total, so
                            // setDataControls and the listener always receive a percentage.
                            discount = discount_amount;
                            discount /= (sub_total_e+sub_total_g+iva);
                            discount *= 100D;
                        }
                    } else if (type == 1){
                        // Percentage mode: the typed value is taken as it is once it passes both
                        // checks.
                        if (!has_change_type) {
                            Double percentage = Utility.GET_DOUBLE_NUMBER(txt_discount.getText().toString());
                            if (percentage > max_general_discount) {
                                // Unlike amount mode, this setText runs with the flag clear, so
                                // the nested watcher call checks the capped text again and stores
                                // it as discount before the outer call returns.
                                txt_discount.setText(PatternFormatUtility.NUMBER_FORMAT(max_general_discount));
                                Snackbar.make(txt_discount,
                                        String.format(getString(R.string.General_maximum_discount_allowed), String.valueOf(max_general_discount), "%"),
                                        Snackbar.LENGTH_SHORT).show();
                                return;
                            } else if (percentage > 100){
                                // Reached only when the cap is above 100; the field goes back to
                                // the last stored percentage, which the nested call then checks
                                // and stores.
                                txt_discount.setText(PatternFormatUtility.NUMBER_FORMAT(discount));
                                Snackbar.make(txt_discount,
                                        R.string.discount_percentage_more_than_100,
                                        Snackbar.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // This also runs when the flag is set, so after a programmatic setText in
                        // percentage mode, discount takes the value of the formatted text.
                        discount = Utility.GET_DOUBLE_NUMBER(txt_discount.getText().toString());
                    }
                }catch (Exception e){
                    // Any exception while reading or checking the text sets the discount to 0
                    // before the labels refresh.
                    discount = 0D;
                }

                setDataControls();
            }
        });


        tv_title.setText(title);

        // Registered before setDiscountType, so checking a radio button there also runs
        // onCheckedChanged if that button was not already checked.
        rbg_discount_type.setOnCheckedChangeListener(this);

        setDiscountType();

        setDataControls();

        return alertDialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putDouble("discount",discount);
        outState.putInt("type",type);
        outState.putDouble("sub_total_e",sub_total_e);
        outState.putDouble("sub_total_g",sub_total_g);
        outState.putDouble(Config.IVA,iva);
        outState.putBoolean("has_change_type",has_change_type);
        super.onSaveInstanceState(outState);
    }

    /**
     * Puts the field in the stored mode: amount mode shows the percentage converted to money (10%
     * of 60 + 30 + 10 gives 10), while percentage mode shows discount itself.
     */
    private void setDiscountType(){
        switch (type){
            case 2:
                rdb_amount.setChecked(true);
                try {
                    Double discount_ = discount/100D;

                    Double calc_discount = (sub_total_e*discount_)+(sub_total_g*discount_)+(iva*discount_);
                    has_change_type = true;
                    txt_discount.setText(PatternFormatUtility.NUMBER_FORMAT(calc_discount));
                    has_change_type = false;
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            case 1:
                rdb_percentage.setChecked(true);
                try {
                    has_change_type = true;
                    txt_discount.setText(PatternFormatUtility.NUMBER_FORMAT(discount));
                    has_change_type = false;
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    private void setDataControls(){
        // Each part is reduced by the same fraction; at 10%, the 60, 30 and 10 become 54, 27 and
        // 9, so the total with discount is 90.
        Double discount_ = discount/100D;
        Double sub_total_with_discount_e = sub_total_e - (sub_total_e*discount_);
        Double sub_total_with_discount_g = sub_total_g - (sub_total_g*discount_);
        Double iva_with_discount = iva -(iva*discount_);
        Double total_with_discount = sub_total_with_discount_e + sub_total_with_discount_g + iva_with_discount;

        tv_total_with_discount.setText(getResources().getString(R.string.total_with_discount,PatternFormatUtility.CURRENCY_FORMAT(total_with_discount)));
        tv_percentage.setText(getResources().getString(R.string.percentage_discount,PatternFormatUtility.NUMBER_FORMAT(discount)));
    }

    public void setOnDiscountListener(OnDiscountListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
            case R.id.rdb_percentage:
                type = 1;
                // The labels are refreshed from the stored percentage before the field is
                // rewritten in the new form.
                setDataControls();
                // In percentage mode the field itself shows the percentage, so the separate
                // percentage label is hidden.
                tv_percentage.setVisibility(View.GONE);

                has_change_type = true;
                txt_discount.setText(PatternFormatUtility.NUMBER_FORMAT(discount));
                has_change_type = false;
                break;
            case R.id.rdb_amount:
                type = 2;
                setDataControls();
                Double discount_ = discount/100D;
                // Same conversion as in setDiscountType: the stored percentage is applied to the
                // full total, so 10% of 100 shows as 10.
                Double calc_discount = (sub_total_e*discount_)+(sub_total_g*discount_)+(iva*discount_);
                has_change_type = true;
                txt_discount.setText(PatternFormatUtility.NUMBER_FORMAT(calc_discount));
                has_change_type = false;
                tv_percentage.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibtn_save:
                // discount is passed as a percentage even in amount mode; type tells the listener
                // which form the user chose.
                if (listener != null)
                    listener.onSetDiscount(type,discount);
                dismiss();
                break;
            case R.id.ibtn_cancel:
                // Cancel never calls the listener, so edits made in the dialog are dropped.
                dismiss();
                break;
        }
    }
}
