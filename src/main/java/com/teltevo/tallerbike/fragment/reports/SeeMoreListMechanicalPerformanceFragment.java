/*
 * Lists mechanics' performance for the report's date range, fetched 20 rows at a time with an
 * optional text filter. onCreateView sets up the list, resolves the company and dates and requests
 * page 0. A scroll listener asks for the next page while fewer rows are loaded than the server's
 * total. Submitting a search resets pPage, cancels the pending call and fetches again. Responses
 * go through onMechanicsByServiceSuccess, which replaces the list for page 0 and appends
 * otherwise. Failures other than cancellation show a toast.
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
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.seeMore.AdapterSeeMoreMechanicalPerformance;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMoreMechanicalPerformance;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.graphic.MechanicsByService;
import com.teltevo.tallerbike.model.graphic.MechanicsByServiceResult;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeeMoreListMechanicalPerformanceFragment extends Fragment implements SearchView.OnQueryTextListener,
        OnAdapterSeeMoreMechanicalPerformance, View.OnClickListener {

    private RecyclerView rv_list_mechanical_performance;
    private LinearLayoutManager linearLayoutManager;

    private ArrayList<MechanicsByService> items;
    private AdapterSeeMoreMechanicalPerformance adapterSeeMore;
    private SearchView search_view;
    private String search;
    private String start_date;
    private String end_date;

    /**
     * Holds only the most recent request; cancelling it is how stale results are dropped.
     */
    private Call<MechanicsByServiceResult> call;
    /**
     * Server-reported total, refreshed on every success. It stays 0 until the first success, which
     * blocks paging until then.
     */
    private int total_items;
    /**
     * Zero-based page index for the API. A value of 0 means the next success replaces the list.
     */
    private int pPage;
    private int c_company;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_see_more_list_mechanical_performance, container, false);

        // Required for onCreateOptionsMenu to run and add the search box.
        setHasOptionsMenu(true);

        rv_list_mechanical_performance = view.findViewById(R.id.rv_list_mechanical_performance);

        items = new ArrayList<>();

        // A company id of 0 means no company is set in GlobalContext, so the configured id is used
        // instead.
        c_company = GlobalContext.getInstance().getCompany_id() == 0 ? Config.getCompanyId() : GlobalContext.getInstance().getCompany_id();

        rv_list_mechanical_performance.setHasFixedSize(true);

        linearLayoutManager = new LinearLayoutManager(getContext());

        rv_list_mechanical_performance.setLayoutManager(linearLayoutManager);

        adapterSeeMore = new AdapterSeeMoreMechanicalPerformance(items, this);

        rv_list_mechanical_performance.setAdapter(adapterSeeMore);

        // The range comes from static fields on SectionsPagerAdapterSeeMore, which must already be
        // set. It is converted to the format the API receives.
        start_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.START_DATE);

        end_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.END_DATE);

        items.clear();
        adapterSeeMore.notifyDataSetChanged();

        pPage = 0;

        rv_list_mechanical_performance.addOnScrollListener(new OnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Example with 20 per page and a total of 45: pages 0 and 1 give 40 rows, page 2
                // adds 5, and once 45 rows are loaded no more requests are made. The listener's
                // current_page is not used; pPage is the counter.
                if (items.size() < total_items) {
                    pPage++;
                    getMechanicsByService();
                }
            }
        });

        // An empty filter makes the first request unfiltered.
        search = "";

        getMechanicsByService();

        return view;

    }

    /**
     * Reads pPage, search and the dates at call time, so callers set them first. The page size 20
     * is fixed here, and the new call replaces the stored one.
     */
    private void getMechanicsByService() {

        call = ApiAdapter.getApi().getMechanicPerformance(Config.getToken(), c_company, search, start_date, end_date, pPage, 20);

        call.enqueue(new Callback<MechanicsByServiceResult>() {
            @Override
            public void onResponse(Call<MechanicsByServiceResult> call, Response<MechanicsByServiceResult> response) {
                Utility.LOG(call , response.body());
                if (response.isSuccessful()) {
                    // The successful body carries both the page of rows and the updated total.
                    onMechanicsByServiceSuccess(response.body().getResult(), response.body().getTotal_items());
                } else {
                    onGetMechanicsByServiceError();
                    Utility.SERVER_ERROR(call , response ,  getClass().getName() , "getMechanicsByService");
                }
            }

            @Override
            public void onFailure(Call<MechanicsByServiceResult> call, Throwable t) {
                // A cancel from search or onDestroy also arrives here. It is ignored so that no
                // toast appears for it.
                if (!call.isCanceled()) {
                    onGetMechanicsByServiceError();
                    Utility.SERVER_ERROR(call , t ,  getClass().getName() , "getMechanicsByService");
                }
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);

        search_view = (SearchView) menu.findItem(R.id.search).getActionView();

        search_view.setIconifiedByDefault(false);
        // Refills the rebuilt search box with the current filter without submitting it.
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
        // Typing only updates the filter; the request waits for submit.
        search = newText;
        return false;
    }

    /**
     * Starts a fresh result set. pPage returns to 0, a new scroll listener replaces the old one
     * along with any state it kept, and the pending call is cancelled so its page cannot land in
     * the new list. False leaves the SearchView's default submit behaviour in place.
     */
    private boolean search() {
        pPage = 0;
        rv_list_mechanical_performance.clearOnScrollListeners();
        rv_list_mechanical_performance.addOnScrollListener(new OnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if (items.size() < total_items) {
                    pPage++;
                    getMechanicsByService();
                }
            }
        });
        if (call != null)
            call.cancel();
        getMechanicsByService();
        return false;
    }

    @Override
    public void onDestroy() {
        // Stops a pending response from calling back into a destroyed fragment.
        if (call != null)
            call.cancel();
        super.onDestroy();
    }

    @Override
    public void onClickAdapterSeeMoreMechanicalPerformance(int position) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search) {
            search();
        }
    }

    public void onMechanicsByServiceSuccess(ArrayList<MechanicsByService> result, int total_items) {
        // If result is null only the total is updated and the visible list stays as it was.
        this.total_items = total_items;
        if (result != null) {
            int temp = items.size();
            if (pPage == 0) {
                items.clear();
                items.addAll(result);
                adapterSeeMore.notifyDataSetChanged();
            } else {
                items.addAll(result);
                // Example: 20 rows loaded plus a page of 20 gives temp 20 and an inserted range of
                // 20 to 39.
                adapterSeeMore.notifyItemRangeInserted(temp, items.size() - temp);
            }
        }
    }

    public void onGetMechanicsByServiceError() {
        // Uses the application-wide context from GlobalContext, so the toast does not depend on
        // this fragment still being attached.
        Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_SHORT).show();
    }

}
