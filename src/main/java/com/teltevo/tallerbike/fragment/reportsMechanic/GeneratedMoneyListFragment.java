/*
 * Lists the money-generated entries of one mechanic for a date range, using the same mechanic
 * chart endpoint as the chart screen. onCreate reads the dates, mechanic id and currency from the
 * arguments, and onCreateView builds a RecyclerView whose adapter gets the currency symbol before
 * it starts the request. From the response, only the ChartItems group with id 3 is kept, and its
 * Chart entries are copied into the list the adapter holds. The progress dialog is shown per
 * request and dismissed when the response arrives, on failure, or when the view is destroyed.
 */
package com.teltevo.tallerbike.fragment.reportsMechanic;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.reportsMechanic.AdapterGeneratedMoney;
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

import static com.teltevo.tallerbike.utility.Utility.LOG;
import static com.teltevo.tallerbike.utility.Utility.SERVER_ERROR;

public class GeneratedMoneyListFragment extends Fragment {

    /**
     * keyword starts out empty, and the request sends a literal empty string in its place.
     */
    private  String startDate, endDate, keyword = "";
    private  int mechanicId, option;

    private ProgressWheel pw_loading;
    private RecyclerView rv_list;
    private ArrayList<Chart> chartItems;
    private AdapterGeneratedMoney adapter;
    private ProgressDialog pd_dialog;
    private Currency currency;

    public GeneratedMoneyListFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            startDate = bundle.getString("start_date");
            endDate = bundle.getString("end_date");
            mechanicId = bundle.getInt("mechanic_id");
            option = bundle.getInt("OPTION");
            currency = (Currency) bundle.getSerializable("currency_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_time_list, container, false);
        pw_loading = rootView.findViewById(R.id.pw_loading);
        rv_list = rootView.findViewById(R.id.rv_list);
        chartItems = new ArrayList<>();
        // currency must be non-null here: its symbol goes to the adapter and its id goes into the
        // request.
        this.adapter = new AdapterGeneratedMoney(this.chartItems, getContext(), currency.getSymbol());

        rv_list.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_list.setAdapter(this.adapter);

        getMechanicChart(startDate, endDate);

        return rootView;
    }

    /**
     * The dates come in as parameters rather than from the fields, so a caller can ask for another
     * range; the mechanic id and currency still come from the fields.
     */
    public void getMechanicChart(String start_date, String end_date) {
        showDialog(R.string.title_loading_data, R.string.message_loading_data);
        ApiAdapter.getApi().getMechanicChart(
                Config.getToken(),
                Config.getCompanyId(),
                Config.getUserId(),
                mechanicId,
                "",
                start_date,
                end_date,
                this.currency.getCurrency_id()).enqueue(new Callback<MechanicChart>() {
            @Override
            public void onResponse(Call<MechanicChart> call, Response<MechanicChart> response) {
                LOG(call, response.body());
                // If the fragment is detached, the callback returns before calling
                // getItems(getContext()) or touching any views; the dialog is then left for
                // onDestroyView to dismiss.
                if (getContext() == null) {
                    return;
                }
                if (response.isSuccessful()){
                    ArrayList<ChartItems> item = response.body().getItems(getContext());
                    // The scan stops at the first group whose id is 3. For example, with groups 1,
                    // 2 and 3, only the third group's entries are shown. If no group matches, the
                    // list keeps its previous contents and the adapter is not notified.
                    for (ChartItems chart : item){
                        if(chart.getId() == 3){
                            chartItems.clear();
                            chartItems.addAll(chart.getItems());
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
                // are cleared regardless.
                if (call != null && t != null && getActivity() != null)
                    SERVER_ERROR(call, t, getClass().getName(), "getMechanicChart");
                dismissDialog();
            }
        });
    }
    /**
     * Each call replaces pd_dialog with a new dialog, so only the most recent one can be
     * dismissed.
     */
    private void showDialog(int title, int message) {
        pd_dialog = new ProgressDialog(getContext());
        pd_dialog.setTitle(getString(title));
        pd_dialog.setMessage(getResources().getString(message));
        pd_dialog.show();
    }

    @Override
    public void onDestroyView() {
        // Dismissing before the view goes away keeps a dialog from a pending request from
        // outliving this screen.
        dismissDialog();
        super.onDestroyView();
    }

    private void dismissDialog() {
        if (pd_dialog != null && pd_dialog.isShowing())
            pd_dialog.dismiss();
    }
}
