/*
 * Shows a paged, searchable list of active credits for the company, report date range and
 * currency, loading 20 rows per request. onCreateView sets up the RecyclerView and adapter,
 * attaches a scroll listener and requests page 0. The listener asks for the next page while fewer
 * items are held than the server's total. search() rewinds to page 0 with a fresh listener.
 * onOrderActiveCreditSuccess replaces the list for page 0 and appends for later pages. Search text
 * is only stored as it changes and is sent when submitted or when the search view is clicked.
 */
package com.teltevo.tallerbike.fragment.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.seeMore.AdapterSeeMoreActiveCredit;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMoreActiveCredit;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.model.graphic.ActiveCredit;
import com.teltevo.tallerbike.model.graphic.ActiveCreditResult;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeeMoreListActiveCreditFragment extends Fragment implements
        SearchView.OnQueryTextListener, OnAdapterSeeMoreActiveCredit, View.OnClickListener {

    private SearchView search_view;
    private RecyclerView rv_list_active_credit;
    private ArrayList<ActiveCredit> items;
    private AdapterSeeMoreActiveCredit adapterSeeMore;
    private LinearLayoutManager linearLayoutManager;
    private String search, start_date, end_date;
    /**
     * pPage is the zero-based page sent to the API; total_items is the server's count for the
     * current query; state is sent as the state argument and stays 0.
     */
    private int pPage, total_items, state, c_company;
    /**
     * Holds the most recent request, which is the one search() and onDestroy cancel.
     */
    private Call<ActiveCreditResult> call;
    private Currency currency;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_see_more_list_active_credit, container, false);
        setHasOptionsMenu(true);
        rv_list_active_credit = view.findViewById(R.id.rv_list_active_credit);
        items = new ArrayList<>();
        search = "";
        // GlobalContext's company id wins unless it is 0, in which case Config's id is used.
        c_company = (GlobalContext.getInstance().getCompany_id() == 0) ?
                Config.getCompanyId() :
                GlobalContext.getInstance().getCompany_id();
        pPage = 0;
        state = 0;
        start_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.START_DATE);
        end_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.END_DATE);
        currency = SectionsPagerAdapterSeeMore.CURRENCY;
        rv_list_active_credit.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getContext());
        rv_list_active_credit.setLayoutManager(linearLayoutManager);
        // The adapter is given the items list itself, so changing items and then calling a notify
        // method is what updates the display.
        adapterSeeMore = new AdapterSeeMoreActiveCredit(items, this, currency.getSymbol());
        rv_list_active_credit.setAdapter(adapterSeeMore);
        addLoadMoreListener();
        getActiveCredit();
        items.clear();
        adapterSeeMore.notifyDataSetChanged();
        return view;
    }

    private void addLoadMoreListener() {
        // Example with 45 matching credits: page 0 brings 20, and scrolling asks for page 1 (40
        // held) and then page 2 (45 held); after that items.size() equals total_items, so no more
        // requests go out.
        rv_list_active_credit.addOnScrollListener(new OnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if (items.size() < total_items) {
                    pPage++;
                    getActiveCredit();
                }
            }
        });
    }

    private void getActiveCredit() {
        // Page size is fixed at 20, and the report currency's id is sent along with the query and
        // the date range.
        call = ApiAdapter.getApi().getActiveCredit(
                Config.getToken(),
                c_company,
                search,
                start_date,
                end_date,
                pPage,
                20,
                state,
                currency.getCurrency_id()
        );
        call.enqueue(new Callback<ActiveCreditResult>() {
            @Override
            public void onResponse(@NonNull Call<ActiveCreditResult> call, @NonNull Response<ActiveCreditResult> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onOrderActiveCreditSuccess(
                            response.body().getResult(),
                            response.body().getTotal_items()
                    );
                } else {
                    onGetActiveCreditError();
                    Utility.SERVER_ERROR(call, response,
                            getClass().getName(), "getActiveCredit");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ActiveCreditResult> call, @NonNull Throwable e) {
                // Calls cancelled by search() or onDestroy also arrive here and are skipped, so no
                // error toast appears for them.
                if (!call.isCanceled()) {
                    onGetActiveCreditError();
                    Utility.SERVER_ERROR(call, e,
                            getClass().getName(), "getActiveCredit");
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        // setIconifiedByDefault(false) keeps the field expanded, and setQuery with submit false
        // restores the stored text without sending a request when the menu is rebuilt.
        search_view = (SearchView) menu.findItem(R.id.search).getActionView();
        search_view.setIconifiedByDefault(false);
        search_view.setQuery(search, false);
        search_view.setOnQueryTextListener(this);
        search_view.setOnClickListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void onOrderActiveCreditSuccess(ArrayList<ActiveCredit> active_credit, int total_items) {
        // total_items is updated even when the result is null, and this value decides whether
        // scrolling asks for more pages.
        this.total_items = total_items;
        if (active_credit != null) {
            // The start index is taken before appending, so the inserted range is correct; with 20
            // rows held and 20 new ones, 20 rows are reported as inserted at 20.
            int position = items.size();
            // Page 0 means a first load or a new search, so the old rows are replaced rather than
            // appended to.
            if (pPage == 0) {
                items.clear();
                items.addAll(active_credit);
                adapterSeeMore.notifyDataSetChanged();
            } else {
                items.addAll(active_credit);
                adapterSeeMore.notifyItemRangeInserted(position, active_credit.size());
            }
        }
    }

    public void onGetActiveCreditError() {
        Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing only stores the text; no request is sent until a submit or a click.
        search = newText;
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search = query;
        // search() returns false, so the SearchView still runs its default submit handling.
        return search();
    }

    /**
     * Resetting pPage makes the response replace the list. The scroll listeners are replaced by a
     * fresh one, so after a search further pages are requested by scrolling again.
     */
    private boolean search() {
        if (call != null)
            call.cancel();
        pPage = 0;
        rv_list_active_credit.clearOnScrollListeners();
        addLoadMoreListener();
        getActiveCredit();
        return false;
    }

    @Override
    public void onClickAdapterSeeMoreActiveCredit(int position) {

    }

    @Override
    public void onClick(View v) {
        // A search starts only when the clicked view's id is the search menu item's id.
        if (v.getId() == R.id.search) {
            search();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops a late response from reaching a destroyed fragment; the cancelled call
        // is ignored in onFailure.
        if (call != null)
            call.cancel();
        super.onDestroy();
    }
}
