/*
 * Runs a multi-step intake wizard for the repair order held in GlobalContext. It fetches which
 * steps the company enables, builds the CarCareStep rows in the side RecyclerView, and swaps one
 * step fragment at a time into lay_content. The FABs, row taps, fragment callbacks and client
 * results all move through navigateNextBefore. That method moves the highlight, asks the outgoing
 * fragment to save, and loads the next fragment or hands off to another activity. The fields
 * items, position, id and order hold the shared state, and order changes are also written into
 * GlobalContext. Leaving the last row finalizes the order as step 12 and may email it before
 * opening CarRepairActivity, while a currency request writes the resolved currencies into
 * GlobalContext.
 */
package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.carCare.CarCareStepAdapter;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.CarCare.OnCarCareStep;
import com.teltevo.tallerbike.callback.OnStepStatusChange;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.order.DialogOutOrder;
import com.teltevo.tallerbike.fragment.carcare.CarCareBaseFragment;
import com.teltevo.tallerbike.fragment.carcare.CarDetailsFragment;
import com.teltevo.tallerbike.fragment.carcare.ChooseAssetsFragment;
import com.teltevo.tallerbike.fragment.carcare.ChooseCustomerFragment;
import com.teltevo.tallerbike.fragment.carcare.ChoosePhotosFragment;
import com.teltevo.tallerbike.fragment.carcare.ChooseStyleFragment;
import com.teltevo.tallerbike.fragment.carcare.ClientSignatureFragment;
import com.teltevo.tallerbike.fragment.carcare.DamageFragment;
import com.teltevo.tallerbike.fragment.carcare.HistoryFragment;
import com.teltevo.tallerbike.model.client.Client;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.model.order.CarCareStep;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.order.RepairOrderStep;
import com.teltevo.tallerbike.utility.ActionUtility;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.KeyboardUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for three sources: step rows in the list (OnCarCareStep), step fragments
 * reporting completion (OnStepStatusChange), and the style fragment's own next action
 * (onClickNext).
 */
