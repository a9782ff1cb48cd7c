/*
 * Shows a two-column grid of charts for a date range, a company and a currency, fetched through
 * three chained Retrofit calls. Start-up either computes a one-month range or restores the saved
 * charts and dates, and then loads companies. The company response fills the company spinner and
 * requests the user's currencies, and the chosen currency triggers the chart request, whose result
 * refills the items list. After start-up, date pickers and the company spinner only change
 * startDate, endDate and company_id, and only a currency pick or the refresh button sends a new
 * chart request. Each chart request shows the progress wheel, and the end of that request or of
 * the company request hides it.
 */
package com.teltevo.tallerbike.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.CurrencyActivity;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.adapter.chart.ChartRVAdapter;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.company.Company;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.model.graphic.Chart;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.textfield.TextInputLayout;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GraphicsFragment extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    //Calendar
    private Calendar calendar;
    /**
     * Holds the range start. It begins as now and loadDates moves it back one month, while
     * calendar keeps the end date.
     */
    private Calendar calendar_start_date;

    //Date
    private Date endDate;
    /**
     * Both dates are null until loadDates or a restore sets them, and they are sent with every
     * chart request.
     */
    private Date startDate;

    //RecyclerView
    private RecyclerView rv_list;
    private ChartRVAdapter adapter_graphics;

    //TextView
    private EditText txt_start_date;
    private EditText txt_end_date;

    //Button
    private Button btn_refresh;

    //Spinner
    private BetterSpinner sp_company;
    private BetterSpinner sp_currency;
    private TextInputLayout spl_currency;

    //Models
    private ArrayList<Chart> items;
    /**
     * Currency sent with chart requests. It starts empty and is replaced by the saved one, the one
     * chosen from the server list, or a spinner pick.
     */
    private Currency currency;
    /**
     * Backing list for the currency spinner, and the spinner click handler indexes into it by
     * position.
     */
    private ArrayList<Currency> itemsCurrency;

    //Others
    private int last_calendar_view_id_click;
    /**
     * Company sent with chart requests. It stays 0 until a restore, a spinner pick or the
     * preselection in onCompanyLoaded sets it.
     */
    private int company_id;
    private ProgressWheel pw_loading;
    private ArrayAdapter<Currency> adapterCurrency;

    /**
     * Saves charts, company and currency as objects, and both dates as GET_DATE_FORMAT_US_SHORT
     * strings. onCreateView parses the dates back with GET_DATE_SHORT, so those two formats have
     * to agree.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("items", items);
        outState.putInt("company_id", company_id);
        outState.putSerializable("currency", currency);
        outState.putString("start_date", PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(startDate));
        outState.putString("end_date", PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(endDate));
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_graphics, container, false);

        currency = new Currency();
        calendar = Calendar.getInstance();
        calendar_start_date = Calendar.getInstance();

        //Progress bar
        pw_loading = (ProgressWheel) view.findViewById(R.id.pw_loading);

        //Spinners
        sp_company = (BetterSpinner) view.findViewById(R.id.sp_company);
        sp_currency = (BetterSpinner) view.findViewById(R.id.sp_currency);
        spl_currency = (TextInputLayout) view.findViewById(R.id.spl_currency);

        //Dates
        txt_start_date = (EditText) view.findViewById(R.id.txt_start_date);
        txt_end_date = (EditText) view.findViewById(R.id.txt_end_date);

        //Button
        btn_refresh = (Button) view.findViewById(R.id.btn_refresh);

        //Default adapter spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        // The company spinner starts with an empty list until onCompanyLoaded sets the real
        // companies.
        sp_company.setAdapter(adapter);

        //Models
        items = new ArrayList<Chart>();
        itemsCurrency = new ArrayList<Currency>();

        //RecyclerView
        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        // Two vertical columns, where cards may differ in height.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rv_list.setLayoutManager(gridLayoutManager);
        rv_list.setHasFixedSize(true);

        //Init adapter
        adapter_graphics = new ChartRVAdapter(items, startDate, endDate);
        rv_list.setAdapter(adapter_graphics);

        // A fresh start computes the default range and starts the request chain. A restore reuses
        // the saved charts and dates and runs the request chain again from the companies.
        if (savedInstanceState == null) {
            loadDates();
        }
        else {
            //Datos recuperados del estado aterior
            items.addAll((ArrayList<Chart>) savedInstanceState.getSerializable("items"));
            company_id = savedInstanceState.getInt("company_id");
            currency = (Currency) savedInstanceState.getSerializable("currency");
            startDate = PatternFormatUtility.GET_DATE_SHORT(savedInstanceState.getString("start_date"));
            endDate = PatternFormatUtility.GET_DATE_SHORT(savedInstanceState.getString("end_date"));

            calendar = Calendar.getInstance();
            calendar.setTime(endDate);
            calendar_start_date = Calendar.getInstance();
            calendar_start_date.setTime(startDate);

            if (items != null){
                adapter_graphics.notifyDataSetChanged();
                adapter_graphics.setStart_date(startDate);
                adapter_graphics.setEnd_date(endDate);
                // Saved charts are already shown, so the wheel is hidden until the next request.
                pw_loading.setVisibility(View.GONE);
            }
            loadCompanies();
        }

        // All three listeners go to onClick, which tells them apart by view id.
        txt_end_date.setOnClickListener(this);
        txt_start_date.setOnClickListener(this);
        btn_refresh.setOnClickListener(this);

        adapterCurrency = new ArrayAdapter<Currency>(getContext(), android.R.layout.simple_dropdown_item_1line, itemsCurrency);
        sp_currency.setAdapter(adapterCurrency);

        return view;
    }

    private void getCurrencyByUser() {
        itemsCurrency =  new ArrayList<>( );
        // Sends the company from Config, not the company_id picked in the spinner, along with the
        // token and user id. The body is logged before the status is checked.
        ApiAdapter.getApi().getCurrencyByUser(Config.getToken(), Config.getUserId(), Config.getCompanyId())
                .enqueue(new Callback<ArrayList<Currency>>( ) {
                    @Override public void onResponse(Call<ArrayList<Currency>> call, Response<ArrayList<Currency>> response) {
                        Utility.LOG(call, response.body());
                        if ( response.isSuccessful( ) ) {
                            getCurrencyByUserSuccess(response.body( ));
                        } else {
                            Utility.SERVER_ERROR(call, response, getClass( ).getName( ), "getCurrencyByUser");
                        }
                    }

                    @Override public void onFailure(Call<ArrayList<Currency>> call, Throwable t) {
                        Utility.SERVER_ERROR(call, t, getClass( ).getName( ), "getCurrencyByUser");
                    }
                });
    }

    /**
     * Choice rule: the first currency flagged is_selected_by_user wins and ends the scan.
     * Otherwise the last one flagged is_selected wins. With [A sel, B sel] it picks B; with [A
     * sel, B byUser, C sel] it picks B. After a restore, the currency chosen before wins. If none
     * is flagged, currency keeps its previous value.
     */
    private void getCurrencyByUserSuccess(final ArrayList<Currency> itemsCurrency) {
        // Filled in place so that the spinner click handler below indexes the same list this
        // method chooses from.
        this.itemsCurrency.clear();
        this.itemsCurrency.addAll(itemsCurrency);

        Currency selected = null;
        for (Currency item : this.itemsCurrency) {
            if (item.is_selected_by_user()) {
                selected = item;
                break;
            } else {
                if (item.is_selected()) {
                    selected = item;
                }
            }
        }
        // Ids of 0 are skipped, so a currency without an id never matches.
        for (Currency item : this.itemsCurrency) {
            if (item.getCurrency_id() != 0 && item.getCurrency_id() == currency.getCurrency_id()) {
                selected = item;
            }
        }

        if (selected == null) {
            // With no currency to use, the user is asked to pick one, and OK opens
            // CurrencyActivity. Any exception while building or showing the dialog is printed and
            // ignored.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.title_activity_currency);
                builder.setMessage(R.string.select_an_available_currency);
                builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int from) {
                        startCurrencyActivity();
                    }
                });
                builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The chosen currency is shown as text, and the spinner gets a new adapter over the
            // refreshed list.
            currency = selected;
            sp_currency.setText(currency.toString());

            try {
                adapterCurrency = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, this.itemsCurrency);
                sp_currency.setAdapter(adapterCurrency);
                sp_currency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A pick sets the currency and reloads the charts at once, using the
                        // current dates and company.
                        currency = GraphicsFragment.this.itemsCurrency.get(position);
                        loadGraphics(currency.getCurrency_id());
                    }
                });

                // First chart request of the chain. A NullPointerException anywhere in this block
                // skips it without notice.
                loadGraphics(currency.getCurrency_id());
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Opens the currency screen, then closes the host when it is a MainActivity, and any failure
     * to close it is ignored.
     */
    private void startCurrencyActivity() {
        startActivity(new Intent(getContext(), CurrencyActivity.class));
        try {
            ((MainActivity) getContext()).finish();
        } catch (Exception e) {

        }
    }

    /**
     * Default range runs from one month back to now. From 15 March the range is 15 February to 15
     * March, and from 31 March Calendar clamps the start to the last day of February.
     */
    private void loadDates() {
        calendar_start_date.add(Calendar.MONTH, -1);
        startDate = calendar_start_date.getTime();
        endDate = calendar.getTime();

        String end_date = PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(calendar.getTime());
        String start_date = PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(calendar_start_date.getTime());

        txt_start_date.setText(start_date);
        txt_end_date.setText(end_date);
        // The text fields are filled before loadCompanies starts the request chain.
        loadCompanies();
    }

    private void loadCompanies() {
        // Only the token is sent. On success the chain goes on to onCompanyLoaded. On an error
        // status or a failure the wheel is hidden and the chain stops.
        ApiAdapter.getApi().getCompaniesByUser(Config.getToken()).enqueue(new Callback<ArrayList<Company>>() {
            @Override
            public void onResponse(Call<ArrayList<Company>> call, Response<ArrayList<Company>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful( )) {
                    onCompanyLoaded(response.body( ));
                } else {
                    onCompanyLoadFail( );
                    Utility.SERVER_ERROR(call, response, getClass( ).getName( ), "loadCompanies");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Company>> call, Throwable t) {
                onCompanyLoadFail( );
                Utility.SERVER_ERROR(call, t, getClass( ).getName( ), "loadCompanies");
            }
        });
    }

    private void loadGraphics(int currency_id) {
        // Each outcome hides the wheel: onGraphicLoadSuccess on success, and directly on an error
        // status or a failure.
        showProgress(true);
        // The dashboard permission is sent as 1 when granted and 0 otherwise, with dates in
        // GET_DATE_FORMAT_MYSQL form.
        ApiAdapter.getApi().getHomeGraphics(Config.getToken(),
                PatternFormatUtility.GET_DATE_FORMAT_MYSQL(startDate),
                PatternFormatUtility.GET_DATE_FORMAT_MYSQL(endDate),
                company_id, PermissionUser.isPermission("seedashboard") ? 1 : 0,
                currency_id)
                .enqueue(new Callback<ArrayList<Chart>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Chart>> call, Response<ArrayList<Chart>> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful( )) {
                            onGraphicLoadSuccess(response.body( ));
                        } else {
                            showProgress(false);
                            Utility.SERVER_ERROR(call, response, getClass( ).getName( ), "loadGraphics");
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Chart>> call, Throwable t) {
                        showProgress(false);
                        Utility.SERVER_ERROR(call, t, getClass( ).getName( ), "loadGraphics");
                    }
                });
    }

    /**
     * Fills the company spinner, preselects a company and then asks for the user's currencies.
     */
    public void onCompanyLoaded(final ArrayList<Company> companies) {
        showProgress(false);
        try {
            ArrayAdapter<Company> adapter = new ArrayAdapter<Company>(getActivity(), android.R.layout.simple_dropdown_item_1line, companies);
            sp_company.setAdapter(adapter);
            // A company pick only sets company_id. Charts reload only after a currency pick or a
            // refresh.
            sp_company.setOnItemClickListener(new AdapterView.OnItemClickListener( ) {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    company_id = companies.get(position).getId( );
                }
            });
            // Preselects the company that matches GlobalContext's company, unless a restore
            // brought back the company chosen before. If none matches, company_id keeps its prior
            // value, which is 0 on first run.
            if (companies.size( ) > 0) {
                for (Company company : companies) {
                    if (company_id == 0 && GlobalContext.getInstance( ).getCompany( ) != null) {
                        if (company.getId( ) == GlobalContext.getInstance( ).getCompany( ).getId( )) {
                            sp_company.setText(company.getName( ));
                            company_id = company.getId( );
                        }
                    }
                }
            }
			// Runs even when the list is empty or no company matched. A NullPointerException
			// earlier in the block skips it, and the chain stops there.
			getCurrencyByUser();
        } catch (NullPointerException ignored) {

        }
    }

    /**
     * Ends the chain without charts, and only the wheel is hidden.
     */
    public void onCompanyLoadFail() {
        showProgress(false);
    }

    private void showProgress(boolean visible) {
        if (visible) {
            pw_loading.setVisibility(View.VISIBLE);
        } else {
            pw_loading.setVisibility(View.GONE);
        }
    }

    /**
     * A null body keeps the old charts but still hides the wheel. Otherwise items is refilled and
     * wrapped in a new adapter that holds the current dates.
     */
    public void onGraphicLoadSuccess(ArrayList data) {
        if (data != null) {
            items.clear();
            items.addAll(data);
            rv_list.setAdapter(adapter_graphics = new ChartRVAdapter(items, startDate, endDate));
            adapter_graphics.setStart_date(startDate);
            adapter_graphics.setEnd_date(endDate);
        }
        showProgress(false);
    }

    @Override
    public void onClick(View v) {
        // Date fields open a picker, and refresh reloads with the current currency, dates and
        // company.
        switch (v.getId()){
            case R.id.txt_start_date:
            case R.id.txt_end_date:
                showDateDialog(v);
                break;
            case R.id.btn_refresh:
                loadGraphics(currency.getCurrency_id());
                break;
        }
        // The host's collapse runs after every click. A NullPointerException, for example when the
        // host is gone, is ignored.
        try {
            ((MainActivity) getContext( )).collapse( );
        } catch (NullPointerException ignored) {

        }
    }

    private void showDateDialog(View v) {
        // Recorded here so that onDateSet knows which date to change.
        last_calendar_view_id_click = v.getId();
        DatePickerDialog dialog = null;
        // The picker opens on the field's current date.
        if (v.getId() == R.id.txt_end_date) {
            dialog = new
                    DatePickerDialog(getActivity(), GraphicsFragment.this,
                    PatternFormatUtility.GET_DATE_FORMAT_YEAR_INT(endDate),
                    PatternFormatUtility.GET_DATE_FORMAT_MOUTH_INT(endDate),
                    PatternFormatUtility.GET_DATE_FORMAT_DAY_INT(endDate));
        }
        else if (v.getId() == R.id.txt_start_date) {
            dialog = new
                    DatePickerDialog(getActivity(), GraphicsFragment.this,
                    PatternFormatUtility.GET_DATE_FORMAT_YEAR_INT(startDate),
                    PatternFormatUtility.GET_DATE_FORMAT_MOUTH_INT(startDate),
                    PatternFormatUtility.GET_DATE_FORMAT_DAY_INT(startDate));
        }
        // dialog stays null for any other view, and then nothing is shown.
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months count from 0, so 1 is added: picking March gives month 2, which is
        // passed on as 3. Only the date and its text change, and the charts wait for a refresh.
        if (last_calendar_view_id_click == R.id.txt_end_date) {
            endDate = PatternFormatUtility.GET_DATE_FORMAT_LA(year, month + 1, dayOfMonth);
            setEndDate(endDate);
        }
        else if (last_calendar_view_id_click == R.id.txt_start_date) {
            startDate = PatternFormatUtility.GET_DATE_FORMAT_LA(year, month + 1, dayOfMonth);
            setStartDate(startDate);
        }
    }

    private void setEndDate(Date date) {
        String stringDate = PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(date);
        txt_end_date.setText(stringDate);
    }

    private void setStartDate(Date date) {
        String stringDate = PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(date);
        txt_start_date.setText(stringDate);
    }

    /**
     * Return the dates currently set, including picks that no chart request has used yet.
     */
    public Date getEnd_date() {
        return endDate;
    }

    public Date getStart_date() {
        return startDate;
    }

}
