/*
 * Fetches stock items for the company in the shared report currency, and charts each item's
 * quantity as one bar of a horizontal chart labelled with the item name. Unlike the date-based
 * reports, it sends no date range, only a search string, a page and a page size. onCreateView sets
 * the filters, empties the accumulated list and starts the request. Each successful page is
 * appended to minStocklList, and the chart is rebuilt from all stored rows. The call is kept so
 * that a new request or onDestroy can cancel it, and failures caused by cancelling are ignored.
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
import com.teltevo.tallerbike.model.graphic.MinStock;
import com.teltevo.tallerbike.model.graphic.MinStockResult;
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

public class SeeMoreGraphicsMinStockFragment extends Fragment{

    //UTILS
    private Currency currency;
    /**
     * Company id for the request. It is resolved in onCreateView.
     */
    private int c_company;
    /**
     * Search text sent to the server. onCreateView sets it to an empty string.
     */
    private String search;
    /**
     * Page number for the request. onCreateView sets it to 0.
     */
    private int pPage;

    //OBJECTS
    private HorizontalBarChart horizontal_bar_chart;
    private ProgressWheel pw_loading;
    /**
     * The current request. It is cancelled before a new one starts and again in onDestroy.
     */
    private Call<MinStockResult> call;
    /**
     * Rows from every successful page so far. The chart always draws all of them.
     */
    private ArrayList<MinStock> minStocklList;

    public SeeMoreGraphicsMinStockFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_see_more_graphics_min_stock, container, false);
        // The currency is shared through a static field of the pager adapter, and its id is the
        // last query argument.
        currency = SectionsPagerAdapterSeeMore.CURRENCY;
        // A company id of 0 in GlobalContext is treated as unset, so Config.getCompanyId() is
        // used.
        c_company = (GlobalContext.getInstance().getCompany_id() == 0) ? Config.getCompanyId() : GlobalContext.getInstance().getCompany_id();
        search = "";
        pPage = 0;
        horizontal_bar_chart = (HorizontalBarChart) rootView.findViewById(R.id.horizontal_bar_chart);
        pw_loading = (ProgressWheel) rootView.findViewById(R.id.pw_loading);
        // The list is reset here so that a recreated view does not chart rows from its previous
        // life.
        minStocklList = new ArrayList<>();
        getMinStock();
        return rootView;
    }

    //RESPONSE
    private void getMinStock(){
        // Cancelling first keeps only the newest response. The cancelled call's onFailure is then
        // skipped.
        if (call!=null) call.cancel();
        // Requests the current page with a page size of 20, the search text and the currency id.
        call = ApiAdapter.getApi().getMinStock(Config.getToken(),c_company,
                search,pPage,20,currency.getCurrency_id());
        call.enqueue(new Callback<MinStockResult>() {
            @Override
            public void onResponse(Call<MinStockResult> call, Response<MinStockResult> response) {
                // Logs before the status check, so failed responses are logged as well.
                Utility.LOG(call,response.body());
                if (response.isSuccessful()){
                    onMinStockSuccess(response.body().getResult(),response.body().getTotal_items());
                }else{
                    onGetOnMinStockError();
                    Utility.SERVER_ERROR(call,response,getClass().getName(),"getMinStock");
                }
            }

            @Override
            public void onFailure(Call<MinStockResult> call, Throwable t) {
                // Skips failures from cancelled calls. Otherwise it reports the error first and
                // then updates the UI.
                if (!call.isCanceled()){
                    Utility.SERVER_ERROR(call,t,getClass().getName(),"getMinStock");
                    onGetOnMinStockError();
                }
            }
        });
    }

    /**
     * Appends the page to the stored list and gives each stored row its list position as the x
     * index. For example, two rows with quantities 3 and 1 become (3, 0) and (1, 1). If the next
     * page adds a row with quantity 6, it becomes (6, 2). An empty page only hides the loader and
     * shows a no-records toast.
     */
    public void onMinStockSuccess( ArrayList<MinStock> minStockList,int totalItems) {
        int size = minStockList.size();
        if(size == 0){
            pw_loading.setVisibility(View.GONE);
            Toast.makeText(GlobalContext.getInstance(),R.string.no_records_found,Toast.LENGTH_SHORT).show();
        }else {
            pw_loading.setVisibility(View.GONE);
            horizontal_bar_chart.setVisibility(View.VISIBLE);

            minStocklList.addAll(minStockList);
            //CREO LISTA PARA GRAFICAR
            ArrayList<BarEntry> entries = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<String>();
            int i =0;
            for (MinStock data :minStocklList){
                // The quantity is used as the bar value without any parsing.
                entries.add(new BarEntry(data.getQuantity(),i));
                labels.add(data.getName());
                i++;
            }
            //DATASET
            //ARMANDO GRFICA
            BarDataSet dataset = new BarDataSet(entries, getResources().getString(R.string.mini_stock_orders));
            dataset.setColors(ColorTemplate.COLORFUL_COLORS);
            // The labels list is matched to entries through their x indices.
            BarData data = new BarData(labels,dataset);
            horizontal_bar_chart.setData(data);
            horizontal_bar_chart.setDescription(getResources().getString(R.string.mini_stock_orders));
            // Forces a redraw with the rebuilt data.
            horizontal_bar_chart.invalidate();
        }
    }

    /**
     * Handles both HTTP errors and transport failures. It hides the loader and shows a retry
     * message.
     */
    public void onGetOnMinStockError() {
        pw_loading.setVisibility(View.GONE);
        Toast.makeText(GlobalContext.getInstance(),R.string.something_wrong_try_again,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        // Cancels any request still pending when the fragment is destroyed.
        if (call!=null) call.cancel();
        super.onDestroy();
    }
}