public class CarCareActivity extends AppCompatActivity implements View.OnClickListener,
        ChooseStyleFragment.OnFragmentInteractionListener,
        OnStepStatusChange, OnCarCareStep {

    //Widgets
    private FloatingActionButton fab_previous, fab_next;
    private RecyclerView rv_list;
    /**
     * Kept as the base adapter type, so only the notify calls are used on it. The rows it shows
     * are exactly the items list.
     */
    private RecyclerView.Adapter adapter;
    private CoordinatorLayout cl_content;
    private LinearLayoutManager lay_manager;
    private TextView tv_title;
    private BottomSheetBehavior bsb;
    private CoordinatorLayout bottomSheet_home;
    private CardView ly_info;
    private LinearLayout ly_color;
    private Button btn_whatsapp, btn_call, btn_email;
    private ImageView img_carwash;

    //other
    private Intent intent;
    private Bundle bundle;
    private FragmentManager fr_manager;
    /**
     * The step fragment last created by navigateNextBefore, or re-found after a restore. saveData
     * treats a non-null value as "a step is on screen" but saves through the fragment found by
     * tag.
     */
    private CarCareBaseFragment fragment;
    private Bundle args;
    /**
     * id is a requested step id, from the intent extra or a row tap. position is an index into
     * items. FAB navigation updates position only, so the two can differ.
     */
    private int id, position;
    private RepairOrder order;
    private LinearLayout ly_share;
    private Button btn_edit_client;
    private TextView tv_order_id;
    private ProgressDialog pd_loading;
    /**
     * When false, every generated row gets a true third CarCareStep argument and free movement
     * between steps follows. When true, that argument comes from the order's own data.
     */
    private boolean isUpdateCurrentStep;
    /**
     * A new bundle is created for each fragment load and passed as that fragment's arguments.
     */
    private Bundle argsFragment;
    private CardView cv_obs;
    private TextView tv_plaque, tv_plaque_header, tv_brand, tv_style, tv_gas, tv_model, tv_created_at, tv_credit_limit;
    /**
     * The rows in display order; an index here is what position refers to.
     */
    private ArrayList<CarCareStep> items;
    /**
     * Used only for the order-email progress dialog; pd_loading is a separate dialog used for
     * loading the steps.
     */
    private ProgressDialog pd_dialog;
    /**
     * The server's step configuration read by isShowStep; it is filled only by a successful
     * loadStep.
     */
    private ArrayList<RepairOrderStep> itemsStep;

    //Currency
    private ArrayList<Currency> itemsCurrency;
    /**
     * The currency resolved for this order in getCurrencyByUserSuccess; it stays null until that
     * response arrives.
     */
    private Currency currency;
    private Currency currencyDefault;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_care);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Safe to dereference because the toolbar was installed as the action bar on the previous
        // line.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The selector is the constant 2, so only the bicycle-reception branch runs and the car,
        // carwash and motorcycle titles are never set.
        switch (Config.COMPANY_TYPE_BIKE) {
            case 1:
                if(GlobalContext.getInstance().getCurrent_order().is_carwash())
                    setTitle(String.format(getResources().getString(R.string.title_activity_car_care_carwash), String.valueOf(GlobalContext.getInstance().getCurrent_order().getOrder_number())));
                else
                    setTitle(String.format(getResources().getString(R.string.title_activity_car_care), String.valueOf(GlobalContext.getInstance().getCurrent_order().getOrder_number())));

                break;
            case 2:
                setTitle(String.format("%s: %s", getResources().getString(R.string.bicycle_reception), GlobalContext.getInstance().getCurrent_order().getOrder_number()));
                break;
            case 3:
                if(GlobalContext.getInstance().getCurrent_order().is_carwash())
                    setTitle(String.format(getResources().getString(R.string.title_activity_car_care_carwash), String.valueOf(GlobalContext.getInstance().getCurrent_order().getOrder_number())));
                else
                    setTitle(String.format(getResources().getString(R.string.title_activity_car_care), String.valueOf(GlobalContext.getInstance().getCurrent_order().getOrder_number())));
                break;
            case 4:
                setTitle(String.format("%s: %s", getResources().getString(R.string.bicycle_reception), GlobalContext.getInstance().getCurrent_order().getOrder_number()));
                break;

            case 5:
                if(GlobalContext.getInstance().getCurrent_order().is_carwash())
                    setTitle(String.format("%s: %s", getResources().getString(R.string.motorcycle_reception), String.valueOf(GlobalContext.getInstance().getCurrent_order().getOrder_number())));
                else
                    setTitle(String.format("%s: %s", getResources().getString(R.string.motorcycle_reception), String.valueOf(GlobalContext.getInstance().getCurrent_order().getOrder_number())));

                break;
            case 6:
                setTitle(String.format("%s: %s", getResources().getString(R.string.motorcycle_reception), GlobalContext.getInstance().getCurrent_order().getOrder_number()));
                break;
            default:
                break;

        }


        // Must exist before loadStep's callback can fill it; isShowStep also reads it.
        itemsStep = new ArrayList<>();
        fab_previous = findViewById(R.id.fab_previous);
        fab_next = findViewById(R.id.fab_next);
        tv_title = findViewById(R.id.tv_title);
        fr_manager = getSupportFragmentManager();
        cl_content = findViewById(R.id.cl_content);
        // Read once here. Later refreshes replace the order in GlobalContext, but this field keeps
        // its own reference.
        order = GlobalContext.getInstance().getCurrent_order();

        //RecycleView
        items = new ArrayList<>();
        rv_list = findViewById(R.id.rv_list);
        lay_manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_list.setLayoutManager(lay_manager);
        // The activity is passed both as context and as the row-click listener, so
        // onClickCarCareStep receives the taps.
        adapter = new CarCareStepAdapter(items, this, this);
        rv_list.setAdapter(adapter);


        //Eventos
        fab_previous.setOnClickListener(this);
        fab_next.setOnClickListener(this);


        //insert data order
        tv_order_id = findViewById(R.id.tv_order_id);
        btn_edit_client = findViewById(R.id.btn_edit_client);
        tv_plaque = findViewById(R.id.tv_plaque);
        tv_brand = findViewById(R.id.tv_brand);
        tv_style = findViewById(R.id.tv_style);
        tv_gas = findViewById(R.id.tv_gas);
        tv_model = findViewById(R.id.tv_model);
        tv_created_at = findViewById(R.id.tv_created_at);
        tv_plaque_header = findViewById(R.id.tv_plaque_header);
        tv_credit_limit = findViewById(R.id.tv_credit_limit);
        btn_whatsapp = findViewById(R.id.btn_whatsapp);
        btn_call = findViewById(R.id.btn_call);
        btn_email = findViewById(R.id.btn_email);

        btn_whatsapp.setOnClickListener(this);
        btn_call.setOnClickListener(this);
        btn_email.setOnClickListener(this);
        btn_edit_client.setOnClickListener(this);
        ly_info = findViewById(R.id.ly_info);
        ly_share = findViewById(R.id.ly_share);
        ly_info.setOnClickListener(this);
        cv_obs = findViewById(R.id.cv_obs);
        ly_color = findViewById(R.id.ly_color);
        img_carwash = findViewById(R.id.img_carwash);

        // The carwash icon stays visible only for carwash orders.
        if(!order.is_carwash())
            img_carwash.setVisibility(View.GONE);

        //verificar si es edicion paso actual
        args = getIntent().getExtras();
        if (args != null) {
            // Defaults to false, which is the free-navigation mode.
            isUpdateCurrentStep = args.getBoolean("isUpdateCurrentStep", false);
        }

        //cargar pasos
        if (savedInstanceState == null) {

            if (args != null) {
                id = args.getInt("step", 0);
            }

            // When the caller passes step 50, the order is finalized straight away through
            // startCarRepair. loadStep still runs afterwards.
            if (id == 50)
                startCarRepair();

            // Asynchronous; items stays empty until the response arrives, and onClick ignores the
            // FABs until then.
            loadStep();

        } else {
            items.clear();
            // Reads back the list stored under "items" by onSaveInstanceState.
            items.addAll(((ArrayList<CarCareStep>) savedInstanceState.getSerializable("items")));
            adapter.notifyDataSetChanged();
            id = savedInstanceState.getInt("step");
            position = savedInstanceState.getInt("position", 0);
            // The fragment manager restores the step fragment itself, so only the reference is
            // re-fetched from the content container.
            fragment = (CarCareBaseFragment) fr_manager.findFragmentById(R.id.lay_content);

        }

        // Needs every sheet view bound above, so it cannot move earlier.
        loadBottomSheets(order);

        //ocultar observaciones
        cv_obs.setVisibility(View.GONE);

        //Bottom sheet order
        bottomSheet_home = findViewById(R.id.bottomSheet_home);
        bsb = BottomSheetBehavior.from(bottomSheet_home);

        // For the bicycle types, the plate and fuel views are hidden and the model label gets a
        // bicycle icon. Motorcycle types only swap the icon and title.
        switch (Config.COMPANY_TYPE_BIKE){
            case 1: case 3:
                break;
            case 5: case 6:
                Drawable dw_edit = getResources().getDrawable(R.drawable.ic_moto_gray);
                // setCompoundDrawables draws with the drawable's existing bounds, so they are set
                // to the intrinsic size first.
                dw_edit.setBounds(0, 0, dw_edit.getIntrinsicWidth(), dw_edit.getIntrinsicHeight());
                tv_model.setCompoundDrawables(dw_edit, null, null, null);
                tv_title.setText(R.string.details_motorcycle);
                break;
            case 2: case 4:
                tv_plaque_header.setVisibility(View.INVISIBLE);
                tv_plaque.setVisibility(View.GONE);
                tv_gas.setVisibility(View.GONE);
                dw_edit = getResources().getDrawable(R.drawable.ic_bicycle_gray);
                dw_edit.setBounds(0, 0, dw_edit.getIntrinsicWidth(), dw_edit.getIntrinsicHeight());
                tv_model.setCompoundDrawables(dw_edit, null, null, null);

                tv_title.setText(R.string.details_bicycle);
                break;
        }


        //currency
        getCurrencyByUser();




    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Without the "addimagesdoc" permission nothing is inflated, so the attach-image item
        // never appears. Returning true still lets the empty menu be prepared.
        if(PermissionUser.isPermission("addimagesdoc"))
            getMenuInflater().inflate(R.menu.menu_car_care, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local shadows the id field; only the menu item id is compared here.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }else if(id == R.id.item_add_image){
            attachedFile();
        }
        // Home finishes the activity directly, unlike the back button, which opens DialogOutOrder.
        return super.onOptionsItemSelected(item);
    }

    private void attachedFile(){

        // Passes the order this activity holds, not the one in GlobalContext.
        Intent intent = new Intent(this, AttachedFileActivity.class);
        intent.putExtra("order", order);
        startActivity(intent);

    }

    /**
     * The null check is on the activity's order, but the text comes from the parameter. After
     * getRepairOrder it is the fresh server order.
     */
    public void loadBottomSheets(RepairOrder order) {

        ly_share.setVisibility(View.GONE);

        if (this.order != null) {
            tv_order_id.setText(String.valueOf(order.getOrder_number()));
            btn_edit_client.setText(order.getClient_name());
            // Expects the order to have a client, because the client's credit limit and email are
            // read without a null check.
            tv_credit_limit.setText(PatternFormatUtility.CURRENCY_FORMAT(order.getClient().getCredit_limit()));
            btn_whatsapp.setText(order.getClient_phone());
            btn_email.setText(order.getClient().getEmail());
            btn_call.setText(order.getClient_phone());
            tv_created_at.setText(PatternFormatUtility.GET_DATE_FORMAT(order.getCreated_at()));

            // All three conditions are evaluated because & does not short-circuit. The vehicle
            // block is filled only when the order has a vehicle.
            if (tv_plaque.getText() != null & tv_brand.getText() != null & order.getVehicle() != null) {
                tv_plaque.setText(order.getPlaque());
                tv_plaque_header.setText(order.getPlaque());
                tv_brand.setText(order.getBrand());
                tv_style.setText(order.getVehicle().getStyle_name());
                ly_color.setBackgroundColor(order.getVehicle().getColor());
                // The fuel value is shown as a percentage, for example 75 becomes "75%".
                tv_gas.setText(order.getFuel()+"%");
                tv_model.setText(order.getVehicle().getModel_name());
            }
        }
    }

    private void loadStep() {

        showProgressDialog(R.string.title_loading_data, R.string.message_loading_data);

        // The last argument is 1 for carwash orders and 0 otherwise, so carwash orders can get a
        // different step configuration.
        Call<ArrayList<RepairOrderStep>> repairOrderStepCall = ApiAdapter.getApi().getRepairOrderStep(Config.getToken(), Config.getCompanyId(), order.is_carwash() ? 1 : 0);
        repairOrderStepCall.enqueue(new Callback<ArrayList<RepairOrderStep>>() {
            @Override
            public void onResponse(Call<ArrayList<RepairOrderStep>> call, Response<ArrayList<RepairOrderStep>> response) {

                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {

                    itemsStep.clear();
                    // The list is cleared before it is refilled, so only this response decides
                    // which steps show.
                    itemsStep.addAll(response.body());
                    // Builds the rows only on success. On an HTTP error the list stays empty and
                    // both FABs do nothing.
                    generateCarSteps();

                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "loadStep");
                }

                // Dismissed on both outcomes, so the non-cancelable loading dialog cannot stay
                // open.
                dismissProgressDialog();

            }

            @Override
            public void onFailure(Call<ArrayList<RepairOrderStep>> call, Throwable t) {

                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "loadStep");

            }
        });

    }

    /**
     * Each call creates a new dialog and replaces the pd_loading reference. Any exception, for
     * example when the window is already gone, is ignored.
     */
    public void showProgressDialog(int titulo, int mensaje) {
        try {
            pd_loading = new ProgressDialog(this);
            pd_loading.setTitle(titulo);
            pd_loading.setMessage(getResources().getString(mensaje));
            pd_loading.setCancelable(false);
            pd_loading.show();
        } catch (Exception e) {
        }

    }

    public void dismissProgressDialog() {
        try {
            if (pd_loading != null && pd_loading.isShowing()) {
                pd_loading.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * A step shows only if the server returned a row with that step id and show_step 1. A step id
     * missing from the response counts as hidden. For example, rows {3, show 1} and {4, show 0}
     * make step 3 visible and step 4 hidden.
     */
    private boolean isShowStep(int stepId) {

        if (itemsStep != null) {

            for (RepairOrderStep step : itemsStep) {
                if (step.getShow_step() == 1 && step.getStep_id() == stepId)
                    return true;
            }

        } else {
            return false;
        }

        return false;

    }

    /**
     * Appends rows in a fixed order: optional history 0, then customer 11, style 1 and details 2
     * (always added), then optional 3, 4, 9, 10, 5 and 6. The list is not cleared here, so each
     * call adds a full set of rows.
     */
    private void generateCarSteps() {

        String str_car_lib = "";
        String str_car_details = "";
        String str_choose_parts = "";


        // Fixed selector 2 picks the bicycle labels for the history, details and parts steps.
        switch (Config.COMPANY_TYPE_BIKE) {
            case 1: case 3:

                str_car_lib = getResources().getString(R.string.prompt_car_history);
                str_car_details = getResources().getString(R.string.car_details);
                str_choose_parts = getResources().getString(R.string.prompt_choose_parts);
                break;
            case 2: case 4:

                str_car_lib = getResources().getString(R.string.bike_of_the_history);
                str_car_details = getResources().getString(R.string.details_bicycle);
                str_choose_parts = getResources().getString(R.string.prompt_choose_parts_bike);
                break;
            case 5: case 6:

                str_car_lib = getResources().getString(R.string.motorcycle_of_the_history);
                str_car_details = getResources().getString(R.string.details_motorcycle);
                str_choose_parts = getResources().getString(R.string.prompt_choose_parts_motorcycle);
                break;
        }

        //Agregar pasos del paso del vehiculovisible
        if (isShowStep(0))
            items.add(new CarCareStep(0, str_car_lib, true, false));


        // With no history row and no requested step, the wizard opens on style (1). For rows [11,
        // 1, 2, ...] that gives position 1, not the customer row at index 0.
        if (!isShowStep(0) && id == 0)
            id = 1;

        //siguiente paso
        items.add(new CarCareStep(11, getResources().getString(R.string.select_customer), true, false));
        // Reads as (vehicle present and style id non-zero) or not updating, because && binds
        // tighter than ||.
        items.add(new CarCareStep(1, getResources().getString(R.string.prompt_choose_style), order.getVehicle() != null && order.getVehicle().getStyle_id() != 0 || !isUpdateCurrentStep, false));
        items.add(new CarCareStep(2, str_car_details, order.checkVehicleDetails() || !isUpdateCurrentStep, false));
        if (isShowStep(3))
            items.add(new CarCareStep(3, str_choose_parts, order.getTotal_assets() != 0 || !order.getStraightening_painting_url().equals("") || !isUpdateCurrentStep, false));

        // Photo steps 4 and 9 also need the "addimagesvehicle" permission, in addition to the
        // server flag.
        if (isShowStep(4) && PermissionUser.isPermission("addimagesvehicle"))
            items.add(new CarCareStep(4, getResources().getString(R.string.prompt_choose_photos), order.getTotal_photos() > 0 || !order.getStraightening_painting_url().equals("") || !isUpdateCurrentStep, false));

        if (isShowStep(9) && PermissionUser.isPermission("addimagesvehicle"))
            items.add(new CarCareStep(9, getResources().getString(R.string.title_parts_car), !order.getStraightening_painting_url().equals("") || !isUpdateCurrentStep, false));

        // Straightening/painting also needs company module 2 and a non-carwash order.
        if (isShowStep(10) && GlobalContext.getInstance().getCompany().isModule(2) && !order.is_carwash())
            items.add(new CarCareStep(10, getResources().getString(R.string.straightening_painting), order.getTotal_to_repair() > 0 || !isUpdateCurrentStep, false));

        if (isShowStep(5))
            items.add(new CarCareStep(5, getResources().getString(R.string.prompt_damages_to_repair), order.getDamages() != null && !order.getDamages().equals("") || !isUpdateCurrentStep, false));

        if (isShowStep(6))
            items.add(new CarCareStep(6, getResources().getString(R.string.prompt_client_signature), order.checkSignature() || !isUpdateCurrentStep, false));


        // If no row has that id, position keeps its old value. navigateNextBefore then highlights
        // no row, but its switch still runs for that id.
        for (int i = 0; i < items.size(); i++) {
            if (id == items.get(i).getId())
                position = i;
        }

        navigateNextBefore(id);
        // A full refresh after the rows are added, because the per-row notifications in
        // navigateNextBefore cover only a partial list.
        adapter.notifyDataSetChanged();

    }

    /**
     * Expects a valid index into items; an index outside the list throws.
     */
    private boolean validateCompleteDataStep(int position) {
        if (items.get(position).isEnded())
            return true;
        else
            return false;
    }

    /**
     * Callers pass step ids for both arguments. The save goes to the fragment currently tagged ""
     * in the manager. When called before a replace, that is the outgoing step.
     */
    private void saveData(int position, int next) {
        if (fragment != null) {
            CarCareBaseFragment fragment = (CarCareBaseFragment) fr_manager.findFragmentByTag("");
            // The cast and the call assume the tagged fragment exists and extends
            // CarCareBaseFragment.
            fragment.saveData(position, next);
        }

    }

    //implements - onUpdateStepStatus
    @Override
    public void updateStepStatus(int step, boolean ended) {
        for (int i = 0; i < items.size(); i++) {
            if (step == items.get(i).getId()) {
                items.get(i).setEnded(ended);
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Before the steps arrive, every button here, including the sheet and contact buttons, is
        // ignored.
        if (items == null) return;

        if (items.size() == 0)
            return;

        switch (view.getId()) {

            case R.id.fab_previous:

                // Moving back checks the row being moved to, clamped at 0. For example, from
                // position 3 row 2 must be ended; from 0 row 0 is checked and the wizard stays
                // put.
                int previous = position == 0 ? position : position - 1;

                if (validateCompleteDataStep(previous)){
                    position = position == 0 ? position : position - 1;
                    navigateNextBefore(items.get(position).getId());
                }
                else
                    Snackbar.make(cl_content, R.string.previos_steps_required, Snackbar.LENGTH_SHORT).show();


                break;

            case R.id.fab_next:

                // Moving forward needs the current row to be ended.
                if (validateCompleteDataStep(position)) {


                    position = position + 1;

                    // Stepping past the last row saves the current fragment and finalizes the
                    // order. position is left equal to the list size, so onDestroy skips its own
                    // save.
                    if (position == items.size()) {
                        saveData(id, id);

                        startCarRepair();

                        return;
                    } else {

                        navigateNextBefore(items.get(position).getId());
                    }


                } else
                    Snackbar.make(cl_content, R.string.previos_steps_required, Snackbar.LENGTH_SHORT).show();


                break;

            case R.id.btn_whatsapp:
                // Uses the phone number stored on the order, not the text shown on the button.
                ActionUtility.whatsApp(this, order.getClient_phone());
                break;

            case R.id.btn_call:
                ActionUtility.call(this, order.getClient_phone());
                break;

            case R.id.btn_email:
                ActionUtility.sendEmail(this, order.getClient().getEmail());
                break;

            case R.id.btn_edit_client:
                // Opens the client editor with action type 2. Its result comes back with request
                // code 50 to onActivityResult.
                startAddClient(order.getClient(), 0, 2);
                break;

            case R.id.ly_info:


                // Collapses an open sheet. Opening it also refetches the order so the sheet shows
                // current server data.
                if (bsb.getState() == BottomSheetBehavior.STATE_EXPANDED)//Expanded
                    bsb.setState(BottomSheetBehavior.STATE_COLLAPSED);
                else {
                    bsb.setState(BottomSheetBehavior.STATE_EXPANDED);
                    getRepairOrder();
                }

                break;
        }

    }

    private void getRepairOrder() {

        // The final argument 0 is sent as the call's last parameter.
        Call<RepairOrder> call = ApiAdapter.getApi().getRepairOrder(Config.getToken(), Config.getCompanyId(), order.getId(), 0);
        call.enqueue(new Callback<RepairOrder>() {
            @Override
            public void onResponse(Call<RepairOrder> call, Response<RepairOrder> response) {

                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {

                    // The fresh order replaces the global current order, but the activity's order
                    // field is unchanged. Only the sheet is redrawn from it.
                    GlobalContext.getInstance().setCurrent_order(response.body());
                    onLoadOrder(-1, response.body());

                } else {
                    // Errors are logged under the name "onEditOrder".
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "onEditOrder");
                }

            }

            @Override
            public void onFailure(Call<RepairOrder> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "onEditOrder");
            }
        });

    }


    /**
     * Step ids are 0 history, 11 customer, 1 style, 2
     * details, 3 parts, 4 photos, 9 parts picture, 10 straightening/painting, 5 damages and 6
     * signature. Any other id only changes the highlight.
     */
    public void navigateNextBefore(int stepId) {

        // Exactly the rows matching stepId are selected and every other row is cleared. position
        // follows the matching row.
        for (int i = 0; i < items.size(); i++) {
            if (stepId == items.get(i).getId()) {
                this.position = i;
                items.get(i).setSelected(true);
                adapter.notifyItemChanged(i);
            } else {
                items.get(i).setSelected(false);
                adapter.notifyItemChanged(i);
            }
        }

        // Saving happens before the replace, while the outgoing fragment still holds the "" tag;
        // next is the same id as the step.
        int next = stepId;
        saveData(stepId, next);
        fr_manager = getSupportFragmentManager();

        switch (stepId) {
            case 0:
                // Reads the vehicle id, so the order must have a vehicle; the first argument 4 is
                // passed as given.
                fragment = HistoryFragment.newInstance(4, order.getVehicle().getVehicle_id());
                load_Fragment();
                break;
            case 1:
                ChooseStyleFragment chooseStyleFragment = new ChooseStyleFragment();
                argsFragment = new Bundle();
                // Each step fragment gets the edit-mode flag and reports back through
                // updateStepStatus.
                argsFragment.putBoolean("isUpdateCurrentStep", isUpdateCurrentStep);
                chooseStyleFragment.setArguments(argsFragment);
                chooseStyleFragment.setOnStepStatusChange(this);
                fragment = chooseStyleFragment;
                load_Fragment();
                break;
            case 2:

                CarDetailsFragment carDetailsFragment = new CarDetailsFragment();
                argsFragment = new Bundle();
                argsFragment.putBoolean("isUpdateCurrentStep", isUpdateCurrentStep);
                carDetailsFragment.setArguments(argsFragment);
                carDetailsFragment.setOnStepStatusChange(this);
                fragment = carDetailsFragment;
                load_Fragment();
                break;
            case 3:

                for (int i = 0; i < items.size(); i++) {
                    if (stepId == items.get(i).getId()) {
                        // Opening the parts step marks it ended and sets total assets to 10 on
                        // both copies of the order. That non-zero total also satisfies the check
                        // generateCarSteps uses, so this step never blocks Next.
                        items.get(i).setEnded(true);
                        items.get(i).setSelected(true);
                        GlobalContext.getInstance().getCurrent_order().setTotal_assets(10);
                        order.setTotal_assets(10);
                        adapter.notifyItemChanged(i);
                    }
                }

                ChooseAssetsFragment chooseAssetsFragment = new ChooseAssetsFragment();
                argsFragment = new Bundle();
                argsFragment.putBoolean("isUpdateCurrentStep", isUpdateCurrentStep);
                chooseAssetsFragment.setArguments(argsFragment);
                chooseAssetsFragment.setOnStepStatusChange(this);
                fragment = chooseAssetsFragment;
                load_Fragment();


                break;
            case 4:

                ChoosePhotosFragment choosePhotosFragment = new ChoosePhotosFragment();
                argsFragment = new Bundle();
                argsFragment.putBoolean("isUpdateCurrentStep", isUpdateCurrentStep);
                choosePhotosFragment.setArguments(argsFragment);
                choosePhotosFragment.setOnStepStatusChange(this);
                fragment = choosePhotosFragment;
                load_Fragment();

                // Photos are treated the same way: the row is marked ended and a photo total of 1
                // is written locally and globally.
                for (int i = 0; i < items.size(); i++) {
                    if (stepId == items.get(i).getId()) {
                        items.get(i).setEnded(true);
                        order.setTotal_photos(1);
                        adapter.notifyItemChanged(i);
                        GlobalContext.getInstance().getCurrent_order().setTotal_photos(1);
                    }
                }


                break;

            case 5:

                DamageFragment damageFragment = new DamageFragment();
                argsFragment = new Bundle();
                argsFragment.putBoolean("isUpdateCurrentStep", isUpdateCurrentStep);
                damageFragment.setArguments(argsFragment);
                damageFragment.setOnStepStatusChange(this);
                fragment = damageFragment;
                load_Fragment();

                break;

            case 6:

                KeyboardUtility.hiddenKeyboard(this, cl_content);
                ClientSignatureFragment clientSignatureFragment = new ClientSignatureFragment();
                argsFragment = new Bundle();
                argsFragment.putBoolean("isUpdateCurrentStep", isUpdateCurrentStep);
                clientSignatureFragment.setArguments(argsFragment);
                clientSignatureFragment.setOnStepStatusChange(this);
                fragment = clientSignatureFragment;
                load_Fragment();
                // Hidden after load_Fragment, which always makes it visible again. Reversing the
                // two calls would leave Next showing on the signature step.
                fab_next.setVisibility(View.GONE);

                break;


            case 9:

                bundle = new Bundle();
                bundle.putSerializable("order", order);
                // Hands the order, option 0, the edit flag and the server step configuration to
                // the parts-picture screen.
                bundle.putByte("OPTION", (byte) 0);
                bundle.putBoolean("isUpdateCurrentStep", isUpdateCurrentStep);
                bundle.putSerializable("step", itemsStep);
                intent = new Intent(this, ParteCarPaintActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);

                for (int i = 0; i < items.size(); i++) {
                    if (stepId == items.get(i).getId()) {
                        items.get(i).setEnded(true);
                        adapter.notifyItemChanged(i);
                    }
                }
                // The wizard finishes instead of waiting for a result. The ended flag set just
                // above lives only in this instance.
                finish();
                break;

            case 10:

                bundle = new Bundle();
                bundle.putSerializable("order", order);
                bundle.putByte("OPTION", (byte) 0);
                bundle.putBoolean("isUpdateCurrentStep", isUpdateCurrentStep);
                // Unlike step 9, this passes the wizard rows (items) under "step", not the server
                // configuration.
                bundle.putSerializable("step", items);
                intent = new Intent(this, StraighteningPaintingActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);

                for (int i = 0; i < items.size(); i++) {
                    if (stepId == items.get(i).getId()) {
                        items.get(i).setEnded(true);
                        adapter.notifyItemChanged(i);
                    }
                }
                finish();
                break;

            case 11:
                // Needs both a vehicle and a client on the order.
                ChooseCustomerFragment chooseCustomerFragment = ChooseCustomerFragment.newInstance(4, order.getVehicle().getVehicle_id(), order.getClient().getId());
                chooseCustomerFragment.setOnStepStatusChange(this);
                fragment = chooseCustomerFragment;
                load_Fragment();
                break;

        }


    }

    private void load_Fragment() {
        // Re-shows Next for every step; only the signature case hides it again afterwards.
        fab_next.setVisibility(View.VISIBLE);
        try {
            // The "" tag is what saveData looks up. If the commit throws IllegalStateException,
            // for example after the state is saved, the step is simply not shown.
            fr_manager.beginTransaction().replace(R.id.lay_content, fragment, "").commit();
        } catch (IllegalStateException e) {
        }
    }

    public void onLoadOrder(int position, RepairOrder order) {

        // The position argument is not used; getRepairOrder passes -1.
        loadBottomSheets(order);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded first, so a step fragment sees every result, including the client editor's.
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);

        // Request code 50 is the one used by startAddClient.
        if (resultCode == RESULT_OK && requestCode == 50) {
            // With RESULT_OK the result intent is expected to carry a "client" extra.
            Client client = (Client) data.getSerializableExtra("client");
            // Moves to the order's stored current step before the new client is applied.
            navigateNextBefore(order.getCurrent_step());
            setClient(client);
            addClientToOrder();
            // The step ends as 1 in edit mode and 0 otherwise. For example, with
            // isUpdateCurrentStep false, getCurrent_step is 1 but the stored value becomes 0.
            order.setCurrent_step(1);
            order.setCurrent_step(isUpdateCurrentStep ? order.getCurrent_step() : 0);
            // Both this request and addClientToOrder are queued without waiting on each other, so
            // their server-side order is not fixed.
            updateOrderBasicData();
        }

    }

    private void addClientToOrder() {
        // Links the chosen client to the order and its vehicle, so vehicle and client must be
        // present.
        Call<Integer> callAdd = ApiAdapter.getApi().addClientToOrder(Config.getToken(), order.getId(), order.getVehicle().getVehicle_id(), order.getClient().getId());
        callAdd.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {

                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // A body of 1 means linked, 0 means refused, and any other value is treated as
                    // a failure. An HTTP error is only logged.
                    if (response.body() == 1)
                        onUpdateOrderClientSuccess(true);
                    else if (response.body() == 0)
                        onUpdateOrderClientSuccess(false);
                    else
                        onUpdateOrderClientFail();
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "addClientToOrder");
                }

            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "addClientToOrder");
            }
        });
    }

    private void updateOrderBasicData() {
        // Sends the whole order; only a body of 0 or a failure is reported to the user.
        Call<Integer> callUpdate = ApiAdapter.getApi().updateOrderBasicData(Config.getToken(), Config.getCompanyId(), order);
        callUpdate.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {

                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    if (response.body() == 0)
                        Toast.makeText(getApplicationContext(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "updateOrderBasicData");
                }

            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Toast.makeText(getApplicationContext(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "updateOrderBasicData");
            }
        });
    }


    public void onUpdateOrderClientSuccess(boolean success) {
        if (success) {
            // After a successful link the sheet is redrawn, the customer row is marked ended, and
            // the wizard moves to the style step.
            loadBottomSheets(order);
            updateStepStatus(11, true);
            // Step 1 is the style step, which opens after a client is chosen.
            navigateNextBefore(1);
        } else {
            // A refused link replaces the client on both copies of the order with an empty Client.
            this.setClient(new Client());
            message(getString(R.string.select_client_fail));
        }
    }

    public void onUpdateOrderClientFail() {
        this.setClient(new Client());
        message(getString(R.string.select_client_fail));
    }

    private void setClient(Client client) {
        order.setClient(client);
        GlobalContext.getInstance().getCurrent_order().setClient(client);
    }

    private void message(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read back in onCreate's restore branch.
        outState.putInt("step", id);
        outState.putInt("position", position);
        outState.putSerializable("items", items);
    }

    /**
     * This always jumps to step id 2 (details), whatever the current position is.
     */
    @Override
    public void onClickNext() {

        // The increment is overwritten right away, because navigateNextBefore(2) sets position to
        // the details row. That row is always present.
        if (validateCompleteDataStep(position)) {
            position = position + 1;
            navigateNextBefore(2);
        }

    }

    @Override
    public void onDestroy() {

        // Saves the open fragment with the next row's id. For example, at position 2 of 6 the save
        // uses the id at index 3; on the last row nothing is saved.
        position = position + 1;
        if (position < items.size())
            saveData(id, items.get(position).getId());

        // Pairs with the registration in onResume.
        ConnectivityUtility.unregisterReceiver(this);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Back first collapses an open sheet. Otherwise it opens DialogOutOrder for this order
        // instead of finishing.
        if (bsb.getState() == BottomSheetBehavior.STATE_EXPANDED)//Expanded
            bsb.setState(BottomSheetBehavior.STATE_COLLAPSED);
        else
            try {
                FragmentTransaction fragment = getSupportFragmentManager().beginTransaction();
                DialogOutOrder dialog = new DialogOutOrder();
                dialog.setRepairOrder(order);
                dialog.show(fragment, "");

            } catch (Exception ignored) {
                ignored.printStackTrace();
            }


    }

    @Override
    public void onClickCarCareStep(int position, int id) {

        // id is updated even when the tap is refused below.
        this.id = id;

        //validar pasos completos
        if (validateCompleteDataStep(position == 0 ? position : position - 1)) {
            // A tap is allowed when the row before it is ended. For example, tapping row 4 needs
            // row 3 ended, while row 0 checks itself.
            navigateNextBefore(id);
        }
        else
            Snackbar.make(cl_content, R.string.previos_steps_required, Snackbar.LENGTH_SHORT).show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and released in onDestroy.
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
    }

    public void startAddClient(Client client, int group_position, int action_type) {
        Intent intent = new Intent(this, AddClientActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", action_type);
        bundle.putSerializable("item", client);
        bundle.putInt("group_position", group_position);
        intent.putExtras(bundle);
        // Request code 50 routes the result to the client branch of onActivityResult.
        this.startActivityForResult(intent, 50);
        this.overridePendingTransition(R.anim.slide_in_top, R.anim.do_nothing);
    }

    /**
     * sendOrderEmail may already open CarRepairActivity and call finish. The order is still marked
     * step 12, saved and published afterwards, since finish does not stop this method.
     */
    private void startCarRepair(){
        sendOrderEmail();
        order.setCurrent_step(12);
        updateOrderBasicData();
        GlobalContext.getInstance().setCurrent_order(order);
    }

    private void sendOrderEmail(){

        // With no client nothing opens, and the wizard stays on screen.
        if(order.getClient() != null){

            // A valid email leads to the send prompt; otherwise the repair screen opens directly.
            if(Utility.IS_EMAIL(order.getClient().getEmail()))
                showNotificatioEmail();
            else
                startActivityRepair();
        }

    }

    private void showNotificatioEmail(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notification_email_title);
        builder.setMessage(String.format(getString(R.string.notification_email_message), order.getClient().getEmail()))
            .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    sendEmail();
                }
            })
            .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    startActivityRepair();
                }
            });

        // Not cancelable, so the user must choose between sending the email and skipping straight
        // to the repair screen.
        builder.setCancelable(false);
        builder.create();
        builder.show();

    }

    private void startActivityRepair(){
        startActivity(new Intent(this, CarRepairActivity.class));
        finish();
    }

    private void sendEmail(){

        Call<Integer> sendEmailCall = ApiAdapter.getApi().sendOrderEmail(Config.getToken(), order.getId());
        sendEmailCall.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {

                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // Only a body of 1 counts as sent. Any other body, an HTTP error or a network
                    // failure all lead to the failure dialog.
                    if (response.body() == 1)
                        onSendOrderEmailSuccess();
                    else
                        onSendOrderEmailFail();
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "sendEmail");
                    onSendOrderEmailFail();
                }

                call.request().url().toString();

            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "sendEmail");
                onSendOrderEmailFail();
            }
        });

        // The dialog opens after the call is queued. It is closed in notificationEmail, which every
        // outcome of the call reaches.
        showProgressDialog();

    }

    /**
     * Picks the success text for the company type; a type outside 1 to 6 shows no dialog.
     */
    public void onSendOrderEmailSuccess(){

        switch (Config.COMPANY_TYPE_BIKE){
            case 1: case 3:
                notificationEmail(R.string.email_sent_title, R.string.email_sent_message);
                break;
            case 2: case 4:
                notificationEmail(R.string.email_sent_title, R.string.email_sent_message_bike);
                break;
            case 5: case 6:
                notificationEmail(R.string.email_sent_title, R.string.email_sent_message_motorcycle);
                break;
        }

    }

    /**
     * Tolerates a dialog that was never created.
     */
    private void hiddenProgressDialog(){
        if(pd_dialog != null && pd_dialog.isShowing())
            pd_dialog.dismiss();

    }

    private void showProgressDialog(){

        //check flag activity
        if(!hasWindowFocus()) return;

        pd_dialog = new ProgressDialog(this);
        pd_dialog.setTitle(R.string.send_email_title);
        pd_dialog.setMessage(getResources().getString(R.string.send_email_message));
        pd_dialog.setCancelable(false);
        if(!pd_dialog.isShowing()) pd_dialog.show();

    }

    public void onSendOrderEmailFail(){
        notificationEmail(R.string.error_email_sent_title, R.string.error_email_sent_message);
    }

    /**
     * Every email outcome ends here. The progress dialog is closed, and the single button opens
     * the repair screen and finishes the wizard.
     */
    private void notificationEmail(int title, int message){

        hiddenProgressDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message)
            .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    startActivityRepair();
                }
            });
        builder.create();
        // Takes effect because show() builds a new dialog from the builder; the dialog from
        // create() is discarded.
        builder.setCancelable(false);
        builder.show();

    }

    //Currency
    private void getCurrencyByUser(){

        // Replaced on every call, so the success handler fills a fresh list.
        itemsCurrency = new ArrayList<>();
        Call<ArrayList<Currency>> call = ApiAdapter.getApi().getCurrencyByUser(Config.getToken(), Config.getUserId(), Config.getCompanyId());
        call.enqueue(new Callback<ArrayList<Currency>>() {
            @Override
            public void onResponse(Call<ArrayList<Currency>> call, Response<ArrayList<Currency>> response) {

                Utility.LOG(call, response.body());

                // Only success updates the currencies; errors are logged and the previous
                // GlobalContext values stay.
                if(response.isSuccessful())
                    getCurrencyByUserSuccess(response.body());
                else
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getCurrencyByUser");

            }

            @Override
            public void onFailure(Call<ArrayList<Currency>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getCurrencyByUser");
            }
        });
    }

    private void getCurrencyByUserSuccess(ArrayList<Currency> items){

        itemsCurrency.clear();
        itemsCurrency.addAll(items);

        for(Currency currency : itemsCurrency){
            // A currency matching the order's currency id wins and ends the loop. Before a match,
            // the most recent selected currency is kept. For example, [A selected, B matching]
            // gives B, and [A selected, C] gives A.
            if(currency.getCurrency_id() == order.getCurrency_id()){
                this.currency = currency;
                break;
            }else if(currency.is_selected()){
                this.currency = currency;
            }
        }

        // Can store null if no currency matched or was selected.
        GlobalContext.getInstance().setCurrency(this.currency);

        //currency default
        for(Currency currency : itemsCurrency){
            // The first selected currency wins. Before one is reached, the most recent
            // selected-by-user entry is kept. For example, [U by user, S selected] gives S, and [U
            // by user] alone gives U.
            if(currency.is_selected()){
                currencyDefault = currency;
                break;
            }else if(currency.is_selected_by_user()){
                currencyDefault = currency;
            }
        }

        GlobalContext.getInstance().setCurrencyDefault(currencyDefault);


    }

    private void startCurrencyActivity(){

        // Opens the currency screen and finishes this activity.
        startActivity(new Intent(getApplicationContext(), CurrencyActivity.class));
        finish();

    }


}
