package com.teltevo.tallerbike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.credit.OnDialogToCredit;
import com.teltevo.tallerbike.callback.credit.OnPaymentCreditAll;
import com.teltevo.tallerbike.dialog.DialogCreditBalance;
import com.teltevo.tallerbike.model.credit.Credit;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

/**
 * Takes a payment on a client's credit against the open cash register. OPTION 11 pays the one
 * credit sale in "credit" and returns the updated "credit"; OPTION 12 pays the client's whole
 * balance (the client totals in "credit") and returns the credits paid as "item_list". The
 * amounts are typed in DialogCreditBalance, which sends the payment.
 */
public class PaymentPosActivity extends AppCompatActivity implements View.OnClickListener,
        OnDialogToCredit, OnPaymentCreditAll {

    private static final String DIALOG_PAYMENT = "dialog_payment";

    private Credit credit;
    private int option;

    private Button btn_payment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_pos);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.payment);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            option = bundle.getInt("OPTION", 11);
            credit = (Credit) bundle.getSerializable("credit");
        }
        if (credit == null) {
            finish();
            return;
        }

        TextView tv_client_name = findViewById(R.id.tv_client_name);
        TextView tv_invoice_number = findViewById(R.id.tv_invoice_number);
        TextView tv_current_balance = findViewById(R.id.tv_current_balance);
        TextView tv_cash_name = findViewById(R.id.tv_cash_name);
        btn_payment = findViewById(R.id.btn_payment);

        tv_client_name.setText(credit.getClient_name());
        if (option == 11) {
            tv_invoice_number.setText(String.format("%s %s", getString(R.string.invoice_number), credit.getInvoice_number()));
        } else {
            tv_invoice_number.setVisibility(View.GONE);
        }
        tv_current_balance.setText(String.format("%s: %s", getString(R.string.current_balance),
                PatternFormatUtility.CURRENCY_FORMAT_POS(credit.getCurrent_credit_balance(), credit.getSymbol())));
        if (GlobalContext.getInstance().getCashAdmin() != null) {
            tv_cash_name.setText(GlobalContext.getInstance().getCashAdmin().getName());
        }
        btn_payment.setOnClickListener(this);

        DialogCreditBalance dialog = (DialogCreditBalance) getSupportFragmentManager().findFragmentByTag(DIALOG_PAYMENT);
        if (dialog != null) {
            // A dialog restored by the fragment manager lost its credit and listeners.
            dialog.setCredit(credit, (byte) option, this, this);
        } else if (savedInstanceState == null) {
            showDialogPayment();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_payment) {
            showDialogPayment();
        }
    }

    private void showDialogPayment() {
        DialogCreditBalance dialog = new DialogCreditBalance();
        dialog.setCredit(credit, (byte) option, this, this);
        dialog.show(getSupportFragmentManager(), DIALOG_PAYMENT);
    }

    @Override
    public void onPaymentSuccess(Credit credit) {
        Intent intent = new Intent();
        intent.putExtra("credit", credit);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPaymentCreditAll(ArrayList<Credit> credits) {
        Intent intent = new Intent();
        intent.putExtra("item_list", credits);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPaymentCreditError() {
        Utility.SHOW_MESSAGE_OK(btn_payment, R.string.something_wrong_try_again);
    }
}
