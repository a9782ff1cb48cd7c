/*
 * Loads finished repair orders for the current company between the report's start and end dates,
 * and shows them as a horizontal bar chart. The dates and currency are read from static fields of
 * SectionsPagerAdapterSeeMore, so they must be set before this fragment builds its view.
 * onCreateView sets the fields, finds the views and starts the request. The callback either toasts
 * that nothing was found or builds one bar per order from its quantity, labelled with its date.
 * The request is kept so that it can be canceled on a repeat call or in onDestroy.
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
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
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

public class SeeMoreGraphicsOrderByInvoiceFragment extends Fragment {


    public SeeMoreGraphicsOrderByInvoiceFragment() {
        // Required empty public constructor
    }

    private String start_date, end_date;
    private Currency currency;
    private HorizontalBarChart horizontal_bar_chart;
    private ProgressWheel pw_loading;
    private int c_company;
    private ArrayList<RepairOrder> items;
    private Call<ArrayList<RepairOrder>> call;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_see_more_graphics_order_by_invoice, container, false);
        // Both dates are turned into the MySQL date form by PatternFormatUtility before being sent
        // as query values.
        start_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.START_DATE);
        end_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.END_DATE);
        this.currency = SectionsPagerAdapterSeeMore.CURRENCY;
        items = new ArrayList<>();
        horizontal_bar_chart = (HorizontalBarChart) rootView.findViewById(R.id.horizontal_bar_chart);
        pw_loading = (ProgressWheel) rootView.findViewById(R.id.pw_loading);
        // A company id of 0 in GlobalContext means unset, so the value from Config is used
        // instead.
        c_company = GlobalContext.getInstance().getCompany_id() == 0 ? Config.getCompanyId()
                : GlobalContext.getInstance().getCompany_id();
        // Runs last because the callbacks use items, the chart and the wheel set above.
        getOrderFinish();
        return rootView;
    }

    /**
     * Asynchronous request for finished orders; the result reaches onOrderFinishSuccess on a
     * successful status and onOrderFinishFail otherwise.
     */
    private void getOrderFinish() {
        // Cancels any earlier pending request so that its late answer cannot draw over the newer
        // one.
        if (call != null) {
            call.cancel();
        }
        call = ApiAdapter.getApi().getOrderFinish(Config.getToken(), c_company,
                start_date, end_date);
        call.enqueue(new Callback<ArrayList<RepairOrder>>() {
            @Override
            public void onResponse(Call<ArrayList<RepairOrder>> call, Response<ArrayList<RepairOrder>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // The body itself is the list of orders; there is no wrapper with a total
                    // here.
                    onOrderFinishSuccess(response.body());
                } else {
                    onOrderFinishFail();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getOrderFinish");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<RepairOrder>> call, Throwable t) {
                // A canceled call, from onDestroy or a repeat request, is ignored so that no error
                // toast appears.
                if (!call.isCanceled()) {
                    onOrderFinishFail();
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "getOrderFinish");
                }
            }
        });
    }

    /**
     * Empty input hides the wheel and toasts "no records" without showing the chart.
     */
    public void onOrderFinishSuccess(ArrayList<RepairOrder> orderFinishs) {
        if (orderFinishs.size() == 0) {
            pw_loading.setVisibility(View.GONE);
            Toast.makeText(GlobalContext.getInstance(), R.string.no_records_found, Toast.LENGTH_SHORT).show();
        } else {
            pw_loading.setVisibility(View.GONE);
            horizontal_bar_chart.setVisibility(View.VISIBLE);
            // Orders are added to the kept list, and every order in it becomes a bar.
            items.addAll(orderFinishs);
            int i = 0;
            ArrayList<BarEntry> entries = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();
            for (RepairOrder order : items) {
                // Bar height is the order's quantity; the index i ties the bar to the label at the
                // same position, for example the third order gets index 2 and the third label.
                entries.add(new BarEntry(order.getQuantity(), i));
                // String.valueOf turns the date into the label text as it stands, with no further
                // formatting.
                labels.add(String.valueOf(order.getDate()));
                i++;
            }
            BarDataSet dataset = new BarDataSet(entries, getResources().getString(R.string.total_orders));
            dataset.setColors(ColorTemplate.COLORFUL_COLORS);
            BarData data = new BarData(labels, dataset);
            horizontal_bar_chart.setData(data);
            horizontal_bar_chart.setDescription(getResources().getString(R.string.total_orders));
            // Forces a redraw so that the new data set appears.
            horizontal_bar_chart.invalidate();
        }
    }


    /**
     * Any failed or non-successful response ends loading with a generic error toast.
     */
    public void onOrderFinishFail() {
        pw_loading.setVisibility(View.GONE);
        Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onDestroy() {
        // Cancels the pending request so that no callback reaches the destroyed fragment's views.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }
}
