/*
 * Shows one mechanic report as a table of rows under two header labels. The date range, mechanic
 * id, report option and currency come from the arguments in onCreate. onCreateView binds an empty
 * list to an AdapterReportsList configured with the option and currency symbol, then starts the
 * request. The response callback picks the entry whose id equals option: setHeader sets the
 * activity title and header texts, then the rows are copied into the adapter's list. The pending
 * Call is kept so onDestroyView can cancel it, and the failure callback stays quiet for cancelled
 * calls.
 */
package com.teltevo.tallerbike.fragment.reportsMechanic;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.MechanicReportsSummaryActivity;
import com.teltevo.tallerbike.adapter.reportsMechanic.AdapterReportsList;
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

public class ReportsMechanicListFragment extends Fragment {
    private ProgressWheel pw_loading;
    private RecyclerView rv_list;
    /**
     * Column header labels whose text setHeader chooses by report option.
     */
    private TextView tv_header_value_a, tv_header_value_b;
    private String startDate, endDate;
    private int mechanicId;
    private final String keyword = "";
    private int option;
    private Currency currency;
    /**
     * The list object given to the adapter; it is refilled in place so the adapter keeps reading
     * it.
     */
    private ArrayList<Chart> chartItems;
    private AdapterReportsList adapter;
    private ProgressDialog pd_dialog;
    /**
     * The latest request, stored so onDestroyView can cancel it while it is still pending.
     */
    private Call<MechanicChart> mechanicChartCall;

    public ReportsMechanicListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle args = getArguments();
            startDate = args.getString("start_date");
            endDate = args.getString("end_date");
            mechanicId = args.getInt("mechanic_id");
            option = args.getInt("OPTION");
            // currency must be present, because onCreateView reads its symbol and the request
            // reads its id.
            currency = (Currency) args.getSerializable("currency_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reports_machanic_list, container, false);
        pw_loading = view.findViewById(R.id.pw_loading);
        rv_list = view.findViewById(R.id.rv_list);
        tv_header_value_a = view.findViewById(R.id.tv_header_value_a);
        tv_header_value_b = view.findViewById(R.id.tv_header_value_b);

        chartItems = new ArrayList<>();
        // The adapter receives option and the currency symbol, so its row layout follows the same
        // report id used to pick the response entry.
        adapter = new AdapterReportsList(chartItems, option, currency.getSymbol());
        rv_list.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_list.setAdapter(adapter);

        getMechanicChart(startDate, endDate);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops a pending response from reaching views that are being destroyed. A
        // cancelled call is then delivered to onFailure.
        if (mechanicChartCall != null) {
            mechanicChartCall.cancel();
        }
        dismissDialog();
        super.onDestroyView();
    }

    public void getMechanicChart(String start_date, String end_date) {
        showDialog(R.string.title_loading_data, R.string.message_loading_data);
        // The call is stored before being enqueued so it can be cancelled at any point after this.
        mechanicChartCall = ApiAdapter.getApi().getMechanicChart(Config.getToken(),
                Config.getCompanyId(),
                Config.getUserId(),
                mechanicId, keyword, start_date, end_date,
                currency.getCurrency_id());
        mechanicChartCall.enqueue(new Callback<MechanicChart>() {
            @Override
            public void onResponse(Call<MechanicChart> call, Response<MechanicChart> response) {
                Utility.LOG(call, response.body());
                // A detached fragment has no context for getItems, so the response is dropped.
                if (getContext() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    for (ChartItems item_chart : response.body().getItems(getContext())) {
                        if (item_chart.getId() == option) {
                            // The headers are set before the rows are loaded, so both change
                            // within the same callback.
                            setHeader(item_chart.getTitle(), item_chart.getId());
                            chartItems.clear();
                            chartItems.addAll(item_chart.getItems());
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getMechanicChart");
                }
                dismissDialog();
                pw_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<MechanicChart> call, Throwable t) {
                pw_loading.setVisibility(View.GONE);
                // isCanceled keeps the cancellation made in onDestroyView from being reported as a
                // server error.
                if (call != null && !call.isCanceled() && t != null && getActivity() != null) {
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "getMechanicChart");
                }
                dismissDialog();
            }
        });
    }

    /**
     * Sets the activity title through a cast to MechanicReportsSummaryActivity, then picks the two
     * header strings by option. Ids outside 1 to 5 leave the header texts as they were.
     */
    public void setHeader(String title, int option) {
        ((MechanicReportsSummaryActivity) getContext()).setTitleActivity(title);
        switch (option) {

            /* Time services */
            case 1:
                tv_header_value_a.setText(R.string.header_a_service_time);
                tv_header_value_b.setText(R.string.header_b_service_time);
                break;

            /* Order analytics */
            case 2:
                tv_header_value_a.setText(R.string.header_a_order_analitics);
                tv_header_value_b.setText(R.string.header_b_order_analitics);
                break;

            /* Money generated */
            case 3:
                tv_header_value_a.setText(R.string.header_a_generated_money);
                tv_header_value_b.setText(R.string.header_b_generated_money);
                break;

            /* Count of services */
            case 4:
                tv_header_value_a.setText(R.string.header_a_count_services);
                tv_header_value_b.setText(R.string.header_b_count_services);
                break;

            /* Time orders */
            case 5:
                tv_header_value_a.setText(R.string.header_a_order_time);
                tv_header_value_b.setText(R.string.header_b_order_time);
                break;
        }
    }

    /**
     * Show progressDialog for waiting response of server
     *
     * @param title
     * @param message
     */
    private void showDialog(int title, int message) {
        // Each call builds a new dialog and overwrites the reference, so only the latest one can
        // be closed by dismissDialog.
        pd_dialog = new ProgressDialog(getContext());
        pd_dialog.setTitle(getString(title));
        pd_dialog.setMessage(getResources().getString(message));
        pd_dialog.show();
    }

    /**
     * Dismiss progress dialog
     */
    private void dismissDialog() {
        // Checks for null and isShowing so it can be called from every callback path and from
        // onDestroyView.
        if (pd_dialog != null) {
            if (pd_dialog.isShowing()) {
                pd_dialog.dismiss();
            }
        }
    }
}
