/*
 * Shows a mechanic's report pages in tabs for a date range and lets the user change that range.
 * onCreate reads the starting range, mechanic, option and currency from the launching intent,
 * fills the two date labels and builds the pager adapter with the range as strings. Tapping a date
 * label records which end is being edited in optionDate and opens a date dialog, and onDateSet
 * then stores the picked date and relabels that end. The pages only get the new range when the
 * search button pushes the current dates into the adapter.
 */
package com.teltevo.tallerbike.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.reportsMechanic.AdapterPagerReports;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.utility.DateDialog;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.google.android.material.tabs.TabLayout;

import java.util.Date;

public class MechanicReportsSummaryActivity extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Values for optionDate that tell onDateSet whether the picked date replaces the start or the
     * end of the range.
     */
    private final byte OPTION_START = 1;
    private final byte OPTION_END = 2;
    /**
     * Must be set before showDateDialog runs. It keeps its default 0 until a date label is tapped,
     * and onDateSet ignores any value other than the two above.
     */
    private byte optionDate;
    private int mechanicId;
    private int option;
    private Date startDate;
    private Date endDate;

    private ViewPager vp_container;
    private AdapterPagerReports adapterPagerReports;
    private TabLayout tly_header;
    private TextView txt_start_date;
    private TextView txt_end_date;
    private Button btn_search;
    private Currency currency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mechanic_reports_summary);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        btn_search = (Button) findViewById(R.id.btn_search);
        txt_start_date = (TextView) findViewById(R.id.txt_start_date);
        txt_end_date = (TextView) findViewById(R.id.txt_end_date);
        Bundle datos = this.getIntent().getExtras();
        if (datos != null) {
            // The extras carry the dates as strings, which are parsed to Date here so the labels
            // and the picker callback can work on Date values. With no extras the dates stay null
            // and mechanicId and option stay 0.
            startDate = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(datos.getString("start_date"));
            endDate = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(datos.getString("end_date"));
            mechanicId = datos.getInt("mechanic_id", 0);
            option = datos.getInt("OPTION", 0);
            currency = (Currency)datos.getSerializable("currency_id");
        }
        //Al campo de fecha le doy el valor inicial
        txt_start_date.setText(PatternFormatUtility.GET_DATE_FORMAT(startDate));
        txt_end_date.setText(PatternFormatUtility.GET_DATE_FORMAT(endDate));
        txt_start_date.setOnClickListener(this);
        txt_end_date.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        vp_container = (ViewPager) findViewById(R.id.vp_container);
        tly_header = (TabLayout) findViewById(R.id.tly_header);
        // The adapter gets the range turned back into strings by the same utility, so the tabs
        // start with the range that came in the intent.
        adapterPagerReports = new AdapterPagerReports(getSupportFragmentManager(), PatternFormatUtility.GET_DATE_FORMAT_MYSQL(startDate), PatternFormatUtility.GET_DATE_FORMAT_MYSQL(endDate), mechanicId, option, currency,this);
        tly_header.setupWithViewPager(vp_container);
        vp_container.setAdapter(adapterPagerReports);
    }

    public void setTitleActivity(String title){
        setTitle(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.txt_start_date:
                optionDate = OPTION_START;
                showDateDialog();
                break;
            case R.id.txt_end_date:
                optionDate = OPTION_END;
                showDateDialog();
                break;
            case R.id.btn_search:
                // Picking dates only changes the fields and labels, and the pages see the new
                // range only through this call.
                adapterPagerReports.update(PatternFormatUtility.GET_DATE_FORMAT_MYSQL(startDate), PatternFormatUtility.GET_DATE_FORMAT_MYSQL(endDate));
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDateDialog() {
        FragmentManager fm = getSupportFragmentManager();
        DateDialog dialog = new DateDialog();
        dialog.show(fm, "");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        switch (optionDate){
            case OPTION_START:
                // DatePicker months count from 0, so adding 1 gives 1 to 12. For example, March
                // arrives as 2 and is passed on as 3.
                startDate = PatternFormatUtility.GET_DATE_FORMAT_LA(year, month + 1, dayOfMonth);
                txt_start_date.setText(PatternFormatUtility.GET_DATE_FORMAT(startDate));
                break;
            case OPTION_END:
                endDate = PatternFormatUtility.GET_DATE_FORMAT_LA(year, month + 1, dayOfMonth);
                txt_end_date.setText(PatternFormatUtility.GET_DATE_FORMAT(endDate));
                break;
        }
    }
}
