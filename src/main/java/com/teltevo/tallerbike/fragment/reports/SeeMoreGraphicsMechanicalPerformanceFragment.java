/*
 * Fetches, for the report's company and date range, how many repairs each mechanic performed, and
 * shows the counts as a horizontal bar chart labelled by name. onCreateView resets the page number
 * and the accumulated list, binds the views, formats the shared dates and starts the request. Each
 * successful response is appended to mechanicsByServiceList, and the whole list is charted again.
 * The call is held in a field so that a new request or onDestroy can cancel it first, and failures
 * from cancelled calls are ignored.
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
import com.teltevo.tallerbike.model.graphic.MechanicsByService;
import com.teltevo.tallerbike.model.graphic.MechanicsByServiceResult;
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

public class SeeMoreGraphicsMechanicalPerformanceFragment extends Fragment{

    //UTILS
    private String start_date;
    /**
     * Together with start_date, holds the range from the shared pager filters after
     * PatternFormatUtility.GET_DATE_FORMAT_MYSQL has reformatted it.
     */
    private String end_date;
    /**
     * Company id for the request. It is resolved in onCreateView.
     */
    private int c_company;
    /**
     * Page number sent with each request. onCreateView sets it to 0.
     */
    private int pPage;

    //OBJETS
    private HorizontalBarChart horizontal_bar_chart;
    private ProgressWheel pw_loading;
    /**
     * The current request. getMechanicsByService cancels it before replacing it, and onDestroy
     * cancels it too.
     */
    private Call<MechanicsByServiceResult> call;
    /**
     * Holds every row received so far. The chart is always rebuilt from this whole list, not only
     * from the latest page.
     */
    private ArrayList<MechanicsByService> mechanicsByServiceList;

    public SeeMoreGraphicsMechanicalPerformanceFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_see_more_graphics_mechanical_performance, container, false);
        // The page and the accumulated list are reset on each view creation, so a recreated view
        // starts from page 0 with no leftover rows.
        pPage = 0;
        horizontal_bar_chart = (HorizontalBarChart) rootView.findViewById(R.id.horizontal_bar_chart);
        pw_loading = (ProgressWheel) rootView.findViewById(R.id.pw_loading);
        mechanicsByServiceList = new ArrayList<>();
        start_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.START_DATE);
        end_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.END_DATE);
        // A company id of 0 in GlobalContext falls back to Config.getCompanyId().
        c_company = (GlobalContext.getInstance().getCompany_id() == 0) ? Config.getCompanyId() : GlobalContext.getInstance().getCompany_id();
        getMechanicsByService();
        return rootView;
    }

    //RESPONSE
    private void getMechanicsByService(){
        // Cancelling the previous call first means only the newest response reaches the UI. The
        // old call's onFailure is then skipped by its isCanceled check.
        if (call!=null) call.cancel();
        // Sends an empty search string, the date range, the current page and a page size of 20.
        call = ApiAdapter.getApi().getMechanicsByService(Config.getToken(),c_company,
                "",start_date,end_date,pPage,20);
        call.enqueue(new Callback<MechanicsByServiceResult>() {
            @Override
            public void onResponse(Call<MechanicsByServiceResult> call, Response<MechanicsByServiceResult> response) {
                // Logs the call and body before the status check, so error responses are logged
                // too.
                Utility.LOG(call,response.body());
                if (response.isSuccessful()){
                    onMechanicsByServiceSuccess(response.body().getResult(),response.body().getTotal_items());
                }else{
                    onGetMechanicsByServiceError();
                    Utility.SERVER_ERROR(call,response,getClass().getName(),"getMechanicsByService");
                }
            }

            @Override
            public void onFailure(Call<MechanicsByServiceResult> call, Throwable t) {
                // Failures from calls cancelled here or in onDestroy are not shown as errors.
                if (!call.isCanceled()){
                    onGetMechanicsByServiceError();
                    Utility.SERVER_ERROR(call,t,getClass().getName(),"getMechanicsByService");
                }
            }
        });
    }

    /**
     * Appends the new rows to the stored list, then builds one entry per stored row with its
     * position as the x index. For example, after a page with counts 5 and 2, the entries are (5,
     * 0) and (2, 1). A later page of one row with count 4 adds (4, 2). An empty page only hides
     * the loader and shows a no-records toast, leaving any existing chart unchanged.
     */
    public void onMechanicsByServiceSuccess( ArrayList<MechanicsByService> mechanicsByService,int totalItems) {
        int size = mechanicsByService.size();
        if(size == 0){
            pw_loading.setVisibility(View.GONE);
            Toast.makeText(GlobalContext.getInstance(),R.string.no_records_found,Toast.LENGTH_SHORT).show();
        }else {
            pw_loading.setVisibility(View.GONE);
            horizontal_bar_chart.setVisibility(View.VISIBLE);

            mechanicsByServiceList.addAll(mechanicsByService);
            //CREO LISTA PARA GRAFICAR
            ArrayList<BarEntry> entries = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<String>();
            int i =0;
            for (MechanicsByService data :mechanicsByServiceList){
                // The quantity is used directly as the bar value, with no parsing step.
                entries.add(new BarEntry(data.getQuantity(),i));
                labels.add(data.getName());
                i++;
            }
            //DATASET
            //ARMANDO GRFICA
            BarDataSet dataset = new BarDataSet(entries, getResources().getString(R.string.amount_of_repairs_performed));
            dataset.setColors(ColorTemplate.COLORFUL_COLORS);
            // BarData ties the labels list to the dataset through the entries' x indices.
            BarData data = new BarData(labels,dataset);
            horizontal_bar_chart.setData(data);
            horizontal_bar_chart.setDescription(getResources().getString(R.string.amount_of_repairs_performed));
            // Redraws the chart with the rebuilt data.
            horizontal_bar_chart.invalidate();
        }
    }

    /**
     * Shared by HTTP errors and transport failures. It hides the loader and asks the user to try
     * again.
     */
    public void onGetMechanicsByServiceError() {
        pw_loading.setVisibility(View.GONE);
        Toast.makeText(GlobalContext.getInstance(),R.string.something_wrong_try_again,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        // Cancels any pending request when the fragment is destroyed.
        if (call!=null) call.cancel();
        super.onDestroy();
    }
}
