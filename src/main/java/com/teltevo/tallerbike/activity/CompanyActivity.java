/*
 * Lists companies from a second API, filtered by the current user's country, and loads 15 at a
 * time as the user scrolls. getCompany sends the keyword, country id, page and page size.
 * searchSuccess appends each page and stores the server total, which the scroll listener compares
 * with the loaded count before asking for the next page. Row clicks are received but do nothing.
 */
package com.teltevo.tallerbike.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.AdapterCompany;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.api.api.ApiAdapterDesignSoft;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.OnAdapterCompany;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.company.Company;
import com.teltevo.tallerbike.model.company.CompanyResult;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompanyActivity extends AppCompatActivity implements OnAdapterCompany {
    private RecyclerView rv_items;
    private AdapterCompany adapterCompany;
    private ArrayList<Company> itemsCompany;
    private LinearLayoutManager layoutManager;
    private int page;
    private int itemPerPage;
    private int total_items;
    private ApiAdapter apiAdapter;
    /**
     * Kept as a field so searchSuccess can reset the listener's counter when a first page arrives.
     */
    private OnScrollListener scrollListener;
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        keyword = "";
        page = 0;
        itemPerPage = 15;
        total_items = 0;
        itemsCompany = new ArrayList<>();
        rv_items = findViewById(R.id.rv_items);
        layoutManager = new LinearLayoutManager(this);
        adapterCompany = new AdapterCompany(itemsCompany, this);
        rv_items.setLayoutManager(layoutManager);
        rv_items.setAdapter(adapterCompany);
        scrollListener = new OnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // For example, with a total of 40, pages 1 and 2 are requested; after 40 companies
                // are held, scrolling sends no more requests.
                if (itemsCompany.size() < total_items) {
                    page += 1;
                    getCompany();
                }

            }
        };
        rv_items.addOnScrollListener(scrollListener);
        getCompany();
    }

    private void getCompany() {
        // keyword is only ever set to empty in onCreate, so each request asks for all companies in
        // the user's country.
        Call<CompanyResult> call = ApiAdapterDesignSoft.getApi().getCompany(keyword, GlobalContext.getInstance().getUser_2().getCountry_id(), page, itemPerPage);
        call.enqueue(new Callback<CompanyResult>() {
            @Override
            public void onResponse(Call<CompanyResult> call, Response<CompanyResult> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    searchSuccess(response.body().getResult(), response.body().getTotal_items());
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getCompany");
                }
            }

            @Override
            public void onFailure(Call<CompanyResult> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getCompany");
            }
        });

    }

    private void searchSuccess(ArrayList<Company> result, int total_items) {
        // The stored total is what the scroll listener checks before requesting another page.
        this.total_items = total_items;
        int _size = itemsCompany.size();
        if (page == 0) {
            scrollListener.resetPreviousTotal();
        }
        itemsCompany.addAll(result);
        // The inserted count is the size difference. For example, 15 loaded plus a 15-item page is
        // reported as 15 new rows from position 15.
        adapterCompany.notifyItemRangeInserted(_size, itemsCompany.size() - _size);
    }

    @Override
    public void onClickAdapterCompany(int viewId, int position) {

    }
}
