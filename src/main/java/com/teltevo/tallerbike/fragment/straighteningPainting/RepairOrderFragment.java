/*
 * Shows one repair order passed in through the fragment's arguments: client contact details,
 * credit limit, creation date, vehicle data and the list of service items fetched from the server.
 * onCreateView binds the views, reads the order, fills the header through loadBottomSheets and
 * starts the asynchronous item request, whose callback refills the shared items list and refreshes
 * its adapter. The build-time variant in Config.COMPANY_TYPE_BIKE decides whether plate and fuel
 * fields are shown and which vehicle icon sits beside the model. Buttons dispatch through onClick
 * to contact actions, the PDF viewer, a photo dialog or the proforma screen.
 */
package com.teltevo.tallerbike.fragment.straighteningPainting;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.ViewPdfActivity;
import com.teltevo.tallerbike.adapter.AdapterObservation;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.utility.ActionUtility;
import com.teltevo.tallerbike.utility.DialogUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RepairOrderFragment extends Fragment implements View.OnClickListener {

    private LinearLayout ly_color;
    private RepairOrder order;
    private Button btn_whatsapp, btn_call, btn_email, btn_view_pdf, btn_order_proforma;
    private ImageButton btn_share_pdf;
    private Button btn_part_repair;

    private AdapterObservation adapterObservation;
    private RecyclerView rv_obs;
    private LinearLayoutManager linearLayoutObservation;

    private TextView tv_client_name;
    private TextView tv_credit_limit;
    private TextView tv_plaque;
    private TextView tv_brand;
    private TextView tv_style;
    private TextView tv_gas;
    private TextView tv_model;
    private TextView tv_created_at;
    private RecyclerView recycler;

    /**
     * Same list instance the adapter holds, so refilling it in place and notifying is enough to
     * redraw the rows.
     */
    private ArrayList<ServiceItem> items;

    public RepairOrderFragment() {
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_repair_order, container, false);
        tv_client_name = root.findViewById(R.id.tv_client_name);
        tv_plaque = root.findViewById(R.id.tv_plaque);
        tv_brand = root.findViewById(R.id.tv_brand);
        tv_style = root.findViewById(R.id.tv_style);
        tv_gas = root.findViewById(R.id.tv_gas);
        tv_model = root.findViewById(R.id.tv_model);
        tv_created_at = root.findViewById(R.id.tv_created_at);
        tv_credit_limit = root.findViewById(R.id.tv_credit_limit);
        ly_color = root.findViewById(R.id.ly_color);
        // A grid with a span count of 1 lays items out as a single vertical column.
        linearLayoutObservation = new GridLayoutManager(getContext(), 1);
        recycler = root.findViewById(R.id.rv_obs);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(linearLayoutObservation);

        btn_whatsapp = root.findViewById(R.id.btn_whatsapp);
        btn_call = root.findViewById(R.id.btn_call);
        btn_email = root.findViewById(R.id.btn_email);
        btn_view_pdf = root.findViewById(R.id.btn_view_pdf);
        btn_share_pdf = root.findViewById(R.id.btn_share_pdf);
        btn_part_repair = root.findViewById(R.id.btn_part_repair);
        btn_order_proforma = root.findViewById(R.id.btn_order_proforma);


        // Every button uses this fragment as its listener, and onClick tells them apart by view
        // id.
        btn_whatsapp.setOnClickListener(this);
        btn_call.setOnClickListener(this);
        btn_email.setOnClickListener(this);
        btn_view_pdf.setOnClickListener(this);
        btn_share_pdf.setOnClickListener(this);
        btn_part_repair.setOnClickListener(this);
        btn_order_proforma.setOnClickListener(this);

        linearLayoutObservation = new GridLayoutManager(getContext(), 1);
        items = new ArrayList<>();
        adapterObservation = new AdapterObservation(items);

        // This looks up the same view id as recycler, so this layout manager and the adapter end
        // up on that one list.
        rv_obs = (RecyclerView) root.findViewById(R.id.rv_obs);
        rv_obs.setHasFixedSize(true);
        rv_obs.setLayoutManager(linearLayoutObservation);
        rv_obs.setAdapter(adapterObservation);

        // The arguments bundle must carry the order under "order": loadBottomSheets skips a null
        // order, but loadSubServices and the click handlers read its fields directly.
        order = (RepairOrder) getArguments().getSerializable("order");
        // Runs after order is assigned, because both calls read it.
        loadBottomSheets();
        refresObservation();

        // product variant is fixed at build time
        switch (Config.COMPANY_TYPE_BIKE) {
            case 2:
            case 4:
                tv_plaque.setVisibility(View.GONE);
                tv_gas.setVisibility(View.GONE);
                Drawable drawableBicycle = getResources().getDrawable(R.drawable.ic_bicycle_gray);
                // setCompoundDrawables draws a drawable only within its own bounds, so they are
                // set to the intrinsic size first; without them the icon would have zero size.
                drawableBicycle.setBounds(0, 0, drawableBicycle.getIntrinsicWidth(), drawableBicycle.getIntrinsicHeight());
                tv_model.setCompoundDrawables(drawableBicycle, null, null, null);
                break;
            case 5:
            case 6:
                Drawable drawableMoto = getResources().getDrawable(R.drawable.ic_moto_gray);
                drawableMoto.setBounds(0, 0, drawableMoto.getIntrinsicWidth(), drawableMoto.getIntrinsicHeight());
                tv_model.setCompoundDrawables(drawableMoto, null, null, null);
                break;
        }

        return root;
    }

    private void loadBottomSheets() {

        if (order != null) {
            tv_client_name.setText(order.getClient_name());
            // Reads the nested client, so an order with no client object fails here.
            tv_credit_limit.setText(PatternFormatUtility.CURRENCY_FORMAT(order.getClient().getCredit_limit()));
            btn_whatsapp.setText(order.getClient_phone());
            btn_email.setText(order.getClient().getEmail());
            btn_call.setText(order.getClient_phone());
            tv_created_at.setText(PatternFormatUtility.GET_DATE_FORMAT(order.getCreated_at()));
            // The single & evaluates all three checks without short-circuiting; when the order has
            // no vehicle, brand, style, color, model, plate and fuel all stay unset.
            if (
                    tv_plaque.getText() != null
                            & tv_brand.getText() != null
                            & order.getVehicle() != null
                    ) {
                tv_brand.setText(order.getBrand());
                tv_style.setText(order.getVehicle().getStyle_name());
                ly_color.setBackgroundColor(order.getVehicle().getColor());
                tv_model.setText(order.getVehicle().getModel_name());

                // product variant is fixed at build time
                switch (Config.COMPANY_TYPE_BIKE) {
                    case 1:
                    case 3:
                    case 5:
                    case 6:
                        tv_plaque.setText(order.getPlaque());
                        // The fuel value is shown as a percentage, for example 75 becomes "75%".
                        tv_gas.setText(order.getFuel() + "%");
                        break;
                    case 2:
                    case 4:
                        // Variants 2 and 4 hide these fields here as well as in onCreateView,
                        // whichever runs later.
                        tv_plaque.setVisibility(View.GONE);
                        tv_gas.setVisibility(View.GONE);
                        break;
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_whatsapp:
                ActionUtility.whatsApp(getContext(), order.getClient_phone());
                break;
            case R.id.btn_call:
                ActionUtility.call(getContext(), order.getClient_phone());
                break;
            case R.id.btn_email:
                ActionUtility.sendEmail(getContext(), order.getClient().getEmail());
                break;
            case R.id.btn_share_pdf:
            case R.id.btn_view_pdf:
                // Share and view both open the same viewer with the order id and option 2.
                Intent views_pdf = new Intent(getContext(), ViewPdfActivity.class);
                views_pdf.putExtra("order_id", order.getId());
                views_pdf.putExtra("OPTION", (byte) 2);
                startActivity(views_pdf);
                break;
            case R.id.btn_part_repair:
                showViewImage();
                break;
            case R.id.btn_order_proforma:
                shareProforma();
                break;
        }
    }

    private void shareProforma() {
        Intent share_pdf = new Intent(getContext(), ViewPdfActivity.class);
        share_pdf.putExtra("OPTION", (byte) 6);
        // Passes the order held in GlobalContext rather than this fragment's order, so that global
        // value must be set beforehand.
        share_pdf.putExtra("order", GlobalContext.getInstance().getCurrent_order());
        startActivity(share_pdf);
    }

    private void showViewImage() {
        // Any exception from opening the photo dialog is only printed, so a failed open leaves the
        // screen as it was.
        try {
            DialogUtility.showDialogViewPhoto(getChildFragmentManager(), order.getStraightening_painting_url());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refresObservation() {
        loadSubServices();
    }

    private void loadSubServices() {
        // Users without the "seeorderrepairservices" permission send their own user id, so a user
        // with id 7 sends 7; users with it send 0.
        int technician = !PermissionUser.isPermission("seeorderrepairservices") ? Config.getUserId() : 0;
        ApiAdapter.getApi().getServiceItemsByServiceAndOrder(Config.getToken(), Config.getCompanyId(), order.getId(), 0, technician, "").enqueue(new Callback<ArrayList<ServiceItem>>() {
            @Override
            public void onResponse(Call<ArrayList<ServiceItem>> call, Response<ArrayList<ServiceItem>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // Clears before adding so that repeated loads replace the rows instead of
                    // appending duplicates.
                    items.clear();
                    items.addAll(response.body());
                } else
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "loadSubServices");

                // Runs on both branches, so on an error the adapter simply redraws the unchanged
                // list.
                adapterObservation.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ArrayList<ServiceItem>> call, Throwable t) {
                // Errors are logged only while the fragment is still attached to an activity.
                if (call != null && t != null && getActivity() != null)
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "loadSubServices");
            }
        });
    }


}
