/*
 * Shows a mechanic's payment entries for a date range together with their summed total. The
 * arguments supply the dates, the mechanic id, the chart group to show ("OPTION") and the
 * currency. When the chart request returns, the first group whose id equals option is copied into
 * the list the adapter holds, and the payments of its entries are added into total, which is
 * formatted into tv_total_payment. total is a field shared across loads and is reset at the start
 * of each request.
 */
package com.teltevo.tallerbike.fragment.reportsMechanic;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.reportsMechanic.AdapterMechanicPayment;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.model.reportsMechanic.Chart;
import com.teltevo.tallerbike.model.reportsMechanic.ChartItems;
import com.teltevo.tallerbike.model.reportsMechanic.MechanicChart;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.teltevo.tallerbike.utility.PatternFormatUtility.CURRENCY_FORMAT;
import static com.teltevo.tallerbike.utility.Utility.LOG;
import static com.teltevo.tallerbike.utility.Utility.SERVER_ERROR;

public class MechanciPaymentFragment extends Fragment {

    private String startDate, endDate, keyword;
    private int mechanicId, option;
    /**
     * Running sum of the shown entries' payments, kept as a float; it is reset to 0 in onCreate
     * and at the start of each getMechanicChart call.
     */
    private float total;

    private ProgressWheel pw_loading;
    private RecyclerView rv_list;
    private TextView tv_total_payment;
    private ArrayList<Chart> chartItems;
    private AdapterMechanicPayment adapter;
    private ProgressDialog pd_dialog;
    private Currency currency;

    public MechanciPaymentFragment() { }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            startDate = bundle.getString("start_date");
            endDate = bundle.getString("end_date");
            // Missing keys default to 0; an option of 0 then only matches a chart group whose id
            // is 0.
            mechanicId = bundle.getInt("mechanic_id",0);
            option = bundle.getInt("OPTION", 0);
            currency = (Currency) bundle.getSerializable("currency_id");
        }
        // keyword is set to empty here and never changed in this class, so every request sends an
        // empty keyword.
        keyword = "";
        total = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mechanci_payment, container, false);
        pw_loading = rootView.findViewById(R.id.pw_loading);
        rv_list = rootView.findViewById(R.id.rv_list);
        tv_total_payment = rootView.findViewById(R.id.tv_total_payment);
        chartItems = new ArrayList<>();
        // currency must be present in the arguments: its symbol is given to the adapter here and
        // its id is sent in the request.
        this.adapter = new AdapterMechanicPayment(this.chartItems, getContext(), this.currency.getSymbol());

        rv_list.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_list.setAdapter(this.adapter);

        getMechanicChart(startDate, endDate);

        return rootView;
    }

    public void getMechanicChart(String start_date, String end_date) {
        // Resetting before each request stops a repeated load from adding to the old sum. For
        // example, if the old total is 150 and the new entries pay 40 and 60, the label shows 100,
        // not 250.
        total = 0;
        showDialog(R.string.title_loading_data, R.string.message_loading_data);
        ApiAdapter.getApi().getMechanicChart(
                Config.getToken(),
                Config.getCompanyId(),
                Config.getUserId(),
                mechanicId,
                keyword,
                start_date,
                end_date,
                this.currency.getCurrency_id()).enqueue(new Callback<MechanicChart>() {
            @Override
            public void onResponse(Call<MechanicChart> call, Response<MechanicChart> response) {
                LOG(call, response.body());
                // A detached fragment returns before using getContext() or any views;
                // onDestroyView takes care of the dialog.
                if (getContext() == null) {
                    return;
                }
                if (response.isSuccessful()){
                    ArrayList<ChartItems> item = response.body().getItems(getContext());
                    for (ChartItems chart : item){
                        // Only the first group whose id equals option is used, and the break ends
                        // the scan. If none matches, the list, the total label and the adapter are
                        // all left unchanged.
                        if(chart.getId() == option){
                            chartItems.clear();
                            chartItems.addAll(chart.getItems());
                            // total of the mechanic payments
                            for (Chart chartPayment : chartItems){
                                // Each entry's payment is added into the float total; for example,
                                // payments of 12.5 and 30 give 42.5, which is then passed to
                                // CURRENCY_FORMAT.
                                total += chartPayment.getPayment();
                            }
                            // The label is only updated when a matching group is found.
                            tv_total_payment.setText(CURRENCY_FORMAT(total));
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } else {
                    SERVER_ERROR(call, response, getClass().getName(), "getMechanicChart");
                }
                // The dialog and wheel are cleared after both successful and unsuccessful
                // responses.
                dismissDialog();
                pw_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<MechanicChart> call, Throwable t) {
                pw_loading.setVisibility(View.GONE);
                // An error is only reported while an activity is attached; the wheel and dialog
                // are cleared either way.
                if (call != null && t != null && getActivity() != null)
                    SERVER_ERROR(call, t, getClass().getName(), "getMechanicChart");
                dismissDialog();
            }
        });
    }
    /**
     * Every call overwrites pd_dialog with a new dialog; dismissDialog can only close the latest
     * one.
     */
    private void showDialog(int title, int message) {
        pd_dialog = new ProgressDialog(getContext());
        pd_dialog.setTitle(getString(title));
        pd_dialog.setMessage(getResources().getString(message));
        pd_dialog.show();
    }

    @Override
    public void onDestroyView() {
        // Closing the dialog before the view is destroyed keeps one from a pending request from
        // staying on screen.
        dismissDialog();
        super.onDestroyView();
    }

    private void dismissDialog() {
        if (pd_dialog != null && pd_dialog.isShowing())
            pd_dialog.dismiss();
    }
}
