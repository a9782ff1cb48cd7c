/*
 * Fetches service usage counts for the report's company and date range, and charts each service's
 * quantity as one bar of a horizontal chart labelled with the service name. onCreateView reads the
 * shared filters from SectionsPagerAdapterSeeMore, resolves the company id and starts the request.
 * The Retrofit callback routes to onGetServiceItemSuccess or onGetServiceItemFail, and both of
 * them hide the progress wheel. The call is held in a field so that onDestroy can cancel it, and a
 * failure caused by that cancel is ignored.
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
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.model.service.ServiceItemResult;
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

public class SeeMoreGraphicsFrequentServicesFragment extends Fragment{

    //UTILS
    private String start_date;
    /**
     * Together with start_date, holds the report range after it has been reformatted by
     * PatternFormatUtility.GET_DATE_FORMAT_MYSQL.
     */
    private String end_date;
    /**
     * Read from the shared pager filters, but not sent by the request in this class.
     */
    private Currency currency;
    private int c_company;
    /**
     * Kept so that onDestroy can cancel a pending request.
     */
    private Call<ServiceItemResult> call;

    //OBJECTS
    private HorizontalBarChart horizontal_bar_chart;
    private ProgressWheel pw_loading;

    public SeeMoreGraphicsFrequentServicesFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_see_more_graphics_frequent_services, container, false);
        //UTILS
        start_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.START_DATE);
        end_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.END_DATE);
        // Currency comes from the static field shared by all See More tabs.
        currency = SectionsPagerAdapterSeeMore.CURRENCY;
        //OBJECTS
        horizontal_bar_chart = (HorizontalBarChart) rootView.findViewById(R.id.horizontal_bar_chart);
        pw_loading = (ProgressWheel) rootView.findViewById(R.id.pw_loading);
        // A company id of 0 in GlobalContext counts as unset, so Config.getCompanyId() is used
        // instead.
        c_company = (GlobalContext.getInstance().getCompany_id() == 0) ? Config.getCompanyId() : GlobalContext.getInstance().getCompany_id();
        // The views are bound before the request so that the callbacks can update them.
        getServiceQuantityByDateAll();
        return rootView;
    }

    //RESPONSE

    private void getServiceQuantityByDateAll(){
        // Asks for page 0 with a page size of 20 and an empty search string. No further page is
        // fetched.
        call = ApiAdapter.getApi().getServiceQuantityByDateAll(Config.getToken(),
                c_company,"",start_date,end_date,0,
                20 );
        call.enqueue(new Callback<ServiceItemResult>() {
            @Override
            public void onResponse(Call<ServiceItemResult> call, Response<ServiceItemResult> response) {
                // Logs the call and body before checking the status, so unsuccessful responses are
                // logged as well.
                Utility.LOG(call,response.body());
                if (response.isSuccessful()){
                    // The total item count from the body is passed along with the list.
                    onGetServiceItemSuccess(response.body().getResult(),response.body().getTotal_items());
                }else{
                    onGetServiceItemFail();
                    Utility.SERVER_ERROR(call,response,getClass().getName(),"getServiceQuantityByDateAll");
                }

            }

            @Override
            public void onFailure (Call<ServiceItemResult > call, Throwable t) {
                // A cancel from onDestroy arrives here as a failure and is skipped, so a fragment
                // being destroyed is not touched.
                if (!call.isCanceled()){
                    onGetServiceItemFail();
                    Utility.SERVER_ERROR(call,t,getClass().getName(),"getServiceQuantityByDateAll");
                }
            }
        });
    }

    /**
     * Only hides the progress wheel. Unlike the empty-result path, it shows no message, so the
     * screen is left blank.
     */
    public void onGetServiceItemFail() {
        pw_loading.setVisibility(View.GONE);
    }

    /**
     * Maps each service to a BarEntry whose x index is its list position, so that bar i uses label
     * i. For example, quantities that parse to 7 and 3 give entries (7, 0) and (3, 1), named after
     * the services. If the list is empty, the loader is hidden and a no-records toast is shown
     * instead.
     */
    public void onGetServiceItemSuccess( ArrayList<ServiceItem> serviceItemList,int totalItems) {
        int size = serviceItemList.size();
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
            for (ServiceItem data :serviceItemList){
                // The quantity goes through Utility.PARCE_TO_FLOAT before it becomes the bar
                // value.
                entries.add(new BarEntry(Utility.PARCE_TO_FLOAT(data.getQuantity()),i));
                labels.add(data.getName());
                i++;
            }
            //DATASET
            //ARMANDO GRFICA
            BarDataSet dataset = new BarDataSet(entries, getResources().getString(R.string.quantity));
            dataset.setColors(ColorTemplate.COLORFUL_COLORS);
            // BarData links the labels list to the dataset through the entries' x indices.
            BarData data = new BarData(labels,dataset);
            horizontal_bar_chart.setData(data);
            horizontal_bar_chart.setDescription(getResources().getString(R.string.quantity));
            // Triggers a redraw with the new data.
            horizontal_bar_chart.invalidate();
        }
    }

    @Override
    public void onDestroy() {
        // Stops an in-flight request. Its failure callback is then skipped by the isCanceled
        // check.
        if (call!=null) call.cancel();
        super.onDestroy();
    }
}
