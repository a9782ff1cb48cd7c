/*
 * Runs a dialog in which a cashier pays a credit sale, or a client's whole credit balance, in
 * cash, by card or both. The caller must call setCredit before the dialog resumes, because
 * onResume reads the credit to fill the header and the starting balance. An on-screen keypad
 * writes either into the active amount field or into the card reference, and after each key the
 * paid total and the remaining balance are worked out again from the cash and card summary labels.
 * The pay button sends the amounts and the reference through the API, passes the server's result
 * to one of the two listeners, and closes the dialog.
 */
package com.teltevo.tallerbike.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.credit.OnDialogToCredit;
import com.teltevo.tallerbike.callback.credit.OnPaymentCreditAll;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.credit.Credit;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogCreditBalance extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Set only through setCredit and read in loadValues and doPay, so it must be non-null before
     * onResume runs.
     */
    private Credit credit;

    /**
     * Stores the credit and listeners for later use. option selects the API path in doPay (12
     * means the whole balance), listener receives single-sale results and listenerBalance receives
     * whole-balance results, so each path needs its listener to be non-null.
     */
    public void setCredit(Credit credit, byte option,
                          OnDialogToCredit listener, OnPaymentCreditAll listenerBalance) {
        this.credit = credit;
        this.listener = listener;
        this.listenerBalance = listenerBalance;
        this.option = option;
    }

    private int payment_type;
    private boolean isPayedWithCard;
    private boolean isPayedWithCash;
    /**
     * Total entered across cash and card; doPay rejects any value under 0.01.
     */
    private Double amount_payment;
    private Double amount_cash;
    private Double amount_card;
    private Double payment;
    /**
     * Starts at zero in onCreateDialog and is replaced by the credit's balance in loadValues;
     * every refund figure is this minus amount_payment.
     */
    private Double current_balance;

    private TextView tv_client_name;
    private TextView tv_current_credit_balance;
    private TextView tv_id_invoice;
    private TextView tv_total;
    private TextView tv_cash_name;
    private TextView tv_amount_refund;

    private SwitchCompat sw_cash;
    private SwitchCompat sw_card;
    /**
     * The EditText the keypad currently writes to, chosen through setTxt_amount_payment. It stays
     * null until a payment mode or amount row selects a field.
     */
    private EditText txt_amount_payment;
    private EditText txt_amount_payment_cash;
    private EditText txt_amount_payment_card;
    private EditText txt_reference_card_numberRight;
    private TextView txt_amount_card;
    private TextView txt_amount_cash;
    private TextView tv_amount_cash;
    private TextView tv_amount_card;
    private TextView txt_reference_card_number;

    private LinearLayout lay_amount_payment_cash;
    private LinearLayout lay_amount_payment_card;
    private LinearLayout lay_amount_cash;
    private LinearLayout lay_amount_card;
    private LinearLayout ly_reference_card_numberRight;

    private Button btn_do_invoice;
    private Button btn_cancel;

    /**
     * Keypad targets. Every place that sets one of these to true sets the other two to false, and
     * the only other assignment clears isReferenceCarNumber, so at most one is true at a time.
     */
    boolean isReferenceCarNumber;
    boolean isChangeCard;
    boolean isChangeCash;

    private ProgressDialog pd_dialog;

    private ImageView img_cash;
    private ImageView img_card;

    private OnDialogToCredit listener;
    private OnPaymentCreditAll listenerBalance;
    /**
     * Compared with 12 in doPay to choose between the whole-balance call and the single-sale call.
     */
    private byte option;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Builds the dialog, restores the saved payment state when recreated, binds every view and
        // sets the default cash mode.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_credit_balance, null, false);
        builder.setView(v);

        // A fresh dialog starts with no method chosen and zero amounts; a recreated one reads back
        // the keys written in onSaveInstanceState, so the two sets of key names must match.
        if (savedInstanceState == null) {
            payment_type = 1;
            isPayedWithCard = false;
            isPayedWithCash = false;
            amount_card = 0.00;
            amount_cash = 0.00;
        } else {
            payment_type = savedInstanceState.getInt("payment_type");
            isPayedWithCard = savedInstanceState.getBoolean("payed_with_card");
            isPayedWithCash = savedInstanceState.getBoolean("payed_with_cash");
            amount_card = savedInstanceState.getDouble("amount_card");
            amount_cash = savedInstanceState.getDouble("amount_cash");
        }


        sw_cash = (SwitchCompat) v.findViewById(R.id.sw_cash);
        sw_card = (SwitchCompat) v.findViewById(R.id.sw_card);

        txt_amount_payment_card = (EditText) v.findViewById(R.id.txt_amount_payment_card);

        txt_amount_payment_cash = (EditText) v.findViewById(R.id.txt_amount_payment_cash);

        tv_amount_refund = (TextView) v.findViewById(R.id.tv_amount_refund);

        txt_amount_card = (TextView) v.findViewById(R.id.txt_amount_card);
        txt_amount_card.setOnClickListener(this);

        txt_amount_cash = (TextView) v.findViewById(R.id.txt_amount_cash);
        txt_amount_cash.setOnClickListener(this);

        tv_amount_cash = (TextView) v.findViewById(R.id.tv_amount_cash);
        tv_amount_cash.setOnClickListener(this);

        tv_amount_card = (TextView) v.findViewById(R.id.tv_amount_card);
        tv_amount_card.setOnClickListener(this);

        tv_client_name = (TextView) v.findViewById(R.id.tv_client_name);
        tv_total = (TextView) v.findViewById(R.id.tv_total);

        tv_current_credit_balance = (TextView) v.findViewById(R.id.tv_current_credit_balance);

        tv_id_invoice = (TextView) v.findViewById(R.id.tv_id_invoice);
        tv_cash_name = (TextView) v.findViewById(R.id.tv_cash_name);

        txt_reference_card_number = (TextView) v.findViewById(R.id.txt_reference_card_number);
        txt_reference_card_numberRight = (EditText) v.findViewById(R.id.txt_reference_card_numberRight);

        lay_amount_card = (LinearLayout) v.findViewById(R.id.lay_amount_card);
        lay_amount_cash = (LinearLayout) v.findViewById(R.id.lay_amount_cash);
        ly_reference_card_numberRight = (LinearLayout) v.findViewById(R.id.ly_reference_card_numberRight);
        lay_amount_card.setOnClickListener(this);
        lay_amount_cash.setOnClickListener(this);

        lay_amount_payment_cash = (LinearLayout) v.findViewById(R.id.lay_amount_payment_cash);
        lay_amount_payment_card = (LinearLayout) v.findViewById(R.id.lay_amount_payment_card);

        img_card = (ImageView) v.findViewById(R.id.img_card);
        img_cash = (ImageView) v.findViewById(R.id.img_cash);

        // Listeners are registered before sw_cash is checked so that setPaymentMethodCash runs and
        // picks txt_amount_payment_cash as the keypad target. CompoundButton only calls the
        // listener when the state actually changes. Every view that setPaymentMethodCash touches
        // is bound above this point.
        sw_card.setOnCheckedChangeListener(this);
        sw_cash.setOnCheckedChangeListener(this);
        sw_cash.setChecked(true);

        //botones de numeros.
        Button btn_0 = (Button) v.findViewById(R.id.btn_0);
        Button btn_1 = (Button) v.findViewById(R.id.btn_1);
        Button btn_2 = (Button) v.findViewById(R.id.btn_2);
        Button btn_3 = (Button) v.findViewById(R.id.btn_3);
        Button btn_4 = (Button) v.findViewById(R.id.btn_4);
        Button btn_5 = (Button) v.findViewById(R.id.btn_5);
        Button btn_6 = (Button) v.findViewById(R.id.btn_6);
        Button btn_7 = (Button) v.findViewById(R.id.btn_7);
        Button btn_8 = (Button) v.findViewById(R.id.btn_8);
        Button btn_9 = (Button) v.findViewById(R.id.btn_9);
        Button btn_00 = (Button) v.findViewById(R.id.btn_00);
        ImageButton ibtn_x = (ImageButton) v.findViewById(R.id.ibtn_x);
        Button btn_c = (Button) v.findViewById(R.id.btn_c);
        Button btn_point = (Button) v.findViewById(R.id.btn_point);

        //Clickear los botones.
        btn_0.setOnClickListener(this);
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        btn_5.setOnClickListener(this);
        btn_6.setOnClickListener(this);
        btn_7.setOnClickListener(this);
        btn_8.setOnClickListener(this);
        btn_9.setOnClickListener(this);
        btn_00.setOnClickListener(this);
        ibtn_x.setOnClickListener(this);
        btn_c.setOnClickListener(this);
        btn_point.setOnClickListener(this);

        txt_reference_card_number.setOnClickListener(this);

        //Botones de acciones.
        btn_do_invoice = (Button) v.findViewById(R.id.btn_do_invoice);
        btn_cancel = (Button) v.findViewById(R.id.btn_cancel);

        btn_do_invoice.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        pd_dialog = new ProgressDialog(getActivity());

        if (GlobalContext.getInstance().getCashAdmin() != null)
            tv_cash_name.setText(GlobalContext.getInstance().getCashAdmin().getName());

        // These placeholders keep inputText arithmetic from unboxing null before loadValues sets
        // the real balance in onResume.
        current_balance = 0.00;
        amount_payment = 0.00;

        return builder.create();
    }

    /**
     * Fills the header from the credit and resets the balance. Money figures show as currency only
     * with the "seepricesworkshop" permission and otherwise show the R.string.lines text. The
     * refund label starts at the full balance because nothing has been paid yet.
     */
    private void loadValues() {
        payment = 0.00;
        current_balance = credit.getCurrent_credit_balance();
        tv_id_invoice.setText(String.valueOf(credit.getInvoice_number()));
        tv_client_name.setText(credit.getClient_name());
        tv_total.setText(PermissionUser.isPermission("seepricesworkshop") ? PatternFormatUtility.CURRENCY_FORMAT(credit.getTotal()) :
                getContext().getString(R.string.lines));
        tv_current_credit_balance.setText(PermissionUser.isPermission("seepricesworkshop") ? PatternFormatUtility.CURRENCY_FORMAT(credit.getCurrent_credit_balance()) :
                getContext().getString(R.string.lines));
        tv_amount_refund.setText(PermissionUser.isPermission("seepricesworkshop") ? PatternFormatUtility.CURRENCY_FORMAT(credit.getCurrent_credit_balance()) :
                getContext().getString(R.string.lines));
    }

    @Override
    public void onResume() {
        // loadValues runs on every resume, so current_balance returns to the credit's stored
        // balance each time the dialog comes back.
        super.onResume();
        loadValues();
        // Clearing these window flags lets the dialog's EditText fields take focus and bring up
        // the input method.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the method flags and split amounts are saved; the typed text and the keypad target
        // come back from the views and the default cash setup.
        outState.putInt("payment_type", payment_type);
        outState.putBoolean("payed_with_card", isPayedWithCard);
        outState.putBoolean("payed_with_cash", isPayedWithCash);
        outState.putDouble("amount_card", amount_card);
        outState.putDouble("amount_cash", amount_cash);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        // Routes keypad, action and row taps. Digits, "00" and "." go through inputText, and the x
        // button goes through deleteInput.
        switch (view.getId()) {
            case R.id.btn_do_invoice:
                doPay();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_0:
                inputText("0");
                break;
            case R.id.btn_1:
                inputText("1");
                break;
            case R.id.btn_2:
                inputText("2");
                break;
            case R.id.btn_3:
                inputText("3");
                break;
            case R.id.btn_4:
                inputText("4");
                break;
            case R.id.btn_5:
                inputText("5");
                break;
            case R.id.btn_6:
                inputText("6");
                break;
            case R.id.btn_7:
                inputText("7");
                break;
            case R.id.btn_8:
                inputText("8");
                break;
            case R.id.btn_9:
                inputText("9");
                break;
            case R.id.btn_00:
                inputText("00");
                break;
            case R.id.ibtn_x:
                deleteInput();
                break;
            case R.id.btn_c:
                // In reference mode C clears only the card reference and its mirror. Otherwise it
                // empties the active field, and inputText("") then recomputes the summaries and
                // the refund from that empty field.
                if (isReferenceCarNumber) {
                    txt_reference_card_number.setText("");
                    txt_reference_card_numberRight.setText("");
                    return;
                }
                txt_amount_payment.setText("");
                inputText("");
                break;
            case R.id.btn_point:
                inputText(".");
                break;
            case R.id.lay_amount_card:
            case R.id.tv_amount_card:
            case R.id.txt_amount_card:

                // Moves the keypad to the card amount. The field is seeded with the current card
                // summary text, and getNumberString later strips its currency symbol and commas
                // when digits are added.
                isChangeCard = true;
                isChangeCash = false;
                isReferenceCarNumber = false;

                txt_amount_payment_card.setText(tv_amount_card.getText().toString());
                img_card.setVisibility(View.VISIBLE);
                img_cash.setVisibility(View.GONE);
                lay_amount_payment_card.setVisibility(View.VISIBLE);
                lay_amount_payment_cash.setVisibility(View.GONE);

                setTxt_amount_payment(txt_amount_payment_card);

                txt_reference_card_numberRight.setVisibility(View.GONE);
                ly_reference_card_numberRight.setVisibility(View.GONE);
                break;
            case R.id.lay_amount_cash:
            case R.id.tv_amount_cash:
            case R.id.txt_amount_cash:

                // Moves the keypad to the cash amount, seeded from the cash summary the same way
                // the card case is.
                isChangeCard = false;
                isChangeCash = true;
                isReferenceCarNumber = false;

                txt_amount_payment_cash.setText(tv_amount_cash.getText().toString());
                img_card.setVisibility(View.GONE);
                img_cash.setVisibility(View.VISIBLE);
                lay_amount_payment_card.setVisibility(View.GONE);
                lay_amount_payment_cash.setVisibility(View.VISIBLE);

                setTxt_amount_payment(txt_amount_payment_cash);

                txt_reference_card_numberRight.setVisibility(View.GONE);
                ly_reference_card_numberRight.setVisibility(View.GONE);
                break;
            case R.id.txt_reference_card_number:

                // Sends keypad digits to the card reference. It also shows the card amount row,
                // which setPaymentMethodCard hides, so the user can tap it afterwards to enter the
                // card amount.
                isChangeCard = false;
                isChangeCash = false;
                isReferenceCarNumber = true;

                txt_reference_card_numberRight.setVisibility(View.VISIBLE);
                ly_reference_card_numberRight.setVisibility(View.VISIBLE);

                setTxt_amount_payment(txt_amount_payment_card);
                lay_amount_payment_card.setVisibility(View.GONE);
                lay_amount_payment_cash.setVisibility(View.GONE);
                lay_amount_card.setVisibility(View.VISIBLE);

                txt_reference_card_number.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * Appends val to the active target and recomputes totals. An empty val appends nothing, which
     * is how callers force a recalculation.
     */
    private void inputText(String val) {
        // Refuses a second decimal point: if the field, without the currency symbol, already holds
        // "." and val is ".", nothing changes.
        if (txt_amount_payment.getText().toString().replace(GlobalContext.getInstance().getCompany().getLocal_currency(), "").contains(".") &&
                val.replace(GlobalContext.getInstance().getCompany().getLocal_currency(), "").contains(".")) {
            return;
        }

        // Split payment: the paid total is the sum of both summary labels. For example, with a
        // balance of 100, card 30 and cash 50, amount_payment is 80 and the refund label shows 20.
        if (sw_cash.isChecked() && sw_card.isChecked()) {

            // Reference digits skip the amount math; "." is ignored because a reference takes
            // digits only, and the text is mirrored into the right-hand reference field.
            if (isReferenceCarNumber) {
                if (val.contains(".")) {
                    return;
                } else {
                    txt_reference_card_number.setText(txt_reference_card_number.getText() + val);
                    txt_reference_card_numberRight.setText(txt_reference_card_number.getText());
                    return;
                }
            }

            txt_amount_payment.setText(getNumberString(txt_amount_payment.getText().toString(), val));

            // Only the summary of the side being edited changes; the other keeps its last value
            // for the sum below.
            if (isChangeCard)
                tv_amount_card.setText(setMoney(txt_amount_payment.getText().toString()));

            if (isChangeCash)
                tv_amount_cash.setText(setMoney(txt_amount_payment.getText().toString()));

            amount_payment = GET_DOUBLE_NUMBER(tv_amount_card.getText().toString()) + GET_DOUBLE_NUMBER(tv_amount_cash.getText().toString());
            tv_amount_refund.setText(setDecimalFormat2(current_balance - amount_payment));

            return;
        }

        if (isReferenceCarNumber) {
            if (val.contains(".")) {
                return;
            } else {
                txt_reference_card_number.setText(txt_reference_card_number.getText() + val);
                txt_reference_card_numberRight.setText(txt_reference_card_number.getText());
                return;
            }
        }

        // Single-method path: both switches cannot be on here, so at most one of these two blocks
        // appends val, and the total is just the active field.
        if (sw_card.isChecked()) {
            txt_amount_payment.setText(getNumberString(txt_amount_payment.getText().toString(), val));
            tv_amount_card.setText(setMoney(txt_amount_payment.getText().toString()));
        }

        if (sw_cash.isChecked()) {
            txt_amount_payment.setText(getNumberString(txt_amount_payment.getText().toString(), val));
            tv_amount_cash.setText(setMoney(txt_amount_payment.getText().toString()));
        }

        amount_payment = GET_DOUBLE_NUMBER(txt_amount_payment.getText().toString());
        tv_amount_refund.setText(setDecimalFormat2(current_balance - amount_payment));
    }

    /**
     * Removes the last character from the active target, then calls inputText("") so the summaries
     * and the refund follow the shorter value.
     */
    private void deleteInput() {
        if (isReferenceCarNumber) {
            if (txt_reference_card_number.getText().toString().length() > 0) {
                txt_reference_card_number.setText(txt_reference_card_number.getText().toString().substring(0, txt_reference_card_number.getText().toString().length() - 1));
                txt_reference_card_numberRight.setText(txt_reference_card_number.getText());
            }

            // In reference mode inputText("") appends nothing to the reference and returns before
            // touching any amount.
            inputText("");

            if (txt_reference_card_number.getText().toString().length() == 0) {
                txt_reference_card_number.setText("");
                txt_reference_card_numberRight.setText("");
            }
            return;
        }

        if (txt_amount_payment.getText().toString().length() > 0) {
            txt_amount_payment.setText(txt_amount_payment.getText().toString().substring(0, txt_amount_payment.getText().toString().length() - 1));
        }

        inputText("");

        // After the recalculation the field carries the currency prefix again; when only one
        // character remains it is emptied.
        if (txt_amount_payment.getText().toString().length() == 1) {
            txt_amount_payment.setText("");
        }
    }


    /**
     * Checks the input, then posts the payment. Both callbacks end in showHidden, so the progress
     * dialog and this dialog close whether the call succeeds or fails.
     */
    private void doPay() {
        if (!sw_card.isChecked() && !sw_cash.isChecked()) {
            Snackbar.make(sw_cash, R.string.payment_method_required, Snackbar.LENGTH_LONG).show();
            return;
        }

        // Remaining balance sent to the single-sale call; a payment larger than current_balance
        // gives a negative value here.
        Double balance = current_balance - amount_payment;
        if (amount_payment < .01) {            //No existe saldo a pagar
            Snackbar.make(sw_cash, R.string.amount_payment_required, Snackbar.LENGTH_LONG).show();
            return;
        }

        // The amounts sent come from the summary labels, not the fields. A label cleared when its
        // switch was turned off parses to 0 through GET_DOUBLE_NUMBER.
        amount_cash = GET_DOUBLE_NUMBER(tv_amount_cash.getText().toString());
        amount_card = GET_DOUBLE_NUMBER(tv_amount_card.getText().toString());

        pd_dialog.setTitle(R.string.generating_payment_title);
        pd_dialog.setMessage(getResources().getString(R.string.generating_payment_message));
        // Not cancelable, so the cashier cannot leave while the request runs; it is closed only by
        // showHidden.
        pd_dialog.setCancelable(false);
        pd_dialog.show();

        // The reference is empty when no card reference was typed.
        credit.setReference_number(getNumberReference());

        // Option 12 pays the client's whole balance, any other option the one credit sale.
        int cash_id = GlobalContext.getInstance().getCashAdmin() != null ? GlobalContext.getInstance().getCashAdmin().getId() : 0;
        // The whole-balance call takes the client and currency rather than one credit id, and its
        // reply is a list of credits for listenerBalance.
        if (option == 12) {
            ApiAdapter.getApi().addSalesCreditAll(Config.getToken(), Config.getCompanyId(), credit.getClient_id(), "",
                    amount_card, amount_cash, 0.0, 0.0, getNumberReference(), "", "", credit.getCurrency_id(), cash_id)
                    .enqueue(new Callback<ArrayList<Credit>>() {
                        @Override
                        public void onResponse(Call<ArrayList<Credit>> call, Response<ArrayList<Credit>> response) {
                            Utility.LOG(call, response.body());
                            // A successful status with an empty body is treated as an error, the
                            // same as a failed call.
                            if (response.isSuccessful() && response.body() != null) {
                                onGetBalance(response.body());
                            } else {
                                onGetBalanceError();
                                Utility.SERVER_ERROR(call, response, getClass().getName(), "doPay");
                            }
                        }

                        @Override
                        public void onFailure(Call<ArrayList<Credit>> call, Throwable t) {
                            onGetBalanceError();
                            Utility.SERVER_ERROR(call, t, getClass().getName(), "doPay");
                        }
                    });
        } else {
            // The single-sale call carries the balance before and after the payment, the total,
            // 1/0 flags for the card and cash methods, and the split amounts.
            ApiAdapter.getApi().addSalesCredit(Config.getToken(), credit.getId(), current_balance, balance, amount_payment, "",
                    isPayedWithCard ? 1 : 0, isPayedWithCash ? 1 : 0, 0, 0, amount_card, amount_cash, 0.0, 0.0,
                    getNumberReference(), "", "", cash_id)
                    .enqueue(new Callback<Credit>() {
                        @Override
                        public void onResponse(Call<Credit> call, Response<Credit> response) {
                            Utility.LOG(call, response.body());
                            if (response.isSuccessful() && response.body() != null) {
                                onPaymentSuccess(response.body());
                            } else {
                                onPaymentFail();
                                Utility.SERVER_ERROR(call, response, getClass().getName(), "doPay");
                            }
                        }

                        @Override
                        public void onFailure(Call<Credit> call, Throwable t) {
                            onPaymentFail();
                            Utility.SERVER_ERROR(call, t, getClass().getName(), "doPay");
                        }
                    });
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.sw_card:
                setPaymentMethodCard(b);
                break;
            case R.id.sw_cash:
                setPaymentMethodCash(b);
                break;
        }
    }

    /**
     * Card on: the keypad first takes the card reference, the card amount field is cleared and
     * made the target, and the card amount row stays hidden until the reference label is tapped.
     */
    private void setPaymentMethodCard(boolean b) {
        isPayedWithCard = b;

        //Ocultar.
        img_card.setVisibility(View.GONE);
        img_cash.setVisibility(View.GONE);

        if (isPayedWithCard) {
            isChangeCard = false;
            isChangeCash = false;
            isReferenceCarNumber = true;

            txt_amount_payment_card.setText("");

            setTxt_amount_payment(txt_amount_payment_card);
            lay_amount_payment_card.setVisibility(View.VISIBLE);
            lay_amount_payment_cash.setVisibility(View.GONE);
            lay_amount_card.setVisibility(View.GONE);
            txt_reference_card_numberRight.setVisibility(View.VISIBLE);
            ly_reference_card_numberRight.setVisibility(View.VISIBLE);
            txt_reference_card_number.setVisibility(View.VISIBLE);
        } else {
            if (sw_cash.isChecked())
                setPaymentMethodCash(sw_cash.isChecked());

            isReferenceCarNumber = false;
            txt_reference_card_number.setVisibility(View.GONE);
            txt_reference_card_numberRight.setVisibility(View.GONE);
            ly_reference_card_numberRight.setVisibility(View.GONE);
            txt_reference_card_number.setText("");

            lay_amount_card.setVisibility(View.GONE);
            txt_amount_payment_card.setText(tv_amount_cash.getText().toString());
            tv_amount_card.setText("");
            amount_payment = GET_DOUBLE_NUMBER(txt_amount_payment_card.getText().toString());
            tv_amount_refund.setText(setDecimalFormat2(current_balance - amount_payment));

        }
    }

    /**
     * Cash on: cash becomes the keypad target, its rows are shown and the reference row is hidden.
     */
    private void setPaymentMethodCash(boolean b) {
        isPayedWithCash = b;

        //Ocultar.
        img_card.setVisibility(View.GONE);
        img_cash.setVisibility(View.GONE);

        if (isPayedWithCash) {
            isChangeCard = false;
            isChangeCash = true;
            isReferenceCarNumber = false;

            txt_amount_payment_card.setText("");

            setTxt_amount_payment(txt_amount_payment_cash);
            lay_amount_payment_card.setVisibility(View.GONE);
            lay_amount_payment_cash.setVisibility(View.VISIBLE);
            lay_amount_cash.setVisibility(View.VISIBLE);
            txt_reference_card_numberRight.setVisibility(View.GONE);
            ly_reference_card_numberRight.setVisibility(View.GONE);
        } else {
            if (sw_card.isChecked())
                setPaymentMethodCard(sw_card.isChecked());

            txt_amount_payment_card.setText(tv_amount_card.getText().toString().replace(GlobalContext.getInstance().getCompany().getLocal_currency(), ""));
            tv_amount_cash.setText("");

            lay_amount_cash.setVisibility(View.GONE);

            amount_payment = GET_DOUBLE_NUMBER(txt_amount_payment_card.getText().toString());
            tv_amount_refund.setText(setDecimalFormat2(current_balance - amount_payment));
        }
    }

    /**
     * Every money label goes through this currency format, so the parsing in GET_DOUBLE_NUMBER
     * must accept what it produces.
     */
    public String setDecimalFormat2(Double value) {
        return PatternFormatUtility.CURRENCY_FORMAT(value);
    }

    /**
     * Parses a label or field after trimming. Any exception, including a null val failing on trim,
     * gives 0.
     */
    public Double GET_DOUBLE_NUMBER(String val) {
        Double num = 0.00;
        try {
            num = Utility.GET_DOUBLE_NUMBER(val.trim());
        } catch (Exception e) {
            return num;
        }
        return num;
    }

    /**
     * Strips the currency symbol and thousands commas, appends the new characters and puts the
     * symbol back. For example, the symbol followed by "1,23" plus "4" becomes the symbol followed
     * by "1234".
     */
    public String getNumberString(String val, String numberToAdd) {


        String text = val.trim().replace(GlobalContext.getInstance().getCompany().getLocal_currency(), "")
                .replace(",", "") + numberToAdd;

        text = GlobalContext.getInstance().getCompany().getLocal_currency() + text;

        return text;
    }


    /**
     * Turns raw typed text into formatted currency; text that fails to parse is shown as a
     * formatted zero.
     */
    private String setMoney(String val) {
        Double money = 0.00;
        try {
            money = Utility.GET_DOUBLE_NUMBER(val.trim());
        } catch (Exception e) {
            money = 0.00;
        }
        return setDecimalFormat2(money);
    }

    /**
     * Changes the field that inputText, deleteInput and the C key act on.
     */
    private void setTxt_amount_payment(EditText txt_amount_payment) {
        this.txt_amount_payment = txt_amount_payment;
    }

    /**
     * The card reference as typed, read both when sending the request and when stamping the
     * returned credit.
     */
    private String getNumberReference() {
        return txt_reference_card_number.getText().toString();
    }

    /**
     * Closes both dialogs, then puts the typed reference on the server's credit before handing it
     * to the single-sale listener.
     */
    public void onPaymentSuccess(Credit credit) {
        showHidden();
        credit.setReference_number(getNumberReference());
        listener.onPaymentSuccess(credit);
    }

    /**
     * Only closes the dialogs; no listener is told about the failure.
     */
    public void onPaymentFail() {
        showHidden();
    }

    /**
     * Hands the server's list of credits to the whole-balance listener after closing.
     */
    public void onGetBalance(ArrayList<Credit> credits) {
        showHidden();
        listenerBalance.onPaymentCreditAll(credits);
    }

    public void onGetBalanceError() {
        showHidden();
        listenerBalance.onPaymentCreditError();
    }

    /**
     * Closes the progress dialog if it is still open, then this dialog, on every success or
     * failure path of doPay.
     */
    private void showHidden() {
        if (pd_dialog.isShowing())
            pd_dialog.dismiss();

        dismiss();
    }
}
