/*
 * Fetches repair orders for the reporting period and draws them as a horizontal bar chart, with
 * one bar per order labelled with its date. onCreateView reads the shared period from the static
 * fields of SectionsPagerAdapterSeeMore, picks the company and starts the request. The Retrofit
 * callback then goes to onOrderPendingSuccess or onOrderPendingFail, and both hide the loading
 * wheel. The single call field lets a new request or onDestroy cancel the one in flight. Bar
 * length is the order quantity only for users with the seepricesworkshop permission; other users
 * get zero-length bars.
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

public class SeeMoreGraphicsPendingOrdersFragment extends Fragment {

    /**
     * Holds the request in flight so getOrderPendig and onDestroy can cancel it; it stays null
     * until the first request.
     */
    private Call<ArrayList<RepairOrder>> call;

    private ProgressWheel pw_loading;
    private HorizontalBarChart horizontal_bar_chart;

    private String start_date;
    private String end_date;
    private int c_company;
    private Currency currency;

    /**
     * Orders received so far; the success handler appends to this list and charts all of it.
     */
    private ArrayList<RepairOrder> items;

    public SeeMoreGraphicsPendingOrdersFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_see_more_graphics_pending_orders,
                container, false);

        // The period and currency are static fields that must be set on
        // SectionsPagerAdapterSeeMore before this view is created; they are read once here and the
        // dates are converted to the server's format.
        start_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.START_DATE);
        end_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.END_DATE);
        currency = SectionsPagerAdapterSeeMore.CURRENCY;
        items = new ArrayList<>();

        horizontal_bar_chart = (HorizontalBarChart) v.findViewById(R.id.horizontal_bar_chart);
        pw_loading = (ProgressWheel) v.findViewById(R.id.pw_loading);
        // A company id of 0 in the global context means none is set, so the id from Config is
        // used; any other value wins.
        c_company = (GlobalContext.getInstance().getCompany_id() == 0) ?
                Config.getCompanyId() : GlobalContext.getInstance().getCompany_id();

        // The request starts only after the views are bound, because both handlers touch
        // pw_loading and the chart.
        getOrderPendig();
        return v;
    }


    /*
        *  API REQUEST, list
        * */
    private void getOrderPendig() {
        // Cancelling first keeps a single request alive; the old call's onFailure then sees
        // isCanceled and leaves the UI alone.
        if (call != null) {
            call.cancel();
        }
        call = ApiAdapter.getApi().getOrderPendig(Config.getToken(),
                c_company,
                start_date,
                end_date);

        call.enqueue(new Callback<ArrayList<RepairOrder>>() {
            @Override
            public void onResponse(Call<ArrayList<RepairOrder>> call, Response<ArrayList<RepairOrder>> response) {
                Utility.LOG(call, response.body());

                // An unsuccessful status such as 500 hides the wheel and reports the response; a
                // successful one passes the parsed list on.
                if (response.isSuccessful()) {
                    onOrderPendingSuccess(response.body());
                } else {
                    onOrderPendingFail();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getOrderPendig");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<RepairOrder>> call, Throwable t) {
                // A cancelled call also lands here, and skipping it keeps cancellations from
                // onDestroy or a replacement request from being reported as server errors.
                if (!call.isCanceled()) {
                    onOrderPendingFail();
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "getOrderPendig");
                }

            }
        });
    }

    public void onOrderPendingFail() {
        pw_loading.setVisibility(View.GONE);
    }

    /**
     * An empty result hides the wheel and shows a no-records toast while the chart stays hidden.
     * Otherwise the orders are appended to items and the chart is rebuilt from all of items.
     */
    public void onOrderPendingSuccess(ArrayList<RepairOrder> result) {
        if (result.size() == 0) {
            pw_loading.setVisibility(View.GONE);
            Toast.makeText(GlobalContext.getInstance(), R.string.no_records_found, Toast.LENGTH_SHORT).show();
        } else {
            pw_loading.setVisibility(View.GONE);
            horizontal_bar_chart.setVisibility(View.VISIBLE);

            items.addAll(result);

            ArrayList<BarEntry> values = new ArrayList<>();
            ArrayList<String> xVals = new ArrayList<String>();

            // Each bar's x index matches its label's position in xVals, so three orders give
            // entries at 0, 1 and 2, each labelled with its order's date.
            int item = 0;
            for (RepairOrder obj : items) {
                // Without the seepricesworkshop permission every entry is 0, so the bars keep
                // their date labels but show no length.
                values.add(new BarEntry(
                        (PermissionUser.isPermission("seepricesworkshop")) ? (float) obj.getQuantity() : 0,
                        item));
                xVals.add(obj.getDate());
                item++;
            }

            BarDataSet dataset = new BarDataSet(values, getResources().getString(R.string.total_orders));
            dataset.setColors(ColorTemplate.COLORFUL_COLORS);

            BarData data = new BarData(xVals, dataset);
            horizontal_bar_chart.setData(data);
            horizontal_bar_chart.setDescription(getResources().getString(R.string.total_orders));
            // invalidate makes the chart redraw with the new data.
            horizontal_bar_chart.invalidate();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling here keeps the callback from running after the fragment is gone, since
        // onFailure skips cancelled calls.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }

}
