/*
 * Shows a paged, searchable list of repair orders for the current company, limited to the date
 * range and currency shared through SectionsPagerAdapterSeeMore. onCreateView reads those values,
 * builds the adapter with the currency symbol, attaches a load-more scroll listener and fires the
 * first request. Every fetch goes through getTotalOrderByState, which sends the search text,
 * dates, page, page size and currency id; its callback hands rows to onTotalOrderByStateSuccess,
 * which replaces the list on page 0 and appends on later pages. A submitted query or a click on
 * the search view resets to page 0, re-attaches the listener, cancels the pending call and
 * refetches.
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
import com.teltevo.tallerbike.adapter.seeMore.AdapterSeeMoreOrdersByStep;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMoreOrdersByStep;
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

public class SeeMoreListOrdersByStepFragment extends Fragment implements SearchView.OnQueryTextListener,
        OnAdapterSeeMoreOrdersByStep, View.OnClickListener {
    private RecyclerView rv_list_orders_by_step;
    private AdapterSeeMoreOrdersByStep adapterSeeMore;
    private LinearLayoutManager linearLayoutManager;
    private SearchView search_view;
    private TextView tv_plaque;
    // 1-. Data.
    private int c_company;
    /**
     * Latest request; kept so search() and onDestroy() can cancel it.
     */
    private Call<RepairOrderResult> call;
    /**
     * Read from the shared pager value; both the adapter (symbol) and every request (currency id)
     * depend on it.
     */
    private Currency currency;
    /**
     * page is zero-based and 0 means replace rather than append; itemsPerPage is the page size
     * sent to the server.
     */
    private int page, itemsPerPage;
    private String search;
    private ArrayList<RepairOrder> items;
    /**
     * Server-reported total; the scroll listener loads more only while fewer rows than this are
     * held.
     */
    private int total_items;
    private String start_date, end_date;
    //==============================================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 0-. Set layout.
        View view = inflater.inflate(R.layout.fragment_see_more_list_orders_by_step, container, false);
        // 1-. Set menu.
        setHasOptionsMenu(true);
        // 2-. Initial ui.
        rv_list_orders_by_step = view.findViewById(R.id.rv_list_orders_by_step);
        tv_plaque = view.findViewById(R.id.tv_plaque);
        rv_list_orders_by_step.setHasFixedSize(true);
        // A company id of 0 in GlobalContext falls back to the id held by Config.
        c_company = GlobalContext.getInstance().getCompany_id() == 0 ? Config.getCompanyId() :
                GlobalContext.getInstance().getCompany_id();
        linearLayoutManager = new LinearLayoutManager(getContext());
        rv_list_orders_by_step.setLayoutManager(linearLayoutManager);
        items = new ArrayList<>();
        // Date bounds in the format returned by GET_DATE_FORMAT_MYSQL, read once when the view is
        // created.
        start_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.START_DATE);
        end_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.END_DATE);
        currency = SectionsPagerAdapterSeeMore.CURRENCY;
        // currency has to be set before this line and before the first request, since both read
        // from it.
        adapterSeeMore = new AdapterSeeMoreOrdersByStep(items, this, currency.getSymbol());
        rv_list_orders_by_step.setAdapter(adapterSeeMore);
        // 4-. Pagination.
        page = 0;
        itemsPerPage = 15;
        search = "";
        // Starting at 0 means no scroll can trigger a load until the first response reports the
        // real total.
        total_items = 0;
        rv_list_orders_by_step.addOnScrollListener(new OnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // The listener's currentPage is ignored and page counts pages instead. With 15 per
                // page and a total of 40, pages 1 and 2 are requested; at 40 loaded nothing more
                // is fetched.
                if (items.size() < total_items) {
                    // Bumped before the call because getTotalOrderByState reads page when it
                    // builds the request.
                    page++;
                    getTotalOrderByState();
                }
            }
        });
        // 6-. Request to server.
        getTotalOrderByState();
        // 7-. Plaque.
        switch (Config.COMPANY_TYPE_BIKE){
            // Company types 2 and 4 hide the plaque view; any other value leaves it visible.
            case 2:
            case 4:
                tv_plaque.setVisibility(View.GONE);
                break;
        }
        return view;
    }

    //==============================================================================================
    private void getTotalOrderByState(){
        // 0-. Request server.
        call = ApiAdapter.getApi().getAppTotalOrderByState(Config.getToken(), c_company, search, start_date,
                end_date, page, itemsPerPage, currency.getCurrency_id());
        call.enqueue(new Callback<RepairOrderResult>() {
            // Retrofit on Android delivers this on the main thread, so the list and adapter can be
            // updated directly.
            @Override
            public void onResponse(Call<RepairOrderResult> call, Response<RepairOrderResult> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()){
                    // A successful response passes on the page rows together with the server's
                    // total count.
                    onTotalOrderByStateSuccess(response.body().getResult(), response.body().getTotal_items());
                } else {
                    onTotalOrderByStateFail();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getTotalOrderByState");
                }
            }

            @Override
            public void onFailure(Call<RepairOrderResult> call, Throwable t) {
                // A call cancelled by search() or onDestroy() is skipped, so there is no toast or
                // log for it.
                if (!call.isCanceled()){
                    onTotalOrderByStateFail();
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "getTotalOrderByState");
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
    public void onClickAdapterSeeMoreOrdersByStep(int position) {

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
        // Reset first, so the request asks for the first page and the success handler replaces the
        // list.
        page = 0;
        // 0-. Request server.
        rv_list_orders_by_step.clearOnScrollListeners();
        // Replaces the old scroll listener with a new instance, dropping whatever paging state it
        // held for the previous query.
        rv_list_orders_by_step.addOnScrollListener(new OnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                if (items.size() < total_items) {
                    page++;
                    getTotalOrderByState();
                }
            }
        });
        // Cancels the previous query's call before the new one overwrites the field; its onFailure
        // sees the cancel and stays silent.
        if (call != null){
            call.cancel();
        }
        getTotalOrderByState();
        // The end!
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
    public void onTotalOrderByStateSuccess(ArrayList<RepairOrder> result, int total_items){
        this.total_items = total_items;
        // A null result leaves the list untouched, but total_items has already been updated.
        if (result != null){
            // Captured before adding so the insert notice starts at the first new row; 15 held
            // plus 15 returned gives range (15, 15).
            int min = items.size();
            // Page 0 means a first load or a new search, so the old rows are dropped and the list
            // is redrawn.
            if (page == 0){
                items.clear();
                items.addAll(result);
                adapterSeeMore.notifyDataSetChanged();
            } else {
                items.addAll(result);
                adapterSeeMore.notifyItemRangeInserted(min, result.size());
            }
        }
    }

    public void onTotalOrderByStateFail(){
        // Uses the application context, so the toast does not depend on this fragment still being
        // attached.
        Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_SHORT).show();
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
