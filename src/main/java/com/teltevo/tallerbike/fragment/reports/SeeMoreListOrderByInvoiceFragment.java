/*
 * Shows a paged, searchable list of orders-by-invoice rows for the current company, limited to the
 * date range and currency held in SectionsPagerAdapterSeeMore and to a fixed state value.
 * onCreateView reads those shared values, sets up the list, attaches a load-more scroll listener
 * and fires the first request. Each fetch goes through getOrdersByInvoice, whose callback passes
 * rows to onOrdersByInvoiceSuccess, which replaces the list on page 0 and appends on later pages.
 * Submitting a query, or clicking the search view, resets to page 0, re-attaches the scroll
 * listener, cancels the pending call and refetches. Failures show a short toast unless the call
 * was cancelled.
 */
package com.teltevo.tallerbike.fragment.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.seeMore.AdapterSeeMoreOrderByInvoice;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMoreOrderByInvoice;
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

public class SeeMoreListOrderByInvoiceFragment extends Fragment implements SearchView.OnQueryTextListener,
        OnAdapterSeeMoreOrderByInvoice, View.OnClickListener {
    private RecyclerView rv_list_order_by_step;
    private AdapterSeeMoreOrderByInvoice adapterSeeMore;
    private LinearLayoutManager linearLayoutManager;
    private SearchView search_view;
    private TextView tv_plaque;
    // 1-. Data.
    private int c_company;
    /**
     * Latest request; kept so a new search or onDestroy() can cancel it.
     */
    private Call<OrdersByInvoiceResult> call;
    private Currency currency;
    /**
     * Zero-based page index sent with each request; 0 means the next response replaces the list.
     */
    private int pPage;
    private String search;
    /**
     * Shared with the adapter by reference, so it is only changed in place, followed by a notify
     * call.
     */
    private ArrayList<OrdersByInvoice> items;
    /**
     * Server-reported total from the last success; the load-more check compares the loaded count
     * against it.
     */
    private int total_items;
    /**
     * State filter sent with every request; it is fixed at construction and never changed here.
     */
    private int state;
    /**
     * Date bounds in the format returned by GET_DATE_FORMAT_MYSQL, read once from the shared pager
     * values when the view is created.
     */
    private String start_date, end_date;
    //==============================================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 0-. Set layout.
        View view = inflater.inflate(R.layout.fragment_see_more_list_order_by_invoice, container, false);
        // 1-. Initial ui.
        // 1.1-. RecyclerView
        rv_list_order_by_step = view.findViewById(R.id.rv_list_order_by_step);
        // 1.2-. Plaque
        tv_plaque = view.findViewById(R.id.tv_plaque);
        // 3-. Initial data.
        setHasOptionsMenu(true);
        items = new ArrayList<>();
        // A company id of 0 in GlobalContext falls back to the id held by Config.
        c_company = GlobalContext.getInstance().getCompany_id() == 0 ? Config.getCompanyId() :
                GlobalContext.getInstance().getCompany_id();
        search = "";
        start_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.START_DATE);
        end_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.END_DATE);
        currency = SectionsPagerAdapterSeeMore.CURRENCY;
        pPage = 0;
        state = 8;
        // 3-. RecyclerView items.
        rv_list_order_by_step.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getContext());
        rv_list_order_by_step.setLayoutManager(linearLayoutManager);
        adapterSeeMore = new AdapterSeeMoreOrderByInvoice(items, this);
        rv_list_order_by_step.setAdapter(adapterSeeMore);
        // 4-. RecyclerView.
        pPage = 0;
        rv_list_order_by_step.addOnScrollListener(new OnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // The listener's currentPage is ignored and pPage counts pages instead. With 20
                // per page and a total of 45, pages 1 and 2 are requested, and at 45 loaded
                // nothing more is fetched.
                if (items.size() < total_items) {
                    pPage++;
                    getOrdersByInvoice();
                }
            }
        });
        // 5-. Request to server.
        search = "";
        // The first request goes out with pPage 0 and an empty search, which fills the list from
        // scratch.
        getOrdersByInvoice();
        // 6-. Plaque.
        switch (Config.COMPANY_TYPE_BIKE){
            case 2:
            case 4:
                tv_plaque.setVisibility(View.GONE);
                break;
        }
        return view;
    }

    //==============================================================================================
    private void getOrdersByInvoice(){
        // 0-. Request server.
        call = ApiAdapter.getApi().getOrdersByInvoice(Config.getToken(), c_company, search, start_date, end_date, pPage, 20, state);
        call.enqueue(new Callback<OrdersByInvoiceResult>() {
            // Retrofit on Android delivers this on the main thread, so the list and adapter can be
            // updated directly.
            @Override
            public void onResponse(Call<OrdersByInvoiceResult> call, Response<OrdersByInvoiceResult> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()){
                    // Page size is the literal 20 in the request, so the total check in the scroll
                    // listener depends on the server honouring it.
                    onOrdersByInvoiceSuccess(response.body().getResult(), response.body().getTotal_items());
                } else {
                    onGetOnOrdersByInvoiceError();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getOrdersByInvoice");
                }
            }

            @Override
            public void onFailure(Call<OrdersByInvoiceResult> call, Throwable t) {
                // A call cancelled by search() or onDestroy() is skipped, so there is no toast or
                // log for it.
                if (!call.isCanceled()){
                    onGetOnOrdersByInvoiceError();
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "getOrdersByInvoice");
                }
            }
        });
    }

    //==============================================================================================
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item_search = menu.findItem(R.id.search);
        search_view =  (SearchView) item_search.getActionView();
        search_view.setIconifiedByDefault(false);
        // Puts the remembered search text into the newly inflated view without submitting it.
        search_view.setQuery(search, false);
        search_view.setOnQueryTextListener(this);
        search_view.setOnClickListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    //==============================================================================================
    @Override
    public void onClickAdapterSeeMoreOrderByStep(int position) {

    }

    //==============================================================================================
    public void onOrdersByInvoiceSuccess(ArrayList<OrdersByInvoice> result, int total_items){
        this.total_items = total_items;
        // A null result changes nothing in the list, though total_items has already been updated.
        if (result != null){
            // Captured before adding so the insert notice starts at the first new row; 20 rows
            // held plus 20 returned gives range (20, 20).
            int min = items.size();
            // Page 0 means a first load or a new search, so the old rows are dropped.
            if (pPage == 0){
                items.clear();
                items.addAll(result);
                adapterSeeMore.notifyDataSetChanged();
            } else {
                items.addAll(result);
                adapterSeeMore.notifyItemRangeInserted(min, result.size());
            }
        }
    }

    public void onGetOnOrdersByInvoiceError(){
        // Uses the application context, so the toast does not depend on this fragment still being
        // attached.
        Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_SHORT).show();
    }

    //==============================================================================================
    @Override
    public boolean onQueryTextChange(String newText) {
        // Only stores the text; nothing is fetched until the query is submitted.
        search = newText;
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search = query;
        // search() returns false, so SearchView also carries out its default submit handling.
        return search();
    }

    //==============================================================================================
    private boolean search(){
        // Must be reset before the fetch, because getOrdersByInvoice reads pPage and the success
        // handler uses 0 to replace the list.
        pPage = 0;
        // 0-. Request server.
        rv_list_order_by_step.clearOnScrollListeners();
        // Replaces the old scroll listener with a new instance, so whatever paging state the old
        // one held is dropped for the new query.
        rv_list_order_by_step.addOnScrollListener(new OnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                if (items.size() < total_items) {
                    pPage++;
                    getOrdersByInvoice();
                }
            }
        });
        // Cancels the previous query's call before the new one replaces the field; its onFailure
        // then sees the cancel and stays silent.
        if (call != null){
            call.cancel();
        }
        getOrdersByInvoice();
        return false;
    }

    //==============================================================================================
    @Override
    public void onClick(View v) {
        // Only the view with id search starts a fresh search; clicks on any other id are ignored.
        switch (v.getId()){
            case R.id.search:
                search();
                break;
        }
    }

    //==============================================================================================
    @Override
    public void onDestroy() {
        // Stops a pending response from updating this fragment after it is destroyed.
        if (call != null){
            call.cancel();
        }
        super.onDestroy();
    }
}
