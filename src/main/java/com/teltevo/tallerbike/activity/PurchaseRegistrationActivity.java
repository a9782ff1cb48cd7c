/*
 * Walks a buyer through a four-stage form after a purchase: a read-only sale summary built from
 * the Purchase passed in the intent, then company, address and contact panels shown one at a time
 * under a StepView. The register button calls nextStep and tapping a StepView label calls
 * stepClick; both read and advance the shared step index, swap panel visibility and run the panel
 * validators before moving forward. Once the contact panel passes validation, the form values are
 * copied into the Purchase and posted with Retrofit; a successful response opens a confirmation
 * dialog whose callback finishes the activity with RESULT_OK. Leaving by back or the home arrow
 * asks for confirmation whenever the purchase carries a transaction id, and a confirmed exit
 * finishes with RESULT_CANCELED.
 */
package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.CountriesAdapter;
import com.teltevo.tallerbike.api.api.ApiAdapterDesignSoft;
import com.teltevo.tallerbike.callback.OnDialogListener;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.config.Countries;
import com.teltevo.tallerbike.dialog.DialogPurchaseRegistration;
import com.teltevo.tallerbike.model.Purchase;
import com.teltevo.tallerbike.model.country.Country;
import com.teltevo.tallerbike.utility.CountryCode;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.textfield.TextInputEditText;
import com.shuhart.stepview.StepView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnDialogListener so the success dialog opened by dialogSuccess can report back
 * through onClickDialog.
 */
public class PurchaseRegistrationActivity extends AppCompatActivity implements View.OnClickListener, OnDialogListener {

