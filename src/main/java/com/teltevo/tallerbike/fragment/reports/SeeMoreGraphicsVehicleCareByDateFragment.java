/*
 * Fetches per-date vehicle care figures for the company and report date range and draws them as a
 * horizontal bar chart. onCreateView reads the shared dates and currency, resolves the company id
 * and starts the request. The Retrofit callback then goes either to onVehicleCareByDateSuccess,
 * which fills the chart, or to onGetVehicleCareByDateError, which hides the progress wheel and
 * shows a toast. The call field holds the pending request so that it can be cancelled before a new
 * one starts and when the fragment is destroyed.
 */
package com.teltevo.tallerbike.fragment.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.model.graphic.VehicleCareByDate;
import com.teltevo.tallerbike.model.graphic.VehicleCareByDateResult;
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

public class SeeMoreGraphicsVehicleCareByDateFragment extends Fragment {

    private HorizontalBarChart horizontal_bar_chart;
    /**
     * Rows received from the server; the chart entries are rebuilt from this whole list on
     * success.
     */
    private ArrayList<VehicleCareByDate> vehicleCareByDateList;
    private ProgressWheel pw_loading;
    private String start_date, end_date;
    private int c_company;
    private Call<VehicleCareByDateResult> call;
    private Currency currency;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_see_more_graphics_vehicle_care_by_date, container, false);
        horizontal_bar_chart = view.findViewById(R.id.horizontal_bar_chart);
        vehicleCareByDateList = new ArrayList<>();
        pw_loading = view.findViewById(R.id.pw_loading);
        // Dates and currency come from static fields of SectionsPagerAdapterSeeMore, so those
        // fields must be set before this view is created; the dates are converted to the MySQL
        // format sent to the API.
        start_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.START_DATE);
        end_date = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(SectionsPagerAdapterSeeMore.END_DATE);
        currency = SectionsPagerAdapterSeeMore.CURRENCY;
        // A company id of 0 in GlobalContext falls back to the id from Config; any other value is
        // used as is.
        c_company = (GlobalContext.getInstance().getCompany_id() == 0) ?
                Config.getCompanyId() :
                GlobalContext.getInstance().getCompany_id();
        getVehicleCareByDate();
        return view;
    }

    private void getVehicleCareByDate() {
        // Cancelling the previous request keeps at most one in flight; the cancelled call ends in
        // onFailure, where it is ignored.
        if (call != null)
            call.cancel();
        call = ApiAdapter.getApi().getVehicleCareByDate(
                Config.getToken(),
                c_company,
                start_date,
                end_date
        );
        call.enqueue(new Callback<VehicleCareByDateResult>() {
            @Override
            public void onResponse(@NonNull Call<VehicleCareByDateResult> call, @NonNull Response<VehicleCareByDateResult> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onVehicleCareByDateSuccess(
                            response.body().getResult(),
                            response.body().getTotal_items()
                    );
                } else {
                    onGetVehicleCareByDateError();
                    Utility.SERVER_ERROR(call, response,
                            getClass().getName(), "getVehicleCareByDate");
                }
            }

            @Override
            public void onFailure(@NonNull Call<VehicleCareByDateResult> call, @NonNull Throwable e) {
                // Calls cancelled here or in onDestroy also arrive in onFailure; skipping them
                // avoids an error toast for a request the fragment dropped itself.
                if (!call.isCanceled()) {
                    onGetVehicleCareByDateError();
                    Utility.SERVER_ERROR(call, e,
                            getClass().getName(), "getVehicleCareByDate");
                }
            }
        });
    }

    public void onVehicleCareByDateSuccess(ArrayList<VehicleCareByDate> vehicleCareByDate,
                                           int total_items) {
        // An empty result only hides the progress wheel and shows a toast; the chart is not made
        // visible.
        if (vehicleCareByDate.size() == 0) {
            pw_loading.setVisibility(View.GONE);
            Toast.makeText(GlobalContext.getInstance(), R.string.no_records_found, Toast.LENGTH_SHORT).show();
        } else {
            pw_loading.setVisibility(View.GONE);
            horizontal_bar_chart.setVisibility(View.VISIBLE);
            vehicleCareByDateList.addAll(vehicleCareByDate);
            ArrayList<BarEntry> entries = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();
            int k = 0;
            // k is each bar's x index and matches its label's position. For example, the second
            // record gets BarEntry(quantity, 1), and labels[1] holds its date.
            for (VehicleCareByDate model : vehicleCareByDateList) {
                // Without the seepricesworkshop permission every bar value is 0, so the dates
                // still show but the quantities do not.
                entries.add(new BarEntry((PermissionUser.isPermission("seepricesworkshop")) ?
                        model.getQuantity() : 0, k));
                labels.add(model.getDate());
                k++;
            }
            // The switch has only a default branch, so the dataset is built the same way for every
            // value of Config.COMPANY_TYPE_BIKE.
            switch (Config.COMPANY_TYPE_BIKE) {
                default:
                    BarDataSet dataset = new BarDataSet(entries, getResources().getString(R.string.bike_care));
                    dataset.setColors(ColorTemplate.COLORFUL_COLORS);
                    BarData data = new BarData(labels, dataset);
                    horizontal_bar_chart.setData(data);
                    horizontal_bar_chart.setDescription(getResources().getString(R.string.bike_care));
                    horizontal_bar_chart.invalidate();
            }
        }
    }

    public void onGetVehicleCareByDateError() {
        pw_loading.setVisibility(View.GONE);
        Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops a late response from touching the views of a destroyed fragment; the
        // cancelled call is ignored in onFailure.
        if (call != null)
            call.cancel();
        super.onDestroy();
    }
}
