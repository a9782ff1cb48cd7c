/*
 * Loads a page of the company's repair orders for the report's date range and currency, and draws
 * each order's total as a horizontal bar. The dates and currency come from static fields of
 * SectionsPagerAdapterSeeMore, which must be set before onCreateView runs. The request asks for
 * page 0 with 20 items and an empty search. Bar heights come from each order's product and service
 * totals, but only when the user has the "seepricesworkshop" permission; otherwise they are 0. The
 * chart and data set are labelled with the currency's symbol. The pending request is kept so that
 * it can be canceled when repeated or in onDestroy.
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
import com.teltevo.tallerbike.model.order.RepairOrderResult;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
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

public class SeeMoreGraphicsOrdersTotalFragment extends Fragment {

    private Currency currency;
    private String start_date, end_date;
    private ProgressWheel pw_loading;
    private String search;
    private int c_company, pPage;
    private Call<RepairOrderResult> call;
    private ArrayList<RepairOrder> ordersTotalList;
    private HorizontalBarChart horizontal_bar_chart;

    public SeeMoreGraphicsOrdersTotalFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_see_more_graphics_orders_total, container, false);
        // Start and end dates are sent in the MySQL date form made by PatternFormatUtility.
        start_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.START_DATE);
        end_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.END_DATE);
        // The currency gives the id sent with the request and the symbol shown in the chart
        // labels, so it must not be null when the request or the success callback runs.
        this.currency = SectionsPagerAdapterSeeMore.CURRENCY;
        search = "";
        // A GlobalContext company id of 0 means unset and falls back to Config.getCompanyId().
        c_company = GlobalContext.getInstance().getCompany_id() == 0 ? Config.getCompanyId()
                : GlobalContext.getInstance().getCompany_id();
        pPage = 0;
        ordersTotalList = new ArrayList<>();
        horizontal_bar_chart = (HorizontalBarChart) rootView.findViewById(R.id.horizontal_bar_chart);
        pw_loading = (ProgressWheel) rootView.findViewById(R.id.pw_loading);
        // Started last, once the list, chart and wheel exist for the callbacks to use.
        getTotalOrder();
        return rootView;

    }

    private void getTotalOrder() {
        // Cancels an earlier request still in flight so that only the newest answer fills the
        // chart.
        if (call != null) {
            call.cancel();
        }
        // Sends the search text, the date range, page pPage with 20 items per page, and the
        // currency id.
        call = ApiAdapter.getApi().getTotalOrder(Config.getToken(), c_company, search, start_date, end_date,
                pPage, 20, currency.getCurrency_id());
        call.enqueue(new Callback<RepairOrderResult>() {
            @Override
            public void onResponse(Call<RepairOrderResult> call, Response<RepairOrderResult> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onTotalOrderSuccess(response.body().getResult(), response.body().getTotal_items());
                } else {
                    onTotalOrderFail();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getTotalOrder");
                }
            }

            @Override
            public void onFailure(Call<RepairOrderResult> call, Throwable t) {
                // Canceled calls are skipped, so canceling in onDestroy or on a repeat request
                // causes no failure handling.
                if (!call.isCanceled()) {
                    onTotalOrderFail();
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "getTotalOrder");
                }
            }
        });
    }

    /**
     * Empty input only hides the wheel and toasts "no records"; otherwise the chart is shown and
     * built from every kept order.
     */
    public void onTotalOrderSuccess(ArrayList<RepairOrder> items, int totalItems) {
        if (isEmpty(items)) {
            pw_loading.setVisibility(View.GONE);
            Toast.makeText(GlobalContext.getInstance(), R.string.no_records_found, Toast.LENGTH_SHORT).show();
        } else {
            pw_loading.setVisibility(View.GONE);
            horizontal_bar_chart.setVisibility(View.VISIBLE);
            // The new orders are appended, and the loop below charts the whole kept list.
            ordersTotalList.addAll(items);
            int i = 0;
            ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
            ArrayList<String> labels = new ArrayList<String>();
            for (RepairOrder order : ordersTotalList) {
                // Without the permission each bar is 0; with it the height is
                // Utility.PARCE_TO_FLOAT of the order's product total plus service total.
                entries.add(new BarEntry(
                        PermissionUser.isPermission("seepricesworkshop") ? Utility.PARCE_TO_FLOAT(
                                order.getTotal_product() + order.getTotal_service()) : 0, i));
                // Each label is the order's creation time in the US 24-hour form from
                // PatternFormatUtility, at the same index as its bar.
                labels.add(PatternFormatUtility.GET_DATE_FORMAT_US_24(order.getCreated_at()));
                i++;

            }
            // The data-set label is the total_on string with the currency symbol put in through
            // String.format.
            BarDataSet dataset = new BarDataSet(entries, String.format(getResources().getString(R.string.total_on),
                    currency.getSymbol()));
            dataset.setColors(ColorTemplate.COLORFUL_COLORS);
            BarData data = new BarData(labels, dataset);
            horizontal_bar_chart.setData(data);
            horizontal_bar_chart.setDescription(String.format(getResources().getString(R.string.total_on),
                    currency.getSymbol()));
            // Redraws the chart with the new data set.
            horizontal_bar_chart.invalidate();
        }
    }

    private boolean isEmpty(ArrayList<RepairOrder> items) {
        return items.size() == 0;
    }

    /**
     * Only hides the wheel; no message is shown when loading fails.
     */
    public void onTotalOrderFail() {
        pw_loading.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Cancels the pending request so that its callback does not run after the fragment is
        // destroyed.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }


}
