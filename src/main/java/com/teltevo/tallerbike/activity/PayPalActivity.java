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
import com.teltevo.tallerbike.model.Purchase;
import com.teltevo.tallerbike.utility.Utility;

import stubs.payment.PaymentGateway;

/**
 * Buys a licence: shows the plan and its amount and charges it through the payment service. A paid
 * charge goes on to PurchaseRegistrationActivity with the Purchase; an unpaid one is only reported.
 */
public class PayPalActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int REQUEST_REGISTRATION = 1;
    private TextView tv_plan, tv_amount;
    private Button btn_pay;
    private double amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_pal);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tv_plan = findViewById(R.id.tv_plan);
        tv_amount = findViewById(R.id.tv_amount);
        btn_pay = findViewById(R.id.btn_pay);

        amount = Double.parseDouble(getString(R.string.license_plan_amount));
        tv_plan.setText(getString(R.string.license_plan));
        tv_amount.setText(String.format("$ %s", getString(R.string.license_plan_amount)));
        btn_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        PaymentGateway.get().pay(getString(R.string.license_plan), amount, new PaymentGateway.Result() {
            @Override
            public void onPaid(String transactionId) {
                Purchase purchase = new Purchase();
                purchase.setTransaction_id(transactionId);
                purchase.setDescription(getString(R.string.license_plan));
                purchase.setProduct_name(getString(R.string.app_name));
                purchase.setSub_total(amount);
                purchase.setDiscount(0.0);
                purchase.setAmount(amount);
                Intent intent = new Intent(PayPalActivity.this, PurchaseRegistrationActivity.class);
                intent.putExtra("item", purchase);
                startActivityForResult(intent, REQUEST_REGISTRATION);
            }

            @Override
            public void onUnpaid() {
                Utility.SHOW_MESSAGE_OK(btn_pay, getString(R.string.payment_not_completed));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTRATION && resultCode == RESULT_OK)
            finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
