/*
 * Shows one chart's service-time items for a mechanic, date range and currency passed as fragment
 * arguments. Each time the view is built it asks the API for the mechanic's charts and copies the
 * items of the chart with id 1 into a RecyclerView. A progress dialog covers the request and is
 * dismissed on response, on failure or when the view is destroyed. The chartItems list is shared
 * with the adapter, so it is cleared and refilled in place and the adapter is then notified.
 */
package com.teltevo.tallerbike.fragment.reportsMechanic;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.reportsMechanic.AdapterServiceTime;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.model.reportsMechanic.Chart;
import com.teltevo.tallerbike.model.reportsMechanic.ChartItems;
import com.teltevo.tallerbike.model.reportsMechanic.MechanicChart;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceTimeListFragment extends Fragment {

    private String startDate;
    private String endDate;
    private RecyclerView rv_list;
    private ArrayList<Chart> chartItems;
    private AdapterServiceTime adapter;
    private ProgressWheel pw_loading;
    private Currency currency;
    private int mechanicId;

    private ProgressDialog pd_dialog;

    /**
     * Final and never reassigned, so every chart request sends this same keyword value.
     */
    private final String keyword = "";

    public ServiceTimeListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default, so mechanicId stays 0 and currency
        // stays null. The currency_id key holds a serialized Currency object, not a number.
        if(getArguments() != null){
            startDate = getArguments().getString("start_date");
            endDate = getArguments().getString("end_date");
            mechanicId = getArguments().getInt("mechanic_id");
            currency = (Currency) getArguments().getSerializable("currency_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_time_list, container, false);

        pw_loading = (ProgressWheel) view.findViewById(R.id.pw_loading);

        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);

        // A new list is made each time the view is created and handed to the adapter, and later
        // loads change this same instance so the adapter sees them.
        chartItems = new ArrayList<>();
        adapter = new AdapterServiceTime(chartItems, getContext());

        rv_list.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_list.setAdapter(adapter);

        // Runs on every view creation, so rebuilding the view requests the data again.
        getMechanicChart(startDate, endDate);

        return view;
    }

    /**
     * Sends the session token plus the company and user ids from Config, then mechanicId, keyword,
     * the range and the currency's id. The request is enqueued and handled asynchronously by the
     * callback.
     */
    public void getMechanicChart(String startDate, String endDate) {

        showDialog(R.string.title_loading_data, R.string.message_loading_data);

        ApiAdapter.getApi().getMechanicChart(
                Config.getToken(),
                Config.getCompanyId(),
                Config.getUserId(),
                mechanicId,
                keyword,
                startDate,
                endDate,
                currency.getCurrency_id()).enqueue(new Callback<MechanicChart>() {
                    @Override
                    public void onResponse(@NonNull Call<MechanicChart> call, @NonNull Response<MechanicChart> response) {

                        Utility.LOG(call, response.body());

                        // Once the fragment is detached the response is dropped without touching
                        // views. onDestroyView has already closed the dialog by then.
                        if(getContext() == null){
                            return;
                        }

                        if(response.isSuccessful()){

                            // Only the first chart with id 1 is shown
                            for(ChartItems data : response.body().getItems(getContext())){

                                // If no chart has id 1, the list keeps its previous contents,
                                // which is empty on the first load.
                                if (data.getId() == 1) {
                                    chartItems.clear();
                                    chartItems.addAll(data.getItems());
                                    adapter.notifyDataSetChanged();
                                    break;
                                }

                            }

                        }else{

                            Utility.SERVER_ERROR(call, response, getClass().getName(), "getMechanicChart");

                        }

                        // Reached after both the success and the error branch, so the dialog
                        // closes either way.
                        dismissDialog();

                        pw_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(@NonNull Call<MechanicChart> call, @NonNull Throwable t) {
                        pw_loading.setVisibility(View.GONE);

                        if(call != null && t != null && getActivity() != null){
                            Utility.SERVER_ERROR(call, t, getClass().getName(), "getMechanicChart");
                        }

                        dismissDialog();
                    }
                });
    }

    /**
     * Builds a new dialog on each call and keeps only the newest in pd_dialog. dismissDialog can
     * close only that one.
     */
    private void showDialog(int resTitle, int resMessage){
        pd_dialog = new ProgressDialog(getContext());
        pd_dialog.setTitle(getString(resTitle));
        pd_dialog.setMessage(getResources().getString(resMessage));
        pd_dialog.show();
    }

    @Override
    public void onDestroyView() {
        // Closes the dialog before the view goes, so it does not stay on screen when the fragment
        // is removed mid-request.
        dismissDialog();
        super.onDestroyView();
    }

    /**
     * The null and isShowing checks let this run before any dialog exists or after it has already
     * been closed.
     */
    private void dismissDialog(){
        if(pd_dialog != null && pd_dialog.isShowing()){
            pd_dialog.dismiss();
        }
    }

}
