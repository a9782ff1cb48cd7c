/*
 * Shows a paged, searchable list of stock items for the current company, fetched from the server
 * with the fixed filter "negative". onCreateView builds the list and fires the first request.
 * Scrolling to the end bumps pPage and asks for the next page, while a submitted search sets pPage
 * back to 0 and starts over. Every request goes through getMinStockNegative, whose callback hands
 * the rows to onMinStockNegativeSuccess: page 0 replaces the list and later pages extend it. The
 * items list is shared with the adapter, and the latest Call is kept so a new search or onDestroy
 * can cancel it.
 */
package com.teltevo.tallerbike.fragment.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.seeMore.AdapterSeeMoreMinStockNegative;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMoreMinStockNegative;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.graphic.MinStockNegative;
import com.teltevo.tallerbike.model.graphic.MinStockNegativeResult;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeeMoreListMinStockNegativeFragment extends Fragment implements SearchView.OnQueryTextListener,
        OnAdapterSeeMoreMinStockNegative, View.OnClickListener {
    private RecyclerView rv_list_min_stock_negative;
    private AdapterSeeMoreMinStockNegative adapterSeeMore;
    private LinearLayoutManager linearLayoutManager;
    private SearchView search_view;
    private int company_id;
    /**
     * Most recent request, overwritten on each fetch, so search() and onDestroy() can cancel only
     * the one still in flight.
     */
    private Call<MinStockNegativeResult> call;
    /**
     * Zero-based page index sent with each request; 0 also tells the success handler to replace
     * the list instead of appending to it.
     */
    private int pPage;
    private String search;
    /**
     * Backing list handed to the adapter by reference, so it is changed in place and assigned only
     * in onCreateView.
     */
    private ArrayList<MinStockNegative> items;
    private int items_per_page;
    private int page;
    /**
     * Total reported by the last successful response; load-more stops once items.size() reaches
     * it.
     */
    private int total_items;

    //==============================================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 0-. Set layout.
        View view = inflater.inflate(R.layout.fragment_see_more_list_min_stock_negative, container, false);
        // 1-. Initial ui.
        // 1.1-. RecyclerView
        rv_list_min_stock_negative = view.findViewById(R.id.rv_list_min_stock_negative);
        // 3-. Initial data.
        setHasOptionsMenu(true);
        items = new ArrayList<>();
        search = "";
        // A company id of 0 in GlobalContext falls back to the id held by Config.
        this.company_id = GlobalContext.getInstance().getCompany_id() == 0 ? Config.getCompanyId() :
                GlobalContext.getInstance().getCompany_id();
        page = 0;
        // Page size sent to the server on every request.
        items_per_page = 25;
        // 3-. RecyclerView items.
        rv_list_min_stock_negative.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getContext());
        rv_list_min_stock_negative.setLayoutManager(linearLayoutManager);
        adapterSeeMore = new AdapterSeeMoreMinStockNegative(items, this);
        rv_list_min_stock_negative.setAdapter(adapterSeeMore);
        // 4-. RecyclerView.
        items.clear();
        adapterSeeMore.notifyDataSetChanged();
        pPage = 0;
        addLoadMoreListener();
        // 3-. Task to server.
        getMinStockNegative();
        // The end!
        return view;
    }

    //==============================================================================================
    private void addLoadMoreListener(){
        // 4-. Load the next page when scrolling to the end.
        rv_list_min_stock_negative.addOnScrollListener(new OnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // The listener's currentPage is ignored and pPage counts pages instead. With 25
                // per page, 50 rows loaded and a total of 60, pPage goes from 1 to 2 and a third
                // page is requested; at 60 of 60 nothing is fetched.
                if (items.size() < total_items) {
                    // Must be bumped before the call, because getMinStockNegative reads pPage when
                    // it builds the request.
                    pPage++;
                    getMinStockNegative();
                }
            }
        });
    }

    //==============================================================================================
    private void getMinStockNegative(){
        // 0-. Request server.
        call = ApiAdapter.getApi().getMinStockNegative(Config.getToken(), company_id, search, pPage, items_per_page, "negative");
        // 1-. Json.
        call.enqueue(new Callback<MinStockNegativeResult>() {
            // Retrofit on Android delivers this on the main thread, so the list and adapter can be
            // touched directly.
            @Override
            public void onResponse(Call<MinStockNegativeResult> call, Response<MinStockNegativeResult> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()){
                    // A successful response passes on the page rows together with the server's
                    // total count.
                    onMinStockNegativeSuccess(response.body().getResult(), response.body().getTotal_items());
                } else {
                    onGetOnMinStockNegativeError();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getMinStockNegative");
                }
            }

            @Override
            public void onFailure(Call<MinStockNegativeResult> call, Throwable t) {
                // A call cancelled by search() or onDestroy() is skipped, so a deliberate cancel
                // is neither reported nor logged.
                if (!call.isCanceled()){
                    onGetOnMinStockNegativeError();
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "getMinStockNegative");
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
    public void onMinStockNegativeSuccess(ArrayList<MinStockNegative> result, int total_items){
        this.total_items = total_items;
        // A null result leaves the list as it is, but total_items has already been updated.
        if (result != null){
            // Captured before adding so the insert notice starts at the first new row; 25 rows
            // held plus 25 returned gives range (25, 25).
            int min = items.size();
            // Page 0 comes from the first load or a new search, so the old rows are dropped and
            // the whole list is redrawn.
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

    public void onGetOnMinStockNegativeError(){
    }

    //==============================================================================================
    // SearchView
    @Override
    public boolean onQueryTextChange(String newText) {
        // Only stores the text; nothing is fetched until the query is submitted or the search view
        // is clicked.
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
        pPage = 0;
        // Cancelling first keeps a late response from the previous query out of the reset list;
        // its onFailure sees the cancel and stays silent.
        if (call != null){
            call.cancel();
        }
        // 0-. Request server.
        rv_list_min_stock_negative.clearOnScrollListeners();
        addLoadMoreListener();
        getMinStockNegative();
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
        // Stops a pending response from reaching this fragment after it is destroyed; the
        // cancelled call ends in onFailure, which ignores it.
        if (call != null){
            call.cancel();
        }
        super.onDestroy();
    }

    //==============================================================================================
    // Click
    @Override
    public void onClickAdapterSeeMoreMinStockNegative(int position) {

    }
}
