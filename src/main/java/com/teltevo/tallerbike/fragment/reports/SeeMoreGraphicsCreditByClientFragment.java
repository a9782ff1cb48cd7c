/*
 * Fetches credit records for the report's company, date range and currency, and draws each
 * record's current credit balance as one bar of a horizontal chart labelled with the client name.
 * onCreateView reads the shared report filters from static fields of SectionsPagerAdapterSeeMore,
 * resolves the company id, then starts the request. The Retrofit callback hands the result to
 * onSalesCreditSuccess or onSalesCreditFail, and both of them hide the progress wheel. The pending
 * call is kept in a field so that onDestroy can cancel it, and a failure caused by that cancel is
 * ignored.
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
import com.teltevo.tallerbike.model.credit.Credit;
import com.teltevo.tallerbike.model.credit.CreditResult;
import com.teltevo.tallerbike.model.currency.Currency;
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

public class SeeMoreGraphicsCreditByClientFragment extends Fragment{

    //UTILS
    private String start_date;
    /**
     * Together with start_date, holds the report range after
     * PatternFormatUtility.GET_DATE_FORMAT_MYSQL has reformatted the pager adapter's shared dates
     * for the request.
     */
    private String end_date;
    private Currency currency;
    /**
     * Company id sent with the request. It is resolved once in onCreateView.
     */
    private int c_company;
    /**
     * Kept so that onDestroy can cancel a request that is still in flight.
     */
    private Call<CreditResult> call;

    //OBJECTS
    private HorizontalBarChart horizontal_bar_chart;
    private ProgressWheel pw_loading;

    public SeeMoreGraphicsCreditByClientFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_see_more_graphics_credit_by_client, container, false);
        //UTILS
        start_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.START_DATE);
        end_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.END_DATE);
        // The currency is shared through the pager adapter, so every See More tab reads the same
        // filter. Its id is the last query argument.
        currency = SectionsPagerAdapterSeeMore.CURRENCY;
        //OBJECTS
        horizontal_bar_chart = (HorizontalBarChart) rootView.findViewById(R.id.horizontal_bar_chart);
        pw_loading = (ProgressWheel) rootView.findViewById(R.id.pw_loading);
        // A company id of 0 in GlobalContext is treated as unset and falls back to
        // Config.getCompanyId().
        c_company = (GlobalContext.getInstance().getCompany_id() == 0) ? Config.getCompanyId() : GlobalContext.getInstance().getCompany_id();
        // The request starts only after the views are bound, because the callbacks write to
        // pw_loading and horizontal_bar_chart.
        getAllCretitbyClient();
        return rootView;
    }

    //RESPONSE

    private void getAllCretitbyClient(){
        // Asks for page 0 with a page size of 50 and an empty search string. No later page is
        // requested.
        call = ApiAdapter.getApi().getAllCreditByClient(Config.getToken(),c_company,"",start_date,
                end_date,0,50,
                currency.getCurrency_id());
        call.enqueue(new Callback<CreditResult>() {
            @Override
            public void onResponse(Call< CreditResult> call, Response<CreditResult> response) {
                // The body is logged before the success check, so error responses are logged too
                // (with whatever body Retrofit gives them).
                Utility.LOG(call,response.body());
                if (response.isSuccessful()){
                    onSalesCreditSuccess(response.body().getResult());
                }else{
                    onSalesCreditFail();
                    // The failure handler runs before the error report, so the UI is updated even
                    // if reporting is slow.
                    Utility.SERVER_ERROR(call,response,getClass().getName(),"getAllCretitbyClient");
                }

            }

            @Override
            public void onFailure(Call<CreditResult > call, Throwable t) {
                // Cancelling in onDestroy also ends up in onFailure. Skipping that case avoids a
                // toast and view updates for a fragment that is going away.
                if (!call.isCanceled()){
                    onSalesCreditFail();
                    Utility.SERVER_ERROR(call,t,getClass().getName(),"getAllCretitbyClient");
                }
            }
        });
    }

    /**
     * Builds one BarEntry per credit, using its list position as the x index so that entry i
     * matches label i. For example, balances that parse to 120.5 and 80 become entries (120.5, 0)
     * and (80, 1), labelled with their client names. An empty list only hides the loader and shows
     * a no-records toast, so the chart stays hidden.
     */
    public void onSalesCreditSuccess(ArrayList<Credit> creditList) {
        int size = creditList.size();
        if(size == 0){
            pw_loading.setVisibility(View.GONE);
            Toast.makeText(GlobalContext.getInstance(),R.string.no_records_found,Toast.LENGTH_SHORT).show();
        }else {
            pw_loading.setVisibility(View.GONE);
            horizontal_bar_chart.setVisibility(View.VISIBLE);
            //CREO LISTA PARA GRAFICAR
            ArrayList<BarEntry> entries = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<String>();
            int i =0;
            for (Credit data :creditList){
                entries.add(new BarEntry(Utility.PARCE_TO_FLOAT(data.getCurrent_credit_balance()),i));
                labels.add(data.getClient_name());
                i++;
            }
            //DATASET
            //ARMANDO GRFICA
            BarDataSet dataset = new BarDataSet(entries, getResources().getString(R.string.sub_total));
            dataset.setColors(ColorTemplate.COLORFUL_COLORS);
            // BarData pairs the label list with the dataset. Each entry's x index points into
            // labels.
            BarData data = new BarData(labels,dataset);
            horizontal_bar_chart.setData(data);
            horizontal_bar_chart.setDescription(getResources().getString(R.string.sub_total));
            // invalidate makes the chart redraw with the newly set data.
            horizontal_bar_chart.invalidate();
        }
    }
    /**
     * Used for both HTTP errors and transport failures. It hides the loader and asks the user to
     * try again, leaving the chart hidden.
     */
    public void onSalesCreditFail(){
        pw_loading.setVisibility(View.GONE);
        Toast.makeText(GlobalContext.getInstance(),R.string.something_wrong_try_again,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        // Cancels any outstanding request. The onFailure guard then suppresses the resulting
        // callback.
        if (call!=null) call.cancel();
        super.onDestroy();
    }
}
