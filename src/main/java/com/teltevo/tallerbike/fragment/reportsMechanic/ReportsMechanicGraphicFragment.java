/*
 * Draws one mechanic report as a horizontal bar chart or a line chart. onCreateView reads the date
 * range, mechanic id, report option and currency from the arguments, then requests the mechanic
 * chart. The response callback picks the entry whose id equals option and hands its rows to
 * setChart. setChart turns each row into a value plus a label and passes them to
 * horizontal_bar_chart for options 1, 5, 6 and 7, or to line_chart for options 2, 3 and 4. A
 * progress dialog covers the request. The report title is pushed to the host, which setChart casts
 * to MechanicReportsSummaryActivity.
 */
package com.teltevo.tallerbike.fragment.reportsMechanic;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.MechanicReportsSummaryActivity;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.model.reportsMechanic.Chart;
import com.teltevo.tallerbike.model.reportsMechanic.ChartItems;
import com.teltevo.tallerbike.model.reportsMechanic.MechanicChart;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportsMechanicGraphicFragment extends Fragment {
    // Declare fragment views
    private HorizontalBarChart horizontal_bar_chart;
    /**
     * Bound to the view with id horizontal_line_chart; it is the target of the line-type reports.
     */
    private LineChart line_chart;
    private ProgressWheel pw_loading;

    private String startDate, endDate;
    private int mechanicId;
    private final String keyword = "";
    /**
     * Report id that selects both the entry taken from the response and how setChart draws it.
     */
    private int option;
    private Currency currency;

    /**
     * The dialog from the latest showDialog call; null before the first request.
     */
    private ProgressDialog pd_dialog;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Create content view and get identifier from fragment views
        View content_view = inflater.inflate(R.layout.fragment_reports_machanic_graphic, container, false);
        horizontal_bar_chart = content_view.findViewById(R.id.horizontal_bar_chart);
        line_chart = content_view.findViewById(R.id.horizontal_line_chart);
        pw_loading = content_view.findViewById(R.id.pw_loading);
        Bundle args = getArguments();
        // Without arguments no request is made, so neither chart receives data.
        if (args != null) {
            startDate = args.getString("start_date");
            endDate = args.getString("end_date");
            // The default of 0 is used when the key is absent.
            mechanicId = args.getInt("mechanic_id", 0);
            option = args.getInt("OPTION", 0);
            currency = (Currency) args.getSerializable("currency_id");
            getMechanicChart(startDate, endDate);
        }
        return content_view;
    }

    /**
     * Get all the data of mechanic chart from server
     *
     * @param start_date
     * @param end_date
     */
    public void getMechanicChart(String start_date, String end_date) {
        showDialog(R.string.title_loading_data, R.string.message_loading_data);
        ApiAdapter.getApi().getMechanicChart(Config.getToken(),
                Config.getCompanyId(),
                Config.getUserId(),
                mechanicId,
                keyword,
                start_date,
                end_date,
                currency.getCurrency_id()).enqueue(new Callback<MechanicChart>() {
            @Override
            public void onResponse(Call<MechanicChart> call, Response<MechanicChart> response) {
                Utility.LOG(call, response.body());
                // Unlike the list fragments, this path closes the dialog before dropping a
                // response that arrives after detaching.
                if (getContext() == null) {
                    dismissDialog();
                    return;
                }
                if (response.isSuccessful()) {
                    for (ChartItems item_chart : response.body().getItems(getContext())) {
                        // If no entry matches option, setChart is never called and the dialog is
                        // still closed below.
                        if (item_chart.getId() == option) {
                            // The entry's id is passed instead of the field, which is the same
                            // value because of the check above.
                            setChart(item_chart.getItems(), item_chart.getTitle(), item_chart.getId());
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
                if (call != null && t != null && getActivity() != null) {
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "getMechanicChart");
                }
                dismissDialog();
            }
        });
    }

    /**
     * Assemble the data of mechanic chart with entries, colors and design of the data
     * according to the type of chart to be displayed
     *
     * @param chart
     * @param title
     * @param option
     */
    public void setChart(ArrayList<Chart> chart, String title, int option) {
        ((MechanicReportsSummaryActivity) getContext()).setTitleActivity(title);
        // The title is set before this check, so an empty report still updates the activity title
        // but draws nothing.
        if (chart == null || chart.size() == 0) {
            return;
        }
        ArrayList<BarEntry> yValsBar = new ArrayList<>();
        ArrayList<Entry> yValsLine = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();
        // Used as the x index of each entry, counting rows from 0. Entry i therefore lines up with
        // label xVals.get(i). For example, three rows give indexes 0, 1 and 2, each labelled with
        // its own row.
        int bar_count = 0;
        switch (option) {

            /* Time services */
            case 1:
                for (Chart item_chart : chart) {
                    // Durations are converted to float here, while option 5 converts them to
                    // integers.
                    yValsBar.add(new BarEntry(Utility.GET_FLOAT_NUMBER(item_chart.getDuration()), bar_count));
                    xVals.add(item_chart.getService_name());
                    bar_count++;
                }
                horizontal_bar_chart(title, yValsBar, xVals);
                break;

            /* Orders per date */
            case 2:
                for (Chart item_chart : chart) {
                    yValsLine.add(new Entry(Utility.GET_INTEGER_NUMBER(item_chart.getOrders()), bar_count));
                    // Labels come from the row's date value, formatted by PatternFormatUtility.
                    xVals.add(PatternFormatUtility.GET_DATE_FORMAT(item_chart.getDate()));
                    bar_count++;
                }
                line_chart(title, yValsLine, xVals);
                break;

            /* Money generated */
            case 3:
                for (Chart item_chart : chart) {
                    yValsLine.add(new Entry(Utility.GET_FLOAT_NUMBER(item_chart.getMoney()), bar_count));
                    // The label is built from the row's separate year, month and day fields, each
                    // converted to an integer first.
                    xVals.add(PatternFormatUtility.GET_DATE_FORMAT(Utility.GET_INTEGER_NUMBER(item_chart.getYear()),
                            Utility.GET_INTEGER_NUMBER(item_chart.getMonth()),
                            Utility.GET_INTEGER_NUMBER(item_chart.getDay())));
                    bar_count++;
                }
                line_chart(title, yValsLine, xVals);
                break;

            /* Count of services */
            case 4:
                for (Chart item_chart : chart) {
                    yValsLine.add(new Entry(Utility.GET_INTEGER_NUMBER(item_chart.getServices()), bar_count));
                    xVals.add(PatternFormatUtility.GET_DATE_FORMAT(Utility.GET_INTEGER_NUMBER(item_chart.getYear()),
                            Utility.GET_INTEGER_NUMBER(item_chart.getMonth()),
                            Utility.GET_INTEGER_NUMBER(item_chart.getDay())));
                    bar_count++;
                }
                line_chart(title, yValsLine, xVals);
                break;

            /* Time orders */
            case 5:
                for (Chart item_chart : chart) {
                    yValsBar.add(new BarEntry(Utility.GET_INTEGER_NUMBER(item_chart.getDuration()), bar_count));
                    // The label joins the order_num string and the order number with a space. For
                    // example, order number 42 becomes the order_num text followed by " 42".
                    xVals.add(String.format("%s %s", getString(R.string.order_num), item_chart.getOrder_number()));
                    bar_count++;
                }
                horizontal_bar_chart(title, yValsBar, xVals);
                break;

            /* Payments per service */
            case 6:
                for (Chart item_chart : chart) {
                    yValsBar.add(new BarEntry(Utility.PARCE_TO_FLOAT(item_chart.getPayment()), bar_count));
                    xVals.add(item_chart.getService());
                    bar_count++;
                }
                horizontal_bar_chart(title, yValsBar, xVals);
                break;

            /* Commissions in money */
            case 7:
                for (Chart item_chart : chart) {
                    // The amount comes from CALCULATE_PRICE_IVA, given the row's tax list, its
                    // total and its apply-IVA flag.
                    Double amount = Utility.CALCULATE_PRICE_IVA(item_chart.getTax_list(), item_chart.getTotal(), item_chart.is_apply_iva());
                    // Dividing by 100.0 forces floating division on the commission percentage. For
                    // example, an amount of 200.0 at a commission of 15 gives 200.0 * 0.15 = 30.0.
                    Double comission = amount * (item_chart.getCommission() / 100.0);
                    yValsBar.add(new BarEntry(Utility.PARCE_TO_FLOAT(comission), bar_count));
                    xVals.add(item_chart.getService());
                    bar_count++;
                }
                horizontal_bar_chart(title, yValsBar, xVals);
                break;

        }
    }

    /**
     * Assign data and design to the line chart
     *
     * @param title
     * @param yValsLine
     * @param xVals
     */
    private void line_chart(String title, ArrayList<Entry> yValsLine, ArrayList<String> xVals) {
        // The report title labels the data set, and COLORFUL_COLORS supplies its colors.
        LineDataSet dataSet = new LineDataSet(yValsLine, title);
        dataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        dataSet.setDrawFilled(true);

        // Pairs the label list with the data set, so labels and entries match through their shared
        // index.
        LineData data = new LineData(xVals, dataSet);

        line_chart.setData(data);
        line_chart.setDescription(title);
        // invalidate forces a redraw with the new data. The chart is then made visible, so only
        // the chart type that received data is shown.
        line_chart.invalidate();
        line_chart.setVisibility(View.VISIBLE);
    }

    /**
     * Assign data and design to the horizontal bar chart
     *
     * @param title
     * @param yValsBar
     * @param xVals
     */
    private void horizontal_bar_chart(String title, ArrayList<BarEntry> yValsBar, ArrayList<String> xVals) {
        // Built the same way as the line data set, but without the filled area.
        BarDataSet dataSet = new BarDataSet(yValsBar, title);
        dataSet.setColors(ColorTemplate.COLORFUL_COLORS);

        BarData data = new BarData(xVals, dataSet);

        horizontal_bar_chart.setData(data);
        horizontal_bar_chart.setDescription(title);
        horizontal_bar_chart.invalidate();
        horizontal_bar_chart.setVisibility(View.VISIBLE);
    }

    /**
     * Show progressDialog for waiting response of server
     *
     * @param title
     * @param message
     */
    private void showDialog(int title, int message) {
        // Each call builds a new dialog and overwrites the reference, so dismissDialog reaches
        // only the most recent one.
        pd_dialog = new ProgressDialog(getContext());
        pd_dialog.setTitle(getString(title));
        pd_dialog.setMessage(getResources().getString(message));
        pd_dialog.show();
    }

    @Override
    public void onDestroyView() {
        // Closes any dialog still open before the view is torn down.
        dismissDialog();
        super.onDestroyView();
    }

    /**
     * Dismiss progress dialog
     */
    private void dismissDialog() {
        // Safe to call before any dialog exists or after it has already been closed.
        if (pd_dialog != null) {
            if (pd_dialog.isShowing()) {
                pd_dialog.dismiss();
            }
        }
    }
}
