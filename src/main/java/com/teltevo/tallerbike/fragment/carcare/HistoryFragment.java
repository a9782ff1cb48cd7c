/*
 * Shows a paged, keyword-filterable list of repair orders for one vehicle or one client, fetched
 * from the server 25 at a time. newInstance packs the mode and entity id into arguments, onCreate
 * reads them, and onCreateView builds the list and starts the first search. Scrolling near the end
 * asks for the next page. Each search picks the vehicle or client endpoint from action_type and
 * hands the result to onHistoryLoaded, which replaces the list on page 0 and appends otherwise. A
 * search_generation counter, raised whenever the keyword changes, lets late responses for an older
 * keyword be dropped, and tapping a row opens the order or its invoice in ViewPdfActivity.
 */
package com.teltevo.tallerbike.fragment.carcare;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.ViewPdfActivity;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.order.RepairOrderResult;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryFragment extends CarCareBaseFragment implements  SearchView.OnQueryTextListener,  View.OnClickListener {


    ProgressWheel pw_loading;
    TextView tv_not_found;
    ArrayList<RepairOrder> items;
    /**
     * Zero-based page index sent with each request; reset to 0 whenever the keyword changes.
     */
    int page;
    int items_per_page;
    /**
     * Count reported by the server for the current keyword; the scroll listener stops asking for
     * pages once items.size() reaches it.
     */
    int total_items;
    int id;
    int action_type;
    OrderHistoryAdapter adapter;
    /**
     * Raised on every keyword change; each request captures it and its response is ignored if it
     * no longer matches.
     */
    int search_generation;

    /**
     * Latest text in the search box, which may differ from keyword until it is submitted.
     */
    private String query;
    /**
     * Filter actually sent to the server; an empty string means no filter.
     */
    String keyword;
    private SearchView search_view;

    public HistoryFragment() {
        // Required empty public constructor
    }

    /**
     * action_type selects the request in search() (4 for vehicle history, 5 for client history),
     * and id is sent as the vehicle or client id of that request.
     */
    public static HistoryFragment newInstance(int action_type, int id) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putInt("action_type", action_type);
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate( Bundle savedInstanceState) {

        query = "";

        // Without arguments, id and action_type stay 0, and search() then sends no request because
        // 0 matches neither case.
        if (getArguments() != null) {
            id = getArguments().getInt("id");
            action_type = getArguments().getInt("action_type");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public  View onCreateView(LayoutInflater inflater,  ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         View  view = inflater.inflate(R.layout.fragment_history, container, false);
        // Needed so onCreateOptionsMenu is called and the search view is added to the toolbar.
        setHasOptionsMenu(true);

        pw_loading = (ProgressWheel) view.findViewById(R.id.pw_loading);
        tv_not_found = (TextView) view.findViewById(R.id.tv_not_found);

        if (savedInstanceState == null) {
            items = new ArrayList<>();

            page = 0;
            items_per_page = 25;
            total_items = 0;
            keyword = "";


            // The first page is requested at once with an empty keyword, so the unfiltered history
            // loads first.
            search();
        } else {
            // On recreation the saved list and paging state are reused as they are and no request
            // is sent.
            items = (ArrayList<RepairOrder>) savedInstanceState.getSerializable("items");
            action_type = savedInstanceState.getInt("action_type");
            id = savedInstanceState.getInt("id");
            page = savedInstanceState.getInt("page");
            items_per_page = savedInstanceState.getInt("items_per_page");
            total_items = savedInstanceState.getInt("total_items");
            keyword = savedInstanceState.getString("keyword");
        }

         RecyclerView rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
         LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv_list.setLayoutManager(mLayoutManager);
        // The adapter holds this same list object, so the clear and addAll in onHistoryLoaded take
        // effect in it as long as the matching notify calls follow.
        adapter = new OrderHistoryAdapter(items);
        rv_list.setAdapter(adapter);

        // With total_items 60 and 25 per page, pages 0, 1 and 2 bring the list to 25, 50 and 60
        // items; after that items.size() equals total_items and scrolling requests nothing more.
        rv_list.addOnScrollListener(new OnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // A next page is requested only while fewer than total_items are loaded. page is
                // raised before search() so the request asks for the following page.
                if (items.size() < total_items) {
                    page++;
                    search();
                }
            }
        });

        return view;
    }

    /**
     * Any action_type other than 4 or 5 sends no request.
     */
    public void search() {
        switch (action_type) {
            case 4:
                getVehicleHistory();
                break;
            case 5:
                getClientHistory();
                break;
        }
    }

    private void getVehicleHistory() {
        // Captured before sending; for example, with keyword "a" sent at generation 0, submitting
        // "b" raises it to 1, so the late "a" response fails the check below and is dropped.
        final int generation = search_generation;
         Call<RepairOrderResult> call = ApiAdapter.getApi().getVehicleHistory(Config.getToken(), Config.getCompanyId(), id, keyword, page, items_per_page);
        call.enqueue(new Callback<RepairOrderResult>() {
            @Override
            public void onResponse( Call<RepairOrderResult> call,  Response<RepairOrderResult> response) {
                Utility.LOG(call, response.body());
                if (generation != search_generation)
                    return;
                // A non-success HTTP code is only reported through SERVER_ERROR; the list and
                // spinner are left as they were.
                if (response.isSuccessful())
                    onHistoryLoaded(response.body().getResult(), response.body().getTotal_items());
                else
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getVehicleHistory");
            }

            @Override
            public void onFailure( Call<RepairOrderResult> call,  Throwable t) {
                // A network failure hides the spinner and leaves the list as it was, without
                // checking the generation.
                pw_loading.setVisibility(View.GONE);
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getVehicleHistory");
            }
        });
    }

    /**
     * Same flow as getVehicleHistory, but it calls the client-history endpoint with the same
     * paging and keyword.
     */
    private void getClientHistory() {
        final int generation = search_generation;
         Call<RepairOrderResult> call = ApiAdapter.getApi().getClientHistory(Config.getToken(), Config.getCompanyId(), id, keyword, page, items_per_page);
        call.enqueue(new Callback<RepairOrderResult>() {
            @Override
            public void onResponse( Call<RepairOrderResult> call,  Response<RepairOrderResult> response) {
                Utility.LOG(call, response.body());
                if (generation != search_generation)
                    return;
                if (response.isSuccessful())
                    onHistoryLoaded(response.body().getResult(), response.body().getTotal_items());
                else
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getClientHistory");
            }

            @Override
            public void onFailure( Call<RepairOrderResult> call,  Throwable t) {
                pw_loading.setVisibility(View.GONE);
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getClientHistory");
            }
        });
    }

    /**
     * Left empty because this screen only displays history and has nothing to save for the base
     * class's step flow.
     */
    @Override
    public void saveData(int step, int next_step) {

    }

    @Override
    public void showErrors() {

    }

    /**
     * Stores the list and paging state under the same keys that onCreateView reads back, so a
     * rotation restores the screen without a new request.
     */
    @Override
    public void onSaveInstanceState( Bundle outState) {
        outState.putSerializable("items", items);
        outState.putInt("action_type", action_type);
        outState.putInt("id", id);
        outState.putInt("page", page);
        outState.putInt("items_per_page", items_per_page);
        outState.putInt("total_items", total_items);
        outState.putString("keyword", keyword);
        super.onSaveInstanceState(outState);
    }

    /**
     * Records the server's total, replaces or extends the list depending on page, and then updates
     * the spinner and the not-found message.
     */
    public void onHistoryLoaded(ArrayList<RepairOrder> result, int total_items) {
        this.total_items = total_items;
        // The first page (a new keyword) replaces what was listed.
        if (page == 0) {
            // The full refresh after clearing lets the adapter forget the old rows before the
            // range insert below is reported.
            items.clear();
            adapter.notifyDataSetChanged();
        }
        // After a clear this is 0, so a first page of 25 is reported as an insert at positions 0
        // to 24.
        int previous_items_count = items.size();

        items.addAll(result);
        adapter.notifyItemRangeInserted(previous_items_count, result.size());

        pw_loading.setVisibility(View.GONE);

        // The not-found message shows only when the list is still empty after this response is
        // added.
        if (items.size() == 0) {
            tv_not_found.setVisibility(View.VISIBLE);
        } else {
            tv_not_found.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick( View view) {
        // A click on the search view submits whatever text was last typed, through the same path
        // as the keyboard's submit.
        if (view.getId() == R.id.search) {
            searchQueryTextSubmit(query);
        }
    }

    @Override
    public void onCreateOptionsMenu( Menu menu,  MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem item = menu.findItem(R.id.search);
        // The search item's action view is a SearchView; setIconifiedByDefault(false) shows it
        // expanded instead of as an icon.
        search_view = (SearchView) item.getActionView();
        search_view.setIconifiedByDefault(false);

        // Pre-filled with the current keyword so a restored screen shows the filter that is in
        // effect.
        search_view.setQuery(keyword, false);
        search_view.setOnQueryTextListener(this);
        search_view.setOnClickListener(this);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return searchQueryTextSubmit(query);
    }

    /**
     * Starts a fresh search only when the submitted text differs from the current keyword and
     * returns true in that case; returning false on an unchanged keyword lets SearchView do its
     * default handling.
     */
    private boolean searchQueryTextSubmit(String query) {
        this.query = query;

        if (!keyword.equals(query)) {
            keyword = query;
            // Raising the generation before resetting page makes any response still in flight for
            // the old keyword be ignored.
            search_generation++;
            page = 0;
            total_items = 0;

            search();
            return true;
        }

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        query = newText;

        // Only an emptied box triggers a search, which brings back the unfiltered list; any other
        // typing just updates query until it is submitted.
        if (newText.equals("")) {
            keyword = newText;
            search_generation++;
            page = 0;
            total_items = 0;

            search();
            return true;
        }

        return false;
    }

    /**
     * Binds each repair order to an order_history_item row and reads the same list the fragment
     * fills.
     */
    public class OrderHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<RepairOrder> items;

        public OrderHistoryAdapter(ArrayList<RepairOrder> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
             View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_history_item, parent, false);
            return new OrderHolder(view);
        }

        @Override
        public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
             OrderHolder orderHolder = (OrderHolder) holder;
            orderHolder.setClientName(items.get(position).getClient_name());
            orderHolder.setBrand(items.get(position).getBrand());
            orderHolder.setPlaque(items.get(position).getPlaque());
            orderHolder.setOrderId(items.get(position).getOrder_number());
            orderHolder.setEndDate(items.get(position).getCreated_at());
            // The invoice button appears only for orders with a nonzero sale_id, because that id
            // is what the invoice click passes on.
            orderHolder.setButtonInvoiceVisible(items.get(position).getSale_id() != 0);
        }

        @Override
        public int getItemCount() {
            // Guards against a null list, which would then show zero rows.
            return items != null ? items.size() : 0;
        }


        /**
         * Holds one row's views and turns clicks on the row or its buttons into ViewPdfActivity
         * launches.
         */
        public class OrderHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {

            private final Button btn_client;
            private final Button btn_invoice;
            private final TextView tv_order_id;
            private final TextView tv_plaque;
            private final TextView tv_brand;
            private final TextView tv_end_date;

            public OrderHolder( View itemView) {
                super(itemView);

                btn_client = (Button) itemView.findViewById(R.id.btn_client);
                btn_invoice = (Button) itemView.findViewById(R.id.btn_invoice);
                tv_order_id = (TextView) itemView.findViewById(R.id.tv_order_id);
                tv_plaque = (TextView) itemView.findViewById(R.id.tv_plaque);
                tv_brand = (TextView) itemView.findViewById(R.id.tv_brand);
                tv_end_date = (TextView) itemView.findViewById(R.id.tv_end_date);

                btn_client.setOnClickListener(this);
                btn_invoice.setOnClickListener(this);
                // Clicks on the row itself reach onClick too and take the non-invoice branch
                // there.
                itemView.setOnClickListener(this);
            }

            public void setClientName(String client_name) {
                btn_client.setText(client_name == null ? "" : client_name);
            }

            public void setOrderId(int order_number) {
                tv_order_id.setText(String.valueOf(order_number));
            }

            public void setPlaque(String plaque) {
                // Config.COMPANY_TYPE_BIKE decides whether the plate is shown: values 1, 3, 5 and
                // 6 show it, 2 and 4 hide the view, and any other value leaves the view unchanged.
                switch (Config.COMPANY_TYPE_BIKE) {
                    case 1:
                    case 3:
                    case 5:
                    case 6:
                        tv_plaque.setText(plaque == null ? "" : plaque);
                        break;
                    case 2:
                    case 4:
                        tv_plaque.setVisibility(View.GONE);
                        break;
                }
            }

            public void setBrand(String brand) {
                tv_brand.setText(brand == null ? "" : brand);
            }

            public void setEndDate( Date end_date) {
                // A null date clears the text so a recycled row does not keep the previous order's
                // date.
                if (end_date != null)
                    tv_end_date.setText(PatternFormatUtility.GET_DATE_FORMAT_LA(end_date));
                else
                    tv_end_date.setText("");
            }

            public void setButtonInvoiceVisible(boolean visible) {
                btn_invoice.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onClick( View v) {
                // The invoice button sends sale_id, order_id and OPTION 1; any other click (the
                // client button or the row) sends only order_id with OPTION 2.
                if (v.getId() == R.id.btn_invoice) {

                        Intent intentInvoice = new Intent(HistoryFragment.this.getActivity(), ViewPdfActivity.class);
                        // getAdapterPosition gives the row's current position in the list, so the
                        // ids come from the order now shown in this row.
                        intentInvoice.putExtra("sale_id", items.get(getAdapterPosition()).getSale_id());
                        intentInvoice.putExtra("order_id", items.get(getAdapterPosition()).getId());
                        intentInvoice.putExtra("OPTION", (byte) 1);
                        startActivity(intentInvoice);
                } else {

                        Intent intentOrder = new Intent(HistoryFragment.this.getActivity(), ViewPdfActivity.class);
                        intentOrder.putExtra("order_id", items.get(getAdapterPosition()).getId());
                        intentOrder.putExtra("OPTION", (byte) 2);
                        startActivity(intentOrder);
                }
            }
        }
    }
}
