/*
 * Charts the total of each product sold in the reporting period as horizontal bars labelled with
 * product names. onCreateView binds the views, reads the period and currency from the static
 * fields of SectionsPagerAdapterSeeMore, resolves the company and calls getSoldProduct once. Its
 * callback goes to onSoldProductSuccess or onSoldProductFail, and both hide the loading wheel. The
 * flow matches SeeMoreGraphicsPopularProductFragment, except that the request passes 20 instead of
 * 50 and the bars show total instead of sub_total, labelled with the currency symbol.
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
import com.teltevo.tallerbike.model.product.Product;
import com.teltevo.tallerbike.model.product.ProductResult;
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

public class SeeMoreGraphicsSoldProductsFragment extends Fragment {


    /**
     * Kept so onDestroy can cancel the pending request.
     */
    private Call<ProductResult> call;

    private int c_company;
    private String start_date;
    private String end_date;

    private Currency currency;

    /**
     * Holds every product received; the chart uses only the latest result.
     */
    private ArrayList<Product> items;

    private HorizontalBarChart horizontal_bar_chart;
    private ProgressWheel pw_loading;

    public SeeMoreGraphicsSoldProductsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_see_more_graphics_sold_products,
                container, false);

        horizontal_bar_chart = (HorizontalBarChart) v.findViewById(R.id.horizontal_bar_chart);
        items = new ArrayList<>();
        pw_loading = (ProgressWheel) v.findViewById(R.id.pw_loading);
        start_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.START_DATE);
        end_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.END_DATE);
        // currency must be set on the adapter before this view is created, because getSoldProduct
        // and the chart labels read it.
        currency = SectionsPagerAdapterSeeMore.CURRENCY;
        // A value of 0 in the global context means no company is chosen, so Config supplies the
        // id.
        c_company = (GlobalContext.getInstance().getCompany_id() == 0) ?
                Config.getCompanyId() : GlobalContext.getInstance().getCompany_id();

        getSoldProduct();
        return v;
    }


    private void getSoldProduct() {
        // The call is made once, from onCreateView, with the token, the company, an empty string,
        // the period, 0, 20 and the currency id; no earlier call is cancelled here.
        call = ApiAdapter.getApi().getSoldProduct(Config.getToken(),
                c_company,
                "",
                start_date,
                end_date,
                0,
                20, currency.getCurrency_id());
        call.enqueue(new Callback<ProductResult>() {
            @Override
            public void onResponse(Call<ProductResult> call, Response<ProductResult> response) {
                Utility.LOG(call, response.body());

                // A 2xx status passes the result list and total count on; any other status hides
                // the wheel and is reported.
                if (response.isSuccessful()) {
                    onSoldProductSuccess(response.body().getResult(), response.body().getTotal_items());
                } else {
                    onSoldProductFail();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getSoldProduct");
                }
            }

            @Override
            public void onFailure(Call<ProductResult> call, Throwable t) {
                // A cancellation from onDestroy arrives here and is ignored, so there is no report
                // and no view access.
                if (!call.isCanceled()) {
                    onSoldProductFail();
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "getSoldProduct");
                }
            }
        });

    }

    public void onSoldProductFail() {
        pw_loading.setVisibility(View.GONE);
    }

    /**
     * An empty list hides the wheel and shows a no-records toast while the chart stays hidden;
     * otherwise the chart is shown and built from result.
     */
    public void onSoldProductSuccess(ArrayList<Product> result, int total_items) {
        if (result.size() == 0) {
            pw_loading.setVisibility(View.GONE);
            Toast.makeText(GlobalContext.getInstance(), R.string.no_records_found, Toast.LENGTH_SHORT).show();
        } else {

            pw_loading.setVisibility(View.GONE);
            horizontal_bar_chart.setVisibility(View.VISIBLE);

            (items).addAll(result);

            ArrayList<BarEntry> values = new ArrayList<>();
            ArrayList<String> xVals = new ArrayList<String>();

            int item = 0;
            for (Product obj : result) {
                // total is converted with PARCE_TO_FLOAT, and item gives x indexes 0, 1, 2 and so
                // on, each matching the name added at the same position.
                values.add(new BarEntry(Utility.PARCE_TO_FLOAT(obj.getTotal()), item));
                xVals.add(obj.getName());
                item++;
            }


            // The label is total_on formatted with the currency symbol, and the description reuses
            // the same text.
            BarDataSet dataset = new BarDataSet(values,
                    String.format(getResources().getString(R.string.total_on), currency.getSymbol()));
            dataset.setColors(ColorTemplate.COLORFUL_COLORS);

            BarData data = new BarData(xVals, dataset);
            horizontal_bar_chart.setData(data);
            horizontal_bar_chart.setDescription(String.format(getResources().getString(R.string.total_on), currency.getSymbol()));
            horizontal_bar_chart.invalidate();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling keeps the callback from touching views after the fragment is destroyed.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }

}
