/*
 * Shows a paged, searchable list of credits by client for the company, report date range and
 * currency, 20 rows per request. onCreateView builds the RecyclerView, adds a scroll listener and
 * loads page 0. The listener asks for the next page while fewer items are held than the server's
 * total. search() cancels the pending call, rewinds to page 0 and installs a new listener.
 * onSalesCreditSuccess replaces the rows for page 0 and appends them for later pages.
 */
package com.teltevo.tallerbike.fragment.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.seeMore.AdapterSeeMoreCreditByClient;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMoreCreditByClient;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.credit.Credit;
import com.teltevo.tallerbike.model.credit.CreditResult;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeeMoreListCreditByClientFragment extends Fragment implements
        SearchView.OnQueryTextListener, OnAdapterSeeMoreCreditByClient, View.OnClickListener {

    private SearchView search_view;
    private RecyclerView rv_list_credit_by_client;
    private ArrayList<Credit> items;
    private AdapterSeeMoreCreditByClient adapterSeeMore;
    private LinearLayoutManager linearLayoutManager;
    private String search, start_date, end_date;
    /**
     * pPage is the zero-based page sent to the API, and total_items is the server's count for the
     * current query.
     */
    private int c_company, pPage, total_items;
    private Call<CreditResult> call;
    private Currency currency;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_see_more_list_credit_by_client, container, false);
        setHasOptionsMenu(true);
        rv_list_credit_by_client = view.findViewById(R.id.rv_list_credit_by_client);
        rv_list_credit_by_client.setHasFixedSize(true);
        // A company id of 0 in GlobalContext means Config's company id is used instead.
        c_company = (GlobalContext.getInstance().getCompany_id() == 0) ?
                Config.getCompanyId() :
                GlobalContext.getInstance().getCompany_id();
        linearLayoutManager  = new LinearLayoutManager(getContext());
        rv_list_credit_by_client.setLayoutManager(linearLayoutManager);
        items = new ArrayList<>();
        start_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.START_DATE);
        end_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.END_DATE);
        currency = SectionsPagerAdapterSeeMore.CURRENCY;
        // The adapter works on the items list itself, so every change to items must be followed by
        // a notify call.
        adapterSeeMore = new AdapterSeeMoreCreditByClient(items, this, currency.getSymbol());
        rv_list_credit_by_client.setAdapter(adapterSeeMore);
        pPage = 0;
        // Example with 30 matching credits: page 0 brings 20, and scrolling then asks for page 1,
        // which brings 10; with 30 held, items.size() is no longer below total_items and loading
        // stops.
        rv_list_credit_by_client.addOnScrollListener(new OnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if(items.size() < total_items) {
                    pPage++;
                    getSalesCredit();
                }
            }
        });
        // search must be set before the first request, because getSalesCredit sends it as the
        // query text.
        search = "";
        getSalesCredit();
        return view;
    }

    private void getSalesCredit() {
        // The stored query is sent as the search argument; submitting also resets paging.
        call = ApiAdapter.getApi().getAllCreditByClient(
                Config.getToken(),
                c_company,
                search,
                start_date,
                end_date,
                pPage,
                20,
                currency.getCurrency_id()
        );
        call.enqueue(new Callback<CreditResult>() {
            @Override
            public void onResponse(@NonNull Call<CreditResult> call, @NonNull Response<CreditResult> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onSalesCreditSuccess(
                            response.body().getResult(),
                            response.body().getTotal_items()
                    );
                } else {
                    onSalesCreditFail();
                    Utility.SERVER_ERROR(call, response,
                            getClass().getName(), "getSalesCredit");
                }
            }

            @Override
            public void onFailure(@NonNull Call<CreditResult> call, @NonNull Throwable e) {
                // Calls cancelled by search() or onDestroy also end here and are skipped.
                if (!call.isCanceled()) {
                    onSalesCreditFail();
                    Utility.SERVER_ERROR(call, e,
                            getClass().getName(), "getSalesCredit");
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        search_view = (SearchView) menu.findItem(R.id.search).getActionView();
        search_view.setIconifiedByDefault(false);
        // With submit false, restoring the stored text when the menu is rebuilt does not trigger a
        // request.
        search_view.setQuery(search, false);
        search_view.setOnQueryTextListener(this);
        search_view.setOnClickListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void onSalesCreditSuccess(ArrayList<Credit> sales_credit, int total_items) {
        // The total is stored even for a null result, and it gates later page requests from the
        // scroll listener.
        this.total_items = total_items;
        if (sales_credit != null) {
            // The index is read before appending; with 20 rows held and 10 new ones, 10 rows are
            // reported as inserted at 20.
            int position = items.size();
            // Page 0 comes from the first load or a new search, so its rows replace the list
            // instead of extending it.
            if (pPage == 0) {
                items.clear();
                items.addAll(sales_credit);
                adapterSeeMore.notifyDataSetChanged();
            } else {
                items.addAll(sales_credit);
                adapterSeeMore.notifyItemRangeInserted(position, sales_credit.size());
            }
        }
    }

    public void onSalesCreditFail() {

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing only stores the text; the request waits for a submit or a click.
        search = newText;
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search = query;
        // Returning false leaves the SearchView's default submit handling in place.
        return search();
    }

    /**
     * Going back to page 0 makes the next response replace the list. All scroll listeners are
     * removed and a fresh one is added, so scrolling keeps loading pages after a search.
     */
    private boolean search() {
        if (call != null)
            call.cancel();
        pPage = 0;
        rv_list_credit_by_client.clearOnScrollListeners();
        // This listener uses the same page test as the one in onCreateView, so paging after a
        // search works as it does on first load.
        rv_list_credit_by_client.addOnScrollListener(new OnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if(items.size() < total_items) {
                    pPage++;
                    getSalesCredit();
                }
            }
        });
        getSalesCredit();
        return false;
    }

    @Override
    public void onClickAdapterSeeMoreCreditByClient(int position) {

    }

    @Override
    public void onClick(View v) {
        // Only a click on a view whose id is the search menu item's id starts a search.
        if (v.getId() == R.id.search) {
            search();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling keeps a late response from reaching a destroyed fragment; the cancellation
        // itself is ignored in onFailure.
        if (call != null)
            call.cancel();
        super.onDestroy();
    }
}
