/*
 * Drives the straightening-and-painting screen of a repair order: the user picks a vehicle part
 * from a list or from the large part image, and that part's code string is matched against
 * painting services fetched from the API in onCreate. A match opens a bottom sheet of that
 * service's sub-services. With no match and the "addservice" permission, the user is led to
 * ServiceItemActivity to define one. The launch extra "OPTION" (0, 1, 2 or 12) decides which
 * views, menus and navigation are active. Results from child activities are routed back into the
 * open bottom sheet by request code, and the forward and back buttons jump to a CarCareActivity
 * step chosen from the order's step list.
 */
package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.straighteningPainting.AdapterPartCarRepair;
import com.teltevo.tallerbike.adapter.straighteningPainting.PagerAdapterStraighteningPainting;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.bottomsheet.BottomSheetStraighteningPainting;
import com.teltevo.tallerbike.callback.StraighteningPainting.OnAdapterPartCarRepair;
import com.teltevo.tallerbike.callback.StraighteningPainting.OnBottomSheetStraighteningPainting;
import com.teltevo.tallerbike.callback.StraighteningPainting.OnDialogServiceReparationState;
import com.teltevo.tallerbike.callback.order.OnDialogAddProformaItem;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.DialogHelper;
import com.teltevo.tallerbike.model.order.CarCareStep;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.proforma.ProformaItem;
import com.teltevo.tallerbike.model.service.Service;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StraighteningPaintingActivity extends AppCompatActivity implements View.OnClickListener, OnDialogServiceReparationState, OnDialogAddProformaItem, OnBottomSheetStraighteningPainting, OnAdapterPartCarRepair, View.OnLongClickListener {


    private ImageButton ibtn_top, ibtn_bottom;
    private RecyclerView rv_items;
    private BottomSheetBehavior bottomSheetBehavior;
    private TabLayout tabLayout;
    private FloatingActionButton fab_previous, fab_next;
    private ViewPager mViewPager;
    private TextView tv_plaque_header, tv_order_id;
    private Intent intent, data;
    /**
     * Mode read from the "OPTION" extra; onCreate, the menus, back handling and part taps all
     * branch on it, with 12 sending part taps to service setup instead of the bottom sheet.
     */
    private byte option;
    /**
     * Set only when the launch extras contain "order"; modes 0 and 1 dereference it in onCreate,
     * so launches in those modes must carry it.
     */
    private RepairOrder repairOrder;
    private int proforma_id;
    private MenuItem edit, help;
    /**
     * isShow marks a status-change result that is waiting in data for onResume;
     * isUpdateCurrentStep is passed through unchanged to every CarCareActivity launch.
     */
    private boolean isShow, isUpdateCurrentStep;
    /**
     * Currently open sub-service bottom sheet; it stays null until the first matching part is
     * chosen, so every result handler checks it before forwarding.
     */
    private BottomSheetStraighteningPainting painting;
    private DialogHelper dialogHelper;
    private ImageView img_car;
    private ProgressDialog pd_loading;
    private LinearLayoutManager layoutManager;
    private AdapterPartCarRepair adapterPartCarRepair;
    /**
     * service_id and name describe the service last matched by showServiceItems, and
     * loadSubServices reads both; an id of 0 means no match.
     */
    private int service_id;
    private ArrayList<Service> listServices;
    /**
     * Step list of the order from the "step" extra; isShowStep scans it by id to decide where the
     * forward and back buttons lead.
     */
    private ArrayList<CarCareStep> itemsStep;
    private String optionPaint;
    private CardView ly_info;
    /**
     * Exemption flag from "apply_exoneration" (0 when absent), handed unchanged to each bottom
     * sheet.
     */
    private int isExempt;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_straightening_painting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        optionPaint = "";
        name = "";

        isShow = false;

        setTitle(String.format("%s | %s", getResources().getString(R.string.straightening_painting), getResources().getString(R.string.select_part_vehicle)));


        rv_items = (RecyclerView) findViewById(R.id.rv_items);
        img_car = (ImageView) findViewById(R.id.img_car);
        layoutManager = new LinearLayoutManager(this);
        adapterPartCarRepair = new AdapterPartCarRepair(this);

        rv_items.setLayoutManager(layoutManager);
        rv_items.setAdapter(adapterPartCarRepair);


        ibtn_top = (ImageButton) findViewById(R.id.ibtn_top);
        ibtn_bottom = (ImageButton) findViewById(R.id.ibtn_bottom);
        ibtn_top.setOnClickListener(this);
        ibtn_bottom.setOnClickListener(this);

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab1_hide);
        rv_items.startAnimation(animation);
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_top);
        img_car.startAnimation(animation);

        ly_info = (CardView) findViewById(R.id.ly_info);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        fab_previous = (FloatingActionButton) findViewById(R.id.fab_previous);
        fab_next = (FloatingActionButton) findViewById(R.id.fab_next);
        tv_plaque_header = (TextView) findViewById(R.id.tv_plaque_header);
        tv_order_id = (TextView) findViewById(R.id.tv_order_id);
        mViewPager = (ViewPager) findViewById(R.id.container);
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheetPartCart));

        img_car.setOnClickListener(this);
        img_car.setOnLongClickListener(this);
        ly_info.setOnClickListener(this);

        // getExtras is dereferenced directly, so this activity must always be started with extras;
        // a missing "OPTION" reads as 0.
        Bundle bundle = getIntent().getExtras();
        itemsStep = new ArrayList<>();

        option = bundle.getByte("OPTION");
        isUpdateCurrentStep = bundle.getBoolean("isUpdateCurrentStep", false);
        if (bundle.containsKey("order")) {
            repairOrder = (RepairOrder) bundle.getSerializable("order");
            itemsStep = (ArrayList<CarCareStep>) bundle.getSerializable("step");
        }
        proforma_id = bundle.getInt("proforma_id", 0);
        isExempt = bundle.getInt("apply_exoneration", 0);

        // Modes 0 and 1 fill the header and pager from the order, and only mode 0 wires the
        // previous and next buttons. Modes 2 and 12 hide the persistent part sheet and both
        // buttons, and leave the pager without an adapter.
        switch (option) {
            case 0:
                tv_plaque_header.setText(String.format("%s %s", getString(R.string.plaque_number), repairOrder.getVehicle().getPlaque()));
                tv_order_id.setText(String.format("%s %s", getString(R.string.order_num), repairOrder.getOrder_number()));

                mViewPager.setAdapter(new PagerAdapterStraighteningPainting(getSupportFragmentManager(), repairOrder));
                fab_previous.setOnClickListener(this);
                fab_next.setOnClickListener(this);
                break;
            case 1:
                tv_plaque_header.setText(String.format("%s %s", getString(R.string.plaque_number), repairOrder.getVehicle().getPlaque()));
                tv_order_id.setText(String.format("%s %s", getString(R.string.order_num), repairOrder.getOrder_number()));
                mViewPager.setAdapter(new PagerAdapterStraighteningPainting(getSupportFragmentManager(), repairOrder));
                fab_previous.setVisibility(View.GONE);
                fab_next.setVisibility(View.GONE);
                break;
            case 2:
            case 12:
                ((LinearLayout) findViewById(R.id.bottomSheetPartCart)).setVisibility(View.GONE);
                fab_previous.setVisibility(View.GONE);
                fab_next.setVisibility(View.GONE);
                break;
        }
        tabLayout.setupWithViewPager(mViewPager);
        // The request is enqueued here, before listServices is created below; Retrofit posts its
        // callback to the main thread, so it cannot run until onCreate has returned and the list
        // exists.
        getServicesPainting();


        listServices = new ArrayList<>();


        // The vehicle type is fixed, so the bike picture is always shown first
        int vehicleType = 2;
        // Chooses the starting part code and its picture; optionPaint is the code that a tap on
        // img_car looks up, and part selections later replace it.
        switch (vehicleType) {
            case 1:
            case 3:
                optionPaint = "front_part";
                img_car.setImageResource(R.drawable.ic_car_bumper_front);
                break;
            case 2:
            case 4:
                optionPaint = "bike_front";
                img_car.setImageResource(R.drawable.ic_bike_front);
                break;
            case 5:
            case 6:
                optionPaint = "motorcycle_front_top";
                img_car.setImageResource(R.drawable.ic_moto_front_top);
                break;
        }
    }

    /**
     * Builds the help dialog from the painting title, message and icon and shows it under the tag
     * "dialogHelper"; only the help menu item calls this.
     */
    private void newDialogHelper(){
        dialogHelper = DialogHelper.newInstance(R.string.straightening_painting, R.string.message_straightening_painting, R.drawable.ic_airbrush_white, 0);
        dialogHelper.show(getSupportFragmentManager(), "dialogHelper");
    }

    /**
     * Reloads listServices from the API behind a non-cancelable progress dialog. On success the
     * list is replaced wholesale, and on an error response the old list is kept. The dialog is
     * dismissed on both paths, so the screen never stays blocked after the call ends.
     */
    private void getServicesPainting() {
        showProgressDialog(R.string.title_loading_data, R.string.message_loading_data);
        ApiAdapter.getApi().getServicesPainting(Config.getToken(), Config.getCompanyId()).enqueue(new Callback<ArrayList<Service>>() {
            @Override
            public void onResponse(Call<ArrayList<Service>> call, Response<ArrayList<Service>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    listServices.clear();
                    listServices.addAll(response.body());
                } else
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getServicesPainting");
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<ArrayList<Service>> call, Throwable t) {
                dismissProgressDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getServicesPainting");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A tap on the part image uses the current optionPaint. The next button goes to step 5 if
        // the order has it, else 6, else the car-care summary (step 50). The arrow buttons scroll
        // the part list to its first or last position.
        switch (v.getId()) {
            case R.id.img_car:
                if (12 == option)
                    showServiceItemsSetting(optionPaint);
                else
                    showServiceItems(optionPaint);
                break;
            case R.id.fab_previous:
                previous();
                break;
            case R.id.fab_next:
                if (isShowStep(5)) startActivity(5);
                else if (isShowStep(6)) startActivity(6);
                else startCarCare();
                break;
            case R.id.ibtn_top:
                rv_items.smoothScrollToPosition(0);
                break;
            case R.id.ibtn_bottom:
                rv_items.smoothScrollToPosition(adapterPartCarRepair.getItemCount());
                break;
        }
    }

    /**
     * Creates a fresh dialog on every call and keeps only the newest in pd_loading, which is the
     * one dismissProgressDialog closes.
     */
    public void showProgressDialog(int title, int message) {
        pd_loading = new ProgressDialog(this);
        pd_loading.setTitle(title);
        pd_loading.setMessage(getResources().getString(message));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    /**
     * Safe to call with no dialog or one already closed; onDestroy relies on this.
     */
    public void dismissProgressDialog() {
        if (pd_loading != null && pd_loading.isShowing())
            pd_loading.dismiss();
    }

    /**
     * Goes back to the highest earlier step present in the order, checked in the order 9, 4, 3,
     * and falls back to step 2. For example, with step ids {3, 4} it opens step 4.
     */
    private void previous() {
        if(isShowStep(9)) startActivity(9);
        else if(isShowStep(4)) startActivity(4);
        else if(isShowStep(3)) startActivity(3);
        else startActivity(2);
    }

    /**
     * Opens CarCareActivity at step 50 and closes this screen; unlike startActivity(int), it
     * leaves the global order's photo and repair totals untouched.
     */
    private void startCarCare(){
        Intent intent = new Intent(this, CarCareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("step", 50);
        bundle.putBoolean("isUpdateCurrentStep", isUpdateCurrentStep);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Linear search by step id; a null or empty list answers false, so the navigation falls
     * through to its last choice.
     */
    private boolean isShowStep(int step) {
        if (itemsStep != null) {
            for (CarCareStep carCareStep : itemsStep) {
                if (carCareStep.getId() == step)
                    return true;
            }
        }
        return false;
    }

    /**
     * Opens service setup for a part code: OPTION 2 edits the first service whose value equals the
     * code, otherwise OPTION 1 creates one from an empty Service that carries only that code.
     */
    private void showServiceItemsSetting(final String value) {
        boolean find = false;
        Service item = new Service();
        for (Service services : listServices) {
            if (services.getValue().equals(value)) {
                item = services;
                find = true;
                break;
            }
        }
        if (find) startActivity(2, item);
        else {
            item.setValue(value);
            startActivity(1, item);
        }
    }

    /**
     * Launches ServiceItemActivity for a straightening-and-painting service (service_type 2) with
     * request code 55, so a RESULT_OK reply triggers getServicesPainting and the new or edited
     * service becomes matchable.
     */
    private void startActivity(int option, Service services) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, ServiceItemActivity.class);
        bundle.putSerializable("item", services);
        bundle.putInt("OPTION", option);
        bundle.putInt("service_type", 2);
        bundle.putInt("title", R.string.admin_services_straightening_and_painting);
        intent.putExtras(bundle);
        startActivityForResult(intent, 55);
    }

    /**
     * Resolves a part code to the first service with that value and stores its id and name. If
     * none matches (or the match has id 0), users with "addservice" get the setup prompt and
     * others a toast. Otherwise the sub-service sheet opens and the persistent part sheet is
     * collapsed if it was expanded.
     */
    private void showServiceItems(String value) {
        this.service_id = 0;
        for (Service service : listServices) {
            if (service.getValue().equals(value)) {
                this.service_id = service.getId();
                this.name = service.getName();
                break;
            }
        }
        if (service_id == 0) {
            if (PermissionUser.isPermission("addservice"))
                alertDialog(value);
            else Toast.makeText(this, R.string.currently_there_are_no_services, Toast.LENGTH_LONG).show();
        } else {
            loadSubServices();
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Replaces painting with a new sheet built from the matched service plus the current mode,
     * proforma, order and exemption flag; this activity becomes its listener, so the sheet's
     * callbacks land in the On... methods below.
     */
    private void loadSubServices() {
        painting = BottomSheetStraighteningPainting.newInstance(service_id, option, proforma_id, repairOrder, name, isExempt);
        painting.setListener(this);
        painting.show(getSupportFragmentManager(), painting.getTag());
    }

    /**
     * Every branch falls through to super. Home in mode 0 navigates to the previous step; modes 1
     * and 2 report RESULT_OK before closing; any other mode just closes. Edit opens
     * ParteCarPaintActivity in mode 1 without finishing this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                switch (option) {
                    case 0:
                        previous();
                        break;
                    case 1:
                    case 2:
                        setResult(RESULT_OK);
                        finish();
                        break;
                    default:
                        finish();
                        break;
                }
                break;
            case R.id.edit:
                Bundle args = new Bundle();
                args.putSerializable("order", this.repairOrder);
                args.putByte("OPTION", (byte) 1);
                args.putBoolean("isUpdateCurrentStep", true);
                Intent i = new Intent(this, ParteCarPaintActivity.class);
                i.putExtras(args);
                startActivity(i);
                break;
            case R.id.help:
                newDialogHelper();
                break;
            case R.id.item_save:
                setResult(RESULT_OK);
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Before opening the chosen CarCareActivity step, sets the global current order's photo and
     * repair totals to 1, then finishes, so back navigation does not return here.
     */
    private void startActivity(int step) {
        this.intent = new Intent(this, CarCareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("step", step);
        bundle.putBoolean("isUpdateCurrentStep", isUpdateCurrentStep);
        intent.putExtras(bundle);
        GlobalContext.getInstance().getCurrent_order().setTotal_photos(1);
        GlobalContext.getInstance().getCurrent_order().setTotal_to_repair(1);
        startActivity(intent);
        finish();
    }

    /**
     * Public entry point that resolves a part code exactly as an image tap does in non-12 modes.
     */
    public void pencil(String value) {
        showServiceItems(value);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Mode 0 inflates the paint menu with edit hidden, mode 1 the same menu with help hidden,
        // and mode 2 a save menu. Mode 12 inflates nothing, yet true is still returned, so the
        // menu stays empty.
        switch (option) {
            case 0:
                getMenuInflater().inflate(R.menu.paint_car, menu);
                edit = menu.findItem(R.id.edit);
                edit.setVisible(false);
                break;
            case 1:
                getMenuInflater().inflate(R.menu.paint_car, menu);
                help = menu.findItem(R.id.help);
                help.setVisible(false);
                break;
            case 2:
                getMenuInflater().inflate(R.menu.menu_save, menu);
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is closed before teardown; the connectivity receiver is unregistered
        // through ConnectivityUtility afterward.
        dismissProgressDialog();
        super.onDestroy();
        ConnectivityUtility.unregisterReceiver(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are handled. Code 55 reloads services, 1 passes a product total
        // and position to the sheet, and 53 passes the mechanic payment and price. Code 59 is
        // stored for onResume instead of being applied here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 55:
                    getServicesPainting();
                    break;
                case 1:
                    // Both values default to 0 when the reply omits them.
                    int position = data.getIntExtra("position", 0);
                    int total_products = data.getIntExtra("total", 0);
                    if (painting != null)
                        painting.setTotal_products(total_products, position);
                    break;
                case 59:
                    this.data = data;
                    isShow = true;
                    break;
                case 53:
                    Bundle bundle = data.getExtras();
                    int position1 = bundle.getInt("position");
                    // The returned item must be present, since its payment and price are read
                    // before the null check on painting.
                    ServiceItem serviceItem = (ServiceItem) bundle.getSerializable("item");
                    if (painting != null)
                        painting.setMechanic_payment(serviceItem.getMechanic_payment(), serviceItem.getPrice(), position1);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies a stored code-59 reply once the activity is running again: OPTION 7 forwards the
        // chosen mechanic, 8 the new status, both at "child_position". Any other OPTION is
        // ignored, and the flag and stored intent are cleared in every case so the reply is
        // applied only once.
        if (isShow) {
            ServiceItem service = ((ServiceItem) this.data.getExtras().getSerializable("item"));
            int position = this.data.getExtras().getInt("child_position");
            byte option = this.data.getExtras().getByte("OPTION");
            switch (option) {
                case 7:
                    if (painting != null) painting.chooseMechanics(service, position);
                    break;
                case 8:
                    if (painting != null)
                        painting.setStatus(service.getStatus(), position);
                    break;
            }
            isShow = false;
            this.data = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Mode 0 first navigates to the previous step; modes 1 and 2 set RESULT_OK so the caller
        // sees success when super closes the screen; other modes go back with no result set.
        switch (option) {
            case 0:
                previous();
                break;
            case 1:
            case 2:
                setResult(RESULT_OK);
                break;
        }
        super.onBackPressed();
    }
    /**
     * Swaps the part picture when the slide-in starts, so the new image is shown while it animates
     * in.
     */
    private void slide_in_top(final int resource) {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_top);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                img_car.setImageResource(resource);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        img_car.startAnimation(animation);

    }

    /**
     * The permission is checked again here. Confirming the prompt opens service setup for the
     * given part code; Cancel and any other outcome do nothing, and the dialog cannot be dismissed
     * by tapping outside.
     */
    private void alertDialog(final String optionPaint){
        if (PermissionUser.isPermission("addservice")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.editservice);
            builder.setMessage(getString(R.string.message_no_defined_workshop_services))
                    .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showServiceItemsSetting(optionPaint);
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            builder.setCancelable(false);
            builder.create();
            builder.show();
        } else Utility.SHOW_MESSAGE_OK(rv_items, R.string.no_results_found);
    }

    @Override
    public void dialogDismiss(final ServiceItem item, final int position) {
    }

    /**
     * Opens the status screen for one sub-service with request code 59. Its reply goes through
     * onActivityResult and onResume, which read "item", "child_position" and "OPTION" from it;
     * repairOrder must be set for the id lookup.
     */
    @Override
    public void onDialogChooseServiceStatus(ServiceItem item, int child_position) {
        final Intent in = new Intent(this, ChangeServiceStatusActivity.class);
        final Bundle args = new Bundle();
        args.putSerializable("item", item);
        args.putInt("child_position", child_position);
        args.putInt("order_id", repairOrder.getId());
        in.putExtras(args);
        startActivityForResult(in, 59);
    }

    @Override
    public void onChooseProduct(ServiceItem item, int position, int order_id) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        bundle.putInt("child_position", position);
        bundle.putInt("order_id", order_id);
        Intent intent = new Intent(this, ChooseProductsActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_in_top, R.anim.do_nothing);
    }

    @Override
    public void onDialogMechanicPayment(ServiceItem item, int position) {
        Intent intent = new Intent(this, MechanicPaymentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        startActivityForResult(intent, 53);
        overridePendingTransition(R.anim.slide_in_top, R.anim.do_nothing);
    }

    @Override
    public void onAddProformaItem(ProformaItem proformaItem) {

    }

    @Override
    public void onClickAdapterPart(int photoLarge, String value) {
        boolean repeat = true;
        if (12 == option)
            showServiceItemsSetting(value);
        else
            showServiceItems(value);
        if (optionPaint == value)
          repeat = false;
        optionPaint = value;

        if (repeat)
            slide_in_botton(photoLarge);
    }

    /**
     * Chains two animations: the current picture slides out, and when that ends slide_in_top
     * brings in photoLarge, so the image changes only after the first animation finishes.
     */
    public void slide_in_botton(final int photoLarge) {

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_botton);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                slide_in_top(photoLarge);
            }
        });
        img_car.startAnimation(animation);
    }

    @Override
    public void onLongClickAdapterPart(int photoLarge, String value) {
        if (PermissionUser.isPermission("addservice")) {
            showServiceItemsSetting(value);
            slide_in_botton(photoLarge);
        } else Utility.SHOW_MESSAGE_OK(rv_items, R.string.currently_you_do_not_have_permission_to_perform_this_action);
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.img_car) {
            if (PermissionUser.isPermission("addservice"))
                showServiceItemsSetting(optionPaint);
            else Utility.SHOW_MESSAGE_OK(rv_items, R.string.currently_you_do_not_have_permission_to_perform_this_action);
            return true;
        }
        // A long press on img_car is consumed so its regular click listener does not also fire;
        // any other view returns false.
        return false;
    }
}