    private TextView tv_ced_juridical_company;
    private TextView tv_phone;
    private TextView tv_address;
    private TextView tv_email;
    private TextView tv_date;
    private TextView tv_paypal_id;
    private TextView tv_plan;
    private TextView tv_product;
    private TextView tv_sub_total;
    private TextView tv_discount;
    private TextView tv_amount;
    private TextInputEditText tv_country;
    private TextInputEditText txt_company_name;
    private TextInputEditText txt_tradename;
    private TextInputEditText txt_legal_or_physical_id;
    private TextInputEditText txt_social_reason;
    private Spinner sp_country;
    private TextInputEditText txt_city;
    private TextInputEditText txt_address;
    private TextInputEditText txt_email;
    private TextInputEditText txt_phone;
    private TextInputEditText txt_whatsapp;
    private TextInputEditText txt_invoice_legend;
    private TextInputEditText txt_resolution_official_number;
    private TextInputEditText txt_managers_name;
    private Button btn_register;
    private Purchase purchase;
    private ProgressDialog pd_dialog;
    private StepView step_view;
    private LinearLayout ly_sale;
    private LinearLayout ly_company;
    private LinearLayout ly_address;
    private LinearLayout ly_contact;
    // index of the step that the next press of the register button handles
    private int step;
    /**
     * Values 0 to 3 are both the StepView positions and the panel order, so they are passed
     * straight to step_view.go. STEP_DONE (4) lies past the last position and means the contact
     * panel is showing, so the next press submits.
     */
    private final static int STEP_SALE = 0;
    private final static int STEP_COMPANY = 1;
    private final static int STEP_ADDRESS = 2;
    private final static int STEP_CONTACT = 3;
    private final static int STEP_DONE = 4;
    /**
     * Each flag keeps the outcome of the latest run of its validator (validateStep2,
     * validateStep3, validateStep4), which both sets and returns it.
     */
    private boolean isCompany;
    private boolean isAddress;
    private boolean isContact;
    private ImageView img_logo;
    /**
     * Set by the spinner listener or by the fallback in setDefaultCountryZipCode, and cleared when
     * the spinner reports nothing selected; the country that gets submitted is read from
     * tv_country, not from here.
     */
    private Country mCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_registration);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Starting at STEP_COMPANY means the first press of the register button opens the company
        // panel.
        step = STEP_COMPANY;
        isCompany = false;
        isAddress = false;
        isContact = false;
        tv_ced_juridical_company = findViewById(R.id.tv_ced_juridical_company);
        tv_phone = findViewById(R.id.tv_phone);
        tv_address = findViewById(R.id.tv_address);
        tv_email = findViewById(R.id.tv_email);
        tv_date = findViewById(R.id.tv_date);
        tv_paypal_id = findViewById(R.id.tv_paypal_id);
        tv_plan = findViewById(R.id.tv_plan);
        tv_sub_total = findViewById(R.id.tv_sub_total);
        tv_discount = findViewById(R.id.tv_discount);
        tv_amount = findViewById(R.id.tv_amount);
        tv_country = findViewById(R.id.tv_country);
        tv_product = findViewById(R.id.tv_product);
        txt_company_name = findViewById(R.id.txt_company_name);
        txt_tradename = findViewById(R.id.txt_tradename);
        txt_legal_or_physical_id = findViewById(R.id.txt_legal_or_physical_id);
        txt_social_reason = findViewById(R.id.txt_social_reason);
        sp_country = findViewById(R.id.sp_country);
        txt_city = findViewById(R.id.txt_city);
        txt_address = findViewById(R.id.txt_address);
        txt_email = findViewById(R.id.txt_email);
        txt_phone = findViewById(R.id.txt_phone);
        txt_whatsapp = findViewById(R.id.txt_whatsapp);
        txt_invoice_legend = findViewById(R.id.txt_invoice_legend);
        txt_resolution_official_number = findViewById(R.id.txt_resolution_official_number);
        txt_managers_name = findViewById(R.id.txt_managers_name);
        btn_register = findViewById(R.id.btn_register);
        step_view = findViewById(R.id.step_view);
        ly_sale = findViewById(R.id.ly_sale);
        ly_company = findViewById(R.id.ly_company);
        ly_address = findViewById(R.id.ly_address);
        ly_contact = findViewById(R.id.ly_contact);
        img_logo = findViewById(R.id.img_logo);

        btn_register.setOnClickListener(this);

        // The Purchase must arrive under the extra key "item"; the summary code below dereferences
        // it unconditionally and would throw NullPointerException without it.
        Bundle AParameters = getIntent().getExtras();
        if (AParameters != null) {
            purchase = (Purchase) AParameters.getSerializable("item");
        }

        final CountriesAdapter adapter = new CountriesAdapter(this, Countries.COUNTRIES);
        sp_country = findViewById(R.id.sp_country);
        sp_country.setAdapter(adapter);
        // Picking a row stores the Country and writes its name into tv_country, which is the value
        // validateStep3 checks and addPurchaseRegistration submits.
        sp_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mCountry = adapter.getItem(position);
                tv_country.setText(mCountry.getName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mCountry = null;
            }
        });

        // set default zip code
        setDefaultCountryZipCode();

        //Configure step
        step_view.getState()
                .selectedTextColor(getResources().getColor(R.color.secondary_text))
                .animationType(StepView.ANIMATION_CIRCLE)
                .selectedCircleColor(getResources().getColor(R.color.accent))
                .selectedCircleRadius(getResources().getDimensionPixelSize(R.dimen.margin_small))
                .selectedStepNumberColor(getResources().getColor(R.color.white))
                .steps(new ArrayList<String>() {{
                    // The four labels sit at positions 0 to 3, matching STEP_SALE through
                    // STEP_CONTACT, so go(step) highlights the label of the panel being shown.
                    add(getResources().getString(R.string.sale));
                    add(getResources().getString(R.string.company));
                    add(getResources().getString(R.string.address));
                    add(getResources().getString(R.string.contact));
                }})

                .doneTextColor(getResources().getColor(R.color.accent))
                .stepsNumber(4)
                .animationDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .stepLineWidth(getResources().getDimensionPixelSize(R.dimen.dp1))
                .textSize(getResources().getDimensionPixelSize(R.dimen.sp14))
                .stepNumberTextSize(getResources().getDimensionPixelSize(R.dimen.sp16))
                .commit();
        // Label taps go through stepClick, which lets the user move back freely but forward only
        // past the validators of the panels being skipped.
        step_view.setOnStepClickListener(new StepView.OnStepClickListener() {
            @Override
            public void onStepClick(int newstep) {
                stepClick(newstep);
            }
        });

        // The selector is the constant 2, so only the ic_launcher_bike branch runs.
        switch (2) {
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

        // Header lines are built as a resource label followed by a literal value, with the address
        // taken from Config.
        tv_ced_juridical_company.setText(String.format("%s %s", getResources().getText(R.string.ced_juridical_company), "0-000-000000"));
        tv_phone.setText(String.format("%s %s", getResources().getText(R.string.phone_pdf), "+(000) 00000000 | +(000) 00000000"));
        tv_email.setText(String.format("%s %s | %s", getResources().getText(R.string.email), "info@company.example", "sales@store.example"));
        tv_address.setText(String.format("%s %s", getResources().getText(R.string.address_company), Config.ADDRESS_DESIGN_SOFT));
        Date date = Calendar.getInstance().getTime();
        // The date shown is the moment the screen is created, not a date taken from the Purchase.
        tv_date.setText(String.format("%s %s", getResources().getText(R.string.date_pdf), PatternFormatUtility.GET_DATE_FORMAT_MYSQL(date)));
        tv_paypal_id.setText(String.format("%s: %s", getResources().getText(R.string.paypal_id), purchase.getTransaction_id()));
        tv_plan.setText(purchase.getDescription());
        tv_product.setText(purchase.getProduct_name());
        // Sub-total, discount and amount all go through the same rounding formatter and get a "$ "
        // prefix.
        tv_sub_total.setText(String.format("$ %s", PatternFormatUtility.NUMBER_FORMAT_ROUND_OFF(purchase.getSub_total())));
        tv_discount.setText(String.format("$ %s", PatternFormatUtility.NUMBER_FORMAT_ROUND_OFF(purchase.getDiscount())));
        tv_amount.setText(String.format("$ %s", PatternFormatUtility.NUMBER_FORMAT_ROUND_OFF(purchase.getAmount())));
        // Contact fields are pre-filled from the Purchase, so the contact panel can pass
        // validateStep4 without the user typing anything.
        txt_email.setText(purchase.getEmail());
        txt_phone.setText(purchase.getPhone());
        txt_managers_name.setText(purchase.getManagers_name());
    }

    /**
     * Tapping a label sets step to the label index plus one, so the next register press handles
     * the panel after the one now shown.
     */
    public void stepClick(int newstep) {
        switch (newstep) {
            case STEP_SALE:
                ly_sale.setVisibility(View.VISIBLE);
                ly_company.setVisibility(View.GONE);
                ly_address.setVisibility(View.GONE);
                ly_contact.setVisibility(View.GONE);
                step_view.go(newstep, true);
                // Returning to the sale summary resets step to STEP_COMPANY, the same state as at
                // launch.
                step = STEP_COMPANY;
                break;
            case STEP_COMPANY:
                ly_sale.setVisibility(View.GONE);
                ly_company.setVisibility(View.VISIBLE);
                ly_address.setVisibility(View.GONE);
                ly_contact.setVisibility(View.GONE);
                step_view.go(newstep, true);
                // For example, tapping the company label (1) sets step to 2, so the next press
                // validates the company panel and opens the address panel.
                step = newstep + 1;
                break;
            case STEP_ADDRESS:
                if (validateStep2()) {
                    ly_sale.setVisibility(View.GONE);
                    ly_company.setVisibility(View.GONE);
                    ly_address.setVisibility(View.VISIBLE);
                    ly_contact.setVisibility(View.GONE);
                    step_view.go(newstep, true);
                    step = newstep + 1;
                }
                break;
            case STEP_CONTACT:
                // Jumping straight to contact must pass both earlier validators; because of the
                // short-circuit, address errors are only marked once the company name is filled.
                if (validateStep2() && validateStep3()) {
                    ly_sale.setVisibility(View.GONE);
                    ly_company.setVisibility(View.GONE);
                    ly_address.setVisibility(View.GONE);
                    ly_contact.setVisibility(View.VISIBLE);
                    step_view.go(newstep, true);
                    step = newstep + 1;
                }
                break;
        }
    }

    /**
     * Preselects the spinner row from a dial code given by CountryCode, and otherwise falls back
     * to the row at position 229.
     */
    private void setDefaultCountryZipCode() {
        //load country code if exists
        String defaultCountryZipCode = CountryCode.GetCountryZipCode(this);
        // A non-empty code is parsed and looked up; an empty or null one goes to the fallback,
        // which needs Countries.COUNTRIES to hold at least 230 entries. A code matching no dial
        // code leaves the spinner and tv_country untouched and skips the fallback.
        if (!Utility.IS_EMPTY_OR_NULL(defaultCountryZipCode)) {
            int code = Utility.GET_INTEGER_NUMBER(defaultCountryZipCode);
            // The search starts at index 1, so entry 0 is never matched; the first matching row
            // wins.
            for (int index = 1; index < Countries.COUNTRIES.size(); index++) {
                if (Countries.COUNTRIES.get(index).getDialCode() == code) {
                    tv_country.setText(String.format(getString(R.string.country_code), defaultCountryZipCode));
                    sp_country.setSelection(index);
                    return;
                }
            }

        } else {
            // set the default Zip code.
            tv_country.setText(String.format(getString(R.string.country_code), String.valueOf(Countries.COUNTRIES.get(229).getDialCode())));
            // The fallback sets mCountry directly rather than waiting for the selection listener.
            mCountry = Countries.COUNTRIES.get(229);
            sp_country.setSelection(229);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // With no transaction id the screen just closes; otherwise leaving needs explicit
                // confirmation.
                if (Utility.IS_EMPTY_OR_NULL(purchase.getTransaction_id()))
                    finish();
                else
                    showDialogConfirm();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                nextStep();
                break;
        }
    }

    /**
     * Runs the step held in step, then advances it only when that step's validator passes. Traced
     * from launch: 1 opens the company panel, 2 checks the company name and opens address, 3
     * checks country and city and opens contact, 4 checks contact and submits.
     */
    public void nextStep() {
        switch (step) {
            case STEP_COMPANY:
                ly_sale.setVisibility(View.GONE);
                ly_company.setVisibility(View.VISIBLE);
                ly_address.setVisibility(View.GONE);
                ly_contact.setVisibility(View.GONE);
                step_view.go(step, true);
                step = STEP_ADDRESS;
                break;
            case STEP_ADDRESS:
                if (validateStep2()) {
                    ly_sale.setVisibility(View.GONE);
                    ly_company.setVisibility(View.GONE);
                    ly_address.setVisibility(View.VISIBLE);
                    ly_contact.setVisibility(View.GONE);
                    step_view.go(step, true);
                    step = STEP_CONTACT;
                }
                break;
            case STEP_CONTACT:
                if (validateStep3()) {
                    ly_sale.setVisibility(View.GONE);
                    ly_company.setVisibility(View.GONE);
                    ly_address.setVisibility(View.GONE);
                    ly_contact.setVisibility(View.VISIBLE);
                    step_view.go(step, true);
                    step = STEP_DONE;
                }
                break;
            // step stays at STEP_DONE after submitting, so every later press validates and sends
            // the registration again.
            case STEP_DONE:
                if (validateStep4()) {
                    step_view.done(true);
                    addPurchaseRegistration();
                }
                break;
        }
    }

    /**
     * Checks the company panel: only the company name is required; the other company fields may be
     * empty.
     */
    private boolean validateStep2() {
        // Reset errors.
        txt_company_name.setError(null);

        if (Utility.IS_EMPTY_OR_NULL(txt_company_name)) {
            txt_company_name.setError(getResources().getString(R.string.required_field));
            isCompany = false;
        } else
            isCompany = true;


        return isCompany;
    }

    /**
     * Checks the address panel: country and city are required; the street address is not.
     */
    private boolean validateStep3() {
        // Reset errors.
        tv_country.setError(null);
        txt_city.setError(null);

        // Starts true and is cleared by any failing check, and every check runs, so all empty
        // fields get their error marks in one pass.
        isAddress = true;

        if (Utility.IS_EMPTY_OR_NULL(tv_country.getText().toString())) {
            tv_country.setError(getResources().getString(R.string.required_field));
            isAddress = false;
        }

        if (Utility.IS_EMPTY_OR_NULL(txt_city)) {
            txt_city.setError(getResources().getString(R.string.required_field));
            isAddress = false;
        }

        return isAddress;
    }

    /**
     * Checks the contact panel; like validateStep3 it runs every check so each invalid field is
     * marked at once.
     */
    private boolean validateStep4() {
        // Reset errors.
        txt_email.setError(null);
        txt_phone.setError(null);
        txt_managers_name.setError(null);

        isContact = true;

        // The email passes only when IS_EMAIL accepts it; there is no separate emptiness check.
        if (!Utility.IS_EMAIL(txt_email.getText().toString())) {
            txt_email.setError(getResources().getString(R.string.error_invalid_email));
            isContact = false;
        }

        if (Utility.IS_EMPTY_OR_NULL(txt_phone)) {
            txt_phone.setError(getResources().getString(R.string.required_field));
            isContact = false;
        }

        if (Utility.IS_EMPTY_OR_NULL(txt_managers_name)) {
            txt_managers_name.setError(getResources().getString(R.string.required_field));
            isContact = false;
        }

        return isContact;
    }

    /**
     * The dialog cannot be cancelled, so it stays up until hiddenDialog runs from one of the
     * request callbacks.
     */
    private void showDialog() {
        pd_dialog = new ProgressDialog(this);
        pd_dialog.setTitle(getResources().getString(R.string.title_saving_changes));
        pd_dialog.setMessage(getResources().getString(R.string.message_saving_changes));
        pd_dialog.setCancelable(false);
        pd_dialog.show();
    }

    /**
     * pd_dialog is null until showDialog first runs, hence the null check before dismissing.
     */
    private void hiddenDialog() {
        if (pd_dialog != null && pd_dialog.isShowing())
            pd_dialog.dismiss();
    }

    /**
     * Copies every form field into the shared Purchase, then posts it asynchronously; the progress
     * dialog covers the screen until a callback arrives.
     */
    private void addPurchaseRegistration() {
        showDialog();

        purchase.setCompany_name(txt_company_name.getText().toString());
        purchase.setTradename(txt_tradename.getText().toString());
        purchase.setLegal_or_physical_id(txt_legal_or_physical_id.getText().toString());
        purchase.setSocial_reason(txt_social_reason.getText().toString());
        // The country comes from the tv_country text, whether that holds the formatted dial code
        // or a name written by the spinner listener.
        purchase.setCountry(tv_country.getText().toString());
        purchase.setCity(txt_city.getText().toString());
        purchase.setAddress(txt_address.getText().toString());
        purchase.setEmail(txt_email.getText().toString());
        purchase.setPhone(txt_phone.getText().toString());
        purchase.setWhatsapp(txt_whatsapp.getText().toString());
        purchase.setInvoice_legend(txt_invoice_legend.getText().toString());
        purchase.setResolution_official_number(txt_resolution_official_number.getText().toString());
        purchase.setManagers_name(txt_managers_name.getText().toString());
        purchase.setIs_paid(2);
        Call<Integer> call = ApiAdapterDesignSoft.getApi().addPurchaseRegistration(purchase);
        // enqueue returns at once; Retrofit delivers the callbacks on the Android main thread, so
        // they can touch views and dialogs directly.
        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                // Success means an HTTP 2xx status; the Integer body is only logged and does not
                // affect the outcome.
                if (response.isSuccessful()) {
                    dialogSuccess(purchase);
                }
                hiddenDialog();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                hiddenDialog();
            }
        });
    }

    /**
     * Shows the manager name and email that were just submitted; the activity itself closes later,
     * from onClickDialog.
     */
    public void dialogSuccess(Purchase item) {
        DialogPurchaseRegistration dialog = DialogPurchaseRegistration.newInstance(item.getManagers_name(), item.getEmail());
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), dialog.getTag());
    }

    @Override
    public void onBackPressed() {
        // Same rule as the home arrow: confirmation is needed only when a transaction id is
        // present.
        if (Utility.IS_EMPTY_OR_NULL(purchase.getTransaction_id()))
            super.onBackPressed();
        else
            showDialogConfirm();
    }

    private void showDialogConfirm() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setIcon(R.drawable.exclamation);
        alertDialogBuilder.setTitle(R.string.cancel);
        alertDialogBuilder.setMessage(R.string.cancel_action)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Returning here only closes the dialog and keeps the user on the form.
                        return;
                    }
                })
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // Non-cancellable, so the user must pick one of the two buttons.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public void onClickDialog(int result) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("item", purchase);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        purchase = (Purchase) savedInstanceState.getSerializable("item");
    }
}
