/*
 * Shows a paged, searchable list of orders in state 1 (pending) for the report's date range, using
 * the order-by-invoice adapter and 20 rows per request. onCreateView wires the RecyclerView, reads
 * the dates from SectionsPagerAdapterSeeMore, fixes the state and company id, and loads page 0.
 * Later pages come from the scroll listener while fewer rows are held than the server's total. A
 * submitted query or a click on the search view cancels the pending call, resets to page 0 and
 * reloads. Both error paths call onGetOnOrdersByInvoiceError before logging.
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
import com.teltevo.tallerbike.adapter.seeMore.AdapterSeeMoreOrderByInvoice;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMoreOrderByInvoice;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMorePendingOrders;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.model.graphic.OrdersByInvoice;
import com.teltevo.tallerbike.model.graphic.OrdersByInvoiceResult;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeeMoreListPendingOrdersFragment extends Fragment
        implements SearchView.OnQueryTextListener,
        OnAdapterSeeMorePendingOrders,
        OnAdapterSeeMoreOrderByInvoice,
        View.OnClickListener {
    /**
     * Backing list shared with the adapter; it is only mutated in place, never reassigned, so the
     * adapter always reads it.
     */
    private ArrayList<OrdersByInvoice> items;

    private Currency currency;
    /**
     * state is the order state sent with every request; it is set once in onCreateView and not
     * changed afterwards.
     */
    private int c_company, state;
    private String
            search,
            start_date,
            end_date;
    private RecyclerView rv_list_pending_orders;
    private LinearLayoutManager linearLayoutManager;
    private AdapterSeeMoreOrderByInvoice adapterSeeMore;
    private SearchView search_view;
    /**
     * Holds only the most recent request, which is the one search() and onDestroy() cancel.
     */
    private Call<OrdersByInvoiceResult> call;
    /**
     * total_items is left at the int default of 0 until the first response arrives, so no further
     * page is requested before then.
     */
    private int pPage, total_items;

    private TextView tv_plaque;

    public SeeMoreListPendingOrdersFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_see_more_list_pending_orders, container, false);
        setHasOptionsMenu(true);
        rv_list_pending_orders = view.findViewById(R.id.rv_list_pending_orders);
        tv_plaque = view.findViewById(R.id.tv_plaque);

        rv_list_pending_orders.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getContext());
        rv_list_pending_orders.setLayoutManager(linearLayoutManager);

        items = new ArrayList<>();
        // The fragment is passed as the adapter's click callback, which is why it implements
        // OnAdapterSeeMoreOrderByInvoice.
        adapterSeeMore = new AdapterSeeMoreOrderByInvoice(items, this);
        rv_list_pending_orders.setAdapter(adapterSeeMore);

        start_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.START_DATE);
        end_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.END_DATE);
        // Read once at view creation; the request in getOrdersByState sends state rather than a
        // currency id.
        currency = SectionsPagerAdapterSeeMore.CURRENCY;
        // State 1: pending orders
        state = 1;

        pPage = 0;

        // Requests the next page only while fewer rows are held than total_items. With 30 total:
        // after 20 rows page 1 is fetched, and once 30 are held the check fails and paging stops.
        // The current_page argument is ignored in favour of pPage.
        rv_list_pending_orders.addOnScrollListener( new OnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if(items.size() < total_items){
                    pPage++;
                    getOrdersByState();
                }
            }
        });

        search = "";

        // A GlobalContext company id of 0 falls back to the id from Config.
        if(GlobalContext.getInstance().getCompany_id() == 0)
            c_company = Config.getCompanyId();
        else
            c_company = GlobalContext.getInstance().getCompany_id();

        // The module id is fixed to 2 in this build; modules 2 and 4 hide the plate column
        switch (Config.COMPANY_TYPE_BIKE){
            case 2:
            case 4:
                tv_plaque.setVisibility(View.GONE);
                break;
        }

        // Initial load with pPage 0, so the first result replaces the empty list.
        getOrdersByState();

        return view;
    }

    /**
     * Sends the search text, dates, page, a fixed page size of 20 and the state, and keeps the
     * call for cancellation. A successful body goes to onOrdersByInvoiceSuccess; an HTTP error or
     * a non-cancelled failure calls onGetOnOrdersByInvoiceError and then logs through
     * Utility.SERVER_ERROR.
     */
    private void getOrdersByState(){
        call = ApiAdapter.getApi().getOrdersByState(Config.getToken(),
                c_company, search, start_date, end_date, pPage, 20, state);
        call.enqueue(new Callback<OrdersByInvoiceResult>() {
            @Override
            public void onResponse(Call<OrdersByInvoiceResult> call, Response<OrdersByInvoiceResult> response) {
                Utility.LOG(call, response.body());
                if(response.isSuccessful()){
                    onOrdersByInvoiceSuccess(response.body().getResult(), response.body().getTotal_items());
                } else{
                    onGetOnOrdersByInvoiceError();
                    // Inside the anonymous Callback, this.getClass() is the callback's class, so
                    // that class name is what gets logged.
                    Utility.SERVER_ERROR(call, response, this.getClass().getName(), "getOrdersByState");
                }
            }

            @Override
            public void onFailure(Call<OrdersByInvoiceResult> call, Throwable t) {
                // Cancellation happens in onDestroy or a new search and is not treated as an error.
                if(!call.isCanceled()){
                    onGetOnOrdersByInvoiceError();
                    Utility.SERVER_ERROR(call, t, this.getClass().getName(), "getOrdersByState");
                }
            }
        });
    }

    public void onGetOnOrdersByInvoiceError() {

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        search_view = (SearchView) menu.findItem(R.id.search).getActionView();
        search_view.setIconifiedByDefault(false);
        // Puts the stored query back into the rebuilt SearchView without submitting it, so no
        // request is started.
        search_view.setQuery(search, false);
        search_view.setOnQueryTextListener(this);
        search_view.setOnClickListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Page 0 clears and refills the list and redraws the whole adapter; any other page appends and
     * notifies just the inserted range, e.g. 40 held plus 5 received gives
     * notifyItemRangeInserted(40, 5). total_items is updated even when the page is null.
     */
    public void onOrdersByInvoiceSuccess(ArrayList<OrdersByInvoice> items, int total_items){
        this.total_items = total_items;
        if(items != null){
            // Captured before the list changes so it gives the first appended index; the page-0
            // branch does not use it.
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
    public void onClickAdapterSeeMorePendingOrders(int position) {

    }

        @Override
    public void onClickAdapterSeeMoreOrderByStep(int position) {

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
     * Cancels the current call before reloading so a late response for the old query cannot be
     * merged in, then resets to page 0 so the next result replaces the list. The scroll listener
     * is replaced with a new instance, which starts any state it keeps from scratch. Returns
     * false, letting SearchView perform its default submit action.
     */
    private boolean search(){
        pPage = 0;

        if(call != null)
            call.cancel();

        rv_list_pending_orders.clearOnScrollListeners();
        rv_list_pending_orders.addOnScrollListener( new OnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if(items.size() < total_items){
                    pPage++;
                    getOrdersByState();
                }
            }
        });

        getOrdersByState();
        return false;
    }

    @Override
    public void onClick(View view) {
        // Only a click on the view with id R.id.search reloads; other ids are ignored.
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
