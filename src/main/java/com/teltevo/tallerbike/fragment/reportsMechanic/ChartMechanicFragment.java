/*
 * Loads one mechanic's report chart for a date range and currency from the API, lists its groups
 * in a RecyclerView, and opens a summary screen when a group is tapped. newInstance packs the
 * mechanic id, dates and currency into the arguments, onCreate reads them back, and onCreateView
 * builds the list and starts the request. The response callback refills the same items list the
 * adapter holds, shows or hides the empty-message layout, and clears the progress wheel and
 * dialog. A tap forwards the same arguments plus the tapped group's id, as "OPTION", to
 * MechanicReportsSummaryActivity.
 */
package com.teltevo.tallerbike.fragment.reportsMechanic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.MechanicReportsSummaryActivity;
import com.teltevo.tallerbike.adapter.reportsMechanic.AdapterReportsChart;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.callback.reportsMechanic.OnClickAdapterReportsChart;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.model.reportsMechanic.ChartItems;
import com.teltevo.tallerbike.model.reportsMechanic.MechanicChart;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.teltevo.tallerbike.utility.Utility.SERVER_ERROR;

public class ChartMechanicFragment extends Fragment implements OnClickAdapterReportsChart{

    private int mechanicId;
    private String startDate, endDate, keyword;
    private Currency currency;
    private ArrayList<ChartItems> items;
    private AdapterReportsChart adapter;

    private RecyclerView rv_chart_mechanic;
    private ProgressWheel pw_chart;
    private LinearLayout ly_massaje;
    private ProgressDialog pd_dialog;

    /**
     * The keys written here must match those read in onCreate; the whole Currency object goes
     * under "currency_id", and the same key is used again when forwarding to the summary activity.
     */
    public static ChartMechanicFragment newInstance(int mechanic_id, String start_date, String end_date, Currency currency){
        ChartMechanicFragment fragment = new ChartMechanicFragment();
        Bundle args = new Bundle();
        args.putInt("mechanic_id", mechanic_id);
        args.putString("start_date", start_date);
        args.putString("end_date", end_date);
        args.putSerializable("currency_id", currency);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this empty public constructor, so state has to
     * come from the arguments set in newInstance, not from constructor parameters.
     */
    public ChartMechanicFragment(){

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults (mechanicId 0, null dates and
        // currency), yet getMechanicChart reads currency.getCurrency_id(), so a currency argument
        // is a precondition for creating the view.
        if (getArguments() != null){
            mechanicId = getArguments().getInt("mechanic_id");
            startDate = getArguments().getString("start_date");
            endDate = getArguments().getString("end_date");
            currency = (Currency) getArguments().getSerializable("currency_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chart_machanic, container, false);
        // The adapter gets this list by reference; the callback clears and refills this same
        // instance and then calls notifyDataSetChanged, so it must never be replaced with a new
        // list.
        items = new ArrayList<>();
        rv_chart_mechanic = rootView.findViewById(R.id.rv_chart_mechanic);
        pw_chart = rootView.findViewById(R.id.pw_chart);
        ly_massaje = rootView.findViewById(R.id.ly_massaje);

        this.adapter = new AdapterReportsChart(this.items, this, getContext());
        rv_chart_mechanic.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_chart_mechanic.setAdapter(this.adapter);

        // The keyword is always empty here, so the request is sent with an empty keyword.
        keyword = "";

        getMechanicChart();

        return rootView;
    }

    private void getMechanicChart() {
        // The request is asynchronous through Retrofit's enqueue; on Android its callbacks run on
        // the main thread, which is why they can update views directly.
        showDialog(R.string.title_loading_data, R.string.message_loading_data);
        ApiAdapter.getApi().getMechanicChart(
                        Config.getToken(),
                        Config.getCompanyId(),
                        Config.getUserId(),
                        mechanicId,
                        keyword,
                        startDate,
                        endDate,
                        this.currency.getCurrency_id())
                .enqueue(new Callback<MechanicChart>() {
                    @Override
                    public void onResponse(Call<MechanicChart> call, Response<MechanicChart> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful()) {
                            // Clearing first makes each response replace the previous results
                            // instead of appending to them.
                            items.clear();
                            // A null body or null items ends up in the catch and is reported as a
                            // server error; notifyDataSetChanged still runs afterwards, so the
                            // list shows empty after the clear and the message layout keeps its
                            // previous visibility.
                            try {
                                items.addAll(response.body().getItems(getContext()));
                                // An empty result shows the ly_massaje message layout; any items
                                // hide it again.
                                if (items.size() == 0){
                                    ly_massaje.setVisibility(View.VISIBLE);
                                } else {
                                    ly_massaje.setVisibility(View.GONE);
                                }
                            } catch (NullPointerException e) {
                                SERVER_ERROR(call, response, getClass().getName(), "getMechanicChart");
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            SERVER_ERROR(call, response, getClass().getName(), "getMechanicChart");
                        }
                        // The dialog and the wheel are cleared after every response, whether
                        // successful or not.
                        dismissDialog();
                        pw_chart.setVisibility(View.GONE);
                    }
                    @Override
                    public void onFailure(Call<MechanicChart> call, Throwable t) {
                        pw_chart.setVisibility(View.GONE);
                        // An error is only reported while the fragment is attached to an activity;
                        // the wheel and dialog are cleared either way.
                        if (call != null && t != null && getActivity() != null)
                            SERVER_ERROR(call, t, getClass().getName(), "getMechanicChart");
                        dismissDialog();
                    }
                });
    }

    /**
     * id is a position in items, and the value sent as "OPTION" is that item's own getId(); for
     * example, tapping position 0 sends items.get(0).getId(). The other extras copy this
     * fragment's date, mechanic and currency arguments.
     */
    @Override
    public void onClickAdapterReportsChart(int id) {
        Bundle bundle = new Bundle();
        bundle.putString("start_date", startDate);
        bundle.putString("end_date", endDate);
        bundle.putInt("mechanic_id", this.mechanicId);
        bundle.putInt("OPTION", this.items.get(id).getId());
        bundle.putSerializable("currency_id", currency);

        Intent intent = new Intent(getContext(), MechanicReportsSummaryActivity.class);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    @Override
    public void onLongClickAdapterReportsChart(int id) {

    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps a progress dialog from a request that is still pending from
        // staying on screen after this view is gone.
        dismissDialog();
        super.onDestroyView();
    }

    /**
     * Every call creates a new ProgressDialog and overwrites pd_dialog, so dismissDialog can only
     * reach the most recent one.
     */
    private void showDialog(int title, int message) {
        pd_dialog = new ProgressDialog(getContext());
        pd_dialog.setTitle(getString(title));
        pd_dialog.setMessage(getResources().getString(message));
        pd_dialog.show();
    }

    private void dismissDialog() {
        if (pd_dialog != null && pd_dialog.isShowing())
            pd_dialog.dismiss();
    }
}
