/*
 * Fetches the company's items with negative minimum stock and draws them as a horizontal bar
 * chart, one bar per item. The company id, page 0 and a size of 25 are set in onCreateView, which
 * then starts the request. The pending request is kept in call, so that a new request or onDestroy
 * can cancel it. Canceled failures show no message. A successful response hides the progress wheel
 * and then either toasts that nothing was found or fills and redraws the chart.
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
import com.teltevo.tallerbike.model.graphic.MinStockNegative;
import com.teltevo.tallerbike.model.graphic.MinStockNegativeResult;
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

public class SeeMoreGraphicsMinStockNegativeFragment extends Fragment{

    private String state;
    private ProgressWheel pw_loading;
    private String search;
    private int company_id, page, items_per_page;
    private Call<MinStockNegativeResult> call;
    private ArrayList<MinStockNegative> minStockNegativelList;
    private HorizontalBarChart horizontal_bar_chart;

    public SeeMoreGraphicsMinStockNegativeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_see_more_graphics_min_stock_negative, container, false);
        search = "";
        // The company id from GlobalContext wins; 0 counts as unset and falls back to
        // Config.getCompanyId().
        company_id = GlobalContext.getInstance().getCompany_id() == 0 ? Config.getCompanyId() : GlobalContext.getInstance().getCompany_id();
        page = 0;
        // Only page 0, with up to 25 items, is requested. There is no search text, and "negative"
        // is the last argument, as in the list.
        items_per_page = 25;
        state = "";
        // The chart is shown only once data arrives, in onMinStockNegativeSuccess; the progress
        // wheel stays visible until a response or failure hides it.
        horizontal_bar_chart = (HorizontalBarChart) rootView.findViewById(R.id.horizontal_bar_chart);
        minStockNegativelList = new ArrayList<>();
        pw_loading = (ProgressWheel) rootView.findViewById(R.id.pw_loading);
        // The request starts only after every field and view above is set, because the callbacks
        // read pw_loading, horizontal_bar_chart and minStockNegativelList.
        getMinStockNegative();
        return rootView;
    }

    /**
     * Sends the request asynchronously and sends the result to onMinStockNegativeSuccess or
     * onGetOnMinStockNegativeError; both callbacks run after onCreateView has returned.
     */
    private void getMinStockNegative() {
        // A request still in flight is canceled first, so that only the newest response draws the
        // chart.
        if (call != null) {
            call.cancel();
        }
        call = ApiAdapter.getApi().getMinStockNegative(Config.getToken(), company_id, search, page, items_per_page,
                "negative");
        call.enqueue(new Callback<MinStockNegativeResult>() {
            @Override
            public void onResponse(Call<MinStockNegativeResult> call, Response<MinStockNegativeResult> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // On a successful status the body's result list and total count are passed on;
                    // totalItems is not read when building the chart.
                    onMinStockNegativeSuccess(response.body().getResult(), response.body().getTotal_items());
                } else {
                    onGetOnMinStockNegativeError();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getMinStockNegative");
                }
            }

            @Override
            public void onFailure(Call<MinStockNegativeResult> call, Throwable t) {
                // Cancellation from onDestroy or from a repeated request also lands here; skipping
                // it keeps the error toast for real failures.
                if (!call.isCanceled()) {
                    onGetOnMinStockNegativeError();
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "getMinStockNegative");
                }
            }
        });
    }

    /**
     * An empty list only hides the wheel and toasts "no records"; the chart keeps its hidden
     * state.
     */
    public void onMinStockNegativeSuccess(ArrayList<MinStockNegative> minStockNegative, int totalItems) {
        if (minStockNegative.size() == 0) {
            pw_loading.setVisibility(View.GONE);
            Toast.makeText(GlobalContext.getInstance(), R.string.no_records_found, Toast.LENGTH_SHORT).show();
        } else {
            pw_loading.setVisibility(View.GONE);
            horizontal_bar_chart.setVisibility(View.VISIBLE);
            // The new items are appended to the kept list, and the chart is built from that whole
            // list, not only from this response.
            minStockNegativelList.addAll(minStockNegative);
            int i = 0;
            ArrayList<BarEntry> entries = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();
            for (MinStockNegative minStockNegatives : minStockNegativelList) {
                // The x index i matches the label's position, so for items A, B, C the bars get
                // indices 0, 1, 2 and labels A, B, C in that order.
                entries.add(new BarEntry(Utility.GET_INTEGER_NUMBER(minStockNegatives.getQuantity()), i));
                labels.add(minStockNegatives.getName());
                i++;
            }
            BarDataSet dataset = new BarDataSet(entries, getResources().getString(R.string.stock_negative_ordes));
            dataset.setColors(ColorTemplate.COLORFUL_COLORS);
            // Labels and entries are paired by index; both lists grow in the same loop and so have
            // the same length.
            BarData data = new BarData(labels, dataset);
            horizontal_bar_chart.setData(data);
            horizontal_bar_chart.setDescription(getResources().getString(R.string.stock_negative_ordes));
            // Redraws the chart with the new data at once.
            horizontal_bar_chart.invalidate();

        }
    }

    /**
     * Hides the wheel and shows a generic error toast; the chart stays hidden.
     */
    public void onGetOnMinStockNegativeError() {
        pw_loading.setVisibility(View.GONE);
        Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onDestroy() {
        // Canceling here stops the callback from touching views after the fragment is destroyed;
        // onFailure then sees a canceled call and shows nothing.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }

}
