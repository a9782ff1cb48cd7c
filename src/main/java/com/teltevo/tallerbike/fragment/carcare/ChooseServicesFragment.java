/*
 * Shows a list of service categories fetched from the server and, when a row is tapped, loads a
 * SubServiceFragment for that service and the current order into the child container. The fragment
 * and its adapter share one list object, so the network callback refills it in place and only
 * needs to notify the adapter. The selected row is tracked by index and saved with the list across
 * recreation. Each row's counters decide its badge and status text, and the child reports changes
 * back through the listener so that row is redrawn. When the fragment is destroyed, the server is
 * asked to delete the unnecessary services of the current order.
 */
package com.teltevo.tallerbike.fragment.carcare;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.decorator.DividerItemDecoration;
import com.teltevo.tallerbike.model.service.Service;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChooseServicesFragment extends Fragment implements SubServiceFragment.OnServiceItemChangeListener{

    /**
     * Bundle key for the selected row index, saved alongside the list so the selection index
     * survives recreation.
     */
    private static final String LAST_SELECTED_POSITION = "last_selected_position";

    /**
     * Services Adapter
     */
    private ServiceAdapter adapter;
    /**
     * List of items
     */
    private List<Service> items;

    ProgressWheel pw_loading;

    /**
     * Index of the row currently marked selected; starts at 0, and showSubItems clears this row
     * before marking the new one.
     */
    int last_selected_position;

    /**
     * Current child SubServiceFragment, kept so onActivityResult can be forwarded to it.
     */
    Fragment fragment;

    /**
     * Keyed by service item id; loadSelectedServices copies values from entries whose key matches
     * an item's id.
     */
    HashMap<Integer,ServiceItem> selected_items;

    public ChooseServicesFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_choose_services, container, false);
        pw_loading = (ProgressWheel) view.findViewById(R.id.pw_loading);
        // The list is created before the adapter and handed to it by reference, so later in-place
        // changes are visible to the adapter.
        items = new ArrayList<Service>();
        selected_items = new HashMap<>();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new ServiceAdapter(items);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // A fresh start selects index 0 and fetches; a restore reloads the saved list and fetches
        // again only when that list is empty, for instance when state was saved before the first
        // response arrived.
        if (savedInstanceState == null){
            last_selected_position = 0;
            getServices();
        }else{
            ArrayList<Service> saved_items = (ArrayList<Service>) savedInstanceState.getSerializable("items");
            if (saved_items != null) items.addAll(saved_items);
            last_selected_position = savedInstanceState.getInt(LAST_SELECTED_POSITION);
            if (items == null || items.size() == 0){
                getServices();
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cast holds because items is the ArrayList created in onCreateView.
        outState.putSerializable("items",(ArrayList<Service>) items);
        outState.putInt(LAST_SELECTED_POSITION,last_selected_position);
        super.onSaveInstanceState(outState);
    }

    /**
     * Show subItems for a selected item, unselected the last one and notify to adapter
     * @param position
     */
    private void showSubItems(int position){
        // Both indexes are read from items, so each must be within its current size. Example: last
        // 0, tap 3 clears row 0, marks row 3, rebinds both and stores 3. The child gets the
        // service id, the current order id and this row's position, which it hands back as
        // parent_position.
        items.get(last_selected_position).setIs_selected(false);
        items.get(position).setIs_selected(true);
        adapter.notifyItemChanged(last_selected_position);
        adapter.notifyItemChanged(position);
        last_selected_position = position;
        SubServiceFragment fragment = SubServiceFragment.newInstance(items.get(position).getId(),
                GlobalContext.getInstance().getCurrent_order().getId(),
                position,
                0);

        fragment.setOnServiceItemChangeListener(this);
        this.fragment = fragment;
        // replace swaps out any previously shown child, so only one sub-service list is attached
        // at a time.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.lay_content, this.fragment).commit();
    }

    /**
     * Only the parent row is rebound, redrawing its counters and status from its Service; the
     * sub-item position is not used here.
     */
    @Override
    public void onServiceItemStatusChanged(int parent_position, int position) {
        adapter.notifyItemChanged(parent_position);
    }

    /**
     * Get the services list
     */
    private void getServices() {
        // On a 2xx response the list is replaced in place and fully redrawn; otherwise the error
        // is reported. The spinner is hidden on every path.
        pw_loading.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().getServices(Config.getToken(),Config.getCompanyId(),0,1).enqueue(new Callback<ArrayList<Service>>() {
            @Override
            public void onResponse(Call<ArrayList<Service>> call, Response<ArrayList<Service>> response) {
                Utility.LOG(call,response.body());
                if (response.isSuccessful()){
                    // clear plus addAll keeps the same list object that the adapter holds.
                    items.clear();
                    items.addAll(response.body());
                    adapter.notifyDataSetChanged();
                }else{
                    Utility.SERVER_ERROR(call,response,getClass().getName(),"getServices");
                }

                pw_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<Service>> call, Throwable t) {
                pw_loading.setVisibility(View.GONE);
                // Failures are reported only while the fragment is still attached to an activity
                // and both arguments are present.
                if (call != null && t != null && getActivity() != null) {
                    Utility.SERVER_ERROR(call,t,getClass().getName(),"getServices");
                }
            }
        });
    }

    /**
     * For each sub-item whose id is in selected_items, copies flags, ids, price, status and
     * totals, then adds to the parent's counters: to_repair for repair items, end for repair items
     * with STATUS_END, observations for observation items. Example: one ended repair item and one
     * observation give +1 to each of the three counters. Counters grow from their current values
     * and are not reset first.
     */
    private void loadSelectedServices(){
        for (Service service : items){
            for (ServiceItem serviceItem : service.getItems()) {
                if (selected_items.get(serviceItem.getId()) != null){
                    serviceItem.setIs_repair(selected_items.get(serviceItem.getId()).is_repair());
                    serviceItem.setIs_observation(selected_items.get(serviceItem.getId()).is_observation());
                    serviceItem.setOrder_item_id(selected_items.get(serviceItem.getId()).getOrder_item_id());
                    serviceItem.setPrice(selected_items.get(serviceItem.getId()).getPrice());
                    serviceItem.setPrice_id(selected_items.get(serviceItem.getId()).getPrice_id());
                    serviceItem.setStatus(selected_items.get(serviceItem.getId()).getStatus());
                    serviceItem.setTotal_mechanics(selected_items.get(serviceItem.getId()).getTotal_mechanics());
                    serviceItem.setTotal_products(selected_items.get(serviceItem.getId()).getTotal_products());
                    if (serviceItem.is_repair()){
                        service.setTotal_to_repair(service.getTotal_to_repair()+1);
                        if (serviceItem.getStatus() == ServiceItem.STATUS_END)
                            service.setTotal_end(service.getTotal_end()+1);
                    }
                    if (serviceItem.is_observation()){
                        service.setTotal_observations(service.getTotal_observations()+1);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The order id is read when the call is made; the callback may run after the fragment is
        // gone and only logs or reports errors.
        deleteUnnecessaryServicesByOrder();
        super.onDestroy();
    }

    /**
     * Delete the unnecessary services of the current order
     */
    private void deleteUnnecessaryServicesByOrder(){
        ApiAdapter.getApi().deleteUnnecessaryServicesByOrder(Config.getToken()
                                                            ,GlobalContext.getInstance().getCurrent_order().getId()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call,response.body());
                if (!response.isSuccessful()){
                    Utility.SERVER_ERROR(call,response,getClass().getName(),"deleteUnnecessaryServicesByOrder");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call,t,getClass().getName(),"deleteUnnecessaryServicesByOrder");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the child only if one has been shown.
        if(fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }
    /*****************************************************************
     * Services Adapter
     *******************************************************************/

    private class ServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Service list
         */
        private List<Service> items;

        /**
         * Holds the fragment's list by reference rather than a copy.
         */
        public ServiceAdapter(List<Service> items) {
            this.items = items;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.service_item, parent, false);
            return new ServiceViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ServiceViewHolder serviceViewHolder = ((ServiceViewHolder) holder);
            serviceViewHolder.setName(items.get(position).getName());
            // Arguments are completed (total_end), total (total_to_repair) and observations, in
            // that order.
            serviceViewHolder.setJob_completed(items.get(position).getTotal_end(),items.get(position).getTotal_to_repair(),items.get(position).getTotal_observations());
            serviceViewHolder.setSelected(items.get(position).is_selected());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Service ViewHolder
         */
        public class ServiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final TextView tv_name;

            private final TextView tv_status;

            private final Button btn_jobs_completed;

            public ServiceViewHolder(View itemView) {
                super(itemView);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_status = (TextView) itemView.findViewById(R.id.tv_status);
                btn_jobs_completed = (Button) itemView.findViewById(R.id.btn_jobs_completed);
                itemView.setOnClickListener(this);
            }

            public void setName(String name) {
                tv_name.setText(name == null ? "" : name);
            }

            /**
             * Repair counts take precedence over observations. Example: 2 of 3 gives a red badge
             * and pending; 3 of 3 gives green and ended; 0 repairs with 4 observations gives an
             * orange badge reading 4; all zero hides both views. Visibility is set in every branch
             * because recycled holders may have been hidden by an earlier bind.
             */
            public void setJob_completed(int completed, int total, int observations){

                if (total > 0){
                    btn_jobs_completed.setText(GlobalContext.getInstance().getResources().getString(R.string.total_end_services,String.valueOf(completed),String.valueOf(total)));
                    if (completed == total){

                        btn_jobs_completed.setBackgroundResource(R.drawable.oval_green);
                        tv_status.setText(getResources().getString(R.string.service_status,getResources().getString(R.string.ended)));

                    }else{
                        btn_jobs_completed.setBackgroundResource(R.drawable.oval_red);
                        tv_status.setText(getResources().getString(R.string.service_status,getResources().getString(R.string.pending)));
                    }
                    btn_jobs_completed.setVisibility(View.VISIBLE);
                    tv_status.setVisibility(View.VISIBLE);
                }
                else if (observations > 0){
                    btn_jobs_completed.setText(String.valueOf(observations));
                    btn_jobs_completed.setBackgroundResource(R.drawable.oval_orange);
                    tv_status.setText(getResources().getString(R.string.service_status,getResources().getString(R.string.observations)));
                    btn_jobs_completed.setVisibility(View.VISIBLE);
                    tv_status.setVisibility(View.VISIBLE);
                }
                else{
                    btn_jobs_completed.setVisibility(View.GONE);
                    tv_status.setVisibility(View.GONE);
                }
            }



            /**
             * Both branches set a background so a recycled row never keeps a previous highlight.
             */
            private void setSelected(boolean selected){
                if (selected){
                    itemView.setBackgroundResource(R.drawable.selectable_light_blue);
                }else{
                    itemView.setBackgroundResource(R.drawable.selectable_white_item);
                }
            }

            @Override
            public void onClick(View v) {
                // Opens the sub-items unless the tapped row is both the stored index and marked
                // selected. On a first visit the stored index is 0 but row 0 is not yet selected,
                // so tapping row 0 still opens it.
                if (last_selected_position != getAdapterPosition() || !items.get(getAdapterPosition()).is_selected()){
                    showSubItems(getAdapterPosition());
                }
            }
        }
    }
}
