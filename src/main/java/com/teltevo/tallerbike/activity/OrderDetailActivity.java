/*
 * Shows one repair order passed in through the launching intent: client, vehicle, linked quote and
 * review documents, photos, assets, service items, products and a price summary. If the passed
 * order has no client or vehicle, the full order is fetched first and then drawn through
 * onLoadOrder; otherwise it is drawn at once. Assets, service items and products load in parallel
 * through Retrofit, and each callback refills the list behind its RecyclerView adapter and hides
 * its progress wheel. The service and product callbacks both add to shared price and tax fields
 * and redraw the summary, so the totals are complete only after both have arrived. The buttons
 * open quote or review PDFs, or open pickers whose choice is saved to the server and then shown on
 * a button.
 */
package com.teltevo.tallerbike.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.order.AdapterOrderProduct;
import com.teltevo.tallerbike.adapter.order.AdapterPicture;
import com.teltevo.tallerbike.adapter.order.AdapterSubService;
import com.teltevo.tallerbike.adapter.order.AdapterVehicleAsset;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.OnAdapterPicture;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.Photo;
import com.teltevo.tallerbike.model.Vehicle.VehicleAsset;
import com.teltevo.tallerbike.model.invoice.InvoiceItem;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.review.Review;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.DialogUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.teltevo.tallerbike.utility.PatternFormatUtility.CURRENCY_FORMAT_POS;
import static com.teltevo.tallerbike.utility.PatternFormatUtility.GET_DATE_FORMAT;
import static com.teltevo.tallerbike.utility.PatternFormatUtility.NUMBER_FORMAT;
import static com.teltevo.tallerbike.utility.PatternFormatUtility.NUMBER_FORMAT_ROUND;
import static com.teltevo.tallerbike.utility.Utility.CALCULATE_IVA;
import static com.teltevo.tallerbike.utility.Utility.CALCULATE_PRICE_IVA;
import static com.teltevo.tallerbike.utility.Utility.LOG;
import static com.teltevo.tallerbike.utility.Utility.SERVER_ERROR;

public class OrderDetailActivity extends AppCompatActivity implements OnAdapterPicture, View.OnClickListener {

    /**
     * Starts as the intent's serialized order and is replaced by the server copy when loadOrder
     * succeeds. Every loader and button handler reads ids and the currency symbol from whichever
     * object is current.
     */
    private RepairOrder order;
    private TextView tv_client_name, tv_client_credit_limit, tv_client_whatsapp, tv_client_phone, tv_client_email;
    private TextView tv_vehicle_plaque, tv_vehicle_brand, tv_vehicle_model, tv_vehicle_style, tv_vehicle_gas, tv_vehicle_date, tv_temperature,
            tv_vehicle_chassis, tv_vehicle_km, tv_vehicle_transmission, tv_vehicle_fuel, tv_vehicle_parts, tv_fleet;
    private TextView tv_total_repair, tv_total_product, tv_order_status, tv_notes;
    private TextView tv_sub_total, tv_total_discount, tv_total_tax, tv_total, tv_title;
    private LinearLayout ly_asset, ly_sub_service_repair, ly_sub_service_obs, ly_sub_service_review, ly_order_product, ly_color, ly_photos;
    private ProgressWheel pw_client, pw_vehicle, pw_asset, pw_sub_service_repair, pw_sub_service_obs, pw_order_product, pw_photos,
            pw_summary, pw_sub_service_review, pw_order;
    private RecyclerView rv_sub_service_repair, rv_order_product, rv_asset, rv_sub_service_obs, rv_sub_service_review, rv_photos;
    /**
     * Each list is the one instance handed to its adapter in onCreate. Loaders clear and refill it
     * in place rather than reassigning it, so the adapter keeps seeing the same data.
     */
    private ArrayList<VehicleAsset> listAssets;
    private ArrayList<ServiceItem> listSubServiceRepair, listSubServiceObs, listSubServiceReview;
    private ArrayList<InvoiceItem> listInvoiceItem;
    private ArrayList<Photo> listPhotos;
    private AdapterVehicleAsset adapterVehicleAsset;
    private AdapterSubService adapterSubServiceRepair, adapterSubServiceObs, adapterSubServiceReview;
    private AdapterOrderProduct adapterOrderProduct;
    private AdapterPicture adapterPhoto;
    private Button btn_attach_quote, btn_authorized_contribution, btn_reference_quote, btn_reference_review, btn_attached_revision;
    private Button btn_authorized_review;
    private CardView cv_reference_quote, cv_reference_review;
    /**
     * Running totals shared by the service and product callbacks. In setSubTotalService and
     * setTotalProduct, the E fields collect lines without tax and the G fields collect lines with
     * tax. total_tax collects the tax from both kinds of line. subTotal is added to once per
     * callback, not recomputed.
     */
    private Double priceProductE, priceProductG, priceServciceE, priceServciceG, subTotalProduct, subTotalService, subTotal, total_tax;
    /**
     * Read once in onCreate from the "seepricesworkshop" permission. When false, loatPaymentTotal
     * shows the lines text in place of every amount.
     */
    private boolean seePrice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getExtras() is dereferenced directly, so this screen expects to be started with an
        // extras bundle holding a RepairOrder under "order".
        order = (RepairOrder) getIntent().getExtras().getSerializable("order");

