/*
 * Shows a paged, searchable list of sales totals for the date range and currency set on the parent
 * screen. onCreateView reads those shared static values and builds the list and adapter around one
 * items list. It then requests page 0. The scroll listener asks for the next page while fewer rows
 * are held than the server's total_items. Page 0 replaces the list and later pages append to it.
 * Submitting a search, or clicking the search view, cancels the pending request, resets to page 0,
 * re-attaches the scroll listener and fetches again with the current text.
 */
package com.teltevo.tallerbike.fragment.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.seeMore.AdapterSeeMoreSalesTotal;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMoreSalesTotal;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.model.graphic.SalesTotal;
import com.teltevo.tallerbike.model.graphic.SalesTotalResult;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeeMoreListSalesTotalFragment extends Fragment implements SearchView.OnQueryTextListener, OnAdapterSeeMoreSalesTotal, View.OnClickListener {

    private SearchView search_view;
    /**
     * pPage is the zero-based page index sent to the server, and total_items is the
     * server-reported count that stops paging.
     */
    private int c_company, pPage, total_items;
    /**
     * search starts empty and is sent as the filter on every request; the dates are
     * MySQL-formatted strings fixed when the view is created.
     */
    private String search, end_date, start_date;
    private LinearLayoutManager linearLayoutManager;
    private AdapterSeeMoreSalesTotal adapterSeeMore;
    /**
     * The adapter receives this same list instance, so rows are changed in place and the notify
     * calls keep the adapter in step.
     */
    private ArrayList<SalesTotal> items;
    /**
     * Holds the latest request so that a new search or onDestroy can cancel it.
     */
    private Call<SalesTotalResult> call;
    private Currency currency;
    private RecyclerView rv_list_total_sales;

    //Constructor
    public SeeMoreListSalesTotalFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_see_more_list_sales_total, container, false);

        //View
        rv_list_total_sales = (RecyclerView) rootView.findViewById(R.id.rv_list_total_sales);

        //Obtener las fechas desde la pagina principal
        start_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.START_DATE);
        // Both dates and the currency come from static fields on SectionsPagerAdapterSeeMore, so
        // the parent screen must set them before this view is created.
        end_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.END_DATE);
        //Obtener la moneda desde la página principal
        currency = SectionsPagerAdapterSeeMore.CURRENCY;
        //Initialize
        items = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(getContext());
        rv_list_total_sales.setLayoutManager(linearLayoutManager);
        // The currency must be read before this line because the adapter takes its symbol once, at
        // construction.
        adapterSeeMore = new AdapterSeeMoreSalesTotal(items, this, currency.getSymbol());
        rv_list_total_sales.setAdapter(adapterSeeMore);
        search = "";
        //Verificar compañia
        c_company = GlobalContext.getInstance().getCompany_id() == 0 ? Config.getCompanyId() : GlobalContext.getInstance().getCompany_id();
        pPage = 0;
        // total_items stays 0 until the first response arrives, so a scroll before then requests
        // nothing.
        total_items = 0;
        //Obtener resultado
        addPagingScrollListener();

        //Obtener ventas totales
        getSalesTotal();

        //Habilitar menú de búsqueda.
        setHasOptionsMenu(true);
        return rootView;
    }

    private void addPagingScrollListener() {
        // The layout manager lets OnScrollListener judge when the end of the list is near and call
        // onLoadMore.
        rv_list_total_sales.addOnScrollListener(new OnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Example: with 40 rows held and total_items at 55, pPage goes from 1 to 2 and
                // that page is fetched; once 55 rows are held, no more requests are made.
                if (items.size() < total_items) {
                    pPage += 1;
                    getSalesTotal();
                }
            }
        });
    }

    /**
     * Obtener las ventas totales
     */
    private void getSalesTotal() {
        // The page size here is fixed at 20, and the currency id filters the totals to the
        // selected currency.
        call = ApiAdapter.getApi().getSalesTotal(Config.getToken(), c_company, search, start_date, end_date, pPage, 20, currency.getCurrency_id());
        call.enqueue(new Callback<SalesTotalResult>() {
            @Override
            public void onResponse(Call<SalesTotalResult> call, Response<SalesTotalResult> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onOrderSalesTotalSuccess(response.body().getResult(), response.body().getTotal_items());
                } else {
                    // A non-success status shows the error toast and passes the response to
                    // Utility.SERVER_ERROR.
                    onGetSalesTotalError();
                    Utility.SERVER_ERROR(call, response, this.getClass().getName(), "getSalesTotal");
                }
            }

            @Override
            public void onFailure(Call<SalesTotalResult> call, Throwable t) {
                // A cancelled call also reaches onFailure; this check keeps a cancel from a new
                // search or onDestroy from showing the error toast.
                if (!call.isCanceled()) {
                    onGetSalesTotalError();
                    Utility.SERVER_ERROR(call, t, this.getClass().getName(), "getSalesTotal");
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_search, menu);
        search_view = (SearchView) menu.findItem(R.id.search).getActionView();
        search_view.setIconifiedByDefault(false);
        // Puts the current filter back into the rebuilt search view; false means no submit is
        // fired.
        search_view.setQuery(search, false);
        search_view.setOnQueryTextListener(this);
        search_view.setOnClickListener(this);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    public void onOrderSalesTotalSuccess(ArrayList<SalesTotal> items, int total_items) {
        this.total_items = total_items;
        if (items != null) {
            // position is taken before adding, so the inserted range starts at the old end.
            // Example: 20 rows held plus 20 new notifies positions 20 to 39.
            final int position = this.items.size();
            // Page 0 means a first load or a new search, so old rows are cleared and the whole
            // list redrawn; total_items is stored even when the result is null.
            if (pPage == 0) {
                this.items.clear();
                this.items.addAll(items);
                adapterSeeMore.notifyDataSetChanged();
            } else {
                this.items.addAll(items);
                adapterSeeMore.notifyItemRangeInserted(position, items.size());
            }
        }
    }

    public void onGetSalesTotalError() {
        // The toast uses the application context from GlobalContext rather than the fragment's own
        // context.
        Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Only records the text; a fetch waits for a submit or a click on the search view.
        search = query;
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search = query;
        return onSearch();
    }

    private boolean onSearch() {
        // Cancelling first stops an older query's response from landing after the new one, and its
        // onFailure is silenced by the isCanceled check.
        if (call != null) call.cancel();
        pPage = 0;
        // A fresh OnScrollListener replaces the old one, so any paging state it keeps is reset
        // together with pPage.
        rv_list_total_sales.clearOnScrollListeners();
        addPagingScrollListener();
        getSalesTotal();
        return false;
    }

    @Override
    public void onClick(View view) {
        // A search runs only when the clicked view's id is R.id.search.
        switch (view.getId()) {
            case R.id.search:
                onSearch();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Stops a pending response from updating the list after the fragment is destroyed.
        if (call != null) call.cancel();
        super.onDestroy();
    }

    @Override
    public void onClickAdapterSeeMoreSalesTotal(int position) {

    }
}
