/*
 * Lets the user pick the customer for the repair order held in GlobalContext, by paging through
 * server-side client search results and then linking the chosen client to the order. Searches go
 * through search(), whose reply feeds onSearchClientResult(), which fills the list shared with
 * AdapterClient. The search box, the "see more" card and the scroll listener all reset or advance
 * page and keyword before calling search(). Tapping a client writes it into the order, calls
 * addClientToOrder, and either moves the activity on to the next step or clears the client and
 * shows a toast.
 */
package com.teltevo.tallerbike.fragment.carcare;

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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.CarCareActivity;
import com.teltevo.tallerbike.adapter.order.AdapterClient;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.OnStepStatusChange;
import com.teltevo.tallerbike.callback.order.OnAdapterClient;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.client.Client;
import com.teltevo.tallerbike.model.client.ClientResult;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChooseCustomerFragment extends CarCareBaseFragment implements SearchView.OnQueryTextListener, View.OnClickListener, OnAdapterClient {

    private ProgressWheel pw_loading;
    private TextView tv_not_found;
    private CardView cv_see_more_client;
    private TextView tv_see_more_client;
    private RecyclerView rv_list;
    private LinearLayoutManager lay_manager;

    /**
     * Backing list handed by reference to AdapterClient, so every change here must be followed by
     * a notify call on the adapter.
     */
    private ArrayList<Client> items;
    private AdapterClient adapter;

    /**
     * One-shot flag: only the first empty result set triggers an automatic retry in
     * onSearchClientResult.
     */
    private boolean is_empty;
    /**
     * query holds the latest text typed in the search box, while keyword is the text actually sent
     * to the server; submitting only searches when the two differ.
     */
    private String query;
    private String keyword;
    /**
     * Zero-based page index sent to the server, with items_per_page results per page.
     */
    private int page;
    private int items_per_page;
    /**
     * Total match count reported by the server; loading more stops once items.size() reaches it.
     */
    private int total_items;
    private int seeMore;


    private int id;
    private int action_type;
    private int clientId;
    private RepairOrder order;

    private OnStepStatusChange status_listener;

    //filter
    private MenuItem item_add_client;
    private SearchView search_view;

    /**
     * The argument keys here must match those read in onCreate; a missing key falls back to 0
     * there.
     */
    public static ChooseCustomerFragment newInstance(int action, int id, int clientId) {
        ChooseCustomerFragment fragment = new ChooseCustomerFragment();
        Bundle args = new Bundle();
        args.putInt("action_type", action);
        args.putInt("id", id);
        args.putInt("client_id", clientId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // State is set before super.onCreate, so it is ready before onCreateView runs the first
        // search.
        is_empty = true;
        query = "";
        items = new ArrayList<>();
        keyword = "";
        query = "";
        page = 0;
        items_per_page = 25;
        total_items = 0;
        seeMore = 1;

        if (getArguments() != null) {
            id = getArguments().getInt("id", 0);
            action_type = getArguments().getInt("action_type", 0);
            clientId = getArguments().getInt("client_id", 0);
        }
        // The order is taken from the global context; search() reads its plate and
        // onClickAdapterClient reads its id, vehicle and client, so it must not be null.
        order = GlobalContext.getInstance().getCurrent_order();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_choose_customer, container, false);
        setHasOptionsMenu(true);
        pw_loading = (ProgressWheel) rootView.findViewById(R.id.pw_loading);
        tv_not_found = (TextView) rootView.findViewById(R.id.tv_not_found);
        rv_list = (RecyclerView) rootView.findViewById(R.id.rv_list);
        lay_manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        adapter = new AdapterClient(this, items, getContext(), clientId);
        rv_list.setLayoutManager(lay_manager);
        rv_list.setAdapter(adapter);
        cv_see_more_client = (CardView) rootView.findViewById(R.id.cv_see_more_client);
        tv_see_more_client = (TextView) rootView.findViewById(R.id.tv_see_more_client);
        cv_see_more_client.setVisibility(View.GONE);
        tv_see_more_client.setOnClickListener(this);
        // This inline listener is removed almost at once, because scrollListener() clears all
        // scroll listeners and attaches its own.
        rv_list.addOnScrollListener(new OnScrollListener(lay_manager) {
            @Override
            public void onLoadMore(int current_page) {
                if (items.size() < total_items) {
                    page = page + 1;
                    search();
                }
            }
        });
        search();
        scrollListener();
        return rootView;
    }

    private void search() {
        pw_loading.setVisibility(View.VISIBLE);
        // Each call asks for one page. With total 60 and 25 per page: page 0 gives 25, page 1
        // gives 50, page 2 gives 60, and then items.size() < total_items fails and no more pages
        // load.
        ApiAdapter.getApi().getSearchClient(Config.getToken(), Config.getCompanyId(), keyword, page, items_per_page, order.getPlaque(), seeMore).enqueue(new Callback<ClientResult>() {
            @Override
            public void onResponse(Call<ClientResult> call, Response<ClientResult> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // Success passes both the page of clients and the server total, which paging
                    // needs.
                    onSearchClientResult(response.body().getResult(), response.body().getTotal_items());
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "search");
                }
            }

            @Override
            public void onFailure(Call<ClientResult> call, Throwable t) {
                // A failed call hides the spinner here, because onSearchClientResult is never
                // reached.
                pw_loading.setVisibility(View.GONE);
                Utility.SERVER_ERROR(call, t, getClass().getName(), "search");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search: {
                // Tapping the search view resubmits the last typed text, which only searches if it
                // differs from keyword.
                searchQueryTextSubmit(query);
                break;
            }
            case R.id.tv_see_more_client: {
                // Starts over from page 0. The list is cleared here, before the notify done for
                // page 0 in onSearchClientResult.
                seeMore = 1;
                page = 0;
                cv_see_more_client.setVisibility(View.GONE);
                items.clear();
                scrollListener();
                search();
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_add_client) {
            ((CarCareActivity) getContext()).startAddClient(new Client(), 0, 1);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_client, menu);
        MenuItem item_search = menu.findItem(R.id.search);

        search_view = (SearchView) item_search.getActionView();
        search_view.setIconifiedByDefault(false);
        search_view.setQuery(keyword, false);
        search_view.setOnQueryTextListener(this);
        search_view.setOnClickListener(this);
        item_add_client = menu.findItem(R.id.item_add_client);
        // The add-client action is hidden unless the user holds the "addcustomer" permission.
        if (!PermissionUser.isPermission("addcustomer")) {
            item_add_client.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return searchQueryTextSubmit(query);
    }

    private boolean searchQueryTextSubmit(String query) {
        this.query = query;
        // Resetting page and total_items makes onSearchClientResult replace the list rather than
        // append to it. The scroll listener is rebuilt so paging starts fresh.
        if (!keyword.equals(query)) {
            keyword = query;
            page = 0;
            total_items = 0;
            scrollListener();
            search();
            return true;
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        this.query = query;
        // Only clearing the box triggers a search, which restores the unfiltered list; other
        // typing waits for submit.
        if (query.equals("")) {
            keyword = query;
            page = 0;
            total_items = 0;
            search();
            return true;
        }
        return false;
    }

    @Override
    public void onClickAdapterClient(final Client item) {
        // The client is set first because the request below reads order.getClient().getId().
        setClient(item);
        ApiAdapter.getApi().addClientToOrder(Config.getToken(), order.getId(), order.getVehicle().getVehicle_id(), order.getClient().getId()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // The server replies 1 for linked and 0 for refused; any other value counts as
                    // failure. Both failure paths reset the order's client.
                    if (response.body() == 1) {
                        onUpdateOrderClientSuccess(true);
                    } else if (response.body() == 0) {
                        onUpdateOrderClientSuccess(false);
                    } else {
                        onUpdateOrderClientFail();
                    }
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "onClickAdapterClient");
                    onUpdateOrderClientFail();
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "onClickAdapterClient");
                onUpdateOrderClientFail();
            }
        });
    }

    private void scrollListener() {
        // Clearing first keeps exactly one paging listener attached, so one scroll cannot fire two
        // loads.
        rv_list.clearOnScrollListeners();
        rv_list.addOnScrollListener(new OnScrollListener(lay_manager) {
            @Override
            public void onLoadMore(int current_page) {
                if (items.size() < total_items) {
                    page = page + 1;
                    search();
                }
            }
        });
    }

    public void onSearchClientResult(ArrayList<Client> src, int items_total) {
        if (src != null) {
            // If the first search returns nothing, it is re-run once from page 0. is_empty is
            // cleared first, so a second empty result is shown as is instead of looping.
            if (src.size() == 0 && is_empty) {
                is_empty = false;
                seeMore = 1;
                page = 0;
                total_items = 0;
                cv_see_more_client.setVisibility(View.GONE);
                scrollListener();
                search();
                return;
            }
            int size = items.size();
            // Page 0 replaces the list: the old rows are removed and the insert starts at 0. Later
            // pages append, so with 25 rows shown and 25 new, rows 25 to 49 are inserted.
            if (page == 0) {
                items.clear();
                adapter.notifyDataSetChanged();
                size = 0;
            }
            items.addAll(src);
            adapter.notifyItemRangeInserted(size, src.size());
        }
        // The total is stored even when src is null, and it gates further paging.
        total_items = items_total;
        pw_loading.setVisibility(View.GONE);
    }

    public void onUpdateOrderClientSuccess(boolean success) {
        if (success) {
            ((CarCareActivity) getContext()).loadBottomSheets(order);
            if (status_listener != null) {
                status_listener.updateStepStatus(11, true);
            }
            ((CarCareActivity) getContext()).navigateNextBefore(1);
        } else {
            // A refused link undoes the selection, so no unlinked client is left on the order.
            setClient(new Client());
            message(getString(R.string.select_client_fail));
        }
    }

    public void onUpdateOrderClientFail() {
        setClient(new Client());
        message(getString(R.string.select_client_fail));
    }

    /**
     * The selection is saved on the server as soon as a client is tapped, so there is nothing to
     * do when the step is saved.
     */
    @Override
    public void saveData(int step, int next_step) {

    }

    @Override
    public void showErrors() {

    }

    private void message(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Writes to both the local reference and the global current order, so they stay in step even
     * if the global order object has been replaced since onCreate.
     */
    private void setClient(Client client) {
        order.setClient(client);
        GlobalContext.getInstance().getCurrent_order().setClient(client);
    }

    public void setOnStepStatusChange(OnStepStatusChange listener) {
        status_listener = listener;
    }


}
