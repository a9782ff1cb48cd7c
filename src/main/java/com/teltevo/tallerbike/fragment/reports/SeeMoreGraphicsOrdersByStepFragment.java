/*
 * Asks the server for the company's repair orders grouped by step and draws one horizontal bar per
 * step. onCreateView finds the chart and progress wheel, picks the company id and starts the
 * request. On success each returned row becomes a bar whose label is the step's string resource.
 * Its height is the row's quantity only when the user has the "seepricesworkshop" permission, and
 * 0 otherwise. onDestroy cancels the pending request.
 */
package com.teltevo.tallerbike.fragment.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.ResourceStringUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeeMoreGraphicsOrdersByStepFragment extends Fragment {

    private ProgressWheel pw_loading;

    private int c_company;
    private Call<ArrayList<RepairOrder>> call;
    private HorizontalBarChart horizontal_bar_chart;

    public SeeMoreGraphicsOrdersByStepFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_see_more_graphics_orders_by_step, container, false);
        horizontal_bar_chart = (HorizontalBarChart) rootView.findViewById(R.id.horizontal_bar_chart);
        pw_loading = (ProgressWheel) rootView.findViewById(R.id.pw_loading);
        // GlobalContext's company id is used unless it is 0, then Config.getCompanyId() is used.
        c_company = GlobalContext.getInstance().getCompany_id() == 0 ?Config.getCompanyId() : GlobalContext.getInstance().getCompany_id();
        // Called after the views are found, because the callbacks change the wheel and chart.
        getOrderGroupByStep();
        return rootView;
    }

    /**
     * Sends the request asynchronously; a successful status goes to onOrderGroupByStepSuccess, any
     * other outcome to onOrderGroupByStepFail.
     */
    private void getOrderGroupByStep() {
     call = ApiAdapter.getApi().getOrderGroupByStep(Config.getToken(), c_company);
     call.enqueue(new Callback<ArrayList<RepairOrder>>() {
         @Override
         public void onResponse(Call<ArrayList<RepairOrder>> call, Response<ArrayList<RepairOrder>> response) {
             Utility.LOG(call, response.body());
             if (response.isSuccessful()) {
                 onOrderGroupByStepSuccess(response.body());
             } else {
                 onOrderGroupByStepFail();
                 Utility.SERVER_ERROR(call, response, getClass().getName(), "getOrderGroupByStep");
             }
         }

         @Override
         public void onFailure(Call<ArrayList<RepairOrder>> call, Throwable t) {
             // Canceled calls, such as the one canceled in onDestroy, are skipped so that no
             // failure handling runs.
             if (!call.isCanceled()) {
                 onOrderGroupByStepFail();
                 Utility.SERVER_ERROR(call, t, getClass().getName(), "getOrderGroupByStep");
             }
         }
     });
    }

    /**
     * Empty data hides the wheel and toasts "no records"; otherwise the chart is shown and filled.
     */
    public void onOrderGroupByStepSuccess(ArrayList<RepairOrder> orderSteps) {
        if (orderSteps.size() == 0) {
            pw_loading.setVisibility(View.GONE);
            Toast.makeText(GlobalContext.getInstance(), R.string.no_records_found, Toast.LENGTH_SHORT).show();
        } else {
            pw_loading.setVisibility(View.GONE);
            horizontal_bar_chart.setVisibility(View.VISIBLE);
            int i = 0;
            ArrayList<BarEntry> entries = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();
            for (RepairOrder order : orderSteps) {
                // Without the permission every bar has height 0, while the step labels are still
                // shown.
                entries.add(new BarEntry(
                        PermissionUser.isPermission("seepricesworkshop") ? order.getQuantity() :  0 ,
                        i ));
                // ResourceStringUtility maps the step id to a string resource id, which
                // getResources turns into the label text.
                labels.add(getResources().getString(ResourceStringUtility.getOrderStepId(order.getStep_id())));
                i++;
            }
            BarDataSet dataset = new BarDataSet(entries, getResources().getString(R.string.number_of_orders_per_state));
            dataset.setColors(ColorTemplate.COLORFUL_COLORS);
            // Labels and entries are built in the same loop, so bar i lines up with label i.
            BarData data = new BarData(labels, dataset);
            horizontal_bar_chart.setData(data);
            horizontal_bar_chart.setDescription(getResources().getString(R.string.number_of_orders_per_state));
            // Redraws the chart with the new data.
            horizontal_bar_chart.invalidate();
        }
    }

    /**
     * Only hides the wheel; unlike the other charts, no toast is shown here.
     */
    public void onOrderGroupByStepFail() {
        pw_loading.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Stops the pending request when the fragment goes away, so that its callback no longer
        // runs into destroyed views.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }
}
