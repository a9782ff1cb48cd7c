/*
 * Shows a paged, searchable list of repair orders for the report's date range and currency, asking
 * the API for 20 orders per request. onCreateView builds the RecyclerView, reads the shared dates
 * and currency from SectionsPagerAdapterSeeMore, picks the company id and loads page 0. The scroll
 * listener then requests later pages while fewer items are held than the server's total.
 * Submitting a search or clicking the search view resets to page 0, cancels the request in flight
 * and reloads. The request, its callback and the listeners all share the fields call, pPage,
 * total_items and items.
 */
package com.teltevo.tallerbike.fragment.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.seeMore.AdapterSeeMoreOrdersTotal;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMoreOrdersTotal;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.order.RepairOrderResult;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeeMoreListOrdersTotalFragment extends Fragment
        implements SearchView.OnQueryTextListener,
        OnAdapterSeeMoreOrdersTotal, View.OnClickListener {
    /**
     * Backing list handed to the adapter; it is changed in place and never replaced, so the
     * adapter keeps reading the same instance.
     */
    private ArrayList<RepairOrder> items;

    private Currency currency;
    private int c_company;
    private String
            search,
            start_date,
            end_date;
    private RecyclerView rv_list_ordes_total;
    private LinearLayoutManager linearLayoutManager;
    private AdapterSeeMoreOrdersTotal adapterSeeMore;
    private SearchView search_view;
    /**
     * Holds only the latest request; search() and onDestroy() cancel this one, and earlier calls
     * are no longer referenced.
     */
    private Call<RepairOrderResult> call;

    /**
     * pPage is the zero-based page index sent to the API; total_items is the server's count across
     * all pages and is what stops paging.
     */
    private int pPage, total_items;

    private TextView tv_plaque;

    public SeeMoreListOrdersTotalFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_see_more_list_orders_total, container, false);
        setHasOptionsMenu(true);
        rv_list_ordes_total = view.findViewById(R.id.rv_list_ordes_total);
        tv_plaque = view.findViewById(R.id.tv_plaque);

        rv_list_ordes_total.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getContext());
        rv_list_ordes_total.setLayoutManager(linearLayoutManager);

        items = new ArrayList<>();
        // Read once here; later requests use this captured Currency for its id, and the adapter
        // receives its symbol only at construction.
        currency = SectionsPagerAdapterSeeMore.CURRENCY;
        adapterSeeMore = new AdapterSeeMoreOrdersTotal(items, this, currency.getSymbol());
        rv_list_ordes_total.setAdapter(adapterSeeMore);

        pPage = 0;
        total_items = 0;

        // Loads the next page when the listener reports the end of the list; current_page is
        // ignored in favour of pPage. With 45 total at 20 per page: 20<45 loads page 1, 40<45
        // loads page 2, then 45<45 fails and no further request is made.
        rv_list_ordes_total.addOnScrollListener( new OnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if(items.size() < total_items){
                    pPage++;
                    getTotalOrder();
                }
            }
        });

        search = "";

        // When GlobalContext holds 0, the company id from Config is used instead.
        if(GlobalContext.getInstance().getCompany_id() == 0)
            c_company = Config.getCompanyId();
        else
            c_company = GlobalContext.getInstance().getCompany_id();

        // Both bounds are converted by PatternFormatUtility before being sent as request
        // parameters.
        start_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.START_DATE);
        end_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.END_DATE);

        // First request runs with pPage 0, so its result replaces the empty list.
        getTotalOrder();

        // The module id is fixed to 2 in this build; modules 2 and 4 hide the plate column
        switch (Config.COMPANY_TYPE_BIKE){
            case 2:
            case 4:
                tv_plaque.setVisibility(View.GONE);
                break;
        }

        return view;
    }

    /**
     * Sends the current search text, dates, page and a fixed page size of 20, and stores the call
     * so it can be cancelled. On success the body goes to onTotalOrderSuccess; an HTTP error is
     * only logged and the list stays as it was.
     */
    private void getTotalOrder(){
        call = ApiAdapter.getApi().getTotalOrder(Config.getToken(),
                c_company, search, start_date, end_date, pPage, 20, currency.getCurrency_id());
        call.enqueue(new Callback<RepairOrderResult>() {
            @Override
            public void onResponse(Call<RepairOrderResult> call, Response<RepairOrderResult> response) {
                Utility.LOG(call, response.body());
                if(response.isSuccessful()){
                    onTotalOrderSuccess(response.body().getResult(), response.body().getTotal_items());
                } else
                    Utility.SERVER_ERROR(call, response, this.getClass().getName(), "getTotalOrder");
            }

            @Override
            public void onFailure(Call<RepairOrderResult> call, Throwable t) {
                // A cancelled call comes from onDestroy or a new search, so it is not reported as an error.
                if(!call.isCanceled())
                    Utility.SERVER_ERROR(call, t, this.getClass().getName(), "getTotalOrder");
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        search_view = (SearchView) menu.findItem(R.id.search).getActionView();
        search_view.setIconifiedByDefault(false);
        // Restores the stored search text without submitting it, so recreating the menu keeps the
        // query and starts no request.
        search_view.setQuery(search, false);
        search_view.setOnQueryTextListener(this);
        search_view.setOnClickListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Merges one page into the list. Page 0 replaces everything and redraws the whole adapter;
     * later pages append and notify only the new range, e.g. holding 20 and receiving 20 gives
     * notifyItemRangeInserted(20, 20). A null page leaves the list unchanged but still updates
     * total_items.
     */
    public void onTotalOrderSuccess(ArrayList<RepairOrder> items, int total_items){
        this.total_items = total_items;
        if(items != null){
            // Taken before any change so it marks where appended rows start; it is not used on
            // page 0.
            int posIni = this.items.size();
            if(pPage == 0) {
                this.items.clear();
                this.items.addAll(items);
                adapterSeeMore.notifyDataSetChanged();
            }
            else {
                this.items.addAll(items);
                adapterSeeMore.notifyItemRangeInserted(posIni, items.size());
            }
        }
    }

    @Override
    public void onClickAdapterSeeMoreOrdersTotal(int position) {

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        search = newText;
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search = query;
        return search();
    }

    /**
     * Resets paging and reloads with the current search text. The in-flight call is cancelled
     * first so a response for the old query cannot be merged into the new list, and pPage 0 makes
     * the next result replace the list. The scroll listener is swapped for a fresh instance so any
     * state it holds starts over. Returns false so onQueryTextSubmit lets SearchView run its
     * default action.
     */
    private boolean search(){
        pPage = 0;
        if(call != null)
            call.cancel();
        rv_list_ordes_total.clearOnScrollListeners();
        rv_list_ordes_total.addOnScrollListener( new OnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if(items.size() < total_items){
                    pPage++;
                    getTotalOrder();
                }
            }
        });
        getTotalOrder();
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search) {
            search();
        }
    }

    @Override
    public void onDestroy(){
        if(call != null)
            call.cancel();

        super.onDestroy();
    }
}
