/*
 * Shows a paged, searchable list of products sold within the date range and currency set on the
 * parent screen. onCreateView reads those shared static values, wires the list, adapter and scroll
 * listener, and fetches page 0. Each further page is requested while fewer rows are held than the
 * server's total_items. Every fetch cancels the previous request, so only the newest one can
 * update the list. A submitted search or a click on the search view resets to page 0 and
 * re-attaches the scroll listener before fetching.
 */
package com.teltevo.tallerbike.fragment.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.seeMore.AdapterSeeMoreSoldProducts;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMoreSoldProducts;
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

public class SeeMoreListSoldProductsFragment extends Fragment implements SearchView.OnQueryTextListener, OnAdapterSeeMoreSoldProducts, View.OnClickListener {

    private SearchView search_view;
    /**
     * pItems_per_page sets the page size sent with every request, pPage is the zero-based page
     * index, and total_items is the server-reported count that ends paging.
     */
    private int pItems_per_page, pPage, c_company ,total_items;
    private String search, start_date, end_date;
    private LinearLayoutManager linearLayoutManager;
    /**
     * The same instance is given to the adapter, so it is only mutated in place.
     */
    private ArrayList<Product> items;
    private AdapterSeeMoreSoldProducts adapterSeeMore;
    /**
     * Holds the current request so the next fetch or onDestroy can cancel it.
     */
    private Call<ProductResult> call;
    private RecyclerView rv_list_sold_products;
    private Currency currency;

    //Constructor
    public SeeMoreListSoldProductsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_see_more_list_sold_products, container, false);

        //Habilitar menú de búsqueda.
        setHasOptionsMenu(true);

        //View
        rv_list_sold_products = (RecyclerView) rootView.findViewById(R.id.rv_list_sold_products);

        //Setup
        rv_list_sold_products.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getContext());
        rv_list_sold_products.setLayoutManager(linearLayoutManager);

        //Initialize
        items = new ArrayList<>();
        //Obtener las fechas desde la pagina principal
        start_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.START_DATE);
        // The dates and the currency come from static fields on SectionsPagerAdapterSeeMore, which
        // the parent screen must fill before this view is created.
        end_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.END_DATE);
        //Obtener la moneda desde la página principal
        currency = SectionsPagerAdapterSeeMore.CURRENCY;

        // currency must already be set here, because the adapter takes its symbol once, at
        // construction.
        adapterSeeMore = new AdapterSeeMoreSoldProducts(items, this, currency.getSymbol());
        this.pPage = 0;
        // Paging starts at page 0 with 20 rows per page; total_items is 0 until the first
        // response, so scrolling before then fetches nothing.
        this.pItems_per_page = 20;

        //Obtener resultado
        addLoadMoreListener();

        rv_list_sold_products.setAdapter(adapterSeeMore);

        //Verificar compañia
        c_company = GlobalContext.getInstance().getCompany_id() == 0 ? Config.getCompanyId() : GlobalContext.getInstance().getCompany_id();
        search = "";
        //Obtener productos vendidos
        getSoldProduct();
        return rootView;
    }

    private void addLoadMoreListener() {
        rv_list_sold_products.addOnScrollListener(new OnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Example: 20 rows held with total_items at 35 moves to page 1; after those 15
                // arrive, 35 are held and paging stops.
                if (items.size() < total_items) {
                    pPage += 1;
                    getSoldProduct();
                }
            }
        });
    }

    /**
     * Obtener los productos vendidos
     */
    private void getSoldProduct() {
        // Every fetch cancels the one before it, including page loads triggered by scrolling;
        // onFailure ignores the cancelled call through its isCanceled check.
        if (call != null) call.cancel();
        call = ApiAdapter.getApi().getSoldProduct(Config.getToken(), c_company, search, start_date, end_date, pPage, pItems_per_page, currency.getCurrency_id());
        call.enqueue(new Callback<ProductResult>() {
            @Override
            public void onResponse(Call<ProductResult> call, Response<ProductResult> response) {
                Utility.LOG(call, response.body());
                // A non-success status calls onSoldProductFail and passes the response to
                // Utility.SERVER_ERROR.
                if (response.isSuccessful()) {
                    onSoldProductSuccess(response.body().getResult(), response.body().getTotal_items());
                } else {
                    onSoldProductFail();
                    Utility.SERVER_ERROR(call, response, this.getClass().getName(), "getSoldProduct");
                }
            }

            @Override
            public void onFailure(Call<ProductResult> call, Throwable t) {
                // A cancel from a newer fetch or from onDestroy lands here and is skipped, so it
                // is not treated as an error.
                if (!call.isCanceled()) {
                    onSoldProductFail();
                    Utility.SERVER_ERROR(call, t, this.getClass().getName(), "getSoldProduct");
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_search, menu);
        search_view = (SearchView) menu.findItem(R.id.search).getActionView();
        search_view.setIconifiedByDefault(false);
        // Restores the current filter text when the menu is rebuilt, without firing a submit.
        search_view.setQuery(search, false);
        search_view.setOnQueryTextListener(this);
        search_view.setOnClickListener(this);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    public void onSoldProductSuccess(ArrayList<Product> items, int total_items) {
        this.total_items = total_items;
        if (items != null) {
            // The old size is captured before appending, so the inserted range starts where the
            // list used to end.
            final int position = this.items.size();
            // Page 0 replaces all rows and redraws the list; later pages only announce the
            // appended range.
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

    /**
     * Has no body, so a failed request leaves the current rows unchanged and shows nothing.
     */
    public void onSoldProductFail() {
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Only stores the text; no request is sent until a submit or a search click.
        search = query;
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search = query;
        return onSearch();
    }

    private boolean onSearch() {
        // No explicit cancel is needed here, because getSoldProduct cancels the pending call
        // itself.
        pPage = 0;
        // The scroll listener is replaced with a fresh instance, so any paging state it holds
        // restarts along with pPage.
        rv_list_sold_products.clearOnScrollListeners();
        addLoadMoreListener();
        getSoldProduct();
        return false;
    }

    @Override
    public void onClick(View view) {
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
        // Cancelling stops a late response from touching the list after the fragment is destroyed.
        if (call != null) call.cancel();
        super.onDestroy();
    }

    @Override
    public void onClickAdapterSeeMoreSoldProducts(int position) {
    }
}
