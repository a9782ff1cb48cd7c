/*
 * Edits the invoice printing settings and the company's invoice details held in the GlobalContext
 * singleton. loadFile copies the current setting and company values into the form. After that,
 * toggling any switch, picking a print mode or tapping Save calls updateSetting. updateSetting
 * writes the setting fields into the shared setting object and sends it to the server; whenever
 * that call gets a response, updateCompany copies the company fields into the shared company
 * object and sends it as well. The progress dialog opened by updateSetting stays up across both
 * calls and closes when the chain ends.
 */
package com.teltevo.tallerbike.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.printer.PrintElectronic;
import com.teltevo.tallerbike.utility.DateDialog;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InvoiceSettingActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Dialog shown for the whole save chain. Each showDialog call replaces this reference, so
     * dismissDialog only acts on the latest dialog.
     */
    private ProgressDialog pd_loading;

    private BetterSpinner sp_print_electronic_billing_data_on_invoice;
    private EditText txt_cai, txt_ced_juridical_company, txt_title_text_of_legal_identification, txt_main_phone, txt_secondary_phone, txt_cell_phone, txt_company_address,
            txt_invoice_legend, txt_document_title_text_invoice, txt_invoice_number_prefix ,
            txt_resolution_official_number, txt_terms_and_conditions, txt_rank_from, txt_rank_up, txt_invoice_deadline;
    private ArrayAdapter print_electronic;

    private SwitchCompat sw_show_information_done_by, sw_show_seller, sw_show_terms_and_conditions;
    private LinearLayout ly_container;
    /**
     * Print modes offered by the spinner, in the order 0, 1, 2, so a spinner position equals its
     * mode id. The switch in loadFile uses the same ids to pick the label.
     */
    private ArrayList<PrintElectronic> items_print_electronic;

    /**
     * True only while loadFile sets the switches, so the change listener ignores those calls
     * instead of saving.
     */
    private boolean isBinding;
    /**
     * Current print mode id, taken from the stored setting or from the last spinner pick. This is
     * the value updateSetting sends.
     */
    private int print_electronic_billing_data_on_invoice;
    /**
     * Held apart from the deadline text field, which only shows its formatted value.
     */
    private Date date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_setting);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        items_print_electronic =new ArrayList<>();
        items_print_electronic.add(new PrintElectronic(0, getResources().getString(R.string.internal)));
        items_print_electronic.add(new PrintElectronic(1, getResources().getString(R.string.electronic_bill)));
        items_print_electronic.add(new PrintElectronic(2, getResources().getString(R.string.both_of_them)));

        isBinding=false;

        txt_ced_juridical_company =(EditText)findViewById(R.id.txt_ced_juridical_company);
        txt_title_text_of_legal_identification=(EditText)findViewById(R.id.txt_title_text_of_legal_identification);
        txt_main_phone=(EditText)findViewById(R.id.txt_main_phone);
        txt_secondary_phone=(EditText)findViewById(R.id.txt_secondary_phone);
        txt_cell_phone=(EditText)findViewById(R.id.txt_cell_phone);
        txt_company_address=(EditText)findViewById(R.id.txt_company_address);
        txt_invoice_legend =(EditText)findViewById(R.id.txt_invoice_legend);
        txt_document_title_text_invoice=(EditText)findViewById(R.id.txt_document_title_text_invoice);
        txt_invoice_number_prefix =(EditText)findViewById(R.id.txt_invoice_number_prefix);
        txt_resolution_official_number=(EditText)findViewById(R.id.txt_resolution_official_number);
        txt_terms_and_conditions=(EditText)findViewById(R.id.txt_terms_and_conditions);
        txt_rank_from=(EditText)findViewById(R.id.txt_rank_from);
        txt_rank_up=(EditText)findViewById(R.id.txt_rank_up);
        txt_invoice_deadline=(EditText)findViewById(R.id.txt_invoice_deadline);
        txt_cai=(EditText)findViewById(R.id.txt_cai);

        sw_show_information_done_by=(SwitchCompat)findViewById(R.id.sw_show_information_done_by);
        sw_show_seller=(SwitchCompat)findViewById(R.id.sw_show_seller);
        sw_show_terms_and_conditions=(SwitchCompat)findViewById(R.id.sw_show_terms_and_conditions);
        ly_container=(LinearLayout)findViewById(R.id.ly_container);

        sp_print_electronic_billing_data_on_invoice=(BetterSpinner)findViewById(R.id.sp_print_electronic_billing_data_on_invoice);

        /***********************************ACTION***********************************/
        txt_invoice_deadline.setOnClickListener(this);
        // Each switch saves at once through onCheckedChanged. The deadline field, registered just
        // above, opens the date picker through onClick.
        sw_show_information_done_by.setOnCheckedChangeListener(this);
        sw_show_seller.setOnCheckedChangeListener(this);
        sw_show_terms_and_conditions.setOnCheckedChangeListener(this);

        /*****************************ADD Data PRINT ELECTRONIC*******************************/
        print_electronic = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, items_print_electronic);
        sp_print_electronic_billing_data_on_invoice.setAdapter(print_electronic);
        sp_print_electronic_billing_data_on_invoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes items_print_electronic, so picking the second entry stores
                // id 1 and saves it straight away.
                print_electronic_billing_data_on_invoice=items_print_electronic.get(position).getId();
                updateSetting();
            }
        });

        // Fields are bound last, after every listener is attached. The isBinding guard keeps the
        // switch listeners from saving during this load.
        loadFile();
    }

    /**
     * Reads the shared company and setting objects without null checks, so both must already be
     * present when the screen opens.
     */
    private void loadFile(){
        txt_ced_juridical_company.setText(GlobalContext.getInstance().getCompany().getCed_juridical());
        txt_title_text_of_legal_identification.setText(GlobalContext.getInstance().getSetting().getLbl_ced_juridical());
        txt_main_phone.setText(GlobalContext.getInstance().getCompany().getMain_phone());
        txt_secondary_phone.setText(GlobalContext.getInstance().getCompany().getSecond_phone());
        txt_cell_phone.setText(GlobalContext.getInstance().getCompany().getCell_phone());
        txt_company_address.setText(GlobalContext.getInstance().getCompany().getAddress());
        txt_invoice_legend.setText(GlobalContext.getInstance().getCompany().getInvoice_legend());
        txt_document_title_text_invoice.setText(GlobalContext.getInstance().getSetting().getLbl_invoice_number());
        txt_invoice_number_prefix.setText(GlobalContext.getInstance().getCompany().getInvoice_prefix());
        txt_resolution_official_number.setText(GlobalContext.getInstance().getCompany().getTrade_number());
        txt_terms_and_conditions.setText(GlobalContext.getInstance().getCompany().getTerms());
        // The deadline is kept in date whatever the country, so updateCompany sends the stored
        // value back unchanged unless onDateSet replaces it.
        date = GlobalContext.getInstance().getCompany().getInvoice_deadline();

        print_electronic_billing_data_on_invoice=GlobalContext.getInstance().getSetting().getPrint_electronic_billing_data_on_invoice();
        // A stored mode outside 0 to 2 matches no case. The spinner text is then left as the
        // layout gives it, while the field still holds that id.
        switch (print_electronic_billing_data_on_invoice){
            case 0:
                sp_print_electronic_billing_data_on_invoice.setText(R.string.internal);
                break;
            case 1:
                sp_print_electronic_billing_data_on_invoice.setText(R.string.electronic_bill);
                break;
            case 2:
                sp_print_electronic_billing_data_on_invoice.setText(R.string.both_of_them);
                break;
        }

        // Only when the setting's country id equals 79 is ly_container made visible and the range,
        // deadline and CAI fields filled. Otherwise those fields are left as inflated, but
        // updateCompany still reads all of them.
        if (GlobalContext.getInstance().getSetting().getCountry_id()==79){
            ly_container.setVisibility(View.VISIBLE);
            txt_rank_from.setText(String.valueOf(GlobalContext.getInstance().getCompany().getRank_from()));
            txt_rank_up.setText(String.valueOf(GlobalContext.getInstance().getCompany().getRank()));
            txt_invoice_deadline.setText(PatternFormatUtility.GET_DATE_FORMAT(GlobalContext.getInstance().getCompany().getInvoice_deadline()));
            txt_cai.setText(GlobalContext.getInstance().getCompany().getCai());
        }

        // setChecked calls the change listener when the state changes, which would start a save
        // for each switch. Raising isBinding first makes onCheckedChanged return early, and
        // lowering it afterwards lets user taps save again.
        isBinding=true;
        sw_show_information_done_by.setChecked(GlobalContext.getInstance().getSetting().getShow_made_by()==1);
        sw_show_seller.setChecked(GlobalContext.getInstance().getSetting().getShow_seller()==1);
        sw_show_terms_and_conditions.setChecked(GlobalContext.getInstance().getSetting().getShow_terms_and_conditions()==1);
        isBinding=false;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (isBinding){
            return;
        }
        // All three switches lead to the same full save; none of them sends only its own flag.
        switch (compoundButton.getId()){
            case R.id.sw_show_information_done_by:
                updateSetting();
                break;
            case R.id.sw_show_seller:
                updateSetting();
                break;
            case R.id.sw_show_terms_and_conditions:
                updateSetting();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Both branches fall through to the superclass call after acting, so its result is what is
        // returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.item_save:
                updateSetting();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the two label texts, the three switch flags as 1 or 0, and the print mode into the
     * shared setting object before sending. The local copy therefore changes even when the request
     * later fails. Sending needs the token and company id from Config.
     */
    private void updateSetting() {
        showDialog();
        GlobalContext.getInstance().getSetting().setLbl_ced_juridical(txt_title_text_of_legal_identification.getText().toString());
        GlobalContext.getInstance().getSetting().setLbl_invoice_number(txt_document_title_text_invoice.getText().toString());
        GlobalContext.getInstance().getSetting().setShow_made_by(sw_show_information_done_by.isChecked() ? (byte) 1 : 0);
        GlobalContext.getInstance().getSetting().setShow_seller(sw_show_seller.isChecked() ? (byte) 1 : 0);
        GlobalContext.getInstance().getSetting().setShow_terms_and_conditions(sw_show_terms_and_conditions.isChecked() ? (byte) 1 : 0);
        GlobalContext.getInstance().getSetting().setPrint_electronic_billing_data_on_invoice(print_electronic_billing_data_on_invoice);
        ApiAdapter
                .getApi()
                .updateSetting(Config.getToken(), Config.getCompanyId(), GlobalContext.getInstance().getSetting())
                .enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        Utility.LOG(call, response.body());
                        // A successful body of 1 needs nothing more here. Any other body, or an
                        // unsuccessful status, is only reported. In every case updateCompany runs
                        // next, so the dialog stays open until that call ends.
                        if (response.isSuccessful()){
                            switch (response.body()){
                                case 1:

                                    break;
                                default:
                                    Utility.SERVER_ERROR(call, response, this.getClass().getName(),"updateSetting");
                                    break;
                            }
                        }else{
                            Utility.SERVER_ERROR(call, response, this.getClass().getName(), "updateSetting");
                        }
                        updateCompany();
                    }

                    // On a transport failure the chain stops here: the dialog is closed and the
                    // company fields are not sent.
                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        dismissDialog();
                        Utility.SERVER_ERROR(call, t, this.getClass().getName(), "updateSetting");
                    }
                });
    }

    /**
     * Made non-cancelable so a back press does not close it; only dismissDialog does.
     */
    private void showDialog() {
        pd_loading = new ProgressDialog(this);
        pd_loading.setTitle(R.string.title_saving_changes);
        pd_loading.setMessage(getResources().getString(R.string.message_saving_changes));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    /**
     * The null and isShowing checks let any callback call this, even when no dialog was ever
     * created.
     */
    private void dismissDialog(){
        if (pd_loading!=null&&pd_loading.isShowing()){
            pd_loading.dismiss();
        }
    }

    /**
     * Called only from the response callback in updateSetting. Copies every company field from the
     * form into the shared company object, including the range and CAI fields, then sends it with
     * the token. The CAI text is trimmed, while the other texts are copied as typed.
     */
    private void updateCompany(){
        GlobalContext.getInstance().getCompany().setCed_juridical(txt_ced_juridical_company.getText().toString());
        GlobalContext.getInstance().getCompany().setMain_phone(txt_main_phone.getText().toString());
        GlobalContext.getInstance().getCompany().setSecond_phone(txt_secondary_phone.getText().toString());
        GlobalContext.getInstance().getCompany().setCell_phone(txt_cell_phone.getText().toString());
        GlobalContext.getInstance().getCompany().setAddress(txt_company_address.getText().toString());
        GlobalContext.getInstance().getCompany().setInvoice_legend(txt_invoice_legend.getText().toString());
        GlobalContext.getInstance().getCompany().setInvoice_prefix(txt_invoice_number_prefix.getText().toString());
        GlobalContext.getInstance().getCompany().setTrade_number(txt_resolution_official_number.getText().toString());
        GlobalContext.getInstance().getCompany().setTerms(txt_terms_and_conditions.getText().toString());
        // The range fields hold text, so their values pass through Utility.GET_INTEGER_NUMBER
        // before they are stored on the company.
        GlobalContext.getInstance().getCompany().setRank_from(Utility.GET_INTEGER_NUMBER(txt_rank_from.getText().toString()));
        GlobalContext.getInstance().getCompany().setRank(Utility.GET_INTEGER_NUMBER(txt_rank_up.getText().toString()));
        // date holds the stored deadline (loadFile) or the one picked in this screen (onDateSet).
        GlobalContext.getInstance().getCompany().setInvoice_deadline(date);
        GlobalContext.getInstance().getCompany().setCai(txt_cai.getText().toString().trim());
        ApiAdapter
                .getApi()
                .updateCompany(Config.getToken(), GlobalContext.getInstance().getCompany())
                .enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful()){
                            // A body of 1 just closes the dialog. Any other body closes it, tells
                            // the user the save failed and is reported as a server error.
                            switch (response.body()){
                                case 1:
                                    dismissDialog();
                                    break;
                                default:
                                    dismissDialog();
                                    Utility.SHOW_MESSAGE_OK(txt_main_phone, R.string.something_wrong_try_again);
                                    Utility.SERVER_ERROR(call, response, this.getClass().getName(), "updateCompany");
                                    break;

                            }
                        }else{
                            dismissDialog();
                            Utility.SERVER_ERROR(call, response, this.getClass().getName(), "updateCompany");
                        }
                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        dismissDialog();
                        Utility.SERVER_ERROR(call, t, this.getClass().getName(), "updateCompany");
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.txt_invoice_deadline:
                showDateDialog();
                break;
        }
    }

    /**
     * Shows a DateDialog with an empty tag. The activity implements OnDateSetListener, and the
     * chosen day is received in onDateSet.
     */
    private void showDateDialog(){
        DateDialog newFragment = new DateDialog();
        newFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * DatePicker months start at 0, so one is added before building the date: a January pick
     * arrives as month 0 and is passed on as 1. The date is only kept and shown here, and it is
     * sent the next time updateCompany runs.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        date=PatternFormatUtility.GET_DATE_FORMAT_LA(year, month + 1, day);
        txt_invoice_deadline.setText(PatternFormatUtility.GET_DATE_FORMAT(date));
    }
}