        tv_client_name = (TextView) findViewById(R.id.tv_client_name);
        tv_client_credit_limit = (TextView) findViewById(R.id.tv_client_credit_limit);
        tv_client_whatsapp = (TextView) findViewById(R.id.tv_client_whatsapp);
        tv_client_phone = (TextView) findViewById(R.id.tv_client_phone);
        tv_client_email = (TextView) findViewById(R.id.tv_client_email);
        //Vehicle Info
        tv_vehicle_plaque = (TextView) findViewById(R.id.tv_vehicle_plaque);
        tv_vehicle_brand = (TextView) findViewById(R.id.tv_vehicle_brand);
        tv_vehicle_model = (TextView) findViewById(R.id.tv_vehicle_model);
        tv_vehicle_style = (TextView) findViewById(R.id.tv_vehicle_style);
        tv_vehicle_gas = (TextView) findViewById(R.id.tv_vehicle_gas);
        tv_vehicle_date = (TextView) findViewById(R.id.tv_vehicle_date);
        tv_temperature = (TextView) findViewById(R.id.tv_temperature);
        tv_vehicle_chassis = (TextView) findViewById(R.id.tv_vehicle_chassis);
        tv_vehicle_km = (TextView) findViewById(R.id.tv_vehicle_km);
        tv_vehicle_transmission = (TextView) findViewById(R.id.tv_vehicle_transmission);
        tv_vehicle_fuel = (TextView) findViewById(R.id.tv_vehicle_fuel);

        tv_total_repair = (TextView) findViewById(R.id.tv_total_repair);
        tv_total_product = (TextView) findViewById(R.id.tv_total_product);
        tv_order_status = (TextView) findViewById(R.id.tv_order_status);
        tv_notes = (TextView) findViewById(R.id.tv_notes);

        tv_sub_total = (TextView) findViewById(R.id.tv_sub_total);
        tv_total_discount = (TextView) findViewById(R.id.tv_total_discount);
        tv_total_tax = (TextView) findViewById(R.id.tv_total_tax);
        tv_total = (TextView) findViewById(R.id.tv_total);

        tv_vehicle_parts = (TextView) findViewById(R.id.tv_vehicle_parts);
        tv_fleet = (TextView) findViewById(R.id.tv_fleet);

        ly_asset = (LinearLayout) findViewById(R.id.ly_asset);
        ly_sub_service_repair = (LinearLayout) findViewById(R.id.ly_sub_service_repair);
        ly_sub_service_obs = (LinearLayout) findViewById(R.id.ly_sub_service_obs);
        ly_sub_service_review = (LinearLayout) findViewById(R.id.ly_sub_service_review);
        ly_order_product = (LinearLayout) findViewById(R.id.ly_order_product);
        ly_color = (LinearLayout) findViewById(R.id.ly_color);
        ly_photos = (LinearLayout) findViewById(R.id.ly_photos);

        pw_client = (ProgressWheel) findViewById(R.id.pw_client);
        pw_vehicle = (ProgressWheel) findViewById(R.id.pw_vehicle);
        pw_asset = (ProgressWheel) findViewById(R.id.pw_asset);
        pw_sub_service_repair = (ProgressWheel) findViewById(R.id.pw_sub_service_repair);
        pw_sub_service_obs = (ProgressWheel) findViewById(R.id.pw_sub_service_obs);
        pw_order_product = (ProgressWheel) findViewById(R.id.pw_order_product);

        pw_photos = (ProgressWheel) findViewById(R.id.pw_photos);
        pw_summary = (ProgressWheel) findViewById(R.id.pw_summary);
        pw_sub_service_review = (ProgressWheel) findViewById(R.id.pw_sub_service_review);
        pw_order = (ProgressWheel) findViewById(R.id.pw_order);

        rv_asset = (RecyclerView) findViewById(R.id.rv_asset);
        rv_sub_service_repair = (RecyclerView) findViewById(R.id.rv_sub_service_repair);
        rv_sub_service_obs = (RecyclerView) findViewById(R.id.rv_sub_service_obs);
        rv_order_product = (RecyclerView) findViewById(R.id.rv_order_product);
        rv_photos = (RecyclerView) findViewById(R.id.rv_photos);
        rv_sub_service_review = (RecyclerView) findViewById(R.id.rv_sub_service_review);

        //Botones Informacion referenciada
        btn_attach_quote = (Button) findViewById(R.id.btn_attach_quote);
        btn_authorized_contribution = (Button) findViewById(R.id.btn_authorized_contribution);
        btn_reference_quote = (Button) findViewById(R.id.btn_reference_quote);
        btn_reference_review = (Button) findViewById(R.id.btn_reference_review);
        btn_attached_revision = (Button) findViewById(R.id.btn_attached_revision);
        btn_authorized_review = (Button) findViewById(R.id.btn_authorized_review);

