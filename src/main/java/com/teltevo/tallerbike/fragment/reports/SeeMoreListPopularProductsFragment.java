/*
 * Shows a paged, searchable list of sold products for the report's date range and currency,
 * requesting 20 products at a time. onCreateView prepares the RecyclerView, reads dates and
 * currency from SectionsPagerAdapterSeeMore, resolves the company id and loads page 0. Further
 * pages are fetched by the scroll listener while fewer products are held than the server reports.
 * Submitting a query or clicking the search view cancels the running call, restarts at page 0 and
 * reloads through a fresh listener from addLoadMoreListener.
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
import com.teltevo.tallerbike.adapter.seeMore.AdapterSeeMorePopularProduct;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMorePopularProduct;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.model.product.Product;
import com.teltevo.tallerbike.model.product.ProductResult;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeeMoreListPopularProductsFragment extends Fragment
        implements SearchView.OnQueryTextListener,
        OnAdapterSeeMorePopularProduct, View.OnClickListener {
    /**
     * List owned by the fragment and shared with the adapter; only its contents change, so the
     * adapter's view of it stays valid.
     */
    private ArrayList<Product> items;
    private AdapterSeeMorePopularProduct adapterSeeMore;

    private Currency currency;
    private int c_company;
    private String
            search,
            start_date,
            end_date;
    private RecyclerView rv_list_popular_product;
    private LinearLayoutManager linearLayoutManager;
    private SearchView search_view;
    /**
     * Only the latest request is kept; this is the call that search() and onDestroy() cancel.
     */
    private Call<ProductResult> call;
    /**
     * total_items starts at the int default of 0, so the load-more check cannot pass before the
     * first response sets it.
     */
    private int pPage, total_items;



    public SeeMoreListPopularProductsFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_see_more_list_popular_product, container, false);
        setHasOptionsMenu(true);
        rv_list_popular_product = view.findViewById(R.id.rv_list_popular_product);

        rv_list_popular_product.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getContext());
        rv_list_popular_product.setLayoutManager(linearLayoutManager);

        items = new ArrayList<>();
        adapterSeeMore = new AdapterSeeMorePopularProduct(items, this);
        rv_list_popular_product.setAdapter(adapterSeeMore);

        start_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.START_DATE);
        end_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.END_DATE);
        // Captured once; each request sends this Currency's id.
        currency = SectionsPagerAdapterSeeMore.CURRENCY;

        pPage = 0;

        // Fetches the next page only while items.size() < total_items. For 25 products: after 20
        // held, page 1 is requested; once 25 are held the condition fails and paging ends.
        rv_list_popular_product.addOnScrollListener( new OnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if(items.size() < total_items){
                    pPage++;
                    getSoldProduct();
                }
            }
        });

        search = "";

        // Falls back to the Config company id when GlobalContext reports 0.
        if(GlobalContext.getInstance().getCompany_id() == 0)
            c_company = Config.getCompanyId();
        else
            c_company = GlobalContext.getInstance().getCompany_id();

        // Initial request with pPage 0, so the result replaces the empty list.
        getSoldProduct();

        return view;
    }

    /**
     * Sends the search text, dates, page, a fixed size of 20 and the currency id, and stores the
     * call so it can be cancelled. A successful body is merged by onSoldProductSuccess; an HTTP
     * error or a non-cancelled failure calls onSoldProductFail and then logs.
     */
    private void getSoldProduct(){
        call = ApiAdapter.getApi().getSoldProduct( Config.getToken(),
                c_company, search, start_date, end_date, pPage, 20, currency.getCurrency_id());
        call.enqueue(new Callback<ProductResult>() {
            @Override
            public void onResponse(Call<ProductResult> call, Response<ProductResult> response) {
                Utility.LOG(call, response.body());
                if(response.isSuccessful()){
                    onSoldProductSuccess(response.body().getResult(), response.body().getTotal_items());
                } else{
                    onSoldProductFail();
                    Utility.SERVER_ERROR(call, response, this.getClass().getName(), "getSoldProduct");
                }
            }

            @Override
            public void onFailure(Call<ProductResult> call, Throwable t) {
                // A cancelled call comes from search() or onDestroy(), so it neither triggers
                // onSoldProductFail nor is logged.
                if(!call.isCanceled()){
                    onSoldProductFail();
                    Utility.SERVER_ERROR(call, t, this.getClass().getName(), "getSoldProduct");
                }
            }
        });
    }

    public void onSoldProductFail() {

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        search_view = (SearchView) menu.findItem(R.id.search).getActionView();
        search_view.setIconifiedByDefault(false);
        // Restores the saved query into the new SearchView without submitting, so no request is
        // triggered.
        search_view.setQuery(search, false);
        search_view.setOnQueryTextListener(this);
        search_view.setOnClickListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * On page 0 the list is cleared, refilled and fully redrawn; on later pages results are
     * appended and only that range is notified, e.g. 20 held plus 20 received gives
     * notifyItemRangeInserted(20, 20). total_items is updated even for a null page.
     */
    public void onSoldProductSuccess(ArrayList<Product> items, int total_items){
        this.total_items = total_items;
        if(items != null){
            // Recorded before any change as the first appended position; unused in the page-0
            // branch.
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
    public void onClickAdapterSeeMorePopularProduct(int position) {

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
     * Cancels the current call first so a late response for the old query is not merged, then
     * resets pPage so the next result replaces the list. Clearing the scroll listeners and adding
     * a new one from addLoadMoreListener starts any listener state afresh. Returns false so
     * onQueryTextSubmit leaves the default action to SearchView.
     */
    private boolean search(){
        if(call != null)
            call.cancel();
        pPage = 0;
        rv_list_popular_product.clearOnScrollListeners();
        addLoadMoreListener();

        getSoldProduct();
        return false;
    }

    /**
     * Adds the same load-more rule that onCreateView installs, reading items, total_items and
     * pPage from the fragment's fields.
     */
    private void addLoadMoreListener(){
        rv_list_popular_product.addOnScrollListener( new OnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if(items.size() < total_items){
                    pPage++;
                    getSoldProduct();
                }
            }
        });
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
