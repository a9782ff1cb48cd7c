/*
 * Shows a paged, endlessly scrolling list of mechanics for one order inside a dialog and reports
 * the tapped mechanic to the host activity. onCreateView resets the paging state and wires a
 * RecyclerView whose MechanicAdapter shares the items list. It then either restores that state
 * from the saved bundle or starts the first search. Each search enqueues an asynchronous request
 * for the current page, and a successful reply goes to onMechanicsFound, which replaces the list
 * on page 0 and appends to it otherwise. The scroll listener advances the page and searches again
 * while total_items exceeds the loaded count.
 */
package com.teltevo.tallerbike.dialog.mechanic;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.Mechanic;
import com.teltevo.tallerbike.model.MechanicResult;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link DialogFragment} subclass.
 * Use the {@link SearchMechanicDialog#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SearchMechanicDialog extends DialogFragment {

    /**
     * Set in onAttach from the host context and cleared in onDetach; row clicks are ignored while
     * it is null.
     */
    private OnSearchMechanicDialogListener listener;

    //Mandatories
    private int order_id;

    //Adapter
    private MechanicAdapter adapter;
    /**
     * Shared by reference with the adapter, so onMechanicsFound mutates it in place and the
     * adapter sees the new rows.
     */
    private ArrayList<Mechanic> items;
    /**
     * Kept as a field so onMechanicsFound can reset it when a fresh first page arrives.
     */
    private OnScrollListener rv_endless_scroll_listener;

    //Paging
    private int page;
    private int items_per_page;
    /**
     * Match count reported by the server; onLoadMore compares it with items.size() to decide
     * whether another page exists.
     */
    private int total_items;
    /**
     * Sent with every request; here it is only set to empty or restored from the bundle.
     */
    private String keyword;

    public interface OnSearchMechanicDialogListener {

        void onMechanicClick(Mechanic mechanic);
    }

    public SearchMechanicDialog() {
        // Required empty public constructor
    }

    /**
     * Passing order_id through the arguments bundle lets it survive recreation, because the
     * framework rebuilds the fragment with the empty constructor and reattaches the same
     * arguments.
     */
    public static SearchMechanicDialog newInstance(int order_id) {
        SearchMechanicDialog fragment = new SearchMechanicDialog();
        Bundle args = new Bundle();
        args.putInt("order_id", order_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            order_id = getArguments().getInt("order_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_mechanic, container, false);

        // Initialize paging parameters
        this.items = new ArrayList<>();
        // Pages are zero-based, and page 0 makes onMechanicsFound clear the list instead of
        // appending to it.
        this.page = 0;
        // With 25 per page and a total of 60, full replies load pages 0, 1 and 2 (10 rows on the
        // last), after which items.size() reaches 60 and onLoadMore stops.
        this.items_per_page = 25;
        this.total_items = 0;
        this.keyword = "";

        RecyclerView recyclerView = v.findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MechanicAdapter(items);
        recyclerView.setAdapter(adapter);
        this.rv_endless_scroll_listener = new OnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Triggered only when new data needs to be appended to the list
                if (SearchMechanicDialog.this.total_items > SearchMechanicDialog.this.items.size()) {
                    // Incremented before search because search reads the page field when building
                    // the request; the listener's own current_page argument is not used.
                    SearchMechanicDialog.this.page++;
                    SearchMechanicDialog.this.search();
                }
            }
        };
        recyclerView.addOnScrollListener(rv_endless_scroll_listener);

        //If there is an instance saved use those data
        if (savedInstanceState != null) {
            this.order_id = savedInstanceState.getInt("order_id");
            this.keyword = savedInstanceState.getString("keyword");
            // The restored list replaces the one created above, so the adapter's reference is
            // repointed next; otherwise it would keep rendering the empty list.
            this.items = (ArrayList<Mechanic>) savedInstanceState.getSerializable("items");
            this.page = savedInstanceState.getInt("page");
            this.items_per_page = savedInstanceState.getInt("items_per_page");
            this.total_items = savedInstanceState.getInt("total_items");
            adapter.items = this.items;
        } else {
            // Only a fresh creation requests the first page; a restored dialog shows its saved
            // rows without a request.
            search();
        }
        return v;
    }

    /**
     * Binds each mechanic's name to a row; row clicks resolve the mechanic through the same list
     * by adapter position.
     */
    public class MechanicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<Mechanic> items;

        public MechanicAdapter(ArrayList<Mechanic> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.repair_man_item, parent, false);
            return new RepairManViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((RepairManViewHolder) holder).setName(items.get(position).getName());
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        public class RepairManViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final TextView tv_name;

            public RepairManViewHolder(View v) {
                super(v);
                tv_name = v.findViewById(R.id.tv_name);
                v.setOnClickListener(this);
            }

            public void setName(String name) {
                // A null name shows as empty text.
                this.tv_name.setText(name != null ? name : "");
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMechanicClick(items.get(getAdapterPosition()));
                }
            }
        }
    }

    /**
     * Builds the request from the stored token and company id, this order, the current page, the
     * page size and the keyword; results arrive later on the callback.
     */
    public void search() {
        Call<MechanicResult> call;
        call = ApiAdapter.getApi().searchMechanics(
                Config.getToken(),
                Config.getCompanyId(),
                order_id,
                page,
                items_per_page,
                keyword
        );
        call.enqueue(new Callback<MechanicResult>() {
            @Override
            public void onResponse(Call<MechanicResult> call, Response<MechanicResult> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // Passes the page of mechanics and the server total on; HTTP errors and
                    // transport failures both go to Utility.SERVER_ERROR tagged with "search".
                    onMechanicsFound(response.body().getResult(), response.body().getTotal_items());
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "search");
                }
            }

            @Override
            public void onFailure(Call<MechanicResult> call, Throwable e) {
                Utility.SERVER_ERROR(call, e, getClass().getName(), "search");
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves every paging field so onCreateView can rebuild the list without a request; the
        // Mechanic elements must be Serializable for putSerializable.
        outState.putInt("order_id", this.order_id);
        outState.putString("keyword", this.keyword);
        outState.putSerializable("items", this.items);
        outState.putInt("page", this.page);
        outState.putInt("items_per_page", this.items_per_page);
        outState.putInt("total_items", this.total_items);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface, otherwise attaching throws.
        if (context instanceof OnSearchMechanicDialogListener) {
            listener = (OnSearchMechanicDialogListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * With 25 rows loaded and page 1 returning 25 more, itemPosition is 25 and only rows 25 to 49
     * are announced as inserted. Page 0, or an append to an empty list, triggers a full redraw
     * instead.
     */
    public void onMechanicsFound(ArrayList<Mechanic> result, int total_items) {

        this.total_items = total_items;

        // Appending new data to the adapter
        int itemPosition = items.size();
        if (page == 0) {
            // Notify that all items must be redrawn
            items.clear();
            // The endless scroll listener is reset together with the clear, so its tracking starts
            // over with the new first page.
            itemPosition = 0;
            //Reset the endless scroll
            rv_endless_scroll_listener.resetPreviousTotal();
        }

        this.items.addAll(result);

        // Notify the recycler view
        if (itemPosition > 0) {
            adapter.notifyItemRangeInserted(itemPosition, result.size());
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