        cv_reference_quote = (CardView) findViewById(R.id.cv_reference_quote);
        cv_reference_review = (CardView) findViewById(R.id.cv_reference_review);

        //titulo
        tv_title = (TextView) findViewById(R.id.tv_title);

        //botones
        btn_attach_quote.setOnClickListener(this);
        btn_authorized_contribution.setOnClickListener(this);
        btn_reference_quote.setOnClickListener(this);
        btn_reference_review.setOnClickListener(this);
        btn_attached_revision.setOnClickListener(this);
        btn_authorized_review.setOnClickListener(this);

        //List
        listAssets = new ArrayList<>();
        listSubServiceRepair = new ArrayList<>();
        listSubServiceObs = new ArrayList<>();
        listSubServiceReview = new ArrayList<>();
        listInvoiceItem = new ArrayList<>();
        listPhotos = new ArrayList<>();

        //adapters
        adapterVehicleAsset = new AdapterVehicleAsset(listAssets);
        // The repair list uses mode 0, while the observation and review lists share mode 1. Each
        // adapter gets this activity as its callback target.
        adapterSubServiceRepair = new AdapterSubService(listSubServiceRepair, (byte) 0, this);
        adapterSubServiceObs = new AdapterSubService(listSubServiceObs, (byte) 1, this);
        adapterSubServiceReview = new AdapterSubService(listSubServiceReview, (byte) 1, this);
        adapterOrderProduct = new AdapterOrderProduct(listInvoiceItem, this);
        adapterPhoto = new AdapterPicture(listPhotos, this);

        //Asign adapter AND RECYCLE
        rv_asset.setLayoutManager(new GridLayoutManager(this, 3));
        rv_sub_service_repair.setLayoutManager(new GridLayoutManager(this, 3));
        rv_sub_service_obs.setLayoutManager(new GridLayoutManager(this, 3));
        rv_sub_service_review.setLayoutManager(new GridLayoutManager(this, 3));
        // The product list is the only one with a single-column staggered layout; all the others
        // are three-column grids.
        rv_order_product.setHasFixedSize(true);
        rv_order_product.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        rv_photos.setLayoutManager(new GridLayoutManager(this, 3));
        rv_asset.setAdapter(adapterVehicleAsset);
        rv_sub_service_repair.setAdapter(adapterSubServiceRepair);
        rv_sub_service_obs.setAdapter(adapterSubServiceObs);
        rv_sub_service_review.setAdapter(adapterSubServiceReview);
        rv_order_product.setAdapter(adapterOrderProduct);
        rv_photos.setAdapter(adapterPhoto);

        // A shallow order, for example one from a list row without client or vehicle, would make
        // loadClient and loadVehicle dereference null. Such an order is therefore fetched in full
        // first, and onLoadOrder runs the same four steps once it arrives.
        if (order.getClient() != null && order.getVehicle() != null) {
            loadDocument();
            loadClient();
            loadVehicle();
            loadPhotos();
        } else {
            loadOrder();
        }

        //Listas
        loadAsses();
        loadSubServices();
        loadProducts();
        // Retrofit delivers callbacks on the main thread after onCreate returns, so this zeroing
        // and the seePrice read below still happen before any callback adds to the totals or draws
        // them.
        priceProductE = 0.0;
        priceProductG = 0.0;
        priceServciceE = 0.0;
        priceServciceG = 0.0;
        subTotalProduct = 0.0;
        subTotalService = 0.0;
        subTotal = 0.0;
        total_tax = 0.0;

        //precios visibles o no
        seePrice = PermissionUser.isPermission("seepricesworkshop");

