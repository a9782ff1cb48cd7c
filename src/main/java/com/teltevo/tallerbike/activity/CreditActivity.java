/*
 * Lists credits for a chosen company, one page at a time, with optional start and end date and
 * text filters. onCreate sets up the list and asks for the company list, and onCompanySuccess
 * fills the company spinner and loads page 0 for the company that matches the global context's
 * company. The search button, the company spinner and scrolling near the end all call
 * getAllCredit, whose responses are merged into the shared creditList by onGetAllCredit. The page
 * counter is shared by these paths, and a response is dropped when its page no longer matches the
 * current one. Tapping a credit opens CreditClientActivity and closes this screen.
 */
package com.teltevo.tallerbike.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.AdapterCredit;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.credit.OnAdapterCredit;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.company.Company;
import com.teltevo.tallerbike.model.credit.Credit;
import com.teltevo.tallerbike.model.credit.CreditResult;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.DateDialog;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreditActivity extends AppCompatActivity implements OnAdapterCredit, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private ProgressWheel pw_loading;
    private Button btn_search;
    private EditText txt_search;
    private EditText txt_start_date;
    private EditText txt_end_date;
    /**
     * Null until a date is picked in the dialog; onDateSet sets it.
     */
    private Date startDate;
    private Date endDate;

    private RecyclerView rv_credit;
    private AdapterCredit adaterCredit;
    private LinearLayoutManager linearLayoutManager;
    private ArrayList<Credit> creditList;

    /**
     * Zero-based index of the last page asked for. A new search or a company pick resets it to 0,
     * and the scroll listener moves it up.
     */
    private int page;
    private int items_per_page;
    /**
     * Total count reported by the last response. It is 0 until the first response, so scrolling
     * loads no more pages before then.
     */
    private int total_items;
    /**
     * Tells onDateSet which field the shared date dialog fills: "start" or "end". While it is
     * empty, a picked date is ignored.
     */
    private String optionDate;
    /**
     * Stays 0 until the matching company is found or the user picks one from the spinner.
     */
    private int companyId;
    private BetterSpinner sp_company;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        page = 0;
        items_per_page = 25;
        optionDate = "";
        companyId = 0;
        pw_loading = (ProgressWheel) findViewById(R.id.pw_loading);
        btn_search = (Button) findViewById(R.id.btn_search);
        txt_search = (EditText) findViewById(R.id.txt_search);
        txt_start_date = (EditText) findViewById(R.id.txt_start_date);
        txt_end_date = (EditText) findViewById(R.id.txt_end_date);
        sp_company = (BetterSpinner) findViewById(R.id.sp_company);
        // Empty placeholder adapter; onCompanySuccess replaces it once the company list arrives.
        ArrayAdapter<Company> adp = new ArrayAdapter<Company>(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<Company>());
        sp_company.setAdapter(adp);
        rv_credit = (RecyclerView) findViewById(R.id.rv_credit);
        rv_credit.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        rv_credit.setLayoutManager(linearLayoutManager);
        creditList = new ArrayList<>();
        // The adapter holds the same creditList instance, so onGetAllCredit changes the list in
        // place and then notifies the adapter.
        adaterCredit = new AdapterCredit(creditList, this, (byte) 1);
        rv_credit.setAdapter(adaterCredit);
        btn_search.setOnClickListener(this);
        txt_start_date.setOnClickListener(this);
        txt_end_date.setOnClickListener(this);
        rv_credit.addOnScrollListener(new OnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Loads another page only while fewer rows are shown than the server's total. The
                // page is moved up before the call, so the response matches the page check in
                // getAllCredit.
                if(creditList.size() < total_items) {
                    page++;
                    getAllCredit(page, items_per_page, PatternFormatUtility.GET_DATE_FORMAT_MYSQL(startDate), PatternFormatUtility.GET_DATE_FORMAT_MYSQL(endDate), txt_search.getText().toString().trim(), companyId);
                }
            }
        });
        getCompaniesAll();
    }

    private void getCompaniesAll() {
        // Asks for up to 1000 companies starting at 0, so this screen loads them in one call.
        ApiAdapter.getApi().getCompaniesAll(Config.getToken(), Config.getUserId(), 0, 1000).enqueue(new Callback<ArrayList<Company>>() {
            @Override
            public void onResponse(Call<ArrayList<Company>> call, Response<ArrayList<Company>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onCompanySuccess(response.body());
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getCompaniesAll");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Company>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getCompaniesAll");
            }
        });
    }

    /**
     * The page argument is kept separate from the page field so the callback can compare the two
     * when the response arrives.
     */
    private void getAllCredit(int page, int items_per_page, String start_date, String end_date, String search, int company_id) {
        pw_loading.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().getAllCretit(Config.getToken(), company_id, start_date, end_date, page, items_per_page, search)
                .enqueue(new Callback<CreditResult>() {
                    @Override
                    public void onResponse(Call<CreditResult> call, Response<CreditResult> response) {
                        Utility.LOG(call, response.body());
                        // Drops a response whose page no longer matches the current one. Example:
                        // if page 2 is still in flight when a new search resets page to 0, the
                        // late page-2 rows are not added to the new results.
                        if (page != CreditActivity.this.page) {
                            return;
                        }
                        if(response.isSuccessful()) {
                            // getResult is handed to onGetAllCredit without a null check on the
                            // body; onGetAllCredit checks only the list.
                            onGetAllCredit(response.body().getResult(), response.body().getTotal_items());
                        } else {
                            pw_loading.setVisibility(View.GONE);
                            Utility.SERVER_ERROR(call, response, getLocalClassName(), "getAllCredit");
                        }
                    }

                    @Override
                    public void onFailure(Call<CreditResult> call, Throwable t) {
                        pw_loading.setVisibility(View.GONE);
                        Utility.SERVER_ERROR(call, t, getLocalClassName(), "getAllCredit");
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClickAdapterCredit(int position, Credit credit) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("credit", credit);
        Intent intent = new Intent(this, CreditClientActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    public void onLongClickAdapterCredit(int position, int id, int invoiceNumber) {}

    /**
     * Page 0 replaces the whole list, and any later page is appended. Example: with 25 rows shown,
     * a page-1 response of 25 rows adds them and notifies the inserted range starting at 25 with
     * count 25. A null list leaves the rows as they are, but total_items is still updated.
     */
    public void onGetAllCredit(ArrayList<Credit> creditArrayList, int total_items) {
        if(creditArrayList != null) {
            int size = creditList.size();
            // An empty first page clears the old rows and shows a message. An empty later page
            // falls through to the append branch, which inserts nothing.
            if (creditArrayList.size() == 0 && page == 0) {
                creditList.clear();
                adaterCredit.notifyDataSetChanged();
                pw_loading.setVisibility(View.GONE);
                Toast.makeText(CreditActivity.this, R.string.credit_empty, Toast.LENGTH_LONG).show();
            } else if (page == 0) {
                creditList.clear();
                creditList.addAll(creditArrayList);
                adaterCredit.notifyDataSetChanged();
            } else {
                creditList.addAll(creditArrayList);
                adaterCredit.notifyItemRangeInserted(size, creditArrayList.size());
            }
        }
        this.total_items = total_items;
        pw_loading.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                // A new search always restarts at page 0, so onGetAllCredit replaces the list
                // instead of adding to it.
                page = 0;
                // Uses the current dates, the trimmed search text and the selected company. The
                // dates stay null if never picked.
                getAllCredit(page, items_per_page, PatternFormatUtility.GET_DATE_FORMAT_MYSQL(startDate), PatternFormatUtility.GET_DATE_FORMAT_MYSQL(endDate), txt_search.getText().toString().trim(), companyId);
                break;
            case R.id.txt_start_date:
                optionDate = "start";
                showDateDialog();
                break;
            case R.id.txt_end_date:
                optionDate = "end";
                showDateDialog();
                break;
        }
    }

    /**
     * Shows the dialog; the picked date is delivered through onDateSet on this activity.
     */
    private void showDateDialog() {
        DateDialog dateDialog = new DateDialog();
        FragmentManager manager = getSupportFragmentManager();
        dateDialog.show(manager, "");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day){
        switch (optionDate) {
            case "start":
                // DatePicker months count from 0, so 1 is added. Example: a picked month of 0 is
                // passed on as 1.
                startDate = PatternFormatUtility.GET_DATE_FORMAT_LA(year, month + 1, day);
                txt_start_date.setText(PatternFormatUtility.GET_DATE_FORMAT_LA(startDate));
                break;
            case "end":
                endDate = PatternFormatUtility.GET_DATE_FORMAT_LA(year, month + 1, day);
                txt_end_date.setText(PatternFormatUtility.GET_DATE_FORMAT_LA(endDate));
                break;
        }
    }

    public void onCompanySuccess(ArrayList<Company> companies) {
        // Swaps the placeholder adapter for one built on the fetched companies, so spinner
        // positions line up with this list.
        ArrayAdapter<Company> adp = new ArrayAdapter<Company>(this, android.R.layout.simple_dropdown_item_1line, companies);
        sp_company.setAdapter(adp);
        sp_company.setOnItemClickListener( new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a company starts again at page 0 with empty date and search strings,
                // whatever the date and text fields show.
                companyId = companies.get(position).getId();
                page = 0;
                getAllCredit(0, items_per_page, "", "",
                        "", companyId);

            }
        });
        // Preselects and loads the company whose id matches the global context's company. A load
        // starts for each company with that id, and if there is no match or no global company,
        // nothing loads until the user picks one.
        if(companies.size() > 0) {
            for (Company p : companies) {
                if(GlobalContext.getInstance().getCompany() != null) {
                    if (p.getId() == GlobalContext.getInstance().getCompany().getId()) {
                        sp_company.setText(p.getName());
                        companyId = p.getId();
                        getAllCredit(0, items_per_page, "", "",
                                "", companyId);
                    }
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and unregistered in onDestroy.
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectivityUtility.unregisterReceiver(this);
    }
}
