/*
 * Lists stock items at minimum level in the chosen currency, paged 20 at a time with an optional
 * search filter and no date range. onCreateView builds the list, resolves company and currency and
 * loads page 0. A scroll listener pulls the next page while the loaded count is below the server's
 * total. Submitting a search cancels the pending call, resets pPage and reloads. onMinStockSuccess
 * replaces or appends rows depending on pPage. onGetOnMinStockError steps pPage back so a failed
 * page is requested again on the next load-more.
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
import com.teltevo.tallerbike.adapter.seeMore.AdapterSeeMoreMinStock;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMoreMinStock;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.model.graphic.MinStock;
import com.teltevo.tallerbike.model.graphic.MinStockResult;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeeMoreListMinStockFragment extends Fragment implements SearchView.OnQueryTextListener,
        OnAdapterSeeMoreMinStock, View.OnClickListener {

    RecyclerView rv_list_min_stack;
    private LinearLayoutManager linearLayoutManager;

    private ArrayList<MinStock> items;
    private AdapterSeeMoreMinStock adapterSeeMore;
    private SearchView search_view;
    private String search;
    private Currency currency;

    /**
     * Latest request only; it is cancelled before a new search and on destroy.
     */
    private Call<MinStockResult> call;
    /**
     * Total reported by the server. It limits load-more and stays 0 until the first success.
     */
    private int total_items;
    /**
     * Zero-based page index. It is incremented before a page fetch and decremented again if that
     * fetch fails.
     */
    private int pPage;
    private int c_company;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_see_more_list_min_stock, container, false);

        // Needed so the search menu is created for this fragment.
        setHasOptionsMenu(true);

        rv_list_min_stack = view.findViewById(R.id.rv_list_min_stack);

        items = new ArrayList<>();

        // Shared currency set elsewhere on SectionsPagerAdapterSeeMore. It must be non-null
        // because its id is read for every request.
        currency = SectionsPagerAdapterSeeMore.CURRENCY;

        // A company id of 0 in GlobalContext counts as unset and falls back to the configured id.
        c_company = GlobalContext.getInstance().getCompany_id() == 0 ? Config.getCompanyId() : GlobalContext.getInstance().getCompany_id();

        search = "";

        rv_list_min_stack.setHasFixedSize(true);

        linearLayoutManager = new LinearLayoutManager(getContext());

        rv_list_min_stack.setLayoutManager(linearLayoutManager);

        adapterSeeMore = new AdapterSeeMoreMinStock(items, this);

        rv_list_min_stack.setAdapter(adapterSeeMore);

        items.clear();
        adapterSeeMore.notifyDataSetChanged();

        pPage = 0;

        rv_list_min_stack.addOnScrollListener(new OnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Example with a total of 50 and pages of 20: after pages 0 and 1 hold 40 items,
                // page 2 brings the last 10, and scrolling then stops fetching. current_page is
                // ignored.
                if (items.size() < total_items) {
                    pPage++;
                    getMinStock();
                }
            }
        });

        search = "";

        getMinStock();

        return view;

    }

    /**
     * Uses pPage and search as they are when called, so both must be set first. The page size 20
     * is fixed, and the stored call is replaced.
     */
    private void getMinStock() {

        call = ApiAdapter.getApi().getMinStock(Config.getToken(), c_company, search, pPage, 20,currency.getCurrency_id());

        call.enqueue(new Callback<MinStockResult>() {
            @Override
            public void onResponse(Call<MinStockResult> call, Response<MinStockResult> response) {
                Utility.LOG(call , response.body());
                if (response.isSuccessful()) {
                    // A successful body yields this page's items and the current total.
                    onMinStockSuccess(response.body().getResult(), response.body().getTotal_items());
                } else {
                    onGetOnMinStockError();
                    Utility.SERVER_ERROR(call , response ,  getClass().getName() , "getMinStock");
                }
            }

            @Override
            public void onFailure(Call<MinStockResult> call, Throwable t) {
                // Cancelled calls are skipped so search or onDestroy do not trigger the error path
                // or its pPage rollback.
                if (!call.isCanceled()) {
                    Utility.SERVER_ERROR(call , t ,  getClass().getName() , "getMinStock");
                    onGetOnMinStockError();
                }
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);

        search_view = (SearchView) menu.findItem(R.id.search).getActionView();

        search_view.setIconifiedByDefault(false);
        // Shows the current filter again when the menu is rebuilt, without submitting it.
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
        // Stores the text only; fetching happens on submit.
        search = newText;
        return false;
    }

    /**
     * Begins a fresh query. pPage goes to 0, the pending call is cancelled so its page cannot join
     * the new list, and a new scroll listener replaces the old one with its state. False keeps the
     * SearchView's default submit handling.
     */
    private boolean search() {
        pPage = 0;
        if (call != null)
            call.cancel();
        rv_list_min_stack.clearOnScrollListeners();
        rv_list_min_stack.addOnScrollListener(new OnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if (items.size() < total_items) {
                    pPage++;
                    getMinStock();
                }
            }
        });
        getMinStock();
        return false;
    }

    @Override
    public void onDestroy() {
        // Cancelling prevents a late callback from reaching the destroyed fragment.
        if (call != null)
            call.cancel();
        super.onDestroy();
    }

    @Override
    public void onClickAdapterSeeMoreMinStock(int position) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search) {
            search();
        }
    }

    public void onMinStockSuccess(ArrayList<MinStock> result, int total_items) {
        // The total is stored even when result is null, which leaves the list unchanged.
        this.total_items = total_items;
        if (result != null) {
            int temp = items.size();
            if (pPage == 0) {
                items.clear();
                items.addAll(result);
                adapterSeeMore.notifyDataSetChanged();
            } else {
                items.addAll(result);
                // Example: 20 items plus a 20-item page gives temp 20 and rows 20 to 39 reported
                // as inserted.
                adapterSeeMore.notifyItemRangeInserted(temp, items.size() - temp);
            }
        }
    }

    public void onGetOnMinStockError() {
        // Undoes the increment made before the failed fetch. If page 3 fails, pPage drops to 2 and
        // the next load-more asks for 3 again. Page 0 is not decremented below zero.
        if (pPage > 0)
            pPage--;
        Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_SHORT).show();
    }

}