        //titulo; el tipo de empresa es fijo en esta version
        switch (Config.COMPANY_TYPE_BIKE) {
            case 1:
            case 3:
                tv_title.setText(R.string.car_details);
                setTitle(getString(R.string.summary) + " | " + getString(R.string.order_num) + " " + order.getOrder_number() + " | " + getString(R.string.plaque_number) + " " + order.getPlaque());
                break;
            case 2:
            case 4:
                tv_title.setText(R.string.details_bicycle);
                setTitle(getString(R.string.summary) + " | " + getString(R.string.order_num) + " " + order.getOrder_number());
                tv_vehicle_parts.setText(R.string.parts_bike);
                break;
            case 5:
            case 6:
                tv_title.setText(R.string.details_motorcycle);
                setTitle(getString(R.string.summary) + " | " + getString(R.string.order_num) + " " + order.getOrder_number() + " | " + getString(R.string.plaque_number) + " " + order.getPlaque());
                break;
        }
    }


    /**
     * A zero id means no linked document, so each reference card or button appears only for a
     * non-zero id. For example, from_proform_id 42 shows the quote card with the text "#42" after
     * the label. This is the last step that hides pw_order.
     */
    private void loadDocument() {
        //Setup information referencia
        if (order.getFrom_proform_id() != 0) {
            btn_reference_quote.setText(String.format("%s #%s", getText(R.string.reference_quote), order.getFrom_proform_id()));
            cv_reference_quote.setVisibility(View.VISIBLE);
        }
        if (order.getAuthorized_proform_id() != 0) {
            btn_authorized_contribution.setVisibility(View.VISIBLE);
            btn_authorized_contribution.setText(String.format("%s #%s", getText(R.string.authorized_contribution), order.getAuthorized_proform_id()));
        }
        if (order.getFrom_review_order_id() != 0) {
            btn_reference_review.setText(String.format("%s #%s", getText(R.string.reference_revision), order.getFrom_review_order_id()));
            cv_reference_review.setVisibility(View.VISIBLE);
        }
        if (order.getAuthorized_review_id() != 0) {
            btn_authorized_review.setVisibility(View.VISIBLE);
            btn_authorized_review.setText(String.format("%s #%s", getText(R.string.attached_revision), order.getAuthorized_review_id()));
        }
        pw_order.setVisibility(View.GONE);
    }


    private void loadPhotos() {
        // The 500 and the company type are passed to the endpoint as given. The progress wheel is
        // hidden on every outcome, but on an error response the photo section stays visible and
        // empty.
        ApiAdapter.getApi().getOrderPhotos(Config.getToken(), order.getId(), 500, Config.getCompanyType()).enqueue(new Callback<ArrayList<Photo>>() {
            @Override
            public void onResponse(Call<ArrayList<Photo>> call, Response<ArrayList<Photo>> response) {
                LOG(call, response.body());
                if (response.isSuccessful()) {
                    onPhotoLoadSuccess(response.body());
                } else
                    SERVER_ERROR(call, response, getLocalClassName(), "loadPhotos");

                pw_photos.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<Photo>> call, Throwable t) {
                pw_photos.setVisibility(View.GONE);
                SERVER_ERROR(call, t, getLocalClassName(), "loadPhotos");
            }
        });
    }


    private void loadOrder() {

        // A successful result is also stored as the global current order before this screen is
        // redrawn. On error nothing is redrawn, so the client, vehicle and photo wheels keep
        // spinning.
        ApiAdapter.getApi().getRepairOrder(Config.getToken(), Config.getCompanyId(), order.getId(), 0).enqueue(new Callback<RepairOrder>() {
            @Override
            public void onResponse(Call<RepairOrder> call, Response<RepairOrder> response) {

                LOG(call, response.body());

                if (response.isSuccessful()) {
                    GlobalContext.getInstance().setCurrent_order(response.body());
                    onLoadOrder(response.body());

                } else
                    SERVER_ERROR(call, response, this.getClass().getName(), "onEditOrder");
            }

            @Override
            public void onFailure(Call<RepairOrder> call, Throwable t) {
                SERVER_ERROR(call, t, this.getClass().getName(), "onEditOrder");
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow only closes this screen; it does not navigate to a parent.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Both the WhatsApp and phone fields show the same client_phone value. Status and damage notes
     * fill the summary card here, which is why pw_summary is hidden at this point rather than when
     * the totals arrive.
     */
    private void loadClient() {
        tv_client_name.setText(order.getClient().getName());
        tv_client_credit_limit.setText(CURRENCY_FORMAT_POS(order.getClient().getCredit_limit(), order.getSymbol()));
        tv_client_whatsapp.setText(order.getClient_phone());
        tv_client_phone.setText(order.getClient_phone());
        tv_client_email.setText(order.getClient().getEmail());
        tv_order_status.setText(order.getStatus());
        tv_notes.setText(order.getDamages());

        pw_client.setVisibility(View.GONE);
        pw_summary.setVisibility(View.GONE);
    }

    private void loadVehicle() {

        // This first switch only sets the model line's icon (and, for bicycles, hides the plaque
        // and empties the model when no name is set). setCompoundDrawables uses the drawable's
        // bounds as given, so each bounds is set to its intrinsic size first; without that the
        // icon would have no size.
        switch (Config.COMPANY_TYPE_BIKE) {
            case 2:
            case 4:
                tv_vehicle_plaque.setVisibility(View.GONE);
                tv_vehicle_model.setVisibility(Utility.IS_EMPTY_OR_NULL(order.getVehicle().getModel_name()) ? View.GONE : View.VISIBLE);
                Drawable bike = getResources().getDrawable(R.drawable.ic_bicycle_gray);
                bike.setBounds(0, 0, bike.getIntrinsicWidth(), bike.getIntrinsicHeight());
                tv_vehicle_model.setCompoundDrawables(bike, null, null, null);
                break;
            case 5:
            case 6:
                Drawable moto = getResources().getDrawable(R.drawable.ic_moto_gray);
                moto.setBounds(0, 0, moto.getIntrinsicWidth(), moto.getIntrinsicHeight());
                tv_vehicle_model.setCompoundDrawables(moto, null, null, null);
                break;
        }

        tv_vehicle_plaque.setText(order.getVehicle().getPlaque());
        tv_vehicle_brand.setText(order.getBrand());
        tv_vehicle_model.setText(order.getVehicle().getModel_name());
        tv_vehicle_style.setText(order.getVehicle().getStyle_name());
        // The fuel value is printed as a percentage, for example 75 becomes "75%". Below, a value
        // of 0 or less hides this line for cars and motorcycles.
        tv_vehicle_gas.setText(order.getFuel() + "%");
        tv_vehicle_date.setText(GET_DATE_FORMAT(order.getCreated_at()));
        ly_color.setBackgroundColor(order.getVehicle().getColor());
        tv_vehicle_chassis.setText(order.getVehicle().getChassis());
        tv_vehicle_km.setText(NUMBER_FORMAT(order.getKilometers()));
        tv_temperature.setText(NUMBER_FORMAT(order.getTemperature()));
        // Both transmission and fuel objects are dereferenced without checks, so the vehicle is
        // expected to carry both.
        tv_vehicle_transmission.setText(order.getVehicle().getVehicle_transmission().getName());
        tv_vehicle_fuel.setText(order.getVehicle().getVehicle_fuel().getName());
        tv_fleet.setText(order.getVehicle().getFleet());

        pw_vehicle.setVisibility(View.GONE);
        // Cars hide each optional line whose value is empty or not positive. Bicycles hide all
        // motor-related lines. Motorcycles follow the car rules except that temperature is always
        // hidden.
        switch (Config.COMPANY_TYPE_BIKE) {
            case 1:
            case 3:
                tv_vehicle_gas.setVisibility(order.getFuel() <= 0 ? View.GONE : View.VISIBLE);
                tv_vehicle_chassis.setVisibility(Utility.IS_EMPTY_OR_NULL(order.getVehicle().getChassis()) ? View.GONE : View.VISIBLE);
                tv_vehicle_transmission.setVisibility(Utility.IS_EMPTY_OR_NULL(order.getVehicle().getVehicle_transmission().getName()) ? View.GONE : View.VISIBLE);
                tv_vehicle_km.setVisibility(order.getKilometers() <= 0 ? View.GONE : View.VISIBLE);
                tv_temperature.setVisibility(order.getTemperature() <= 0 ? View.GONE : View.VISIBLE);
                tv_vehicle_fuel.setVisibility(Utility.IS_EMPTY_OR_NULL(order.getVehicle().getVehicle_fuel().getName()) ? View.GONE : View.VISIBLE);
                break;
            case 2:
            case 4:
                tv_vehicle_gas.setVisibility(View.GONE);
                tv_vehicle_fuel.setVisibility(View.GONE);
                tv_vehicle_chassis.setVisibility(View.GONE);
                tv_vehicle_transmission.setVisibility(View.GONE);
                tv_vehicle_km.setVisibility(View.GONE);
                tv_temperature.setVisibility(View.GONE);
                break;
            case 5:
            case 6:
                tv_vehicle_gas.setVisibility(order.getFuel() <= 0 ? View.GONE : View.VISIBLE);
                tv_vehicle_chassis.setVisibility(Utility.IS_EMPTY_OR_NULL(order.getVehicle().getChassis()) ? View.GONE : View.VISIBLE);
                tv_vehicle_transmission.setVisibility(Utility.IS_EMPTY_OR_NULL(order.getVehicle().getVehicle_transmission().getName()) ? View.GONE : View.VISIBLE);
                tv_vehicle_km.setVisibility(order.getKilometers() <= 0 ? View.GONE : View.VISIBLE);
                tv_temperature.setVisibility(View.GONE);
                tv_vehicle_fuel.setVisibility(Utility.IS_EMPTY_OR_NULL(order.getVehicle().getVehicle_fuel().getName()) ? View.GONE : View.VISIBLE);
                break;
        }
    }

    private void loadAsses() {
        // On success, onAssetsLoaded hides the section if the list is empty. On failure only the
        // wheel is hidden, and the empty section stays visible.
        ApiAdapter.getApi().getAssetsByOrder(Config.getToken(), order.getId()).enqueue(new Callback<ArrayList<VehicleAsset>>() {
            @Override
            public void onResponse(Call<ArrayList<VehicleAsset>> call, Response<ArrayList<VehicleAsset>> response) {
                LOG(call, response.body());

                if (response.isSuccessful()) {
                    onAssetsLoaded(response.body());

                } else {
                    pw_asset.setVisibility(View.GONE);
                    SERVER_ERROR(call, response, this.getClass().getName(), "loadAssets");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<VehicleAsset>> call, Throwable t) {
                pw_asset.setVisibility(View.GONE);
                SERVER_ERROR(call, t, this.getClass().getName(), "loadAssets");
            }
        });
    }

    private void loadSubServices() {
        // Errors are routed through onServiceItemsLoaded with an empty list so the three sections
        // collapse, the wheels stop and the summary is still drawn with the product part alone.
        ApiAdapter.getApi().getServiceItemsByServiceAndOrder(Config.getToken(), Config.getCompanyId(), order.getId(), 0, 0, "").enqueue(new Callback<ArrayList<ServiceItem>>() {
            @Override
            public void onResponse(Call<ArrayList<ServiceItem>> call, Response<ArrayList<ServiceItem>> response) {
                LOG(call, response.body());

                if (response.isSuccessful()) {
                    onServiceItemsLoaded(response.body());
                } else {
                    onServiceItemsLoaded(new ArrayList<>());
                    SERVER_ERROR(call, response, this.getClass().getName(), "loadSubServices");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ServiceItem>> call, Throwable t) {
                onServiceItemsLoaded(new ArrayList<>());
                SERVER_ERROR(call, t, this.getClass().getName(), "loadSubServices");
            }
        });
    }


    private void loadProducts() {
        // On an error nothing here hides pw_order_product or adds to the totals, so the summary
        // shows the service part only.
        ApiAdapter.getApi().getProductByOrder(Config.getToken(), order.getId()).enqueue(new Callback<ArrayList<InvoiceItem>>() {
            @Override
            public void onResponse(Call<ArrayList<InvoiceItem>> call, Response<ArrayList<InvoiceItem>> response) {
                LOG(call, response.body());

                if (response.isSuccessful())
                    onGetOrderProduc(response.body());
                else
                    SERVER_ERROR(call, response, getLocalClassName(), "loadProducts");
            }

            @Override
            public void onFailure(Call<ArrayList<InvoiceItem>> call, Throwable t) {
                SERVER_ERROR(call, t, getLocalClassName(), "loadProducts");
            }
        });
    }


    /**
     * Reached only when the intent's order lacked client or vehicle. It replaces the field before
     * drawing, so later button handlers use the fetched ids.
     */
    public void onLoadOrder(RepairOrder order) {
        this.order = order;
        this.loadDocument();
        this.loadClient();
        this.loadVehicle();
        this.loadPhotos();
    }


    /**
     * The section is hidden when the list is empty but never shown again here, since
     * onAssetsLoaded runs at most once per screen.
     */
    public void onAssetsLoaded(ArrayList<VehicleAsset> resp) {
        listAssets.clear();
        listAssets.addAll(resp);
        adapterVehicleAsset.notifyDataSetChanged();
        if (listAssets.size() == 0) {
            ly_asset.setVisibility(View.GONE);
        }
        pw_asset.setVisibility(View.GONE);
    }


    /**
     * One item can land in several lists: a repair of type 3 that is also a review appears in
     * both, and any observation flag adds it to the observation list as well. Only the repair list
     * feeds the price totals. Lists are cleared first, but the E and G accumulators are not.
     */
    public void onServiceItemsLoaded(ArrayList<ServiceItem> resp) {

        listSubServiceRepair.clear();
        listSubServiceObs.clear();
        listSubServiceReview.clear();

        for (ServiceItem serviceItem : resp) {

            // Service types 1 to 4 count as repair lines; any other type is left out of both the
            // list and the price.
            if (serviceItem.is_repair() && (serviceItem.getService_type_id() == 1 || serviceItem.getService_type_id() == 2 ||
                    serviceItem.getService_type_id() == 3 || serviceItem.getService_type_id() == 4)) {
                listSubServiceRepair.add(serviceItem);
                setSubTotalService(serviceItem);
            }
            if (serviceItem.is_review() && serviceItem.getService_type_id() == 3) {
                listSubServiceReview.add(serviceItem);
            }
            if (serviceItem.is_observation()) {
                listSubServiceObs.add(serviceItem);
            }
        }

        adapterSubServiceRepair.notifyDataSetChanged();
        // The symbol is set after notifyDataSetChanged, so a redraw that has already started may
        // use the adapter's previous symbol until the next rebind.
        adapterSubServiceRepair.setSymbol(order.getSymbol());

        adapterSubServiceObs.notifyDataSetChanged();
        adapterSubServiceObs.setSymbol(order.getSymbol());

        adapterSubServiceReview.notifyDataSetChanged();
        adapterSubServiceReview.setSymbol(order.getSymbol());

        if (listSubServiceRepair.size() == 0)
            ly_sub_service_repair.setVisibility(View.GONE);
        else
            ly_sub_service_repair.setVisibility(View.VISIBLE);

        if (listSubServiceObs.size() == 0)
            ly_sub_service_obs.setVisibility(View.GONE);
        else
            ly_sub_service_obs.setVisibility(View.VISIBLE);

        if (listSubServiceReview.size() == 0)
            ly_sub_service_review.setVisibility(View.GONE);
        else
            ly_sub_service_review.setVisibility(View.VISIBLE);

        pw_sub_service_repair.setVisibility(View.GONE);
        pw_sub_service_obs.setVisibility(View.GONE);
        pw_sub_service_review.setVisibility(View.GONE);

        //Total precio servicio
        subTotalService = NUMBER_FORMAT_ROUND(priceServciceE) + NUMBER_FORMAT_ROUND(priceServciceG);

        //SUb Total
        subTotal += subTotalService;
        loatPaymentTotal();
    }


    /**
     * apply_iva 0 sends the line to the untaxed bucket. Otherwise its tax goes into total_tax and
     * its price into the taxed bucket. The quantity is rounded before multiplying, so with a price
     * of 10.0 and a quantity that rounds to 2, the chosen bucket grows by 20.0.
     */
    private void setSubTotalService(ServiceItem serviceItem) {
        if (serviceItem.getApply_iva() == 0) {
            Double tem_price = CALCULATE_PRICE_IVA(serviceItem.getTax_list(), serviceItem.getPrice(), serviceItem.isApply_iva());
            priceServciceE += tem_price * NUMBER_FORMAT_ROUND(serviceItem.getQuantity());
        } else {
            Double tem_price = CALCULATE_PRICE_IVA(serviceItem.getTax_list(), serviceItem.getPrice(), serviceItem.isApply_iva());
            total_tax += CALCULATE_IVA(serviceItem.getTax_list(), tem_price) * NUMBER_FORMAT_ROUND(serviceItem.getQuantity());
            priceServciceG += tem_price * NUMBER_FORMAT_ROUND(serviceItem.getQuantity());
        }
    }


    /**
     * The symbol is set before the totals are drawn, and setTotalProduct walks the refilled list.
     * An empty list hides the section but still adds zero and redraws the summary.
     */
    public void onGetOrderProduc(ArrayList<InvoiceItem> resp) {
        listInvoiceItem.clear();
        listInvoiceItem.addAll(resp);
        adapterOrderProduct.notifyDataSetChanged();
        adapterOrderProduct.setSymbol(order.getSymbol());

        if (listInvoiceItem.size() == 0)
            ly_order_product.setVisibility(View.GONE);
        setTotalProduct();
        pw_order_product.setVisibility(View.GONE);
    }


    /**
     * Unlike services, each unit price is rounded before it is multiplied by the raw quantity, and
     * the two product buckets are summed without a further rounding. For example, two units at 3.0
     * with tax go to the taxed bucket as 6.0, plus twice their tax in total_tax.
     */
    private void setTotalProduct() {
        for (InvoiceItem invoiceItem : listInvoiceItem) {
            Double tem_price = CALCULATE_PRICE_IVA(invoiceItem.getTax_list(), invoiceItem.getPrice(), invoiceItem.isApply_iva());
            if (invoiceItem.isApply_iva()) {
                total_tax += CALCULATE_IVA(invoiceItem.getTax_list(), tem_price) * invoiceItem.getQuantity();
                priceProductG += NUMBER_FORMAT_ROUND(tem_price) * invoiceItem.getQuantity();
            } else {
                priceProductE += NUMBER_FORMAT_ROUND(tem_price) * invoiceItem.getQuantity();
            }
        }
        //Total precio productos
        subTotalProduct = priceProductE + priceProductG;
        //SUb Total
        subTotal += subTotalProduct;
        // Called by both total paths, so the summary is drawn at least twice and shows partial
        // figures until the second callback runs.
        loatPaymentTotal();
    }


    /**
     * The straightening/painting image goes in first with id 0, so server photos with id 0 are
     * skipped to keep that id for it. The section is hidden only when neither source gives a
     * picture.
     */
    public void onPhotoLoadSuccess(ArrayList<Photo> photos) {
        listPhotos.clear();
        addStraighteningPainting();
        for (Photo ph : photos) {
            if (ph.getId() != 0) {
                listPhotos.add(ph);
            }
        }
        if (listPhotos.size() == 0)
            ly_photos.setVisibility(View.GONE);
        adapterPhoto.notifyDataSetChanged();
    }

    private void addStraighteningPainting() {
        if (!Utility.IS_EMPTY_OR_NULL(order.getStraightening_painting_url())) {
            // The two zeros are passed to the Photo constructor as given; the first one is the id
            // tested in onPhotoLoadSuccess.
            listPhotos.add(new Photo(0, order.getStraightening_painting_url(), 0));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The connectivity helper is given this activity and registers its receiver each time the
        // screen comes to the front; it is unregistered only in onDestroy.
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectivityUtility.unregisterReceiver(this);
    }


    @Override
    public void uploadErrorPhoto(int position) {

    }

    @Override
    public void onClickAdapterPicture(String url, int position) {
        // Taps on any photo, including the straightening/painting entry, open a dialog showing the
        // image at that URL.
        DialogUtility.showDialogViewPhoto(getSupportFragmentManager(), url);
    }

    /**
     * The discount is always shown as zero, and the grand total is subTotal + total_tax. For
     * example, a 100.0 subtotal with 13.0 tax shows 113.0. Without the price permission every line
     * shows the lines text.
     */
    private void loatPaymentTotal() {

        tv_total_product.setText(seePrice ? CURRENCY_FORMAT_POS(subTotalProduct, order.getSymbol()) : getText(R.string.lines));
        tv_total_repair.setText(seePrice ? CURRENCY_FORMAT_POS(subTotalService, order.getSymbol()) : getText(R.string.lines));
        tv_sub_total.setText(seePrice ? CURRENCY_FORMAT_POS(subTotal, order.getSymbol()) : getText(R.string.lines));
        tv_total_discount.setText(seePrice ? CURRENCY_FORMAT_POS(0F, order.getSymbol()) : getText(R.string.lines));
        tv_total_tax.setText(seePrice ? CURRENCY_FORMAT_POS(total_tax, order.getSymbol()) : getText(R.string.lines));
        tv_total.setText(seePrice ? CURRENCY_FORMAT_POS(subTotal + total_tax, order.getSymbol()) : getText(R.string.lines));
    }

    @Override
    public void onClick(View v) {
        // The two attach buttons open pickers, and the other four open PDFs for the ids stored on
        // the current order. A PDF button is reachable only after loadDocument or an update has
        // made it visible for a non-zero id.
        switch (v.getId()) {
            case R.id.btn_attach_quote:
                chooseProforma();
                break;
            case R.id.btn_authorized_contribution:
                viewProform(order.getAuthorized_proform_id());
                break;
            case R.id.btn_reference_quote:
                viewProform(order.getFrom_proform_id());
                break;
            case R.id.btn_reference_review:
                viewReview(new Review(order.getFrom_review_order_id()));
                break;
            case R.id.btn_attached_revision:
                chooseReview();
                break;
            case R.id.btn_authorized_review:
                viewReview(new Review(order.getAuthorized_review_id()));
                break;
        }
    }

    /**
     * Request code 57 must match the case in onActivityResult that reads "proforma_id" from the
     * result.
     */
    private void chooseProforma() {
        Intent toProformaMainActivity = new Intent(this, ProformaMainActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("OPTION", 1);
        toProformaMainActivity.putExtras(mBundle);
        startActivityForResult(toProformaMainActivity, 57);
    }

    /**
     * Request code 56 must match the case in onActivityResult that reads "review_id" from the
     * result.
     */
    private void chooseReview() {
        Intent toRevisionesMain = new Intent(this, ReviewMainActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("OPTION", 1);
        toRevisionesMain.putExtras(mBundle);
        startActivityForResult(toRevisionesMain, 56);
    }

    /**
     * The review is sent as a serialized Review built from just an id, with OPTION byte 8.
     * viewProform instead sends a plain int id with OPTION byte 3.
     */
    public void viewReview(Review data) {
        Intent toViewPdfActivity = new Intent(this, ViewPdfActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("review_order", data);
        mBundle.putByte("OPTION", (byte) 8);
        toViewPdfActivity.putExtras(mBundle);
        startActivity(toViewPdfActivity);
    }

    /**
     * Extras are put straight on the intent rather than in a separate bundle. The receiver sees
     * the same keys either way.
     */
    private void viewProform(int proformaId) {
        Intent toViewPdfActivity = new Intent(this, ViewPdfActivity.class);
        toViewPdfActivity.putExtra("proforma_id", proformaId);
        toViewPdfActivity.putExtra("OPTION", (byte) 3);
        startActivity(toViewPdfActivity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing or zero id means nothing was chosen, and then no server update is made. Only
        // RESULT_OK with a non-zero id goes on to update the order.
        switch (requestCode) {
            case 56:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle res = data.getExtras();
                    if (res != null) {
                        int review_order_id = res.getInt("review_id", 0);
                        if (review_order_id != 0)
                            updateAuthorizedReview(review_order_id);

                    }
                }
                break;
            case 57:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle res = data.getExtras();
                    if (res != null) {
                        int proforma_id = res.getInt("proforma_id", 0);
                        if (proforma_id != 0)
                            updateAuthorizedProform(proforma_id);
                    }
                }
                break;
        }
    }

    /**
     * The local order and the button change only when the server returns 1; any other value, error
     * or failure leaves them as they were.
     */
    private void updateAuthorizedProform(int proforma_id) {
        ApiAdapter.getApi().updateAuthorizedProform(Config.getToken(), order.getId(), proforma_id).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                LOG(call, response.body());
                if (response.isSuccessful()) {
                    if (response.body() == 1) {
                        order.setAuthorized_proform_id(proforma_id);
                        btn_authorized_contribution.setVisibility(View.VISIBLE);
                        btn_authorized_contribution.setText(String.format("%s #%s", getText(R.string.authorized_contribution), order.getAuthorized_proform_id()));
                    } else
                        SERVER_ERROR(call, response, getLocalClassName(), "loadPhotos");
                } else
                    SERVER_ERROR(call, response, getLocalClassName(), "loadPhotos");
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                SERVER_ERROR(call, t, getLocalClassName(), "loadPhotos");
            }
        });
    }

    /**
     * Like updateAuthorizedProform, but for the review link. On success it stores the id on the
     * order so a later tap on btn_authorized_review opens the newly linked review.
     */
    private void updateAuthorizedReview(int review_order_id) {
        ApiAdapter.getApi().updateAuthorizedReview(Config.getToken(), order.getId(), review_order_id).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                LOG(call, response.body());
                if (response.isSuccessful()) {
                    if (response.body() == 1) {
                        order.setAuthorized_review_id(review_order_id);
                        btn_authorized_review.setVisibility(View.VISIBLE);
                        btn_authorized_review.setText(String.format("%s #%s", getText(R.string.attached_revision), order.getAuthorized_review_id()));
                    } else
                        SERVER_ERROR(call, response, getLocalClassName(), "loadPhotos");
                } else
                    SERVER_ERROR(call, response, getLocalClassName(), "loadPhotos");
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                SERVER_ERROR(call, t, getLocalClassName(), "loadPhotos");
            }
        });
    }

}
