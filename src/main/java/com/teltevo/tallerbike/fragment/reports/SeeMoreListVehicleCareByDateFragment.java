/*
 * Shows a paged, searchable list of repair orders for the date range and currency set on the
 * parent screen. onCreateView reads those shared static values, sets up the list and adapter on
 * one items list, attaches a scroll listener and fetches page 0. Further pages are requested while
 * fewer rows are held than the server's total_items. Page 0 results replace the list and later
 * pages append to it. A submitted search or a click on the search view cancels the pending call,
 * resets to page 0, attaches a new scroll listener and fetches again. Depending on
 * Config.COMPANY_TYPE_BIKE, the tv_plaque view is hidden.
 */
package com.teltevo.tallerbike.fragment.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.seeMore.AdapterSeeMoreVehicleCareByDate;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.seeMore.OnAdapterSeeMoreVehicleCareByDate;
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

public class SeeMoreListVehicleCareByDateFragment extends Fragment implements SearchView.OnQueryTextListener, OnAdapterSeeMoreVehicleCareByDate, View.OnClickListener {

    private SearchView search_view;
    /**
     * pPage is the zero-based page index sent to the server, and total_items is the server's count
     * that stops paging.
     */
    private int c_company, pPage, total_items;
    private String search, start_date, end_date;
    private LinearLayoutManager linearLayoutManager;
    private AdapterSeeMoreVehicleCareByDate adapterSeeMore;
    /**
     * Keeps the latest request so onSearch and onDestroy can cancel it.
     */
    private Call<RepairOrderResult> call;
    /**
     * The adapter shares this list instance, so rows are changed in place and then reported with
     * the notify calls.
     */
    private ArrayList<RepairOrder> items;
    private RecyclerView rv_list_vehicle_care_by_date;
    private TextView tv_plaque;
    private Currency currency;

    //Constructor
    public SeeMoreListVehicleCareByDateFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_see_more_list_vehicle_care_by_date, container, false);

        //Menú opciones
        setHasOptionsMenu(true);

        //View
        rv_list_vehicle_care_by_date = (RecyclerView) rootView.findViewById(R.id.rv_list_vehicle_care_by_date);
        // tv_plaque is only shown or hidden, depending on the company type; it is not filled with
        // data here.
        tv_plaque = (TextView) rootView.findViewById(R.id.tv_plaque);

        //Initialize
        items = new ArrayList<>();
        //Verificar la compañia
        c_company = GlobalContext.getInstance().getCompany_id() == 0 ? Config.getCompanyId() : GlobalContext.getInstance().getCompany_id();
        // currency must be set before the adapter is built, because the adapter takes its symbol
        // once; it comes from a static field the parent screen fills in.
        currency = SectionsPagerAdapterSeeMore.CURRENCY;

        //Setup
        rv_list_vehicle_care_by_date.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getContext());
        rv_list_vehicle_care_by_date.setLayoutManager(linearLayoutManager);
        adapterSeeMore = new AdapterSeeMoreVehicleCareByDate(items, this, currency.getSymbol());
        rv_list_vehicle_care_by_date.setAdapter(adapterSeeMore);

        //Obtener las fechas desde la pagina principal
        start_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.START_DATE);
        // The dates are read once from SectionsPagerAdapterSeeMore and sent in MySQL format with
        // every request.
        end_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.END_DATE);

        //Obtener los resultados al desplazar lista
        this.pPage = 0;
        // The layout manager lets OnScrollListener tell when the end of the list is near and call
        // onLoadMore.
        rv_list_vehicle_care_by_date.addOnScrollListener(new OnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // total_items is 0 until the first response arrives, so no page is requested
                // before then. Example: 20 held of 45 fetches page 1, 40 held fetches page 2, and
                // 45 held stops.
                if (items.size() < total_items) {
                    pPage += 1;
                    getVehicleCareByDate();
                }
            }
        });

        // search must be set before the first fetch, because it is sent as the filter.
        search = "";
        //Obtener las ordenes
        getVehicleCareByDate();

        //Ocultar la placa según el tipo de negocio
        switch (Config.COMPANY_TYPE_BIKE) {
            // For the values 2 and 4 of Config.COMPANY_TYPE_BIKE, tv_plaque is removed from the
            // layout; any other value leaves it as inflated.
            case 2:
            case 4:
                tv_plaque.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        return rootView;
    }

    /**
     * Obtener todas ordenes
     */
    private void getVehicleCareByDate() {
        // Sends the filter, date range, page index, a fixed page size of 20 and the currency id,
        // then stores the call for later cancelling.
        call = ApiAdapter.getApi().getTotalOrder(Config.getToken(), c_company, search, start_date, end_date, pPage, 20, currency.getCurrency_id());
        call.enqueue(new Callback<RepairOrderResult>() {
            @Override
            public void onResponse(Call<RepairOrderResult> call, Response<RepairOrderResult> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onTotalOrderSuccess(response.body().getResult(), response.body().getTotal_items());
                } else {
                    // A non-success status shows the error toast and passes the response to
                    // Utility.SERVER_ERROR.
                    onTotalOrderFail();
                    Utility.SERVER_ERROR(call, response, this.getClass().getName(), "getTotalOrder");
                }
            }

            @Override
            public void onFailure(Call<RepairOrderResult> call, Throwable t) {
                // Cancelled calls also arrive in onFailure; skipping them keeps a new search or
                // onDestroy from showing the error toast.
                if (!call.isCanceled()) {
                    onTotalOrderFail();
                    Utility.SERVER_ERROR(call, t, this.getClass().getName(), "getTotalOrder");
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

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only stores the text; the list is fetched again only on a submit or a search click.
        search = newText;
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search = query;
        return onSearch();
    }

    private boolean onSearch() {
        // Cancelling first stops the old query's response from arriving after the new one.
        if (call != null) call.cancel();
        pPage = 0;
        // The old listener is dropped and the same paging check is attached again, so any scroll
        // state the old listener held does not carry over to the new query.
        rv_list_vehicle_care_by_date.clearOnScrollListeners();
        rv_list_vehicle_care_by_date.addOnScrollListener(new OnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if (items.size() < total_items) {
                    pPage += 1;
                    getVehicleCareByDate();
                }
            }
        });
        getVehicleCareByDate();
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

    public void onTotalOrderSuccess(ArrayList<RepairOrder> items, int total_items) {
        this.total_items = total_items;
        if (items != null) {
            // The old size is captured before appending so that notifyItemRangeInserted starts at
            // the old end; for example, 40 held plus 5 new notifies positions 40 to 44.
            final int position = this.items.size();
            // Page 0 means a first load or a new search, so the old rows are cleared and the whole
            // list redrawn; total_items is updated even when the result is null.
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

    public void onTotalOrderFail() {
        // The toast uses the application context from GlobalContext, not the fragment's own
        // context.
        Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        // Cancels the pending request so that its response cannot update the list after the
        // fragment is destroyed.
        if (call != null) call.cancel();
        super.onDestroy();
    }

    @Override
    public void onClickAdapterSeeMoreVehicleCareByDate(int position) {
    }
}
