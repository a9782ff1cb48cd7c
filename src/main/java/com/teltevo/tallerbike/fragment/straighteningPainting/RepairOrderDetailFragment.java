/*
 * Shows a repair order's client and vehicle details and lets the user reach the client by
 * WhatsApp, phone or email. onCreateView binds the views, takes the order passed under the "order"
 * argument and, if there is one, fetches a fresh copy by id. The reply becomes GlobalContext's
 * current order and is rendered through onLoadOrder and loadBottomSheets. Config.COMPANY_TYPE_BIKE
 * picks the title, the icon beside the model and whether the plate and fuel rows show, both at
 * creation and again when the data loads.
 */
package com.teltevo.tallerbike.fragment.straighteningPainting;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.utility.ActionUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RepairOrderDetailFragment extends Fragment implements View.OnClickListener {

    private TextView tv_client_name, tv_plaque, tv_brand, tv_style, tv_model, tv_gas, tv_created_at, tv_credit_limit, tv_title;
    private Button btn_whatsapp, btn_call, btn_email;

    private LinearLayout ly_share, ly_color;
    /**
     * Order deserialized from the arguments. The server reply is never stored here, so
     * getRepairOrder takes its id from this object and onClick takes the phone and email from it.
     */
    private RepairOrder repairOrder;

    public RepairOrderDetailFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_repair_order_detail, container, false);

        tv_client_name = v.findViewById(R.id.tv_client_name);
        tv_plaque = v.findViewById(R.id.tv_plaque);
        tv_brand = v.findViewById(R.id.tv_brand);
        tv_style = v.findViewById(R.id.tv_style);
        tv_gas = v.findViewById(R.id.tv_gas);
        tv_model = v.findViewById(R.id.tv_model);
        tv_created_at = v.findViewById(R.id.tv_created_at);
        tv_credit_limit = v.findViewById(R.id.tv_credit_limit);
        tv_title = v.findViewById(R.id.tv_title);

        btn_whatsapp = v.findViewById(R.id.btn_whatsapp);
        btn_call = v.findViewById(R.id.btn_call);
        btn_email = v.findViewById(R.id.btn_email);
        btn_whatsapp.setOnClickListener(this);
        btn_call.setOnClickListener(this);
        btn_email.setOnClickListener(this);

        ly_share = v.findViewById(R.id.ly_share);
        ly_color = v.findViewById(R.id.ly_color);

        // Without arguments, or with no order under the "order" key, no request is sent and the
        // labels keep their layout text.
        Bundle bundle = getArguments();
        if (bundle != null) {
            repairOrder = (RepairOrder) bundle.getSerializable("order");
            if (repairOrder != null){
                getRepairOrder();
            }
        }

        // Vehicle type id of this app (2 = bicycle)
        switch (Config.COMPANY_TYPE_BIKE){
            case 2:
            case 4:
                tv_title.setText(R.string.details_bicycle);
                // Cases 2 and 4 hide the plate and fuel rows here and again in loadBottomSheets,
                // so they stay hidden after the order loads.
                tv_plaque.setVisibility(View.GONE);
                tv_gas.setVisibility(View.GONE);
                // setCompoundDrawables draws with whatever bounds the drawable already has, so the
                // bounds are set first to the image's intrinsic size.
                Drawable drawableBicycle = getResources().getDrawable(R.drawable.ic_bicycle_gray);
                drawableBicycle.setBounds(0, 0, drawableBicycle.getIntrinsicWidth(), drawableBicycle.getIntrinsicHeight());
                tv_model.setCompoundDrawables(drawableBicycle, null, null, null);
                break;
            case 5:
            case 6:
                // Cases 5 and 6 keep the plate and fuel rows visible and change only the icon and
                // title; any other value keeps the layout's defaults.
                Drawable drawableMoto = getResources().getDrawable(R.drawable.ic_moto_gray);
                drawableMoto.setBounds(0, 0,drawableMoto.getIntrinsicWidth(), drawableMoto.getIntrinsicHeight());
                tv_model.setCompoundDrawables(drawableMoto, null, null, null);
                tv_title.setText(R.string.details_motorcycle);
                break;
            default:    //    OTHERS
                break;
        }

        return v;
    }


    private void getRepairOrder(){
        // Looks up the order by the argument's id; the response, not the argument object, is what
        // gets displayed.
        ApiAdapter.getApi().getRepairOrder(Config.getToken(), Config.getCompanyId(), repairOrder.getId(), 0).enqueue(new Callback<RepairOrder>() {
            @Override
            public void onResponse(@NonNull Call<RepairOrder> call, @NonNull Response<RepairOrder> response) {
                Utility.LOG(call, response.body());

                if (response.isSuccessful()){
                    // A successful reply replaces the app-wide current order, which the other
                    // fragments here read for their order id and damages text, before it is
                    // rendered.
                    GlobalContext.getInstance().setCurrent_order(response.body());
                    // onLoadOrder ignores the -1; a null body still reaches loadBottomSheets,
                    // which then only hides ly_share.
                    RepairOrderDetailFragment.this.onLoadOrder(-1, response.body()); // LOAD ORDER
                }else{
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "onEditOrder");
                }
            }

            @Override
            public void onFailure(@NonNull Call<RepairOrder> call, @NonNull Throwable t) {
                // Failures are reported only while the fragment is still attached to an activity.
                if (call != null && t != null && getActivity() != null){
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "onEditOrder");
                }
            }
        });
    }

    private void loadBottomSheets(RepairOrder repairOrder){

        // The share row is hidden on every call, even when the order is null.
        ly_share.setVisibility(View.GONE);

        if (repairOrder != null) {
            tv_client_name.setText(repairOrder.getClient_name());

            // Credit limit and email come from the nested client object, while the name and phone
            // are read from the order itself.
            tv_credit_limit.setText(PatternFormatUtility.CURRENCY_FORMAT(repairOrder.getClient().getCredit_limit()));

            btn_whatsapp.setText(repairOrder.getClient_phone());
            btn_email.setText(repairOrder.getClient().getEmail());
            btn_call.setText(repairOrder.getClient_phone());

            tv_created_at.setText(PatternFormatUtility.GET_DATE_FORMAT(repairOrder.getCreated_at()));

            // Vehicle fields are filled only when all three checks pass; with no vehicle, brand,
            // style, colour and model keep their earlier text.
            boolean control = true;
            control &= tv_plaque.getText() != null;
            control &= tv_brand.getText() != null;
            control &= repairOrder.getVehicle() != null;

            if (control) {
                tv_brand.setText(repairOrder.getBrand());
                tv_style.setText(repairOrder.getVehicle().getStyle_name());
                // The vehicle's getColor value is used directly as the background colour int.
                ly_color.setBackgroundColor(repairOrder.getVehicle().getColor());
                tv_model.setText(repairOrder.getVehicle().getModel_name());


                // Cases 1, 3, 5 and 6 fill the plate and the fuel with a percent sign (fuel 75
                // shows as "75%"); cases 2 and 4 hide both rows; other values leave them as they
                // are.
                switch (Config.COMPANY_TYPE_BIKE) {
                    case 1:
                    case 3:
                    case 5:
                    case 6:
                        tv_plaque.setText(repairOrder.getPlaque());

                        tv_gas.setText(repairOrder.getFuel()+"%");

                        break;
                    case 2:
                    case 4:
                        tv_plaque.setVisibility(View.GONE);
                        tv_gas.setVisibility(View.GONE);
                        break;
                    default:    //    OTHERS
                        break;
                }

            }
        }

    }


    @Override
    public void onClick(View v) {
        // Routes clicks by view id from the three contact buttons; any other view falls to the
        // no-op default.
        switch (v.getId()) {
            case R.id.btn_whatsapp:
                ActionUtility.whatsApp(getContext(), repairOrder.getClient_phone());
                break;
            case R.id.btn_call:
                ActionUtility.call(getContext(), repairOrder.getClient_phone());
                break;
            case R.id.btn_email:
                ActionUtility.sendEmail(getContext(), repairOrder.getClient().getEmail());
                break;
            default:
                break;
        }
    }

    /**
     * Called by the request callback; the button argument is not read, and only the order is
     * passed on to loadBottomSheets.
     */
    public void onLoadOrder(int button, RepairOrder repairOrder) {
        loadBottomSheets(repairOrder);
    }
}
