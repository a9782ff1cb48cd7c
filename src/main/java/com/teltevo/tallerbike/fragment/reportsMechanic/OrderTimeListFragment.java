/*
 * Lists the rows of one mechanic report in a RecyclerView. onCreate reads the date range, mechanic
 * id and currency from the arguments. onCreateView binds an empty list to an AdapterOrderTime and
 * then requests the mechanic chart from the server. The request callback finds the chart entry
 * with id 5 and copies its rows into that same list. A modal progress dialog covers the request
 * and is closed on response, on failure, or when the view is destroyed.
 */
package com.teltevo.tallerbike.fragment.reportsMechanic;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.reportsMechanic.AdapterOrderTime;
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

public class OrderTimeListFragment extends Fragment {
    private ProgressWheel pw_loading;
    private RecyclerView rv_list;
    /**
     * Read from the "start_date" and "end_date" arguments and passed to the server request
     * unchanged.
     */
    private String startDate, endDate;
    private int mechanicId;
    /**
     * Sent as the keyword argument of the chart request; being final, every request from this
     * fragment sends the empty value.
     */
    private final String keyword = "";
    private int option;
    private Currency currency;
    /**
     * The exact list object handed to the adapter. Responses refill it in place with clear and
     * addAll, so the adapter keeps reading the list it was given.
     */
    private ArrayList<Chart> chartItems;
    private AdapterOrderTime adapter;
    /**
     * The dialog created by the latest showDialog call; null until the first request.
     */
    private ProgressDialog pd_dialog;

    public OrderTimeListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields keep their defaults without arguments: null dates and currency, and 0 for the
        // ids. currency is dereferenced when the chart is requested, so callers must supply it.
        if (getArguments() != null) {
            Bundle args = getArguments();
            startDate = args.getString("start_date");
            endDate = args.getString("end_date");
            mechanicId = args.getInt("mechanic_id");
            option = args.getInt("OPTION");
            currency = (Currency) args.getSerializable("currency_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_service_time_list, container, false);
        pw_loading = view.findViewById(R.id.pw_loading);
        rv_list = view.findViewById(R.id.rv_list);

        // A fresh list and adapter are built each time the view is created, so a recreated view
        // starts empty until its own request returns.
        chartItems = new ArrayList<>();
        adapter = new AdapterOrderTime(chartItems, getContext());
        rv_list.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_list.setAdapter(adapter);

        // The request starts as soon as the views exist, because the callback writes into
        // rv_list's adapter and hides pw_loading.
        getMechanicChart(startDate, endDate);
        return view;
    }

    public void getMechanicChart(String startDate, String endDate) {
        showDialog(R.string.title_loading_data, R.string.message_loading_data);
        ApiAdapter.getApi().getMechanicChart(Config.getToken(),
                Config.getCompanyId(),
                Config.getUserId(),
                mechanicId,
                keyword,
                startDate,
                endDate,
                currency.getCurrency_id()).enqueue(new Callback<MechanicChart>() {
            @Override
            public void onResponse(Call<MechanicChart> call, Response<MechanicChart> response) {
                Utility.LOG(call, response.body());
                // A null context means the fragment is detached: getItems needs a Context and the
                // views may be gone, so the response is dropped.
                if (getContext() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    // Only the order time chart (id 5) is listed here
                    for (ChartItems item_chart : response.body().getItems(getContext())) {
                        if (item_chart.getId() == 5) {
                            // The list is cleared only when an id 5 entry is found, so a response
                            // without one leaves the current rows in place.
                            chartItems.clear();
                            chartItems.addAll(item_chart.getItems());
                            adapter.notifyDataSetChanged();
                            // Only the first entry with id 5 is used.
                            break;
                        }
                    }
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getMechanicChart");
                }
                // Reached for both successful and error status codes, so the dialog and wheel are
                // hidden either way.
                dismissDialog();
                pw_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<MechanicChart> call, Throwable t) {
                pw_loading.setVisibility(View.GONE);
                // The error is reported only while the fragment is still attached to an activity.
                if (call != null && t != null && getActivity() != null) {
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "getMechanicChart");
                }
                dismissDialog();
            }
        });
    }

    /**
     * Show progressDialog for waiting response of server
     *
     * @param title
     * @param message
     */
    private void showDialog(int title, int message) {
        // Each call first closes any earlier dialog, then creates a new one and keeps it, so
        // dismissDialog can close it.
        dismissDialog();
        pd_dialog = new ProgressDialog(getContext());
        pd_dialog.setTitle(getString(title));
        pd_dialog.setMessage(getResources().getString(message));
        pd_dialog.show();
    }

    @Override
    public void onDestroyView() {
        // Closes a dialog still showing when the view goes away, so it does not outlive the screen
        // that opened it.
        dismissDialog();
        super.onDestroyView();
    }

    /**
     * Dismiss progress dialog
     */
    private void dismissDialog() {
        // The null check covers calls before any dialog exists, and the isShowing check makes
        // repeated calls harmless.
        if (pd_dialog != null) {
            if (pd_dialog.isShowing()) {
                pd_dialog.dismiss();
            }
        }
    }
}
