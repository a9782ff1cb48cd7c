/*
 * Shows the painting service items selected for the current order in a list, reloading them from
 * the server each time the fragment resumes. onCreateView builds the RecyclerView, takes the order
 * id from GlobalContext's current order and binds the adapter to a list the fragment owns.
 * getSelectedServicePainting then refills that same list in place, so the adapter sees new data
 * without being replaced. Taps come back through onClickAdapterItemSelected, which hands the
 * tapped item's value to the host activity.
 */
package com.teltevo.tallerbike.fragment.straighteningPainting;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.StraighteningPaintingActivity;
import com.teltevo.tallerbike.adapter.AdapterItemSelected;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.credit.OnAdapterItemSelected;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItemSeleccionadosTabsFragment extends Fragment implements OnAdapterItemSelected{

    RecyclerView rv_item_selected;
    private LinearLayoutManager linearLayoutManager;
    private AdapterItemSelected adapterItemSelected;
    /**
     * The adapter holds this same list, so it is cleared and refilled but never reassigned; a new
     * list would leave the adapter showing the old one.
     */
    private ArrayList<ServiceItem> items;
    private int order_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.content_tabs_item_select, container, false);

        rv_item_selected = v.findViewById(R.id.rv_item_selected);
        rv_item_selected.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getContext());
        rv_item_selected.setLayoutManager(linearLayoutManager);
        items = new ArrayList<>();

        // Read once per view creation, so the current order must already be set in GlobalContext;
        // every later reload reuses this id.
        order_id = GlobalContext.getInstance().getCurrent_order().getId();

        adapterItemSelected = new AdapterItemSelected(items, this);
        rv_item_selected.setAdapter(adapterItemSelected);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first after onCreateView, so coming back from
        // another screen shows fresh selections.
        getSelectedServicePainting();
    }

    private void getSelectedServicePainting(){
        ApiAdapter.getApi().getSelectedServicePainting(Config.getToken(), Config.getCompanyId(), order_id).enqueue(new Callback<ArrayList<ServiceItem>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<ServiceItem>> call, @NonNull Response<ArrayList<ServiceItem>> response) {
                Utility.LOG(call, response.body());
                if(response.isSuccessful()){
                    // A successful reply replaces the list wholesale, and a null body leaves it
                    // empty; on an error response the old items stay.
                    items.clear();
                    if(response.body() != null){
                        items.addAll(response.body());
                    }
                }else{
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getSelectedServicePainting");
                }
                // Runs after both successful and error responses; onFailure does not touch the
                // list.
                adapterItemSelected.notifyDataSetChanged();
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<ServiceItem>> call, @NonNull Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getSelectedServicePainting");
            }
        });
    }

    /**
     * The host activity must be a
     * StraighteningPaintingActivity or the cast throws.
     */
    @Override
    public void onClickAdapterItemSelected(int position) {
        ((StraighteningPaintingActivity)getActivity()).pencil(items.get(position).getValue());
    }

    /**
     * Lets the adapter's callback reach the hosting activity; getActivity returns null once the
     * fragment is detached.
     */
    @Override
    public Activity getCurrentActivity() {
        return getActivity();
    }

}
