/*
 * Shows report charts in tabs for one report option, with company, currency and date-range
 * controls. onCreate reads the option, title and dates from the intent and then loads companies.
 * Only after that request succeeds are the user's currencies loaded, and only once a currency is
 * chosen is the tab pager built; if no currency qualifies, a dialog sends the user to the currency
 * screen. Afterwards, picking a currency or pressing refresh rebuilds the pager adapter from the
 * current option, dates and currency, while the date pickers only change the stored dates and
 * their text fields.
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
import androidx.viewpager.widget.ViewPager;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.fragment.reports.SectionsPagerAdapterSeeMore;
import com.teltevo.tallerbike.model.company.Company;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class seeMoreGraphicsActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

    /**
     * Rebuilt whenever the tabs are refreshed, and the pager is pointed at each new instance.
     */
    private SectionsPagerAdapterSeeMore   mSectionsPagerAdapter;
    private ViewPager                     mViewPager;
    private TabLayout                     tabLayout;

    private BetterSpinner                 sp_company;
    private TextInputLayout               spl_currency;
    private BetterSpinner                 sp_currency;
    /**
     * Starts empty; onCompanySuccess gives the spinner a new adapter over the loaded companies.
     */
    private ArrayAdapter<Company>         adapter_companies;
    /**
     * Id of the date field that opened the picker, since one onDateSet callback serves both
     * fields.
     */
    private int                           last_calendar_view_id_click;

    private EditText                      txt_start_date, txt_end_date;
    private Button                        btn_refreshtabs;
    /**
     * Current range passed to the tabs; it starts from the intent and changes only through the
     * date pickers.
     */
    private Date                          start_date;
    private Date                          end_date;

    /**
     * Report option from the intent; it decides whether the currency selector shows and is passed
     * to every pager adapter.
     */
    private int     option;
    private String  title;
    /**
     * Starts as an empty Currency and is replaced by the chosen one before the pager is first
     * built.
     */
    private Currency currency;
    /**
     * getCurrencyByUser replaces this with a new list, and the adapter bound in onCreate keeps the
     * earlier list until a new adapter is set.
     */
    private ArrayList<Currency>  itemsCurrency;
    private ArrayAdapter<Currency>       adapterCurrency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_more_graphics);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        currency = new Currency();

        sp_company = (BetterSpinner) findViewById(R.id.sp_company);
        spl_currency = (TextInputLayout) findViewById(R.id.spl_currency);
        sp_currency = (BetterSpinner) findViewById(R.id.sp_currency);

        adapter_companies = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<>());
        sp_company.setAdapter(adapter_companies);

        txt_start_date = (EditText) findViewById(R.id.txt_start_date);
        txt_end_date = (EditText) findViewById(R.id.txt_end_date);
        btn_refreshtabs = (Button) findViewById(R.id.btn_refreshtabs);
        spl_currency = (TextInputLayout) findViewById(R.id.spl_currency);

        txt_end_date.setOnClickListener(this);
        txt_start_date.setOnClickListener(this);
        btn_refreshtabs.setOnClickListener(this);

        // The intent must carry extras, and start_date and end_date must be Date values, since
        // they are cast directly.
        Bundle bundle = getIntent().getExtras();

        option = bundle.getInt("OPTION");
        title = bundle.getString("title");
        start_date = (Date) bundle.get("start_date");
        end_date = (Date) bundle.get("end_date");

        txt_start_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(start_date));
        txt_end_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(end_date));
        itemsCurrency = new ArrayList<>();
        adapterCurrency = new ArrayAdapter<Currency>(this, android.R.layout.simple_dropdown_item_1line, itemsCurrency);
        sp_currency.setAdapter(adapterCurrency);

        // Starts the loading chain: companies, then currencies, then the tabs.
        getCompaniesAll();
        // the currency selector is only shown for the report options that use it
        switch (option) {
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
            // Options listed in neither group, such as 0 or 16, keep the visibility set in the
            // layout.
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
    }

    /**
     * Requests the user's currencies with the token, user id and company id from Config. A success
     * hands the body to getCurrencyByUserSuccess; an error response or failed call is only
     * reported, leaving the screen without tabs.
     */
    private void getCurrencyByUser() {
        itemsCurrency = new ArrayList<>();
        final Call<ArrayList<Currency>> call = ApiAdapter.getApi().getCurrencyByUser(Config.getToken(), Config.getUserId(), Config.getCompanyId());
        call.enqueue(new Callback<ArrayList<Currency>>() {
            @Override
            public void onResponse(Call<ArrayList<Currency>> call, Response<ArrayList<Currency>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    getCurrencyByUserSuccess(response.body());
                }else{
                    Utility.SERVER_ERROR(call, response,getClass().getName(),"getCurrencyByUser");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Currency>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t,getClass().getName(),"getCurrencyByUser");
            }
        });
    }

    private void getCurrencyByUserSuccess(ArrayList<Currency> items) {
        itemsCurrency.clear();
        itemsCurrency.addAll(items);
        // Picks the first currency flagged as selected by the user and stops; without one, it
        // keeps the last item flagged as selected. For example, flags [selected, user-selected,
        // selected] give the second item, and [selected, none, selected] give the third.
        Currency selected = null;
        for (Currency item : itemsCurrency) {
            if (item.is_selected_by_user()) {
                selected = item;
                break;
            } else if (item.is_selected()) {
                selected = item;
            }
        }

        // With no qualifying currency, the pager is never built and the dialog below is shown
        // instead.
        if (selected != null) {
            currency = selected;
            sp_currency.setText(currency.toString());
            // A new adapter is needed because itemsCurrency now refers to a different list from
            // the one bound in onCreate.
            adapterCurrency = new ArrayAdapter<Currency>(this, android.R.layout.simple_dropdown_item_1line, itemsCurrency);
            sp_currency.setAdapter(adapterCurrency);
            sp_currency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking another currency rebuilds the tabs at once with the stored dates.
                    currency = itemsCurrency.get(position);
                    selectionTabs();
                }
            });

            // Creates the pager adapter, which is then attached and linked to the tab strip;
            // setupWithViewPager takes the tab titles from that adapter.
            selectedTab(option, title, currency);
            mViewPager = (ViewPager) findViewById(R.id.container);
            mViewPager.setAdapter(mSectionsPagerAdapter);

            tabLayout = (TabLayout) findViewById(R.id.tabs1);
            tabLayout.setupWithViewPager(mViewPager);
        } else {
            // Any exception while building or showing the dialog is only printed.
            try {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(R.string.title_activity_currency);
                dialog.setMessage(R.string.select_an_available_currency);
                dialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startCurrencyActivity();
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startCurrencyActivity() {
        Intent intent = new Intent(getApplicationContext(), CurrencyActivity.class);
        startActivity(intent);
        // Because this screen finishes here, going back from the currency screen does not return
        // to it.
        finish();
    }

    private void getCompaniesAll() {
        // Fetches companies with the fixed arguments 0 and 1000. Success goes to onCompanySuccess,
        // which then loads currencies; an error stops the chain after logging.
        final Call<ArrayList<Company>> call = ApiAdapter.getApi().getCompaniesAll(Config.getToken(), Config.getUserId(), 0, 1000);
        call.enqueue(new Callback<ArrayList<Company>>() {
            @Override
            public void onResponse(Call<ArrayList<Company>> call, Response<ArrayList<Company>> response) {
                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {
                    onCompanySuccess(response.body());
                }else{
                    Utility.SERVER_ERROR(call, response,getLocalClassName(),"getCompaniesAll");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Company>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t,getLocalClassName(),"getCompaniesAll");
            }
        });
    }

    public void selectedTab(int option, String title, Currency currency) {
        // A null title skips both the title and the adapter, so on the first load the pager gets
        // no adapter.
        if (title != null) {
            setTitle(title);

            // option 3 is shown without a date range
            if (option == 3) {
                mSectionsPagerAdapter = new SectionsPagerAdapterSeeMore(getSupportFragmentManager(), option, null, null, currency, this);
            } else {
                mSectionsPagerAdapter = new SectionsPagerAdapterSeeMore(getSupportFragmentManager(), option, start_date, end_date, currency, this);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish(); // close this activity and return to the previous activity (if there is any)
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds the loaded companies to the spinner; choosing one stores its id in GlobalContext.
     */
    public void onCompanySuccess(final ArrayList<Company> companies) {
        ArrayAdapter<Company> adapter = new ArrayAdapter<Company>(this, android.R.layout.simple_dropdown_item_1line, companies);
        sp_company.setAdapter(adapter);

        sp_company.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Company company = companies.get(position);
                GlobalContext.getInstance().setCompany_id(company.getId());
            }
        });
        // Shows the company whose id matches GlobalContext's current company and stores that id.
        // Every item is checked, so with duplicate ids the last match wins; when GlobalContext has
        // no company, nothing is preselected.
        if (companies.size() > 0) {
            for (Company item : companies) {
                if (GlobalContext.getInstance().getCompany() != null) {
                    if (item.getId() == GlobalContext.getInstance().getCompany().getId()) {
                        sp_company.setText(item.getName());
                        GlobalContext.getInstance().setCompany_id(item.getId());
                    }
                }
            }
        }
        // Currencies are requested even when the company list is empty, so the chain continues
        // whatever companies are returned.
        getCurrencyByUser();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_start_date:
                showDateDialog(v);
                break;
            case R.id.txt_end_date:
                showDateDialog(v);
                break;
            case R.id.btn_refreshtabs:
                selectionTabs();
                break;
        }
    }

    /**
     * Opens a picker preset to the stored date of the tapped field and remembers which field it
     * was; other views open nothing.
     */
    private void showDateDialog(View v) {
        last_calendar_view_id_click = v.getId();
        DatePickerDialog datePickerDialog = null;
        if (v.getId() == R.id.txt_end_date) {
            datePickerDialog = new DatePickerDialog(this, this,
                    PatternFormatUtility.GET_DATE_FORMAT_YEAR_INT(end_date),
                    PatternFormatUtility.GET_DATE_FORMAT_MOUTH_INT(end_date),
                    PatternFormatUtility.GET_DATE_FORMAT_DAY_INT(end_date));
        } else if (v.getId() == R.id.txt_start_date) {
            datePickerDialog = new DatePickerDialog(this, this,
                    PatternFormatUtility.GET_DATE_FORMAT_YEAR_INT(start_date),
                    PatternFormatUtility.GET_DATE_FORMAT_MOUTH_INT(start_date),
                    PatternFormatUtility.GET_DATE_FORMAT_DAY_INT(start_date));
        }
        if (datePickerDialog != null) {
            datePickerDialog.show();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (last_calendar_view_id_click == R.id.txt_end_date) {
            // DatePicker months count from 0, so March arrives as 2 and is passed on as 3.
            end_date = PatternFormatUtility.GET_DATE_FORMAT_LA(year, month + 1, dayOfMonth);
            // Only the stored date and its text change; the tabs keep the old range until refresh
            // is pressed or a currency is picked.
            setEndDate(end_date);
        } else if (last_calendar_view_id_click == R.id.txt_start_date) {
            start_date = PatternFormatUtility.GET_DATE_FORMAT_LA(year, month + 1, dayOfMonth);
            setStartDate(start_date);
        }
    }

    private void setEndDate(Date calendar) {
        txt_end_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT((calendar)));
    }

    private void setStartDate(Date calendar) {
        txt_start_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT((calendar)));
    }

    /**
     * Builds a fresh adapter from the current option, dates and currency and swaps it into the
     * pager; unlike selectedTab, it passes the dates for every option.
     */
    public void selectionTabs() {
        mSectionsPagerAdapter = new SectionsPagerAdapterSeeMore(getSupportFragmentManager(), option, start_date, end_date, currency, this);
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes to the front, ConnectivityUtility is pointed at this activity
        // and its receiver is registered; onDestroy unregisters it.
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectivityUtility.unregisterReceiver(this);
    }
}
