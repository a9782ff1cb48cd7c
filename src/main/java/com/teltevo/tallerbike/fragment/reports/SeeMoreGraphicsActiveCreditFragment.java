/*
 * Fetches orders with active credit for the report's date range and currency and draws their
 * totals as a horizontal bar chart, one bar per order labelled with its date. onCreateView reads
 * the range and currency from SectionsPagerAdapterSeeMore's static fields, formats the dates for
 * the request and asks for the first 20 items. The in-flight call is kept in a field so a new
 * request or onDestroy can cancel it, and a cancelled call raises no error. Success hides the
 * spinner and either shows a no-records toast or rebuilds the chart.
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
import com.teltevo.tallerbike.model.graphic.ActiveCredit;
import com.teltevo.tallerbike.model.graphic.ActiveCreditResult;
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

public class SeeMoreGraphicsActiveCreditFragment extends Fragment {

    private HorizontalBarChart horizontal_bar_chart;
    private ProgressWheel pw_loading;
    /**
     * The only in-flight request; kept so it can be cancelled before a new one starts or when the
     * fragment is destroyed.
     */
    private Call<ActiveCreditResult> call;

    /**
     * Results are appended here and the chart is built from the whole list, not just from the
     * latest response.
     */
    private ArrayList<ActiveCredit> activeCreditList;
    private int c_company, pPage, state;
    private String search, start_date, end_date;
    private Currency currency;

    public SeeMoreGraphicsActiveCreditFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_see_more_graphics_active_credit, container, false);

        search = "";
        // The company set in GlobalContext is used, falling back to Config's company id when it is
        // 0.
        c_company = GlobalContext.getInstance().getCompany_id() == 0 ? Config.getCompanyId() : GlobalContext.getInstance().getCompany_id();
        pPage = 0;
        state = 0;

        activeCreditList = new ArrayList<>();

        horizontal_bar_chart = (HorizontalBarChart) view.findViewById(R.id.horizontal_bar_chart);
        pw_loading = (ProgressWheel) view.findViewById(R.id.pw_loading);

        // These statics are set by the adapter's constructor, so they hold the range of the
        // adapter that was built last.
        start_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.START_DATE);
        end_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.END_DATE);
        currency = SectionsPagerAdapterSeeMore.CURRENCY;

        getActiveCredit();

        return view;
    }

    private void getActiveCredit() {
        // Cancelling first ensures at most one response can reach the callbacks.
        if (call != null)
            call.cancel();
        // The request is for page 0 with 20 items, state 0 and an empty search, all as set in
        // onCreateView.
        call = ApiAdapter.getApi().getActiveCredit(Config.getToken(), c_company, search, start_date, end_date, pPage, 20, state, currency.getCurrency_id());
        call.enqueue(new Callback<ActiveCreditResult>() {
            @Override
            public void onResponse(Call<ActiveCreditResult> call, Response<ActiveCreditResult> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onOrderActiveCreditSuccess(response.body().getResult(), response.body().getTotal_items());
                } else {
                    onGetActiveCreditError();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getActiveCredit");
                }
            }

            @Override
            public void onFailure(Call<ActiveCreditResult> call, Throwable t) {
                // Cancelled calls also end up here; skipping them keeps a cancel from onDestroy or
                // from a newer request from showing an error toast.
                if (!call.isCanceled()) {
                    onGetActiveCreditError();
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "getActiveCredit");
                }
            }
        });
    }

    public void onOrderActiveCreditSuccess(ArrayList<ActiveCredit> result, int total_items) {
        if (result.size() == 0) {
            pw_loading.setVisibility(View.GONE);
            Toast.makeText(GlobalContext.getInstance(), R.string.no_records_found, Toast.LENGTH_SHORT).show();
        } else {
            pw_loading.setVisibility(View.GONE);
            horizontal_bar_chart.setVisibility(View.VISIBLE);

            // The chart is drawn only when the result is non-empty, so an empty result shows the
            // toast above and leaves the chart as it was.
            activeCreditList.addAll(result);

            ArrayList<BarEntry> entries = new ArrayList<>();
            ArrayList<String> dataValues = new ArrayList<>();

            int index = 0;
            for (ActiveCredit activeCredit : activeCreditList) {
                // Each bar's x index is its position in the list; totals 150 and 80, for example,
                // become entries (150, 0) and (80, 1).
                entries.add(new BarEntry(activeCredit.getTotal(), index));
                dataValues.add(PatternFormatUtility.GET_DATE_FORMAT_US_12(activeCredit.getDate()));
                index++;
            }

            BarDataSet dataSet = new BarDataSet(entries, getResources().getString(R.string.active_credit_orders));
            dataSet.setColors(ColorTemplate.COLORFUL_COLORS);

            // dataValues supplies the x-axis labels in the same order as the entries, so label i
            // is the date of bar i.
            BarData data = new BarData(dataValues, dataSet);
            horizontal_bar_chart.setData(data);
            horizontal_bar_chart.setDescription(getResources().getString(R.string.active_credit_orders));
            horizontal_bar_chart.invalidate();
        }
    }

    /**
     * Shown for an HTTP error or a network failure that was not a cancel; the chart is left as it
     * was.
     */
    public void onGetActiveCreditError() {
        pw_loading.setVisibility(View.GONE);
        Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        // Cancelling here keeps a late response from reaching views that are being torn down, and
        // the isCanceled check suppresses its error toast.
        if(call != null)
            call.cancel();

        super.onDestroy();
    }
}
