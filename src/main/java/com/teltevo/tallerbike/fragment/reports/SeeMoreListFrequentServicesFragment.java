/*
 * Shows a searchable, paged list of frequently used services for the report's date range and
 * currency. onCreateView wires the RecyclerView and adapter, reads the shared dates and currency
 * from SectionsPagerAdapterSeeMore and requests page 0. A scroll listener then requests further
 * pages while fewer items are loaded than the server's total. Submitting a query resets paging,
 * cancels any pending request and fetches again. Every response passes through
 * onServiceFrequentSuccess, so page, total_items and items are the state that requests and
 * responses share.
 */
package com.teltevo.tallerbike.fragment.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.seeMore.AdapterSeeMoreFrequentServices;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMoreFrequentServices;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.model.service.ServiceItemResult;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeeMoreListFrequentServicesFragment extends Fragment implements SearchView.OnQueryTextListener,
        OnAdapterSeeMoreFrequentServices, View.OnClickListener {

    private RecyclerView rv_list_frequents_services;
    private LinearLayoutManager linearLayoutManager;

    private ArrayList<ServiceItem> items;
    private AdapterSeeMoreFrequentServices adapterSeeMore;
    private SearchView search_view;
    private String search;
    private String start_date;
    private String end_date;
    private Currency currency;

    /**
     * Holds only the latest request, so a new search or onDestroy can cancel it before it
     * delivers.
     */
    private Call<ServiceItemResult> call;
    /**
     * Match count the server sends with each page. It caps the load-more check and stays 0 until
     * the first success, so nothing pages before then.
     */
    private int total_items;
    /**
     * Zero-based page index sent to the API. Page 0 makes the response replace the list instead of
     * extending it.
     */
    private int page;
    private int item_per_page;
    private int c_company;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_see_more_list_frequent_services, container, false);

        // Without this the fragment takes no part in the options menu, so onCreateOptionsMenu and
        // the search box would never appear.
        setHasOptionsMenu(true);

        rv_list_frequents_services = view.findViewById(R.id.rv_list_frequents_services);

        rv_list_frequents_services.setHasFixedSize(true);

        linearLayoutManager = new LinearLayoutManager(getContext());

        rv_list_frequents_services.setLayoutManager(linearLayoutManager);

        items = new ArrayList<>();

        // Dates and currency come from static fields on SectionsPagerAdapterSeeMore, so they must
        // be set before this view is built. The currency is dereferenced just below for its
        // symbol.
        start_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.START_DATE);
        end_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.END_DATE);
        currency = SectionsPagerAdapterSeeMore.CURRENCY;

        adapterSeeMore = new AdapterSeeMoreFrequentServices(items, this, currency.getSymbol());

        rv_list_frequents_services.setAdapter(adapterSeeMore);

        page = 0;
        item_per_page = 15;

        // A company id of 0 in GlobalContext is treated as unset and falls back to the configured
        // id.
        c_company = GlobalContext.getInstance().getCompany_id() == 0 ? Config.getCompanyId() : GlobalContext.getInstance().getCompany_id();

        rv_list_frequents_services.addOnScrollListener(new OnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Example with 15 per page and a total of 40: after pages 0 and 1 there are 30
                // items, so page 2 is fetched and brings 10. At 40 items further scrolling fetches
                // nothing. The current_page argument is ignored in favour of the fragment's own
                // counter.
                if (items.size() < total_items) {
                    page++;
                    getServiceItem();
                }
            }
        });

        // An empty query makes the first load unfiltered.
        search = "";

        getServiceItem();

        return view;
    }

    /**
     * Builds the request from the current fields, so page, search and dates must be updated before
     * calling. The new call overwrites the stored one.
     */
    private void getServiceItem() {

        call = ApiAdapter.getApi().getServiceFrequent(Config.getToken(),
                c_company,
                search,
                start_date,
                end_date,
                page,
                item_per_page,
                currency.getCurrency_id());

        call.enqueue(new Callback<ServiceItemResult>() {
            @Override
            public void onResponse(Call<ServiceItemResult> call, Response<ServiceItemResult> response) {
                Utility.LOG(call , response.body());
                if (response.isSuccessful()) {
                    // On success the body supplies both the page's items and the new total.
                    onServiceFrequentSuccess(response.body().getResult(), response.body().getTotal_items());
                } else {
                    onServiceFrequentFail();
                    Utility.SERVER_ERROR(call , response ,  getClass().getName() , "getServiceItem");
                }
            }

            @Override
            public void onFailure(Call<ServiceItemResult> call, Throwable t) {
                // Cancelled calls also end up here. Skipping them keeps a deliberate cancel from
                // search or onDestroy from being handled as an error.
                if (!call.isCanceled()) {
                    onServiceFrequentFail();
                    Utility.SERVER_ERROR(call , t ,  getClass().getName() , "getServiceItem");
                }
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);

        search_view = (SearchView) menu.findItem(R.id.search).getActionView();

        search_view.setIconifiedByDefault(false);
        // Puts the current query back into the rebuilt menu without submitting it.
        search_view.setQuery(search, false);
        search_view.setOnQueryTextListener(this);
        search_view.setOnClickListener(this);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search = query;
        return search();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only stores the text; nothing is fetched until the query is submitted.
        search = newText;
        return false;
    }

    /**
     * Restarts paging for the current query. Page returns to 0 and the scroll listener is replaced
     * by a fresh instance, dropping whatever state the old one held. The pending call is cancelled
     * so a late page cannot mix into the new results. Returning false lets the SearchView run its
     * default submit handling.
     */
    private boolean search() {
        page = 0;
        rv_list_frequents_services.clearOnScrollListeners();
        rv_list_frequents_services.addOnScrollListener(new OnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if (items.size() < total_items) {
                    page++;
                    getServiceItem();
                }
            }
        });
        if (call != null)
            call.cancel();
        getServiceItem();
        return false;
    }

    @Override
    public void onDestroy() {
        // Cancelling keeps the callback from reaching this fragment after it is destroyed.
        if (call != null)
            call.cancel();
        super.onDestroy();
    }

    @Override
    public void onClickAdapterSeeMoreFrequentServices(int position) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search) {
            search();
        }
    }

    public void onServiceFrequentSuccess(ArrayList<ServiceItem> result, int total_items) {
        // The total is recorded even when result is null, in which case the list is left
        // unchanged.
        this.total_items = total_items;
        if (result != null) {
            int temp = items.size();
            if (page == 0) {
                items.clear();
                items.addAll(result);
                adapterSeeMore.notifyDataSetChanged();
            } else {
                items.addAll(result);
                // Example: with 15 items and a 15-item second page, temp is 15 and rows 15 to 29
                // are reported as inserted.
                adapterSeeMore.notifyItemRangeInserted(temp, items.size() - temp);
            }
        }
    }

    public void onServiceFrequentFail() {
    }

}
