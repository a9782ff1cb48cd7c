/*
 * Lets the user pick one of a list of reports and shows it in a GeneralReportFragment placed in
 * fl_container, filtered by a date range and, for some reports, a currency. onCreate builds the
 * report list and its RecyclerView, sets the range from one month ago to today, and asks the API
 * for the user's currencies. The first report appears only once that call succeeds with a usable
 * currency. Tapping a report row, picking a currency or pressing search all go through
 * loadChartFragment, which rebuilds the fragment from the current report, dates and currency.
 */
package com.teltevo.tallerbike.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.seeMore.AdapterGeneralReport;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterReport;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.fragment.reports.GeneralReportFragment;
import com.teltevo.tallerbike.model.ReportItem;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.DateDialog;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.textfield.TextInputLayout;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GeneralReport extends AppCompatActivity implements OnAdapterReport, DatePickerDialog.OnDateSetListener,
        View.OnClickListener{

    private ArrayList<ReportItem> reportItems;
    private RecyclerView rv_report;
    private AdapterGeneralReport adapter;
    /**
     * Position in reportItems of the report now shown. loadChartFragment reads it to clear the old
     * selection before overwriting it.
     */
    private int lastIndex;
    /**
     * Starts as an empty Currency and is replaced by the one chosen in getCurrencyByUserSuccess or
     * later in the spinner.
     */
    private Currency currency;
    private TextInputLayout spl_currency;
    private BetterSpinner sp_currency;
    private ArrayAdapter<Currency> adapterCurrency;
    private ArrayList<Currency> itemsCurrency;
    private EditText txt_start_date, txt_end_date;
    private Date startDate, endDate;
    private final byte OPTION_START= 1, OPTION_END= 2;
    private byte optionDate;
    private Button btn_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_report);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GlobalContext.getInstance().setCompany_id(0);
        loadReportItem();
        lastIndex= 0;
        currency= new Currency();
        itemsCurrency= new ArrayList<>();
        rv_report= findViewById(R.id.rv_report);
        sp_currency= findViewById(R.id.sp_currency);
        adapter= new AdapterGeneralReport(reportItems, this, this);
        rv_report.setLayoutManager(new LinearLayoutManager(this));
        rv_report.setAdapter(adapter);
        txt_start_date= findViewById(R.id.txt_start_date);
        txt_end_date= findViewById(R.id.txt_end_date);
        btn_search= findViewById(R.id.btn_search);
        spl_currency= findViewById(R.id.spl_currency);
        Calendar today= Calendar.getInstance(), previous= Calendar.getInstance();
        // The default range is one calendar month back from today.
        previous.add(Calendar.MONTH, -1);
        startDate= previous.getTime();
        endDate= today.getTime();
        txt_start_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(startDate));
        txt_end_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(endDate));
        txt_start_date.setOnClickListener(this);
        txt_end_date.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        adapterCurrency= new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, itemsCurrency);
        sp_currency.setAdapter(adapterCurrency);
        // The request is asynchronous, so no report fragment is loaded until its response arrives.
        getCurrencyByUser();
    }

    private void getCurrencyByUser(){
        // Replaces the list that the onCreate adapter was built on, which is why the success path
        // builds a new adapter over this list.
        itemsCurrency= new ArrayList<>();
        ApiAdapter.getApi().getCurrencyByUser(Config.getToken(), Config.getUserId(), Config.getCompanyId()).
                enqueue(new Callback<ArrayList<Currency>>() {
            @Override
            public void onResponse(Call<ArrayList<Currency>> call, Response<ArrayList<Currency>> response) {
                Utility.LOG(call, response.body());
                // A failed call or a non-success response is only logged through
                // Utility.SERVER_ERROR, and the screen is left with no report loaded.
                if(response.isSuccessful()) getCurrencyByUserSuccess(response.body());
                else Utility.SERVER_ERROR(call, response, getClass().getName(), "getCurrencyByUser");
            }

            @Override
            public void onFailure(Call<ArrayList<Currency>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getCurrencyByUser");
            }
        });
    }

    private void getCurrencyByUserSuccess(ArrayList<Currency> data){
        itemsCurrency.clear();
        itemsCurrency.addAll(data);
        // The first currency marked is_selected_by_user wins and ends the loop; otherwise the last
        // one marked is_selected is kept. For example, with [A selected, B selected_by_user] the
        // result is B, and with [A selected, B selected] it is also B.
        Currency selected= null;
        for(Currency currency: itemsCurrency){
            if(currency.is_selected_by_user()){
                selected= currency;
                break;
            }
            if(currency.is_selected()) selected= currency;
        }
        // With no marked currency, the user is asked to choose one instead of seeing a report.
        if(selected== null){
            try {
                AlertDialog.Builder dialog= new AlertDialog.Builder(this);
                dialog.setTitle(R.string.title_activity_currency);
                dialog.setMessage(R.string.select_an_available_currency);
                dialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // startCurrencyActivity also finishes this screen, so the reports are
                        // opened again only from outside it.
                        startCurrencyActivity();
                    }
                });
                dialog.show();
            } catch (Exception e){
                e.printStackTrace();
            }

        } else{
            this.currency= selected;
            sp_currency.setText(currency.toString());
            adapterCurrency= new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, itemsCurrency);
            sp_currency.setAdapter(adapterCurrency);
            sp_currency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The click position indexes itemsCurrency, the same list the new adapter
                    // displays.
                    currency= itemsCurrency.get(i);
                    loadChartFragment(lastIndex);
                }
            });
            // This is the first report load, at position 0, using the chosen currency.
            loadChartFragment(lastIndex);
        }
    }

    private void startCurrencyActivity(){
        Intent intent= new Intent(getApplicationContext(), CurrencyActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // The home button finishes the activity but still falls through to super and returns its
        // result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        ConnectivityUtility.unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The connectivity receiver is registered with this activity on every resume and removed
        // in onDestroy.
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
        super.onResume();
    }

    @Override
    public void onClickAdapterReport(int position) {
        // Tapping the report that is already shown does nothing.
        if(position== lastIndex) return;
        loadChartFragment(position);
    }

    private void loadChartFragment(int index){
        // The old selection flag is cleared through lastIndex, so lastIndex must keep the previous
        // position until the last line of this method.
        reportItems.get(lastIndex).setSelected(false);
        reportItems.get(index).setSelected(true);
       setTitle(String.format(getString(R.string.title_general_reports), reportItems.get(index).getName()));
        // Only the previously selected row is refreshed here.
        adapter.notifyItemChanged(lastIndex);
        // Report id 3 gets empty date strings instead of the chosen range; every other report gets
        // both dates in MySQL format.
        if(reportItems.get(index).getId()== 3){
            GeneralReportFragment fragment= GeneralReportFragment.newInstance(reportItems.get(index).getId(),
                    "", "", currency);
            // commitAllowingStateLoss lets the replace go through even after onSaveInstanceState,
            // for example when the currency response arrives while the activity is stopped,
            // instead of throwing IllegalStateException.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commitAllowingStateLoss();
        } else {
            GeneralReportFragment fragment= GeneralReportFragment.newInstance(reportItems.get(index).getId(),
                    PatternFormatUtility.GET_DATE_FORMAT_MYSQL(startDate),
                    PatternFormatUtility.GET_DATE_FORMAT_MYSQL(endDate), currency);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commitAllowingStateLoss();
        }
        // Shows the currency spinner only for reports that take a currency. The switch tests the
        // report id, not the list position.
        switch (reportItems.get(index).getId()){
            case 1:
            case 2:
            case 3:
            case 8:
            case 9:
            case 11:
            case 12:
            case 14:
                spl_currency.setVisibility(View.VISIBLE);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 10:
            case 13:
            case 15:
                spl_currency.setVisibility(View.GONE);
                break;
        }
        // Recorded last so that the next call clears this row's selection.
        lastIndex= index;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        switch (optionDate){
            case OPTION_END:
                // Months from DatePicker start at 0, hence month+1. Unlike a row tap, a date pick
                // does not reload; the new range applies at the next search or report change.
                endDate= PatternFormatUtility.GET_DATE_FORMAT_LA(year, month+1, day);
                txt_end_date.setText(PatternFormatUtility.GET_DATE_FORMAT(endDate));
                break;
            case OPTION_START:
                startDate= PatternFormatUtility.GET_DATE_FORMAT_LA(year, month+1, day);
                txt_start_date.setText(PatternFormatUtility.GET_DATE_FORMAT(startDate));
                break;
        }
    }

    private void showDateDialog(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        DateDialog dateDialog = new DateDialog();
        dateDialog.show(fragmentManager, "");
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
                // Rebuilds the fragment for the current report so that the edited dates take
                // effect.
                loadChartFragment(lastIndex);
                break;
        }
    }

    /**
     * Positions in this list map to ids 1 to 14 only when the id 8 item is added below; the
     * adapter and loadChartFragment use positions, and the fragment and currency visibility use
     * ids.
     */
    private void loadReportItem(){
        reportItems= new ArrayList<>();
        reportItems.add(new ReportItem(1, getString(R.string.total_orders)));
        reportItems.add(new ReportItem(2, getString(R.string.sales_total_orders)));
        reportItems.add(new ReportItem(3, getString(R.string.active_credit_orders)));
        reportItems.add(new ReportItem(4, getString(R.string.pending_orders)));
        reportItems.add(new ReportItem(5, getString(R.string.invoice_orders)));
        reportItems.add(new ReportItem(6, getString(R.string.mini_stock_orders)));
        reportItems.add(new ReportItem(7, getString(R.string.stock_negative_ordes)));
        // fixed system type of this build, selects the bike care report
        switch (Config.COMPANY_TYPE_BIKE){
            // Types 1 and 3 get the car label, 2 and 4 the bike label, and 5 and 6 the motorcycle
            // label. Any other value adds no id 8 item, and every later report moves up one
            // position.
            case 1:
            case 3:
                reportItems.add(new ReportItem(8, getString(R.string.car_care)));
                break;
            case 2:
            case 4:
                reportItems.add(new ReportItem(8, getString(R.string.bike_care)));
                break;
            case 5:
            case 6:
                reportItems.add(new ReportItem(8, getString(R.string.motorcycle_care)));
                break;
        }
        reportItems.add(new ReportItem(9, getString(R.string.sold_products)));
        reportItems.add(new ReportItem(10, getString(R.string.popular_products)));
        reportItems.add(new ReportItem(11, getString(R.string.orders_by_state)));
        reportItems.add(new ReportItem(12, getString(R.string.frequent_services)));
        reportItems.add(new ReportItem(13, getString(R.string.performance_by_mechanic)));
        reportItems.add(new ReportItem(14, getString(R.string.credits_per_client)));
    }
}
