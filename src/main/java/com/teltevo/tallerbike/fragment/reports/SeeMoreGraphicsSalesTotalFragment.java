/*
 * Fetches sales totals for the reporting period in the selected currency and charts them as
 * horizontal bars, one per record, labelled with its date. onCreateView sets the search text to an
 * empty string and the page to 0, reads the period and currency from the static fields of
 * SectionsPagerAdapterSeeMore, and calls getSalesTotal once. The callback goes to
 * onOrderSalesTotalSuccess or onGetSalesTotalError. Every successful response is appended to
 * salesTotalList, and the chart is redrawn from the whole list. The error path here also shows a
 * try-again toast.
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
import com.teltevo.tallerbike.model.graphic.SalesTotal;
import com.teltevo.tallerbike.model.graphic.SalesTotalResult;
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

public class SeeMoreGraphicsSalesTotalFragment extends Fragment {


    /**
     * The request in flight; getSalesTotal and onDestroy cancel it.
     */
    private Call<SalesTotalResult> call;

    /**
     * Page index passed with the request, set to 0 in onCreateView.
     */
    private int pPage;
    private String search;
    private int c_company;

    /**
     * All records received so far; the chart is rebuilt from the whole list on each success.
     */
    private ArrayList<SalesTotal> salesTotalList;

    private HorizontalBarChart horizontal_bar_chart;
    private ProgressWheel pw_loading;

    private String start_date;
    private String end_date;

    private Currency currency;

    public SeeMoreGraphicsSalesTotalFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_see_more_graphics_sales_total,
                container, false);
        search = "";
        // The company id falls back to Config when the global context holds 0.
        c_company = (GlobalContext.getInstance().getCompany_id() == 0) ?
                Config.getCompanyId() : GlobalContext.getInstance().getCompany_id();
        pPage = 0;

        salesTotalList = new ArrayList<>();
        horizontal_bar_chart = (HorizontalBarChart) v.findViewById(R.id.horizontal_bar_chart);
        pw_loading = (ProgressWheel) v.findViewById(R.id.pw_loading);

        start_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.START_DATE);
        end_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.END_DATE);
        currency = SectionsPagerAdapterSeeMore.CURRENCY;

        getSalesTotal();

        return v;
    }


    /*Get a page of SalesTotal*/
    private void getSalesTotal() {
        // Making a new request cancels the old one, whose onFailure then sees isCanceled and does
        // nothing.
        if (call != null) {
            call.cancel();
        }
        // Sends the search text, the period, the page, 20 and the currency id, so currency must be
        // non-null by this point.
        call = ApiAdapter.getApi().getSalesTotal(Config.getToken(),
                c_company,
                search,
                start_date,
                end_date,
                pPage,
                20,
                currency.getCurrency_id());
        call.enqueue(new Callback<SalesTotalResult>() {
            @Override
            public void onResponse(Call<SalesTotalResult> call, Response<SalesTotalResult> response) {
                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {
                    // The body's list and total count go to the success handler; a non-2xx status
                    // goes to the error path and is logged.
                    onOrderSalesTotalSuccess(response.body().getResult(), response.body().getTotal_items());
                } else {
                    onGetSalesTotalError();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getSalesTotal");
                }
            }

            @Override
            public void onFailure(Call<SalesTotalResult> call, Throwable t) {
                // A cancelled call is not treated as an error, so it skips both the toast and the
                // report.
                if (!call.isCanceled()) {
                    onGetSalesTotalError();
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "getSalesTotal");
                }
            }
        });
    }


    /*SUCCESS*/
    public void onOrderSalesTotalSuccess(ArrayList<SalesTotal> result, int total_items) {
        // An empty list hides the wheel and shows a no-records toast, and the chart stays hidden.
        if (isEmpty(result)) {
            pw_loading.setVisibility(View.GONE);
            Toast.makeText(GlobalContext.getInstance(), R.string.no_records_found, Toast.LENGTH_SHORT).show();
        } else {
            pw_loading.setVisibility(View.GONE);
            horizontal_bar_chart.setVisibility(View.VISIBLE);

            salesTotalList.addAll(result);

            ArrayList<BarEntry> values = new ArrayList<>();
            ArrayList<String> xVals = new ArrayList<String>();

            int item = 0;
            // Entries come from salesTotalList, not just result, so the chart shows every record
            // received so far; x index i lines up with the label at position i of xVals.
            for (SalesTotal obj : salesTotalList) {
                values.add(new BarEntry(
                        (float) obj.getTotal(),
                        item));
                // Each date is reformatted by GET_DATE_FORMAT_US_24 for the axis label.
                xVals.add(PatternFormatUtility.GET_DATE_FORMAT_US_24(obj.getDate()));
                item++;
            }

            // The total_on string is formatted with the currency symbol, so the legend and the
            // description name the currency being charted.
            BarDataSet dataset = new BarDataSet(values, String.format(getResources().getString(R.string.total_on), currency.getSymbol()));
            dataset.setColors(ColorTemplate.COLORFUL_COLORS);

            BarData data = new BarData(xVals, dataset);
            horizontal_bar_chart.setData(data);
            horizontal_bar_chart.setDescription(String.format(getResources().getString(R.string.total_on), currency.getSymbol()));
            horizontal_bar_chart.invalidate();
        }
    }

    /**
     * Returns true for a zero-size list; result must not be null.
     */
    private boolean isEmpty(ArrayList<SalesTotal> result) {
        return result.size() == 0;
    }


    /*ERROR*/
    public void onGetSalesTotalError() {
        Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_SHORT).show();
        pw_loading.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Cancels the pending request so its callback does not run against a destroyed fragment.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }
}
