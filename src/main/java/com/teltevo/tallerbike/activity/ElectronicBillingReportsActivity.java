/*
 * Shows electronic billing reports in a tabbed pager, filtered by a document type and a date
 * range, and sends every filter change to the pager adapter. onCreate seeds the filters with type
 * 1 and the span from one year ago to today, then builds AdapterPagerElectronicBilling with those
 * values. Later changes all go through search(), which hands the adapter the current documentType
 * and both dates in MySQL format. Tapping a date field records which one is being edited in
 * optionDate before the shared DateDialog opens, and onDateSet reads it back.
 */
package com.teltevo.tallerbike.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.electronicBilling.AdapterPagerElectronicBilling;
import com.teltevo.tallerbike.model.electronicBilling.DocumentType;
import com.teltevo.tallerbike.utility.DateDialog;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.google.android.material.tabs.TabLayout;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ElectronicBillingReportsActivity extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener{

    private ViewPager vp_container;
    private TabLayout tly_header;
    private ImageButton btn_search;
    private BetterSpinner sp_documente_type;
    private EditText txt_start_date, txt_end_date;
    /**
     * Holds OPTION_START or OPTION_END. It stays 0 until a date field is tapped, and onDateSet
     * matches no case for 0, so a pick made then changes nothing.
     */
    private byte optionDate;
    private final byte OPTION_START= 1, OPTION_END= 2;

    private Date startDate, endDate;

    private ArrayAdapter<DocumentType> adapter;
    private ArrayList<DocumentType> items;
    /**
     * Holds the id of the chosen DocumentType, not its position in items. The ids run 1 to 5 and
     * then 7, so position 5 maps to id 7.
     */
    private int documentType;

    private AdapterPagerElectronicBilling adapterPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electronic_billing_reports);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Matches the spinner's initial text set below, so the first load is for electronic
        // invoices before the user picks anything.
        documentType= 1;
        vp_container= findViewById(R.id.vp_container);
        tly_header= findViewById(R.id.tly_header);
        tly_header.setupWithViewPager(vp_container);
        btn_search= findViewById(R.id.btn_search);
        txt_start_date= findViewById(R.id.txt_start_date);
        txt_end_date= findViewById(R.id.txt_end_date);
        txt_end_date.setOnClickListener(this);
        sp_documente_type= findViewById(R.id.sp_documente_type);
        Calendar today= Calendar.getInstance(), previous= Calendar.getInstance();
        // The default range is one calendar year back from today, so the start shows the same day
        // and month of the previous year.
        previous.add(Calendar.YEAR, -1);
        txt_start_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(previous.getTime()));
        txt_end_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(today.getTime()));
        startDate= previous.getTime();
        endDate= today.getTime();
        txt_start_date.setOnClickListener(this);
        txt_end_date.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        // Must run before the ArrayAdapter is built, because items stays null until loadSpinner
        // fills it.
        loadSpinner();
        adapter= new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, items);
        sp_documente_type.setText(R.string.electronic_invoice);
        sp_documente_type.setAdapter(adapter);
        sp_documente_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click gives only the row position, so the document id is looked up through
                // items before reloading.
                documentType= items.get(i).getId();
                search();
            }
        });
        // The pager adapter takes its first filter values here; after this only search() changes
        // them.
        adapterPager= new AdapterPagerElectronicBilling(getSupportFragmentManager(), this, documentType,
                PatternFormatUtility.GET_DATE_FORMAT_MYSQL(startDate),
                PatternFormatUtility.GET_DATE_FORMAT_MYSQL(endDate));
        vp_container.setAdapter(adapterPager);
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
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.txt_start_date:
                optionDate= OPTION_START;
                showDateDialog();
                break;
            case R.id.txt_end_date:
                optionDate= OPTION_END;
                showDateDialog();
                break;
            case R.id.btn_search:
                search();
                break;
        }
    }

    private void search() {
        // Does nothing until the pager adapter has been created at the end of onCreate.
        if(adapterPager!= null) {
            adapterPager.search(documentType, PatternFormatUtility.GET_DATE_FORMAT_MYSQL(startDate),
                    PatternFormatUtility.GET_DATE_FORMAT_MYSQL(endDate));
        }
    }

    private void showDateDialog(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        DateDialog dateDialog = new DateDialog();
        dateDialog.show(fragmentManager, "");
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        switch (optionDate){
            case OPTION_END:
                // DatePicker months count from 0, so month+1 turns a March pick (2) into 3 before
                // the date is built. Each pick re-runs the search at once.
                endDate= PatternFormatUtility.GET_DATE_FORMAT_LA(year, month+1, day);
                txt_end_date.setText(PatternFormatUtility.GET_DATE_FORMAT(endDate));
                search();
                break;
            case OPTION_START:
                startDate= PatternFormatUtility.GET_DATE_FORMAT_LA(year, month+1, day);
                txt_start_date.setText(PatternFormatUtility.GET_DATE_FORMAT(startDate));
                search();
                break;
        }
    }
    /**
     * Builds the fixed list of document types shown in the spinner; no entry has id 6.
     */
    private void loadSpinner(){
        items= new ArrayList<>();
        items.add(new DocumentType(1, getString(R.string.electronic_invoice)));
        items.add(new DocumentType(2, getString(R.string.electronic_debit_note)));
        items.add(new DocumentType(3, getString(R.string.electronic_credit_note)));
        items.add(new DocumentType(4, getString(R.string.electronic_ticket)));
        items.add(new DocumentType(5, getString(R.string.confirmation_acceptance_electronic_receipt)));
        items.add(new DocumentType(7, getString(R.string.confirmation_rejection_electronic_voucher)));
    }
}
