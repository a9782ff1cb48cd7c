/*
 * Shows the current order's damage notes and the price totals of its selected painting services.
 * onCreateView reads the order id and damages text from GlobalContext, checks the
 * seepricesworkshop permission and sends one request. The callback sums the returned items into
 * preci and preci_iva, then fills the subtotal, tax and total labels, or shows the lines string in
 * each when the user lacks that permission. The totals are computed once per view creation, not on
 * resume.
 */
package com.teltevo.tallerbike.fragment.straighteningPainting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ObservationHistoryCarFragment extends Fragment {

    private int order_id;
    /**
     * Checked once in onCreateView; when false, all three totals show the lines string instead of
     * amounts.
     */
    private Boolean seePrices;

    private TextView tv_subtotal, tv_sales_tax, tv_total, txt_observations;
    /**
     * Running gross sum of item prices, shown as the total.
     */
    private Double preci;
    /**
     * Running net sum, shown as the subtotal; the tax label is preci minus this value.
     */
    private Double preci_iva;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.content_tabs_observation_history_car, container, false);

        // Both sums restart at zero each time the view is created, before the request is sent; the
        // callback only adds to them.
        preci_iva = preci = 0.00;

        tv_subtotal = v.findViewById(R.id.tv_subtotal);
        tv_sales_tax = v.findViewById(R.id.tv_sales_tax);
        tv_total = v.findViewById(R.id.tv_total);
        txt_observations = v.findViewById(R.id.txt_observations);

        order_id = GlobalContext.getInstance().getCurrent_order().getId();
        seePrices = PermissionUser.isPermission("seepricesworkshop");
        // Falls back to an empty string when the order has no damages text.
        txt_observations.setText(GlobalContext.getInstance().getCurrent_order().getDamages() != null ? GlobalContext.getInstance().getCurrent_order().getDamages() : "");
        // Sent only after every label is bound, since the callback writes straight into them.
        getSelectedServicePainting();

        return v;
    }

    private void getSelectedServicePainting(){
        ApiAdapter.getApi().getSelectedServicePainting(Config.getToken(), Config.getCompanyId(), order_id).enqueue(new Callback<ArrayList<ServiceItem>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<ServiceItem>> call, @NonNull Response<ArrayList<ServiceItem>> response) {
                Utility.LOG(call, response.body());
                if(response.isSuccessful()){
                    // With a null body, or once the fragment has left its activity, the labels keep
                    // their layout text.
                    if(response.body() != null && getActivity() != null){
                        for (ServiceItem serviceItem : response.body()){
                            // Every item adds its price to preci, and its price without taxes to
                            // preci_iva (the whole price when it carries none).
                            preci += serviceItem.getPrice();
                            preci_iva += serviceItem.getApply_iva() == 1 ? serviceItem.getPrice_iva() : serviceItem.getPrice();
                        }

                        // Subtotal shows preci_iva, sales tax shows preci minus preci_iva, and
                        // total shows preci. For example, prices 100 and 50 where only the first
                        // applies iva with price_iva 88 give 138, 12 and 150.
                        tv_subtotal.setText(seePrices ? PatternFormatUtility.CURRENCY_FORMAT(preci_iva) : getString(R.string.lines));
                        tv_sales_tax.setText(seePrices ? PatternFormatUtility.CURRENCY_FORMAT(preci
                                - preci_iva) : getString(R.string.lines));
                        tv_total.setText(seePrices ? PatternFormatUtility.CURRENCY_FORMAT(preci) : getString(R.string.lines));

                    }
                }else{
                    // Error responses are only reported; the sums and labels are left untouched.
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getSelectedServicePainting");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<ServiceItem>> call, @NonNull Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getSelectedServicePainting");
            }
        });


    }
}
