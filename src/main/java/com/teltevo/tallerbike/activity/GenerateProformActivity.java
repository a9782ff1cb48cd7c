/*
 * Edits one proforma. The proforma arrives serialized in the launch intent or in the saved state,
 * and the screen shows its client, vehicle, insurance, dates, photos and items. loadItems
 * recomputes taxed and untaxed subtotals, discount, tax and total whenever items, discount or
 * currency change. Data arrives through asynchronous Retrofit callbacks that refill shared list
 * fields in place and notify the adapters built over them in onCreate. loadControls runs only
 * after getCurrencyByUserSuccess finds a currency, and saveProforma does nothing while that
 * currency is null. Each save sets the option field and copies the form through
 * setProformaValuesToSave; onUpdateProformSuccess then branches on option to close, open the PDF
 * view, start the repair-order flow or stop.
 */
package com.teltevo.tallerbike.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.order.AdapterVehiclePhoto;
import com.teltevo.tallerbike.adapter.proforma.AdapterProformaPackage;
import com.teltevo.tallerbike.adapter.proforma.ProformaItemAdapter;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.asyncTask.EncodeToBase64Task;
import com.teltevo.tallerbike.callback.DialogChoosePhotoDismiss;
import com.teltevo.tallerbike.callback.OnDiscountListener;
import com.teltevo.tallerbike.callback.currency.OnDialogCurrencyPos;
import com.teltevo.tallerbike.callback.order.OnAdapterVehiclePhoto;
import com.teltevo.tallerbike.callback.proforma.OnAdapterProformaPackage;
import com.teltevo.tallerbike.callback.proforma.OnDismissDialogWarning;
import com.teltevo.tallerbike.callback.proforma.OnProformaItemHolder;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.DialogAddTaskPlaque;
import com.teltevo.tallerbike.dialog.DialogChoosePhoto;
import com.teltevo.tallerbike.dialog.DialogHelper;
import com.teltevo.tallerbike.dialog.currency.DialogCurrencyPos;
import com.teltevo.tallerbike.dialog.invoice.DialogDiscount;
import com.teltevo.tallerbike.dialog.permission.DialogWriteStorage;
import com.teltevo.tallerbike.dialog.proforma.DialogWarning;
import com.teltevo.tallerbike.model.Insurance;
import com.teltevo.tallerbike.model.Photo;
import com.teltevo.tallerbike.model.Vehicle.Vehicle;
import com.teltevo.tallerbike.model.Vehicle.VehicleBrand;
import com.teltevo.tallerbike.model.Vehicle.VehicleModel;
import com.teltevo.tallerbike.model.Vehicle.VehicleResult;
import com.teltevo.tallerbike.model.client.Client;
import com.teltevo.tallerbike.model.client.InsuranceContact;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.proforma.Proforma;
import com.teltevo.tallerbike.model.proforma.ProformaItem;
import com.teltevo.tallerbike.model.proforma.ProformaPackage;
import com.teltevo.tallerbike.model.search.AddTaskSearchResult;
import com.teltevo.tallerbike.utility.CheckPermissionUtility;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.ImageUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Besides view clicks, the activity receives callbacks from the date picker and from the discount,
 * plate, warning, photo and currency dialogs. It also receives them from the item, package and
 * photo adapters and from the Base64 encoding task, so most flows leave and re-enter through the
 * overridden listener methods further down.
 */
public class GenerateProformActivity extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, OnDiscountListener, DialogAddTaskPlaque.DialogAddTaskListener, OnDismissDialogWarning, DialogChoosePhotoDismiss, OnAdapterVehiclePhoto, EncodeToBase64Task.OnPhotoListener, OnProformaItemHolder, CompoundButton.OnCheckedChangeListener, OnAdapterProformaPackage, OnDialogCurrencyPos {

    /**
     * Photo picked in the photo dialog. addOrderPhotoResult uses it to decide between adding a new
     * photo and refilling a slot, and onPhotoAdded sends its category with the upload.
     */
    private Photo photo;
    /**
     * index is the grid position from the photo dialog. updateCurrency counts item currency
     * updates started and updateCurrencyAux counts those answered; the progress dialog closes when
     * the two match.
     */
    private int index, updateCurrency, updateCurrencyAux;
    /**
     * Local file path of the picture to upload. It is set before the camera starts or from the
     * gallery URI in onActivityResult, then read by addOrderPhotoResult.
     */
    private String new_photo_url;
    /**
     * Running amounts filled by calcTotalValues and reset by loadItems. Names ending in g sum
     * items with apply_iva equal to 1, names ending in e sum the others; sub_total_* are before
     * discount and sub_total_discount_* after it. discount holds the percentage and
     * lTotal_discount the money removed by it. lTax is the tax on discounted amounts, and
     * taxAuxDiscount the tax on undiscounted ones, which the discount dialog receives.
     */
    private Double lDiscount, discount, lTotal_discount, sub_total_discount_g, sub_total_discount_e, total,
            sub_total_g, sub_total_e, lSubtotal, lTax, taxAuxDiscount;
    /**
     * discount_type is passed to and returned by the discount dialog. brand_id and model_id keep
     * the dropdown choices, with 0 meaning nothing chosen, so setProformaValuesToSave leaves the
     * vehicle's stored values in place. vehicle_id keeps the vehicle for order creation while the
     * client picker is open.
     */
    private int discount_type, brand_id, model_id, vehicle_id;
    /**
     * Year picked in the year dropdown; 0 means none was picked, and the stored vehicle year is
     * then kept on save.
     */
    private int year;
    private EditText txt_date, txt_end_date,
            txt_client_id, txt_client_ced,
            txt_client_contact, txt_client_phone, txt_client_email,
            txt_subtotal, txt_tax,txt_total, txt_observations;
    private TextView txt_sub_total_g, txt_sub_total_e, tv_heder_gallery, tv_review_id, tv_title;
    private boolean isBound;
    /**
     * The proforma being edited. Every save sends this object, and most screens started from here
     * receive its id.
     */
    private Proforma proforma;
    private RecyclerView rv_list_photos;

    private BetterSpinner sp_brand, sp_model, sp_year, sp_insurance_carrier, sp_insurance_contact;
    private Date date;
    private ArrayList<Client> clients;
    private AdapterVehiclePhoto adapterPhotos;
    private ArrayList<Photo> itemsPhotos;
    private ImageButton btn_choose_color, ibtn_add_client;
    private Button btn_add_order, btn_choose_items, btn_discount, btn_add_package, btn_straightening_painting;
    /**
     * option tells onUpdateProformSuccess what to do after the next successful save; status
     * records the type of the last plate search result.
     */
    private byte option, status;
    private FloatingActionButton fab;
    /**
     * Backing lists of the category adapters. They are cleared and refilled in place rather than
     * replaced, because each adapter keeps the list instance it was given in onCreate.
     */
    private ArrayList<ProformaItem> itemsRepair, itemsPainting, itemsReview, itemsCarwash;
    private ArrayList<ProformaItem> itemsProduct;
    /**
     * Plate search results, backing the plate autocomplete adapter and indexed by the clicked
     * position.
     */
    private ArrayList<Vehicle> itemsVehicle;
    /**
     * Packages of the proforma, backing the package adapter; their items are included in totals,
     * counts and currency conversion.
     */
    private ArrayList<ProformaPackage> itemsPackage;
    private LinearLayout ly_container_photo;
    private ArrayList<Insurance> list_insurance;
    private ArrayList<InsuranceContact> list_insurance_contact;
    private LinearLayout ly_header_product, ly_header_repair, ly_header_paiting, ly_header_review,
            ly_header_carwash, ly_header_package, ly_insurance_options;
    private SwitchCompat sw_show_pack_repair, sw_show_pack_painting, sw_show_pack_review,
            sw_show_pack_carwash, sw_select_all;
    private RecyclerView rv_list_product, rv_list_repair, rv_list_paiting, rv_list_review,
            rv_list_carwash, rv_list_package;
    private ProformaItemAdapter adapterProducts, adapterRepair, adapterPaiting, adapterReview, adapterCarwash;
    private AdapterProformaPackage adapterPackage;
    /**
     * Single progress dialog shared by all loading and saving steps. It is created lazily the
     * first time showDialog or showDialogImg runs into a null dialog.
     */
    private ProgressDialog pd_dialog;
    /**
     * Last upload error dialog, kept so a burst of upload failures opens one dialog instead of
     * several.
     */
    private DialogHelper dialogHelper;

    private static final String DIALOG_SET_DISCOUNT = "dialog_set_discount";

    /**
     * Values of option; see onUpdateProformSuccess for what each one triggers after a save.
     */
    private static final byte OPTION_SAVE = 0;
    private static final byte OPTION_BACK = 1;
    private static final byte OPTION_ADD_ORDER = 2;
    private static final byte OPTION_DO_NOTHING = 3;
    /**
     * Request code for the camera. The gallery uses 0, the client screens 50, the item choosers
     * 51, the client picker of the order flow 52 and the package screen 58.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * Possible values of AddTaskSearchResult.getType(), handled in searchResult.
     */
    private static final int SEARCH_RESULT_NOT_FOUND = 0;
    private static final int SEARCH_RESULT_EXISTING_ORDER = 1;
    private static final int SEARCH_RESULT_EXISTING_VEHICLE = 2;

    /**
     * The plate search asks for the first page with five results.
     */
    private final int page = 0;
    private final int itemsPerPage = 5;

    /**
     * Set by startCurrencyActivity; when true, back and home close the screen without saving.
     */
    private Boolean isError;
    /**
     * References to the pending open-order search by plate and to the insurance list request.
     */
    private Call<AddTaskSearchResult> call;
    private Call<ArrayList<Insurance>> callInsurance;
    private TextView tv_proforma_id;



    /**
     * Builds the views and the adapters over empty lists before the proforma is known, then picks
     * the proforma. It starts the brand, insurance, photo and currency requests. The form fields
     * and item lists are filled later by loadControls, once a currency is known.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_proform);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        discount_type = 1;

        // Every amount starts at 0 so the discount button and totals have values before loadItems
        // first runs.
        lDiscount = discount = lTotal_discount = sub_total_discount_e = sub_total_discount_g =
                sub_total_e = sub_total_g = lSubtotal = taxAuxDiscount = 0D;
        year = brand_id = model_id = 0;
        isBound = isError = false;

        // Today's date; the due-date picker opens on this value until onDateSet replaces it.
        date = Calendar.getInstance().getTime();
        clients = new ArrayList<>();
        itemsProduct = new ArrayList<>();
        itemsRepair = new ArrayList<>();
        itemsPainting = new ArrayList<>();
        itemsReview = new ArrayList<>();
        itemsCarwash = new ArrayList<>();
        itemsVehicle = new ArrayList<>();
        itemsPackage = new ArrayList<>();
        itemsCurrency = new ArrayList<>();
        itemChoose = new ArrayList<>();

        ibtn_add_client = findViewById(R.id.ibtn_add_client);
        btn_choose_items = findViewById(R.id.btn_choose_items);
        btn_add_order = findViewById(R.id.btn_add_order);
        btn_straightening_painting = findViewById(R.id.btn_straightening_painting);
        btn_add_package = findViewById(R.id.btn_add_package);
        atxt_plaque = findViewById(R.id.atxt_plaque);
        atxt_client_name = findViewById(R.id.atxt_client_name);

        tv_proforma_id = findViewById(R.id.tv_proforma_id);
        tv_heder_gallery = findViewById(R.id.tv_heder_gallery);
        txt_sub_total_g = findViewById(R.id.txt_sub_total_g);
        txt_sub_total_e = findViewById(R.id.txt_sub_total_e);
        tv_review_id = findViewById(R.id.tv_review_id);
        sp_brand = findViewById(R.id.sp_brand);
        sp_model = findViewById(R.id.sp_model);
        sp_year = findViewById(R.id.sp_year);
        sp_insurance_carrier = findViewById(R.id.sp_insurance_carrier);
        sp_insurance_contact = findViewById(R.id.sp_insurance_contact);
        pw_loading_brand = findViewById(R.id.pw_loading_brand);
        pw_loading_model = findViewById(R.id.pw_loading_model);
        pw_loading_photos = findViewById(R.id.pw_loading_photos);
        pw_loading_insurance_contact = findViewById(R.id.pw_loading_insurance_contact);
        txt_client_ced = findViewById(R.id.txt_client_ced);
        txt_client_contact = findViewById(R.id.txt_client_contact);
        txt_client_phone = findViewById(R.id.txt_client_phone);
        txt_client_email = findViewById(R.id.txt_client_email);
        txt_client_id = findViewById(R.id.txt_client_id);
        txt_date = findViewById(R.id.txt_date);
        txt_end_date = findViewById(R.id.txt_end_date);
        txt_subtotal = findViewById(R.id.txt_subtotal);
        btn_discount = findViewById(R.id.btn_discount);
        txt_tax = findViewById(R.id.txt_tax);
        txt_total = findViewById(R.id.txt_total);
        txt_observations = findViewById(R.id.txt_observations);
        btn_choose_color = findViewById(R.id.btn_choose_color);
        rv_list_photos = findViewById(R.id.rv_list_photos);
        fab = findViewById(R.id.fab);

        ly_header_product = findViewById(R.id.ly_header_product);
        ly_header_repair = findViewById(R.id.ly_header_repair);
        ly_header_paiting = findViewById(R.id.ly_header_paiting);
        ly_header_review = findViewById(R.id.ly_header_review);
        ly_header_carwash = findViewById(R.id.ly_header_carwash);
        ly_header_package = findViewById(R.id.ly_header_package);
        ly_container_photo = findViewById(R.id.ly_container_photo);

        rv_list_product = findViewById(R.id.rv_list_product);
        rv_list_repair = findViewById(R.id.rv_list_repair);
        rv_list_paiting = findViewById(R.id.rv_list_paiting);
        rv_list_review = findViewById(R.id.rv_list_review);
        rv_list_carwash = findViewById(R.id.rv_list_carwash);
        rv_list_package = findViewById(R.id.rv_list_package);

        sw_show_pack_repair = findViewById(R.id.sw_show_pack_repair);
        sw_show_pack_painting = findViewById(R.id.sw_show_pack_painting);
        sw_show_pack_review = findViewById(R.id.sw_show_pack_review);
        sw_show_pack_carwash = findViewById(R.id.sw_show_pack_carwash);
        sw_select_all = findViewById(R.id.sw_select_all);
        ly_insurance_options = findViewById(R.id.ly_insurance_options);
        btn_currency = findViewById(R.id.btn_currency);
        tv_title = findViewById(R.id.tv_title);

        // The byte given to each item adapter identifies its list. onProformaItemAddProduct uses
        // the same values (2 products, 0 repair, 3 painting, 4 review, 5 carwash) to find the
        // tapped item.
        adapterProducts = new ProformaItemAdapter(itemsProduct, this, 0, this, (byte) 2);
        adapterRepair = new ProformaItemAdapter(itemsRepair, this, 0, this, (byte) 0);
        adapterPaiting = new ProformaItemAdapter(itemsPainting, this, 0, this, (byte) 3);
        adapterReview = new ProformaItemAdapter(itemsReview, this, 0, this, (byte) 4);
        adapterCarwash = new ProformaItemAdapter(itemsCarwash, this, 0, this, (byte) 5);
        adapterPackage = new AdapterProformaPackage(itemsPackage, this);

        rv_list_product.setLayoutManager(new LinearLayoutManager(this));
        rv_list_repair.setLayoutManager(new LinearLayoutManager(this));
        rv_list_paiting.setLayoutManager(new LinearLayoutManager(this));
        rv_list_review.setLayoutManager(new LinearLayoutManager(this));
        rv_list_carwash.setLayoutManager(new LinearLayoutManager(this));
        rv_list_package.setLayoutManager(new LinearLayoutManager(this));

        rv_list_product.setAdapter(adapterProducts);
        rv_list_repair.setAdapter(adapterRepair);
        rv_list_paiting.setAdapter(adapterPaiting);
        rv_list_review.setAdapter(adapterReview);
        rv_list_carwash.setAdapter(adapterCarwash);
        rv_list_package.setAdapter(adapterPackage);



        // Registered before loadControls sets the switches; isBound keeps those programmatic
        // changes out of the proforma.
        sw_show_pack_repair.setOnCheckedChangeListener(this);
        sw_show_pack_painting.setOnCheckedChangeListener(this);
        sw_show_pack_review.setOnCheckedChangeListener(this);
        sw_show_pack_carwash.setOnCheckedChangeListener(this);
        sw_select_all.setOnCheckedChangeListener(this);

        // A fresh start reads the proforma from the intent extras under "item", or creates an
        // empty one when there are no extras. A recreated activity reads the copy written by
        // onSaveInstanceState under the same key.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                proforma = (Proforma) bundle.getSerializable("item");
            } else {
                proforma = new Proforma();
            }
        } else {
            proforma = (Proforma) savedInstanceState.getSerializable("item");
        }

        itemsPhotos = new ArrayList<>();
        // Photos show in a five-column grid; the list is filled by getProformPhotos.
        adapterPhotos = new AdapterVehiclePhoto(itemsPhotos, null, this,this, this);
        rv_list_photos.setAdapter(adapterPhotos);
        rv_list_photos.setLayoutManager(new GridLayoutManager(this, 5));

        ibtn_add_client.setOnClickListener(this);
        btn_choose_items.setOnClickListener(this);
        btn_add_order.setOnClickListener(this);
        btn_straightening_painting.setOnClickListener(this);
        btn_choose_color.setOnClickListener(this);
        btn_add_package.setOnClickListener(this);
        atxt_client_name.setOnClickListener(this);
        fab.setOnClickListener(this);
        btn_currency.setOnClickListener(this);

        txt_client_id.setOnClickListener(this);
        txt_client_ced.setOnClickListener(this);
        txt_client_contact.setOnClickListener(this);
        txt_client_phone.setOnClickListener(this);
        txt_client_email.setOnClickListener(this);

        // list_years must exist before loadYears fills it, which is why these lists are created
        // first.
        list_brands = new ArrayList<>();
        list_models = new ArrayList<>();
        list_years = new ArrayList<>();
        list_insurance = new ArrayList<>();
        list_insurance_contact = new ArrayList<>();

        loadYears();
        adapter_brands = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, list_brands);
        sp_brand.setAdapter(adapter_brands);
        adapter_models = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, list_models);
        sp_model.setAdapter(adapter_models);
        adapter_years = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, list_years);
        sp_year.setAdapter(adapter_years);
        // A stored year of 0 leaves the year field blank.
        if(proforma.getVehicle() != null){
            sp_year.setText(proforma.getVehicle().getYear() == 0 ? "" : String.valueOf(proforma.getVehicle().getYear()));
        }

        adapterInsurance = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, list_insurance);
        sp_insurance_carrier.setAdapter(adapterInsurance);

        adapterInsuranceContact = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, list_insurance_contact);
        sp_insurance_contact.setAdapter(adapterInsuranceContact);

        // The brand and insurance requests run alongside the later photo and currency requests.
        // Their callbacks may arrive in any order, and each fills its own dropdown.
        onItemClickListener();
        loadBrand();
        getInsurancePolice();
        if (!GlobalContext.getInstance().getCompany().isModule(2)) {
            btn_straightening_painting.setVisibility(View.GONE);
        }

        // A stored vehicle color of 0 leaves the brush icon untinted.
        if(proforma.getVehicle().getColor() != 0){
            btn_choose_color.setColorFilter(proforma.getVehicle().getColor(), PorterDuff.Mode.SRC_IN);
        }

        this.getProformPhotos();

        // Sector is fixed for this build (2 = bicycles)
        switch (Config.COMPANY_TYPE_BIKE) {
            // Types 2 and 4 put the bicycle icon on the order button and hide the plate, year and
            // insurance fields. Types 5 and 6 put the motorcycle icon there and keep those fields.
            // Any other value leaves the layout defaults.
            case 2:
            case 4:
                Drawable icon1 = getResources().getDrawable(R.drawable.ic_bicycle_white);
                // setCompoundDrawables draws each drawable inside its own bounds, so the bounds
                // are set to the intrinsic size first; without this the icon would not appear.
                icon1.setBounds( 0, 0, icon1.getIntrinsicWidth(), icon1.getIntrinsicHeight());
                btn_add_order.setCompoundDrawables(icon1, null, null, null);
                atxt_plaque.setVisibility(View.GONE);
                sp_year.setVisibility(View.GONE);
                ly_insurance_options.setVisibility(View.GONE);
                tv_title.setText(getString(R.string.details_bicycle));
                break;
            case 5:
            case 6:
                Drawable icon = getResources().getDrawable(R.drawable.ic_moto_white);
                icon.setBounds( 0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                btn_add_order.setCompoundDrawables(icon, null, null, null);
                tv_title.setText(getString(R.string.details_motorcycle));
                break;
        }

        // Started last. Its success path is what calls loadControls and lets saves go through.
        this.getCurrencyByUser();
        // Without this permission the photo section and the add-photo button are hidden.
        if(!PermissionUser.isPermission("addimagesvehicle")){
            ly_container_photo.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the currencies available to the user; the loading dialog is closed on both success and
     * failure.
     */
    private void getCurrencyByUser() {
        showDialog(R.string.title_loading_data, R.string.message_loading_data);
        // Replaces the list built in onCreate with a new one, which getCurrencyByUserSuccess then
        // refills.
        itemsCurrency = new ArrayList<>();
        ApiAdapter.getApi().getCurrencyByUser(Config.getToken(), Config.getUserId(), Config.getCompanyId()).enqueue(new Callback<ArrayList<Currency>>() {
            @Override
            public void onResponse(Call<ArrayList<Currency>> call, Response<ArrayList<Currency>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    getCurrencyByUserSuccess(response.body());
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getCurrencyByUser");
                }
                dismissDialog();
            }

            @Override
            public void onFailure(Call<ArrayList<Currency>> call, Throwable t) {
                dismissDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getCurrencyByUser");
            }
        });
    }

    /**
     * Chooses the active currency. For a proforma without a currency (id 0), the first currency
     * marked selected_by_user wins and ends the loop; before such a match, each is_selected one is
     * kept, so the last of those stands when no user mark exists. Example: [A is_selected, B
     * selected_by_user] picks A, then B; [A is_selected, C is_selected] ends on C. If nothing
     * matches, the field keeps its previous value.
     */
    private void getCurrencyByUserSuccess(ArrayList<Currency> items) {
        itemsCurrency.clear();
        itemsCurrency.addAll(items);
        if (proforma.getCurrency_id() == 0) {
            for (Currency currency : itemsCurrency) {
                if (currency.is_selected_by_user()) {
                    this.currency = currency;
                    break;
                } else {
                    if (currency.is_selected()) {
                        this.currency = currency;
                    }
                }
            }
        } else {
            // A proforma with a stored currency id uses the matching entry from the user's list.
            for (Currency currency : itemsCurrency) {
                if (currency.getCurrency_id() == proforma.getCurrency_id()) {
                    this.currency = currency;
                    break;
                }
            }
        }

        // When no currency matched, the form is not loaded. getCurrency looks up the stored
        // currency by id so the user can be sent to the currency screen.
        if (this.currency == null) {
            this.getCurrency(proforma.getCurrency_id());
        } else {
            // The base currency uses the opposite priority: the first is_selected entry wins, and
            // until one is found the last selected_by_user entry is kept.
            for (Currency currency : itemsCurrency) {
                if (currency.is_selected()) {
                    this.currencyDefault = currency;
                    break;
                } else {
                    if (currency.is_selected_by_user()) {
                        this.currencyDefault = currency;
                    }
                }
            }
            // Both currencies are published in GlobalContext before loadControls runs, since its
            // totals and saves follow right after.
            GlobalContext.getInstance().setCurrency(this.currency);
            GlobalContext.getInstance().setCurrencyDefault(this.currencyDefault);
            btn_currency.setText(currency.getCode_iso());
            loadControls();
        }
    }

    /**
     * Fetches all company currencies and opens the choice dialog for each entry whose id equals
     * currency_id. With no match nothing is shown and the form stays empty.
     */
    private void getCurrency(final int currency_id) {
        ApiAdapter.getApi().getCurrency(Config.getToken(), Config.getCompanyId()).enqueue(new Callback<ArrayList<Currency>>() {
            @Override
            public void onResponse(Call<ArrayList<Currency>> call, Response<ArrayList<Currency>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    itemChoose.clear();
                    itemChoose.addAll(response.body());
                    for (Currency currency : itemChoose) {
                        if (currency.getCurrency_id() == currency_id) {
                            showDialogCurrency(currency_id, currency.getName());
                        }
                    }
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getCurrency");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Currency>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getCurrency");
            }
        });
    }

    /**
     * Not cancelable, so the user must either open the currency screen for this id or close the
     * proforma screen. The loading dialog is dismissed first so it does not cover the prompt.
     */
    private void showDialogCurrency(final int currency_id, String currencyName) {
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.editccurrency)
                .setMessage(String.format(getString(R.string.message_currency), currencyName, currencyName))
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startCurrencyActivity(currency_id);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    /**
     * Sets isError before leaving so any later back or home handling skips saving. The currency
     * screen receives the id under "currency_id".
     */
    private void startCurrencyActivity(int currency_id) {
        isError = true;
        Bundle bundle = new Bundle();
        bundle.putInt("currency_id", currency_id);
        Intent intent = new Intent(this, CurrencyActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same "item" key that onCreate reads when the activity is recreated.
        outState.putSerializable("item", proforma);
    }

    /**
     * Adds the save item, handled as R.id.item_save in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_save, menu);
        return true;
    }

    /**
     * Fills the year dropdown with 60 values counting down from next year: for current year Y the
     * list is Y+1, Y, ..., Y-58.
     */
    private void loadYears() {
        list_years.clear();
        for (int i = 0; i < 60; i++)
            list_years.add(String.valueOf((Calendar.getInstance().get(Calendar.YEAR) + 1) - i));
    }

    /**
     * Fills the form from the proforma and runs the first total calculation. The body sits in one
     * try block, so an exception stops the remaining steps, including the switch setup at its end.
     */
    private void loadControls() {
        try {
            if (proforma != null) {

                // The proforma number and the review order line need a company in Config; a review
                // order id of 0 hides the review line.
                if(Config.getCompany() != null){
                    tv_proforma_id.setText(setTextView(R.string.proforma_num, proforma.getProform_number()));
                    if (proforma.getReview_order_id() == 0) {
                        tv_review_id.setVisibility(View.GONE);
                    }
                    else {
                        tv_review_id.setText(setTextView(R.string.review, ": " + proforma.getReview_order_id()));
                    }
                }

                atxt_plaque.setText(proforma.getVehicle().getPlaque());
                // The watcher is attached after the stored plate is written, so filling the field
                // here does not start a plate search.
                atxt_plaque.addTextChangedListener(watcherSearchVehicle());

                // Client fields come from the linked client first; the contact field gets the
                // proforma's client name.
                if (proforma.getClient() != null) {
                    txt_client_id.setText(String.valueOf(proforma.getClient().getId()));
                    atxt_client_name.setText(proforma.getClient().getName());
                    txt_client_ced.setText(proforma.getClient().getIdentification());
                    txt_client_contact.setText(proforma.getClient_name());
                    txt_client_phone.setText(proforma.getClient().getPhone());
                    txt_client_email.setText(proforma.getClient().getEmail());
                }

                //New client information
                if (!proforma.getClient_name() .trim() .equals("")) {
                    atxt_client_name.setText(proforma.getClient_name());
                }

                if (!proforma.getClient_ced() .trim() .equals("")) {
                    txt_client_ced.setText(proforma.getClient_ced());
                }

                if (!proforma.getClient_email() .trim() .equals("")) {
                    txt_client_email.setText(proforma.getClient_email());
                }

                if (!proforma.getClient_contact() .trim() .equals("")) {
                    txt_client_contact.setText(proforma.getClient_contact());
                }

                if (!proforma.getClient_phone() .trim() .equals("")) {
                    txt_client_phone.setText(proforma.getClient_phone());
                }

                // A missing due date defaults to the value from GET_DUE_DATE_BY_MOUTH(1) and is
                // stored on the proforma, so the next save sends it.
                proforma.setDue_date(proforma.getDue_date() != null ? proforma.getDue_date() : PatternFormatUtility.GET_DUE_DATE_BY_MOUTH(1));
                txt_date.setText(PatternFormatUtility.GET_DATE_FORMAT_LA(proforma.getCreation_date()));
                txt_end_date.setText(PatternFormatUtility.GET_DATE_FORMAT_LA(proforma.getDue_date()));
                txt_observations.setText(proforma.getObservation());

                txt_end_date.setOnClickListener(this);
                // lDiscount is 0 at this point; loadItems replaces this text with the computed
                // discount.
                btn_discount.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(lDiscount));
                btn_discount.setOnClickListener(this);

                // onProformaItemsLoaded fills the lists from the proforma and recalculates totals.
                // Now that the currency is known, that recalculation also starts a save.
                onProformaItemsLoaded(proforma);
                loadItems();

                // With a policy set, its contacts are fetched and the stored contact name is
                // shown; a policy id of 0 skips both.
                if (proforma.getInsurance_policy().getId() != 0) {
                    getInsuranceContact(proforma.getInsurance_policy().getId());
                    sp_insurance_contact.setText(proforma.getInsurance_contact().getName());
                }

                // These setChecked calls fire onCheckedChanged, which ignores them because isBound
                // is still false.
                sw_show_pack_repair.setChecked(proforma.isShow_pack_repair());
                sw_show_pack_painting.setChecked(proforma.isShow_pack_painting());
                sw_show_pack_review.setChecked(proforma.isShow_pack_review());
                sw_show_pack_carwash.setChecked(proforma.isShow_pack_carwash());

                sw_show_pack_repair.setText(proforma.isShow_pack_repair() ? R.string.show_pack : R.string.show_itemized);
                sw_show_pack_painting.setText(proforma.isShow_pack_painting() ? R.string.show_pack : R.string.show_itemized);
                sw_show_pack_review.setText(proforma.isShow_pack_review() ? R.string.show_pack : R.string.show_itemized);
                sw_show_pack_carwash.setText(proforma.isShow_pack_carwash() ? R.string.show_pack : R.string.show_itemized);

                // From here on, switch changes are written to the proforma.
                isBound = true;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * After every edit, a trimmed plate longer than two characters starts a search: "AB" does
     * nothing, "ABC" sends a request. Each further keystroke sends another request, and each
     * response replaces the suggestion list.
     */
    private TextWatcher watcherSearchVehicle() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(atxt_plaque.getText().toString().trim().length() > 2){
                    searchVehicle(atxt_plaque.getText().toString().trim());
                }
            }
        };
    }

    /**
     * Routes clicks from the buttons, client field and fab registered in onCreate, and from the
     * date and discount views registered in loadControls. The client detail fields are registered
     * but have no case, so taps on them do nothing here.
     */
    public void onClick(View view) {
        Intent intent;
        Bundle bundle;
        switch (view.getId()) {
            case R.id.ibtn_add_client:

                this.showDialogAddClient();
                break;
            // Opens the client list for selection with request code 50, passing the typed plate;
            // the chosen client comes back in onActivityResult.
            case R.id.atxt_client_name:
                intent = new Intent(GenerateProformActivity.this, ClientActivity.class);
                bundle = new Bundle();
                bundle.putBoolean("is_for_result", true);
                bundle.putBoolean("is_select_from_proforma", true);
                bundle.putString("plaque", atxt_plaque.getText().toString());
                intent.putExtras(bundle);
                startActivityForResult(intent, 50);
                break;

            case R.id.btn_choose_items:
                this.chooseProformaItem();
                break;

            case R.id.btn_currency:
                DialogCurrencyPos dialogCurrencyPos = DialogCurrencyPos.newInstance();
                dialogCurrencyPos.setListener(this);
                dialogCurrencyPos.show(getSupportFragmentManager(), "");
                break;

            // The order flow starts only after the proforma is saved, because addOrder runs from
            // onUpdateProformSuccess.
            case R.id.btn_add_order:
                option = OPTION_ADD_ORDER;
                this.setProformaValuesToSave();
                saveProforma();
                break;
            case R.id.txt_end_date:
                this.showDateDialog();
                break;
            case R.id.btn_choose_color:
                this.chooseColor();
                break;
            case R.id.btn_discount:
                this.showDialogChooseDiscount();
                break;
            case R.id.fab:
                // The fab opens the photo dialog for a new uncategorised photo at position 0,
                // enabled according to the select-all switch.
                this.dialogChangeImage(new Photo(sw_select_all.isChecked() ? 1 : 0), 0);
                break;
            case R.id.btn_straightening_painting:
                this.chooseStraighteningPainting();
                break;
            case R.id.btn_add_package:
                this.startPackageActivity();
                break;
        }
    }

    /**
     * Request code 58 makes onActivityResult reload the items once the package screen returns with
     * RESULT_OK.
     */
    private void startPackageActivity() {
        Intent intent = new Intent(GenerateProformActivity.this, PackageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("proforma_id", proforma.getId());
        intent.putExtras(bundle);
        startActivityForResult(intent, 58);
    }

    /**
     * A false save flag or a position past the end shows an error. Uncategorised photos (category
     * 0) leave the grid. Categorised ones stay as an empty slot with id 0, no URL and disabled, so
     * the category keeps its place.
     */
    @Override
    public void onPhotoRemoved(int position, boolean isSavePhoto) {
        if (!isSavePhoto || itemsPhotos.size() <= position) {
            Toast.makeText(GenerateProformActivity.this, R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
        } else {
            if (itemsPhotos.get(position).getId_category() == 0) {
                itemsPhotos.remove(position);
                adapterPhotos.notifyItemRemoved(position);
            } else {
                Photo photo = itemsPhotos.get(position);
                photo.setId(0);
                photo.setPhoto_url("");
                photo.setIs_enable(0);
                adapterPhotos.notifyItemChanged(position);
            }
        }
    }

    /**
     * The dialog answers through onDialogChoosePhotoDismiss with the same photo and position.
     */
    public void dialogChangeImage(Photo photo, int position) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        DialogChoosePhoto dialogChoosePhoto = DialogChoosePhoto.newInstance(photo, position, sw_select_all.isChecked() ? 1 : 0);
        dialogChoosePhoto.setListener(this);
        dialogChoosePhoto.show(ft, "");
    }

    @Override
    public void updatePhoto(int position, boolean isEnable) {
        updateProformaPhoto(position, isEnable);
    }

    /**
     * A new error dialog opens only when none exists yet or the previous one is no longer visible.
     */
    @Override
    public void uploadErrorPhoto(int position) {
        // Se da un error al subir la foto
        if (dialogHelper == null) {
            newDialogHelper();
        } else if (!dialogHelper.isVisible()) {
            newDialogHelper();
        }
    }

    private void newDialogHelper() {
        dialogHelper = DialogHelper.newInstance(R.string.error_upload_image, R.string.save_draw_fail, R.drawable.ic_warning_white, 0);
        dialogHelper.show(getSupportFragmentManager(), "dialogHelper");
    }

    /**
     * Sends the enable flag of one saved photo. The local flag changes only when the server
     * answers 1, and the row is rebound in every outcome so its toggle shows the stored state
     * again.
     */
    private void updateProformaPhoto(final int index, final boolean isEnabled) {
        ApiAdapter.getApi()
                .updateProformaPhoto(Config.getToken(), itemsPhotos.get(index).getId(), isEnabled ? 1 : 0)
                .enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful()) {
                            if (response.body() == 1) {
                                itemsPhotos.get(index).setIs_enable(isEnabled ? 1 : 0);
                            }
                        } else {
                            Utility.SERVER_ERROR(call, response, getClass().getName(), "updatePhoto");
                        }
                        adapterPhotos.notifyItemChanged(index);
                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        adapterPhotos.notifyItemChanged(index);
                        Utility.SERVER_ERROR(call, t, getClass().getName(), "updatePhoto");
                    }
                });
    }

    /**
     * Opens the color picker starting at black. On OK the button is hidden, tinted and the color
     * is stored on the vehicle; LoadStyleTask then shows the button again.
     */
    private void chooseColor() {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, getResources().getColor(R.color.black), new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                btn_choose_color.setVisibility(View.GONE);
                btn_choose_color.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                proforma.getVehicle().setColor(color);
                setBackgroundBtnChooseColor(color);
                loadStyleTask = new LoadStyleTask();
                loadStyleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }
        });
        dialog.show();
    }

    /**
     * Request code 51 makes onActivityResult reload the items. The exemption flag is read from the
     * linked client, so a client must already be set on the proforma.
     */
    private void chooseStraighteningPainting() {
        Intent intent = new Intent(this, StraighteningPaintingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putByte("OPTION", (byte) 2);
        bundle.putInt("proforma_id", proforma.getId());
        bundle.putInt("apply_exoneration", proforma.getClient().getIs_exempt());
        intent.putExtras(bundle);
        startActivityForResult(intent, 51);
    }

    /**
     * Uses the same item chooser contract as the straightening screen: proforma id, client
     * exemption flag and request code 51.
     */
    private void chooseProformaItem() {
        Bundle bundle = new Bundle();
        final Intent intent = new Intent(GenerateProformActivity.this, ChooseProformaItemActivity.class);
        bundle.putInt("proforma_id", proforma.getId());
        bundle.putInt("apply_exoneration", proforma.getClient().getIs_exempt());
        intent.putExtras(bundle);
        startActivityForResult(intent, 51);
    }

    /**
     * Opens the new-client form with a blank client, action type 1 and request code 50, the same
     * code used by the client list.
     */
    private void showDialogAddClient() {
        startAddClient(new Client(), 0, 1);
    }

    /**
     * Joins the string resource and the value with a space; a resource text T and value 12 give "T
     * 12".
     */
    private String setTextView(int id, int value) {
        return getResources().getString(id) + " " + value;
    }

    /**
     * A null value becomes an empty string, leaving just the resource text and a trailing space.
     */
    private String setTextView(int id, String value) {
        value = (value == null) ? "" : value;
        return getResources().getString(id) + " " + value;
    }

    private AppCompatButton btn_currency;
    /**
     * Recomputes every total from scratch. Amounts are zeroed first because calcTotalValues only
     * adds into them, and discount is read from the proforma before the first calcTotalValues
     * call. The five category lists and every package's items are then summed in turn.
     */
    private void loadItems() {
        sub_total_discount_e = sub_total_discount_g = sub_total_e = sub_total_g = lSubtotal = lTax = lTotal_discount = taxAuxDiscount = 0D;
        discount = proforma.getDiscount_percent();

        calcTotalValues(itemsProduct);
        calcTotalValues(itemsRepair);
        calcTotalValues(itemsPainting);
        calcTotalValues(itemsReview);
        calcTotalValues(itemsCarwash);

        for (ProformaPackage pPackage : itemsPackage) {
            calcTotalValues(pPackage.getItems());
        }

        // Group sums are rounded with NUMBER_FORMAT_ROUND. The subtotal set here is the discounted
        // one, and the block below overwrites it.
        sub_total_discount_g = PatternFormatUtility.NUMBER_FORMAT_ROUND(sub_total_discount_g);
        sub_total_discount_e = PatternFormatUtility.NUMBER_FORMAT_ROUND(sub_total_discount_e);
        sub_total_g = PatternFormatUtility.NUMBER_FORMAT_ROUND(sub_total_g);
        sub_total_e = PatternFormatUtility.NUMBER_FORMAT_ROUND(sub_total_e);
        lSubtotal = PatternFormatUtility.NUMBER_FORMAT_ROUND(sub_total_discount_g + sub_total_discount_e);
        proforma.setSubtotal(lSubtotal);
        proforma.setTotal_tax(lTax);

        try {
            // The total is the discounted taxed and untaxed sums plus tax, while the shown
            // subtotal is the undiscounted sum. Example with one untaxed line of price 50,
            // quantity 2 and discount 10: subtotal 100, discount 10, tax 0, total 90.
            total = sub_total_discount_g + sub_total_discount_e + lTax;
            lSubtotal = sub_total_g + sub_total_e;
            proforma.setSubtotal(lSubtotal);
            proforma.setDiscount(lTotal_discount);
            proforma.setTotal_tax(lTax);
            proforma.setTotal(total);

            txt_subtotal.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(proforma.getSubtotal()));
            txt_tax.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(proforma.getTotal_tax()));
            btn_discount.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(proforma.getDiscount()));
            txt_total.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(proforma.getTotal()));
            txt_sub_total_g.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(sub_total_g));
            txt_sub_total_e.setText(PatternFormatUtility.CURRENCY_FORMAT_POS(sub_total_e));
        } catch (Exception exp) {

        }

        // Each recalculation also saves the proforma with no follow-up action; before a currency
        // is known, saveProforma returns at once.
        option = OPTION_DO_NOTHING;
        saveProforma();
        dismissDialog();
    }

    /**
     * Adds one list's amounts into the running totals. For each item a line amount is computed:
     * CALCULATE_PRICE_IVA times quantity for items flagged for tax, price times quantity for the
     * others. The discount rate is taken off that amount, and tax is computed on what remains. The
     * same is repeated for the item's nested products; a discount of 10 gives a rate of 0.1.
     */
    private void calcTotalValues(ArrayList<ProformaItem> items) {
        // Uses the discount field, which loadItems sets from the stored percentage first.
        Double discount_rate = discount / 100;
        Double sub_total_lc = 0D;
        Double total = 0D;
        Double unit_lc = 0D;
        ArrayList<ProformaItem> items_products = null;
        // A null or empty list adds nothing.
        if (items != null && items.size() > 0) {
            for (ProformaItem item : items) {
                // Taxed line: with a line amount of 200 and discount 5, 10 goes to the discount
                // total, 190 to the discounted taxed sum, and tax is computed on 190. The tax on
                // the full 200 goes to taxAuxDiscount.
                if (item.getApply_iva() == 1) {
                    sub_total_lc = Utility.CALCULATE_PRICE_IVA(item.getTax_list(), item.getPrice(),item.isApply_iva())
                            * item.getQuantity();
                    sub_total_g += sub_total_lc;
                    taxAuxDiscount += Utility.CALCULATE_IVA(item.getTax_list(), sub_total_lc);
                    unit_lc = sub_total_lc * discount_rate;
                    total = sub_total_lc - unit_lc;
                    lTotal_discount += unit_lc;
                    lTax += Utility.CALCULATE_IVA(item.getTax_list(), total);
                    sub_total_discount_g += PatternFormatUtility.NUMBER_FORMAT_ROUND(total);
                } else {
                    // Untaxed line: only the untaxed sums and the discount total change; no tax is
                    // added.
                    sub_total_lc = item.getPrice() * item.getQuantity();
                    sub_total_e += sub_total_lc;
                    unit_lc = sub_total_lc * discount_rate;
                    total = sub_total_lc - unit_lc;
                    lTotal_discount += unit_lc;
                    sub_total_discount_e += PatternFormatUtility.NUMBER_FORMAT_ROUND(total);
                }

                //Product
                items_products = item.getItems_products();

                for (ProformaItem product : items_products) {
                    if (product.getApply_iva() == 1) {
                        sub_total_lc = Utility.CALCULATE_PRICE_IVA(product.getTax_list(), product.getPrice(),product.isApply_iva())
                                * product.getQuantity();
                        sub_total_g += sub_total_lc;
                        taxAuxDiscount += Utility.CALCULATE_IVA(product.getTax_list(), sub_total_lc);
                        unit_lc = sub_total_lc * discount_rate;
                        total = sub_total_lc - unit_lc;
                        lTotal_discount += unit_lc;
                        lTax += Utility.CALCULATE_IVA(product.getTax_list(), total);
                        sub_total_discount_g += total;
                    } else {
                        sub_total_lc = product.getPrice() * product.getQuantity();
                        sub_total_e += sub_total_lc;
                        unit_lc = sub_total_lc * discount_rate;
                        total = sub_total_lc - unit_lc;
                        lTotal_discount += unit_lc;
                        sub_total_discount_e += PatternFormatUtility.NUMBER_FORMAT_ROUND(total);
                    }
                }
            }
        }
    }

    /**
     * Opens the picker on the date field's value, which is today until a date has been picked; the
     * result comes back through onDateSet.
     */
    protected void showDateDialog() {
        new DatePickerDialog(this, this, PatternFormatUtility.GET_DATE_FORMAT_YEAR_INT(date),
                PatternFormatUtility.GET_DATE_FORMAT_MOUTH_INT(date),
                PatternFormatUtility.GET_DATE_FORMAT_DAY_INT(date)).show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, hence the +1 before building the date. The new due
        // date is stored on the proforma and shown.
        date = PatternFormatUtility.GET_DATE_FORMAT_LA(year, monthOfYear + 1, dayOfMonth);
        proforma.setDue_date(date);
        txt_end_date.setText(PatternFormatUtility.GET_DATE_FORMAT_LA(date));
    }

    /**
     * Unless the currency error path was taken, the form is copied and a save is enqueued with
     * OPTION_BACK before the activity closes. Its response can arrive after the screen is gone.
     */
    @Override
    public void onBackPressed() {
        if (isError) {
            super.onBackPressed();
        } else {
            option = OPTION_BACK;
            setProformaValuesToSave();
            saveProforma();
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        // The progress dialog is dismissed when the screen leaves the foreground, so it is not
        // left attached to a hidden window.
        super.onPause();
        this.dismissDialog();
    }

    /**
     * Sends the whole proforma with the active and base currency ids, and returns without saving
     * while the currency is still unknown. currencyDefault must be set too, since its id is read.
     * Success runs onUpdateProformSuccess; failure closes the progress dialog.
     */
    public void saveProforma() {
        if (currency == null) return;
        showDialog(R.string.title_saving_changes, R.string.message_saving_changes);
        proforma.setCurrency_id(currency.getCurrency_id());
        proforma.setCurrency_base_id(currencyDefault.getCurrency_id());
        ApiAdapter.getApi().updateProforma(Config.getToken(), proforma).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onUpdateProformSuccess();
                } else {
                    onUpdateProformFail();
                    dismissDialog();
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "saveProforma");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "saveProforma");
                onUpdateProformFail();
                dismissDialog();
            }
        });
    }

    /**
     * Runs the follow-up chosen by option: close the screen, start the order flow, stop, or open
     * the PDF view with OPTION 3 and the proforma id.
     */
    public void onUpdateProformSuccess() {
        dismissDialog();
        switch (option) {
            case OPTION_BACK:
                finish();
                break;
            case OPTION_ADD_ORDER:
                addOrder();
                break;
            case OPTION_DO_NOTHING:
                dismissDialog();
                break;
            case OPTION_SAVE:
                Intent intent = new Intent(this, ViewPdfActivity.class);
                intent.putExtra("OPTION", (byte) 3);
                intent.putExtra("proforma_id", proforma.getId());
                startActivity(intent);
                break;
        }
    }

    public void onUpdateProformFail() {
        dismissDialog();
    }

    /**
     * Home behaves like back: it saves with OPTION_BACK unless isError is set, then finishes at
     * once. The save item saves with OPTION_SAVE, which opens the PDF view once the server accepts
     * the save.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (isError) {
                    finish();
                } else {
                    option = OPTION_BACK;
                    setProformaValuesToSave();
                    saveProforma();
                    finish();
                }
                break;
            case R.id.item_save:
                option = OPTION_SAVE;
                setProformaValuesToSave();
                saveProforma();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Searches vehicles by plate text; a successful body is handed to the list overload below.
     */
    private void searchVehicle(String plaque) {
        ApiAdapter.getApi().getSearchVehicle(Config.getToken(), plaque, page,
                itemsPerPage).enqueue(new Callback<VehicleResult>() {
            @Override
            public void onResponse(Call<VehicleResult> call, Response<VehicleResult> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    searchVehicle(response.body().getResult());
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "searchVehicle");
                }
            }

            @Override
            public void onFailure(Call<VehicleResult> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "searchVehicle");
            }
        });
    }

    /**
     * Replaces the suggestion adapter with one over the refreshed list and shows suggestions after
     * two characters. Picking a suggestion puts that vehicle on the proforma and fills plate,
     * year, brand and model. It then loads the models of that brand when the brand id is non-zero.
     */
    private void searchVehicle(ArrayList<Vehicle> items) {
        itemsVehicle.clear();
        itemsVehicle.addAll(items);

        adapter_vehicle = new ArrayAdapter<Vehicle>(GenerateProformActivity.this, android.R.layout.simple_list_item_1, itemsVehicle);
        atxt_plaque.setAdapter(adapter_vehicle);
        atxt_plaque.setThreshold(2);

        atxt_plaque.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is checked against the list, because a newer search response may
                // have replaced it.
                if (itemsVehicle.size() > position) {
                    proforma.setVehicle(itemsVehicle.get(position));
                    atxt_plaque.setText(proforma.getVehicle().getPlaque());
                    sp_year .setText(String.valueOf(proforma.getVehicle().getYear()));
                    sp_brand.setText(proforma.getVehicle().getBrand_name());
                    refreshAdapterBrand();

                    sp_model.setText(proforma.getVehicle().getModel_name());
                    if (proforma.getVehicle().getBrand_id() != 0) {
                        // The brand object is built only to carry the id into loadModel.
                        VehicleBrand brand = new VehicleBrand(proforma.getVehicle().getBrand_id());
                        loadModel(brand.getId());
                    }
                    adapter_brands.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * A new adapter over the same brand list makes the dropdown show the current contents. It is
     * used after brands load and after a suggestion fills the brand text.
     */
    private void refreshAdapterBrand() {
        adapter_brands = new ArrayAdapter<VehicleBrand>(GenerateProformActivity.this, android.R.layout.simple_dropdown_item_1line, list_brands);
        sp_brand.setAdapter(adapter_brands);

    }

    /**
     * Opens the discount dialog with the current type and percentage, the untaxed and taxed
     * subtotals, the tax before discount, and the maximum general discount from settings. It
     * cannot be cancelled, so it closes through its own buttons and answers in onSetDiscount.
     */
    private void showDialogChooseDiscount() {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.addToBackStack(null);
            DialogDiscount dialog = DialogDiscount.newInstance(
                    discount_type,
                    discount,
                    sub_total_e,
                    sub_total_g,
                    taxAuxDiscount,
                    GlobalContext.getInstance().getSetting().getMax_general_discount(),
                    getString(R.string.choose_discount));
            dialog.setOnDiscountListener(this);
            dialog.setCancelable(false);
            dialog.show(ft, DIALOG_SET_DISCOUNT);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * The returned amount is stored as the proforma's discount percentage, which loadItems divides
     * by 100. An amount of 15 takes 15% off every line and saves the proforma again.
     */
    @Override
    public void onSetDiscount(int discount_type, Double amount) {
        this.discount_type = discount_type;
        discount = amount;
        proforma.setDiscount_percent(discount);
        loadItems();
    }


    /**
     * The connectivity receiver registered here is released in onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
    }

    @Override
    protected void onDestroy() {
        ConnectivityUtility.unregisterReceiver(this);
        super.onDestroy();
    }

    /**
     * Backing lists and adapters of the brand, model and year dropdowns; the brand and model
     * adapters are replaced whenever their lists are reloaded.
     */
    private ArrayList<VehicleBrand> list_brands;
    private ArrayList<VehicleModel> list_models;
    private ArrayList<String> list_years;
    private ArrayAdapter<VehicleBrand> adapter_brands;
    private ArrayAdapter<VehicleModel> adapter_models;
    private ArrayAdapter adapter_vehicle;
    private ArrayAdapter<String> adapter_years;
    private ArrayAdapter<Insurance> adapterInsurance;
    private ArrayAdapter<InsuranceContact> adapterInsuranceContact;
    private ProgressWheel pw_loading_brand, pw_loading_model, pw_loading_insurance_contact, pw_loading_photos;
    /**
     * Task started after a color is chosen, to restore the color button.
     */
    private LoadStyleTask loadStyleTask;
    private AutoCompleteTextView atxt_plaque, atxt_client_name;

    /**
     * Each listener reads the clicked position from its dropdown's backing list.
     */
    private void onItemClickListener() {
        sp_year.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The year text becomes an int through GET_INTEGER_NUMBER.
                year = Utility.GET_INTEGER_NUMBER(list_years.get(position));
            }
        });

        sp_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new brand clears the chosen model, both in the field and on the vehicle,
                // before its models load. onModelLoadSuccess then leaves the model text empty,
                // because the vehicle's model id is 0.
                brand_id = list_brands.get(position).getId();
                model_id = 0;
                proforma.getVehicle().setModel_id(model_id);
                sp_model.setText("");
                loadModel(brand_id);
            }
        });

        sp_model.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                model_id = list_models.get(position).getId();
            }
        });

        sp_insurance_carrier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new insurer clears the contact text and id, then loads that insurer's
                // contacts.
                proforma.getInsurance_policy().setId(list_insurance.get(position).getId());
                sp_insurance_contact.setText("");
                proforma.getInsurance_contact().setId(0);
                getInsuranceContact(proforma.getInsurance_policy().getId());
            }
        });

        sp_insurance_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                proforma.getInsurance_contact().setId(list_insurance_contact.get(position).getId());
            }
        });
    }

    // ------------------------------------------------------------    Carga Inicial de los Datos    ------------------------------------------------------------------

    private void getInsurancePolice() {
        // Loads all insurers. On success the dropdown gets a new adapter and shows the proforma's
        // stored policy name.
        callInsurance = ApiAdapter.getApi().getInsurance(Config.getToken());
        callInsurance.enqueue(new Callback<ArrayList<Insurance>>() {
            @Override
            public void onResponse(Call<ArrayList<Insurance>> call, Response<ArrayList<Insurance>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    list_insurance.clear();
                    list_insurance.addAll(response.body());

                    adapterInsurance = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_dropdown_item_1line, list_insurance);
                    sp_insurance_carrier.setAdapter(adapterInsurance);

                    sp_insurance_carrier.setText(proforma.getInsurance_policy().getName());
                    adapterInsurance.notifyDataSetChanged();

                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getInsurancePolice");
                }

            }

            @Override
            public void onFailure(Call<ArrayList<Insurance>> call, Throwable t) {
                // Errors are reported only when the call, the throwable and the base context
                // exist.
                if(call != null && t != null && getBaseContext() != null){
                    Utility.SERVER_ERROR(call, t, getLocalClassName(), "getInsurancePolice");
                }
            }
        });
    }

    /**
     * An id of 0 means no insurer and sends no request. The loading wheel is hidden on every
     * answer.
     */
    private void getInsuranceContact(int id) {
        if (id == 0)
            return;
        pw_loading_insurance_contact.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().getInsuranceContact(Config.getToken(), id).enqueue(new Callback<ArrayList<InsuranceContact>>() {
            @Override
            public void onResponse(Call<ArrayList<InsuranceContact>> call, Response<ArrayList<InsuranceContact>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    list_insurance_contact.clear();
                    list_insurance_contact.addAll(response.body());

                    adapterInsuranceContact = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_dropdown_item_1line, list_insurance_contact);
                    sp_insurance_contact.setAdapter(adapterInsuranceContact);
                    adapterInsuranceContact.notifyDataSetChanged();

                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getInsuranceContact");
                }
                pw_loading_insurance_contact.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<InsuranceContact>> call, Throwable t) {
                pw_loading_insurance_contact.setVisibility(View.GONE);
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getInsuranceContact");
            }
        });
    }

    /**
     * Brands are requested for Config.getCompanyType(). The loading wheel hides on failure here
     * and on success in onBrandLoadSuccess.
     */
    private void loadBrand() {
        pw_loading_brand.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().getVehicleBrand(Config.getToken(), Config.getCompanyType()).enqueue(new Callback<ArrayList<VehicleBrand>>() {
            @Override
            public void onResponse(Call<ArrayList<VehicleBrand>> call, Response<ArrayList<VehicleBrand>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onBrandLoadSuccess(response.body());
                } else {
                    pw_loading_brand.setVisibility(View.GONE);
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "loadBrand");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<VehicleBrand>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "loadBrand");
                pw_loading_brand.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The model wheel is made visible after the request is enqueued, and every response path hides
     * it again.
     */
    private void loadModel(int brand_id) {
        ApiAdapter.getApi().getVehicleModelByBrand(Config.getToken(), brand_id).enqueue(new Callback<ArrayList<VehicleModel>>() {
            @Override
            public void onResponse(Call<ArrayList<VehicleModel>> call, Response<ArrayList<VehicleModel>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onModelLoadSuccess(response.body());
                } else {
                    pw_loading_model.setVisibility(View.GONE);
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "loadModel");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<VehicleModel>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "loadModel");
                pw_loading_model.setVisibility(View.GONE);
            }
        });
        pw_loading_model.setVisibility(View.VISIBLE);
    }

    /**
     * After the brand list is replaced, the models of the first brand are requested right away.
     * The stored brand name, if any, is then written back into the field.
     */
    public void onBrandLoadSuccess(ArrayList<VehicleBrand> items) {
        list_brands.clear();
        list_brands.addAll(items);
        refreshAdapterBrand();
        if (list_brands.size() > 0) {
            loadModel(list_brands.get(0).getId());
        }
        pw_loading_brand.setVisibility(View.GONE);
        if(!Utility.IS_EMPTY_OR_NULL(proforma.getVehicle().getBrand_name())){
            sp_brand.setText(proforma.getVehicle().getBrand_name());
        }
    }

    /**
     * Clears the model text, then restores the vehicle's stored model name when its model id is
     * non-zero and the name is not empty.
     */
    public void onModelLoadSuccess(ArrayList<VehicleModel> items) {
        list_models.clear();
        list_models.addAll(items);
        sp_model.setText("");

        adapter_models = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, list_models);
        sp_model.setAdapter(adapter_models);
        adapter_models.notifyDataSetChanged();
        pw_loading_model.setVisibility(View.GONE);

        if(proforma.getVehicle() != null){
            if(proforma.getVehicle().getModel_id() != 0){
                if(!Utility.IS_EMPTY_OR_NULL(proforma.getVehicle().getModel_name())){
                    sp_model.setText(proforma.getVehicle().getModel_name());
                }
            }
        }
    }

    // ----------------------------------------------------    Accion para agregar Orden de Trabajo    -----------------------------------------------------------------

    private void addOrder() {
        // Counts services and products first. A proforma with neither, or with products only,
        // shows a warning and stops; the warning's OK opens the item chooser.
        getTotalServiceAndProduct();

        if (proforma.getTotal_service() == 0 && proforma.getTotal_product() == 0) {
            dialogWarning(-1, R.string.proform_empty);
            return;
        }
        if (proforma.getTotal_service() == 0) {
            dialogWarning(-1, R.string.proform_need_and_service);
            return;
        }
        // Sector is fixed for this build (2 = bicycles)
        switch (Config.COMPANY_TYPE_BIKE) {
            // Plate-based types: with no plate, the user is asked for one in the plate dialog;
            // with a plate, an open order or known vehicle is searched for.
            case 1:
            case 3:
            case 5:
            case 6:
                if (Utility.IS_EMPTY_OR_NULL(proforma.getVehicle().getPlaque())) {
                    showDialogAddTask();
                } else {
                    searchExistingOrderByPlaque();
                }
                break;
            // Types 2 and 4 skip the vehicle search and create the order with vehicle id 0, asking
            // for a client first when none is linked.
            case 2:
            case 4:
                this.vehicle_id = 0;
                if (proforma.getClient_id() == 0) {
                    chooseClient(proforma.getVehicle().getPlaque());
                    dismissDialog();
                } else {
                    createOrderFromProforma(vehicle_id);
                }
                break;
        }
    }

    /**
     * Searches by the saved plate; the result is handled in searchResult.
     */
    private void searchExistingOrderByPlaque() {
        showDialog(R.string.title_searching_vehicle, R.string.message_searching_vehicle);
        call = ApiAdapter.getApi().searchExistingOrderByPlaque(Config.getToken(), proforma.getVehicle().getPlaque());
        call.enqueue(new Callback<AddTaskSearchResult>() {
            @Override
            public void onResponse(Call<AddTaskSearchResult> call, Response<AddTaskSearchResult> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    searchResult(response.body(), proforma.getVehicle().getPlaque());
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "searchExistingOrderByPlaque");
                }
            }

            @Override
            public void onFailure(Call<AddTaskSearchResult> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "searchExistingOrderByPlaque");
            }
        });
    }

    /**
     * Any fragment tagged "" is removed before showing, and several dialogs here use that empty
     * tag. The dialog answers through onEditOrder, onCreateOrderExistingVehicle or
     * onCreateOrderNewVehicle.
     */
    private void showDialogAddTask() {
        dismissDialog();
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("");
            if (fragment != null) {
                ft.remove(fragment);
            }
            ft.addToBackStack(null);

            DialogAddTaskPlaque alert = DialogAddTaskPlaque.newInstance((byte) 0);
            alert.setListener(this);
            alert.show(ft, "");

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Shows the warning with the given message; OK leads to onDismissDialogWarningOk.
     */
    private void dialogWarning(int result, int string) {
        dismissDialog();
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            DialogWarning dialog = new DialogWarning();
            dialog.setProforma(this, proforma, result, string);
            dialog.show(ft, "");
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Whatever the result, OK opens the item chooser so services or products can be added.
     */
    @Override
    public void onDismissDialogWarningOk(int result) {
        this.chooseProformaItem();
    }

    /**
     * Opens the existing order through loadOrderData and onLoadOrder.
     */
    @Override
    public void onEditOrder(int order_id, int status) {
        loadOrderData(order_id);
    }

    /**
     * vehicle_id is kept because, when no client is linked, the order is created only after the
     * client picker returns (request code 52).
     */
    @Override
    public void onCreateOrderExistingVehicle(int vehicle_id, int status, String plaque) {
        this.vehicle_id = vehicle_id;
        if (proforma.getClient_id() == 0) {
            chooseClient(plaque);
            dismissDialog();
        } else {
            createOrderFromProforma(vehicle_id);
        }
    }

    @Override
    public void onCreateOrderNewVehicle(String plaque) {
        addVehicle(plaque);
    }

    /**
     * Request code 52: onActivityResult links the client, saves, and creates the order with
     * vehicle_id.
     */
    public void chooseClient(String plaque) {
        Intent intent = new Intent(this, ClientActivity.class);
        intent.putExtra("is_for_result", true);
        intent.putExtra("plaque", plaque);
        startActivityForResult(intent, 52);
        dismissDialog();
    }

    /**
     * Zero or negative ids mean the server did not create the order; a message is shown and the
     * flow stops.
     */
    public void onCreateOrderFromProformaSuccess(int order_id) {
        if (order_id <= 0) {
            Utility.SHOW_MESSAGE_OK(btn_choose_items, R.string.error_order);
            dismissDialog();
            return;
        }
        loadOrderData(order_id);
    }

    /**
     * Opens the order screen at the order's current step and finishes this one; loadOrderData has
     * already stored the order in GlobalContext.
     */
    public void onLoadOrder(int result, RepairOrder order) {
        Intent intent = new Intent(this, CarCareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpdateCurrentStep", true);
        bundle.putInt("step", order.getCurrent_step());
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        dismissDialog();
    }

    /**
     * vehicle_id is taken from the result for every type. Not found: the vehicle is created.
     * Existing order: the user is offered to open it when it belongs to this company; otherwise
     * the dialog only names the other company. Existing vehicle: a client is picked if needed,
     * then the order is created for the found id. A null result does nothing.
     */
    private void searchResult(AddTaskSearchResult result, String plaque) {

        if (result != null) {
            vehicle_id = result.getResult_id();
            switch (result.getType()) {
                case SEARCH_RESULT_NOT_FOUND:
                    status = 0;
                    addVehicle(plaque);
                    break;
                case SEARCH_RESULT_EXISTING_ORDER:
                    status = 1;
                    dismissDialog();
                    if (result.getCompany_id() == GlobalContext.getInstance().getCompany_id()) {
                        showDialogExistingOrder(result.getResult_id(), status);
                    } else {
                        showDialogExistingOrder(result.getCompany_name());
                    }
                    break;
                case SEARCH_RESULT_EXISTING_VEHICLE:
                    status = 2;
                    if (proforma.getClient_id() == 0) {
                        chooseClient(plaque);
                        dismissDialog();
                    } else {
                        createOrderFromProforma(result.getResult_id());
                    }
                    break;
            }
        }
    }

    /**
     * Informational dialog naming the company that holds the open order; its single button just
     * closes it.
     */
    private void showDialogExistingOrder(String itemName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.existing_order_title)
                .setMessage(String.format(getString(R.string.existing_order_message_company), itemName))
                .setNeutralButton(R.string.dialog_ready, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Shows or retitles the shared progress dialog, but only while the window has focus; calls
     * made before that, such as those from onCreate, show nothing. The first call hits a null
     * dialog, creates it in the catch and calls itself once more.
     */
    private void showDialog(int title_message_id, int string_id) {
        if (hasWindowFocus()) {
            try {
                if (!pd_dialog.isShowing()) {
                    pd_dialog.setTitle(getResources().getString(title_message_id));
                    pd_dialog.setMessage(getResources().getString(string_id));
                    pd_dialog.show();
                } else {
                    pd_dialog.setTitle(getResources().getString(title_message_id));
                    pd_dialog.setMessage(getResources().getString(string_id));
                }
            } catch (NullPointerException exp) {
                pd_dialog = new ProgressDialog(this);
                showDialog(title_message_id, string_id);
            }
        }
    }

    /**
     * Works like showDialog, but the first attempt doesn't check window focus. When the dialog is
     * still null, the retry goes through showDialog, which does check it.
     */
    private void showDialogImg(int title_message_id, int string_id) {
        try {
            if (!pd_dialog.isShowing()) {
                pd_dialog.setTitle(getResources().getString(title_message_id));
                pd_dialog.setMessage(getResources().getString(string_id));
                pd_dialog.show();
            } else {
                pd_dialog.setTitle(getResources().getString(title_message_id));
                pd_dialog.setMessage(getResources().getString(string_id));
            }
        } catch (NullPointerException exp) {
            pd_dialog = new ProgressDialog(this);
            showDialog(title_message_id, string_id);
        }
    }

    /**
     * Can be called when nothing is showing; any exception while dismissing is swallowed.
     */
    private void dismissDialog() {
        try {
            if (pd_dialog != null && pd_dialog.isShowing()) {
                pd_dialog.dismiss();
            }
        } catch (Exception exp) {
        }
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // ----------------------------------------------------------------   OPCION AGREGAR AUTO DESDE PROFORMA   ---------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    private void addVehicle(final String plaque) {
        // Registers a vehicle with this plate. The server returns its id in getResult, and that id
        // is used for the order, after a client is chosen if needed.
        showDialog(R.string.title_add_vehicle, R.string.message_add_vehicle);
        ApiAdapter.getApi().addVehicle(Config.getToken(), plaque).enqueue(new Callback<Vehicle>() {
            @Override
            public void onResponse(Call<Vehicle> call, Response<Vehicle> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    vehicle_id = response.body().getResult();
                    if (proforma.getClient_id() == 0) {
                        chooseClient(plaque);
                        dismissDialog();
                    } else {
                        createOrderFromProforma(vehicle_id);
                    }
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "addVehicle");
                }
            }

            @Override
            public void onFailure(Call<Vehicle> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "addVehicle");
            }
        });
    }

    /**
     * Creates the order from the proforma, its linked client and the given vehicle id (0 for types
     * 2 and 4).
     */
    private void createOrderFromProforma(int vehicle_id) {
        showDialog(R.string.title_creating_order, R.string.message_creating_order);
        ApiAdapter.getApi().addOrderFromProforma(Config.getToken(), Config.getCompanyId(), proforma.getId(), proforma.getClient_id(), vehicle_id).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // A non-positive body is shown to the user by onCreateOrderFromProformaSuccess
                    // and also logged here as a server error.
                    onCreateOrderFromProformaSuccess(response.body());
                    if (response.body() <= 0) {
                        Utility.SERVER_ERROR(call, response, getClass().getName(), "createOrderFromProforma");
                    }
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "createOrderFromProforma");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "createOrderFromProforma");
            }
        });
    }

    /**
     * Fetches the full order, stores it in GlobalContext as the current order and opens it through
     * onLoadOrder.
     */
    private void loadOrderData(final int order_id) {
        showDialog(R.string.title_loading_order, R.string.message_loading_order);
        ApiAdapter.getApi().getRepairOrder(Config.getToken(), Config.getCompanyId(), order_id, 0).enqueue(new Callback<RepairOrder>() {
            @Override
            public void onResponse(Call<RepairOrder> call, Response<RepairOrder> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    GlobalContext.getInstance().setCurrent_order(response.body());
                    onLoadOrder(-1, response.body());
                } else {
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
     * Asks whether to open the order already open for this plate in this company; yes loads it,
     * cancel just closes the dialog.
     */
    private void showDialogExistingOrder(final int order_id, final byte status) {
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.existing_order_title)
                .setMessage(R.string.existing_order_message)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadOrderData(order_id);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }

    // ----------------------------------------------------    Se setean los datos para guardar    --------------------------------------------------------------

    private void getTotalServiceAndProduct() {
        // Counts services and products for addOrder's checks. Services are all items of the four
        // service lists, package items with a service id, and nested entries of service-type items
        // in packages. Products are the product list plus nested entries of non-service items in
        // the four lists and in packages. Example: 2 repair items (one non-service with 2 nested
        // products) and 1 product item give 2 services and 3 products.
        int total_service = 0;
        int total_product = 0;
        int repair = itemsRepair == null ? 0 : itemsRepair.size();
        int painting = itemsPainting == null ? 0 : itemsPainting.size();
        int review = itemsReview == null ? 0 : itemsReview.size();
        int carwash = itemsCarwash == null ? 0 : itemsCarwash.size();
        total_service = repair + painting + review + carwash;

        // This loop reads the proforma's own package list; the later loop reads the on-screen
        // itemsPackage.
        if (proforma.getItems_package() != null) {
            for (ProformaPackage proformaPackage : proforma.getItems_package()) {
                if (proformaPackage.getItems() != null) {
                    for (ProformaItem item : proformaPackage.getItems()) {
                        if (item.getService_id() != 0) {
                            total_service++;
                        }
                    }
                }
            }
        }
        total_product = itemsProduct == null ? 0 : itemsProduct.size();
        total_product += isServiceHaveProduct(itemsRepair);
        total_product += isServiceHaveProduct(itemsPainting);
        total_product += isServiceHaveProduct(itemsReview);
        total_product += isServiceHaveProduct(itemsCarwash);

        for (ProformaPackage proformaPackage : itemsPackage) {
            total_product += isServiceHaveProduct(proformaPackage.getItems());
            total_service += isServiceHaveService(proformaPackage.getItems());
        }

        proforma.setTotal_service(total_service);
        proforma.setTotal_product(total_product);
    }

    /**
     * Sums the nested product list sizes of items whose type is not TYPE_SERVICE; a null list or a
     * null nested list adds 0.
     */
    private int isServiceHaveProduct(ArrayList<ProformaItem> items) {
        int total = 0;

        if (items != null) {
            for (ProformaItem item : items) {
                if(item.getItems_products() != null){
                    if (item.getType() != ProformaItem.TYPE_SERVICE) {
                        total += item.getItems_products().size();
                    }
                }
            }
        }
        return total;
    }

    /**
     * Mirrors isServiceHaveProduct, counting nested entries under TYPE_SERVICE items instead.
     */
    private int isServiceHaveService(ArrayList<ProformaItem> items) {
        int total = 0;
        if (items != null) {
            for (ProformaItem item : items) {
                if(item.getItems_products() != null){
                    if (item.getType() == ProformaItem.TYPE_SERVICE) {
                        total += item.getItems_products().size();
                    }
                }
            }
        }
        return total;
    }

    /**
     * Copies the typed client fields, observations and plate onto the proforma. Brand, model and
     * year replace stored values only when a dropdown choice was made (non-zero).
     */
    public void setProformaValuesToSave() {
        if(proforma != null){

            proforma.setClient_ced(txt_client_ced.getText().toString().trim());
            proforma.setClient_contact(txt_client_contact.getText().toString().trim());
            proforma.setClient_email(txt_client_email.getText().toString().trim());
            proforma.setClient_name(atxt_client_name.getText().toString().trim());
            proforma.setClient_phone(txt_client_phone.getText().toString().trim());
            proforma.setObservation(txt_observations.getText().toString().trim());
            proforma.getVehicle().setPlaque(atxt_plaque.getText().toString().trim());

            if(brand_id != 0){
                proforma.getVehicle().setBrand_id(brand_id);
            }
            if(model_id != 0){
                proforma.getVehicle().setModel_id(model_id);
            }
            if(year != 0){
                proforma.getVehicle().setYear(year);
            }
        }
    }

    /**
     * The form returns under request code 50, like the client list, which is why onActivityResult
     * reads the client under either "client" or "item".
     */
    private void startAddClient(Client item, int group_position, int action_type) {
        final Intent intent = new Intent(GenerateProformActivity.this, AddClientActivity.class);
        Bundle b = new Bundle();
        b.putInt("action_type", action_type);
        b.putSerializable("item", item);
        b.putInt("group_position", group_position);
        intent.putExtras(b);
        startActivityForResult(intent, 50);
        overridePendingTransition(R.anim.slide_in_top, R.anim.do_nothing);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                case REQUEST_IMAGE_CAPTURE:
                    this.addOrderPhotoResult();
                    break;
                // Gallery pick (code 0): the content URI is turned into a file path before
                // uploading.
                case 0:
                    new_photo_url = ImageUtility.getRealPathFromURI(GenerateProformActivity.this, data.getData());
                    this.addOrderPhotoResult();
                    break;
                case 50:
                    // The client is read under "client", falling back to "item". The form is then
                    // refilled, and for an exempt client the taxed items are converted.
                    proforma.setClient((Client) data.getExtras().getSerializable("client"));
                    if (proforma.getClient() == null) {
                        proforma.setClient((Client) data.getExtras().getSerializable("item"));
                    }
                    this.setClientValues(proforma.getClient());

                    this.isExemptClient();
                    break;
                case 51:
                    this.loadProformaItems();
                    break;
                case 58:
                    this.loadProformaItems();
                    break;
                // Client choice in the order flow: the client is linked and the proforma saved
                // with no follow-up. The order request is sent right away, without waiting for
                // that save.
                case 52:

                    Client client = (Client) data.getSerializableExtra("item");
                    proforma.setClient(client);
                    setClientValues(proforma.getClient());

                    option = OPTION_DO_NOTHING;
                    setProformaValuesToSave();
                    saveProforma();
                    createOrderFromProforma(vehicle_id);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When photo is null, a default uncategorised photo is assumed. A new photo (id and category
     * 0) is appended; otherwise the slot at index is refilled. Either way the entry gets id -1
     * until the upload returns its server id.
     */
    private void addOrderPhotoResult() {
        if (photo == null) {
            photo = new Photo(sw_select_all.isChecked() ? 1 : 0);
        }
        if (photo.getId() == 0
                && photo.getId_category() == 0) {
            itemsPhotos.add(new Photo(-1, new_photo_url, sw_select_all.isChecked() ? 1 : 0));
            adapterPhotos.notifyItemInserted(itemsPhotos.size() - 1);
            addOrderPhoto(itemsPhotos.size() - 1);
        } else {
            Photo photo = itemsPhotos.get(index);
            photo.setId(-1);
            photo.setIs_enable(1);
            photo.setPhoto_url(new_photo_url);
            // The enable flag ends up matching the select-all switch.
            photo.setIs_enable(sw_select_all.isChecked() ? 1 : 0);
            adapterPhotos.notifyItemChanged(index);
            addOrderPhoto(index);
        }
    }

    /**
     * Encodes the picture to Base64 on the thread pool; the result comes back through onPhotoAdded
     * with the same index.
     */
    private void addOrderPhoto(int index) {
        showDialogImg(R.string.title_saving_changes, R.string.message_saving_changes);
        new EncodeToBase64Task(itemsPhotos.get(index), index, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uploads the encoded picture with the category of the last chosen photo and the select-all
     * flag. On success the entry takes the server id and URL. The row is refreshed and the
     * progress dialog closed in every outcome.
     */
    @Override
    public void onPhotoAdded(String photoBase64, final int index) {
        if (getApplicationContext() != null) {
            ApiAdapter.getApi()
                    .addProformaPhoto(Config.getToken(), proforma.getId(),
                            photoBase64,
                            photo.getId_category(), sw_select_all.isChecked() ? 1 : 0, 200)
                    .enqueue(new Callback<Photo>() {
                        @Override
                        public void onResponse(Call<Photo> call, Response<Photo> response) {
                            Utility.LOG(call, response.body());
                            if (response.isSuccessful()) {
                                itemsPhotos.get(index).setId(response.body().getId());
                                itemsPhotos.get(index).setPhoto_url(response.body().getPhoto_url());
                                itemsPhotos.get(index).setIs_enable(sw_select_all.isChecked() ? 1 : 0);
                            } else {
                                Utility.SERVER_ERROR(call, response, getClass().getName(), "onPhotoAdded");
                            }
                            adapterPhotos.notifyItemChanged(index);
                            dismissDialog();
                        }

                        @Override
                        public void onFailure(Call<Photo> call, Throwable t) {
                            dismissDialog();
                            adapterPhotos.notifyItemChanged(index);
                            Utility.SERVER_ERROR(call, t, getClass().getName(), "onPhotoAdded");
                        }
                    });
        }
    }

    /**
     * Links the client id and fills the form. The phone field gets the WhatsApp number when it is
     * non-empty, else the first listed phone, else it is left as is; getWhatsapp_number must not
     * return null.
     */
    private void setClientValues(Client client) {
        if (client != null) {
            proforma.setClient_id(client.getId());
            atxt_client_name.setText(client.getName());
            txt_client_ced.setText(client.getIdentification());
            txt_client_contact.setText(client.getName());
            txt_client_email.setText(client.getEmail());
            txt_client_id.setText(String.valueOf(client.getId()));
            if(client.getWhatsapp_number().equals("")){
                if(client.getPhones() != null && client.getPhones().size() > 0){
                    txt_client_phone.setText(client.getPhones().get(0).getNumber());
                }
            } else {
                txt_client_phone.setText(client.getWhatsapp_number());
            }
        }
    }

    /**
     * Reloads the items from the server after a chooser or the package screen returns; the
     * response is passed to onProformaItemsLoaded.
     */
    private void loadProformaItems() {
        showDialog(R.string.title_loading_data, R.string.message_loading_data);
        ApiAdapter.getApi()
                .getProformaItemsById(Config.getToken(), proforma.getId())
                .enqueue(new Callback<Proforma>() {
                    @Override
                    public void onResponse(Call<Proforma> call, Response<Proforma> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful()) {
                            onProformaItemsLoaded(response.body());
                        } else {
                            Utility.SERVER_ERROR(call, response, getLocalClassName(), "loadProformaItems");
                        }
                    }

                    @Override
                    public void onFailure(Call<Proforma> call, Throwable t) {
                        Utility.SERVER_ERROR(call, t, getLocalClassName(), "loadProformaItems");
                    }
                });
    }

    /**
     * The parameter shadows the field: items are copied from the given proforma into the on-screen
     * lists in place, and each section header is hidden when its list is empty. Totals are then
     * recalculated and the exemption applied. Every item getter of the given proforma must return
     * a list.
     */
    public void onProformaItemsLoaded(Proforma proforma) {

        itemsProduct.clear();
        itemsProduct.addAll(proforma.getItems_product());
        adapterProducts.notifyDataSetChanged();

        itemsRepair.clear();
        itemsRepair.addAll(proforma.getItems_repair());
        adapterRepair.notifyDataSetChanged();

        itemsPainting.clear();
        itemsPainting.addAll(proforma.getItems_painting());
        adapterPaiting.notifyDataSetChanged();

        itemsReview.clear();
        itemsReview.addAll(proforma.getItems_review());
        adapterReview.notifyDataSetChanged();

        itemsCarwash.clear();
        itemsCarwash.addAll(proforma.getItems_carwash());
        adapterCarwash.notifyDataSetChanged();

        itemsPackage.clear();
        itemsPackage.addAll(proforma.getItems_package());
        adapterPackage.notifyDataSetChanged();

        if (itemsPackage.size() == 0) {
            ly_header_package.setVisibility(View.GONE);
        } else {
            ly_header_package.setVisibility(View.VISIBLE);
        }

        // The three-argument overload only toggles a header and refreshes its list; the
        // no-argument loadItems that follows recomputes the totals.
        loadItems(adapterProducts, itemsProduct, ly_header_product);
        loadItems(adapterRepair, itemsRepair, ly_header_repair);
        loadItems(adapterPaiting, itemsPainting, ly_header_paiting);
        loadItems(adapterReview, itemsReview, ly_header_review);
        loadItems(adapterCarwash, itemsCarwash, ly_header_carwash);

        loadItems();
        this.isExemptClient();
    }

    /**
     * For an exempt client, every taxed item of the five top-level lists is rewritten as untaxed
     * at its tax-inclusive price and sent to the server; totals are then recalculated. Package
     * items are not touched.
     */
    private void isExemptClient(){
        if (proforma.getClient().isExempt()) {
            updateItems(itemsProduct);
            updateItems(itemsRepair);
            updateItems(itemsPainting);
            updateItems(itemsCarwash);
            updateItems(itemsReview);

            notifyDataChange();
        }
    }

    private void loadItems(ProformaItemAdapter adapter, ArrayList<ProformaItem> items, LinearLayout header) {
        if (items.size() == 0) {
            header.setVisibility(View.GONE);
        } else {
            header.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    //--------------------------------------------------PHOTOS ---------------------------------------------------------------

    private void getProformPhotos() {
        // Loads the proforma's photos. The gallery header is hidden when no photos are present
        // after the answer, and the loading wheel hides in all outcomes.
        ApiAdapter.getApi()
                .getProformPhotos(Config.getToken(), proforma.getId(), 300)
                .enqueue(new Callback<ArrayList<Photo>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Photo>> call, Response<ArrayList<Photo>> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful()) {
                            itemsPhotos.clear();
                            itemsPhotos.addAll(response.body());
                            adapterPhotos.notifyDataSetChanged();
                        } else {
                            Utility.SERVER_ERROR(call, response, getLocalClassName(), "getProformPhotos");
                        }
                        if(itemsPhotos.size() == 0){
                            tv_heder_gallery.setVisibility(View.GONE);
                        }
                        pw_loading_photos.setVisibility(View.GONE);

                    }

                    @Override
                    public void onFailure(Call<ArrayList<Photo>> call, Throwable t) {
                        if(itemsPhotos.size() == 0){
                            tv_heder_gallery.setVisibility(View.GONE);
                        }
                        pw_loading_photos.setVisibility(View.GONE);
                        Utility.SERVER_ERROR(call, t, getLocalClassName(), "getProformPhotos");
                    }
                });
    }


    /**
     * The chosen photo and index are kept for addOrderPhotoResult. Result 1 opens the camera and 2
     * the gallery; any other result does nothing.
     */
    @Override
    public void onDialogChoosePhotoDismiss(byte result, Photo photo, int index) {
        this.photo = photo;
        this.index = index;
        switch (result) {
            case 1:
                take_picture();
                break;
            case 2:
                openGallery();
                break;
        }
    }

    /**
     * Gallery picks return with request code 0.
     */
    private void openGallery() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, 0);
    }

    /**
     * Needs both storage and camera permission; otherwise only the permission dialog is shown. The
     * photo file is created first and its path kept, because the camera writes into that file and
     * the result intent is not read for the image.
     */
    private void take_picture() {
        if (CheckPermissionUtility.isExternalStorage(GenerateProformActivity.this) && CheckPermissionUtility.camera(GenerateProformActivity.this)) {
            try {
                File photoFile = ImageUtility.createImageFile();
                new_photo_url = photoFile.getAbsolutePath();
                Intent takencameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takencameraintent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri photoUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoUri = FileProvider.getUriForFile(this, "com.teltevo.tallerbike.provider", photoFile);
                } else {
                    photoUri = Uri.fromFile(photoFile);
                }
                takencameraintent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                //start the activity with Activity Results
                startActivityForResult(takencameraintent, REQUEST_IMAGE_CAPTURE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // Display "Permissions NOT Found"
                DialogWriteStorage dialog = new DialogWriteStorage();
                dialog.show(ft, "");
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    /**
     * Opens the item chooser for adding products to the tapped item, found by adapter type as set
     * in onCreate; type 6 passes the item given by the adapter. It returns with request code 51,
     * which reloads the items.
     */
    @Override
    public void onProformaItemAddProduct(int position, byte holder_type, ProformaItem item) {
        Intent intent = new Intent(GenerateProformActivity.this, ChooseProformaItemActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("apply_exoneration", proforma.getClient().getIs_exempt());
        switch (holder_type) {
            case 0:
                bundle.putSerializable("item", itemsRepair.get(position));
                break;
            case 3:
                bundle.putSerializable("item", itemsPainting.get(position));
                break;
            case 2:
                bundle.putSerializable("item", itemsProduct.get(position));
                break;
            case 4:
                bundle.putSerializable("item", itemsReview.get(position));
                break;
            case 5:
                bundle.putSerializable("item", itemsCarwash.get(position));
                break;
            case 6:
                bundle.putSerializable("item", item);
                break;
        }
        bundle.putInt("proforma_id", proforma.getId());
        intent.putExtras(bundle);
        startActivityForResult(intent, 51);
    }

    // ------------------------------------------------------- ACTUALIZACION DE LOS SWITCH ------------------------------------------------------
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // isBound stays false until loadControls has set the switches from the proforma, so
        // those setChecked calls are not written back. If loadControls throws before its end,
        // isBound stays false and switch changes are ignored for the life of the screen.
        if (!isBound)
            return;

        // The pack switches store 1 or 0 and relabel themselves; the select-all switch pushes its
        // state to every photo with a non-zero id.
        switch (compoundButton.getId()) {
            case R.id.sw_show_pack_repair:
                proforma.setShow_pack_repair(isChecked ? 1 : 0);
                sw_show_pack_repair.setText(proforma.isShow_pack_repair() ? R.string.show_pack : R.string.show_itemized);
                break;
            case R.id.sw_show_pack_painting:
                proforma.setShow_pack_painting(isChecked ? 1 : 0);
                sw_show_pack_painting.setText(proforma.isShow_pack_painting() ? R.string.show_pack : R.string.show_itemized);
                break;
            case R.id.sw_show_pack_review:
                proforma.setShow_pack_review(isChecked ? 1 : 0);
                sw_show_pack_review.setText(proforma.isShow_pack_review() ? R.string.show_pack : R.string.show_itemized);
                break;
            case R.id.sw_show_pack_carwash:
                proforma.setShow_pack_carwash(isChecked ? 1 : 0);
                sw_show_pack_carwash.setText(proforma.isShow_pack_carwash() ? R.string.show_pack : R.string.show_itemized);
                break;
            case R.id.sw_select_all:
                this.updateProformaPhoto(isChecked);
                break;
        }
    }

    /**
     * Sends one request per photo; empty slots (id 0) are skipped.
     */
    private void updateProformaPhoto(boolean isChecked) {
        for (int i = 0; i < itemsPhotos.size(); i++) {
            if (itemsPhotos.get(i).getId() != 0) {
                updateProformaPhoto(i, isChecked);
            }
        }
    }

    /**
     * Its background step does nothing, so it only serves to run onPostExecute after the color
     * choice. When a color is stored, the brush image is reloaded with Glide bypassing both
     * caches, and the button is shown again.
     */
    private class LoadStyleTask extends AsyncTask <Object, Boolean, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void o) {
            if(proforma.getVehicle().getColor() != 0) {
                Glide.with(getApplicationContext()).load(R.drawable.brush_paint_gray).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(btn_choose_color);
                setBackgroundBtnChooseColor(proforma.getVehicle().getColor());
            }
            btn_choose_color.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateStepStatus(int step, boolean status) {

    }

    @Override
    public void onAddReview(String plaque) {

    }

    private void setBackgroundBtnChooseColor(int color) {
    }

    /**
     * Opens the item chooser for one package with the proforma id, package id and exemption flag;
     * request code 51 reloads the items afterwards.
     */
    @Override
    public void onClickAdapterProformaPackage(int position) {
        final Intent intent = new Intent(this, ChooseProformaItemActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("proforma_id", proforma.getId());
        bundle.putInt("package_id", itemsPackage.get(position).getId());
        bundle.putInt("apply_exoneration", proforma.getClient().getIs_exempt());
        intent.putExtras(bundle);
        startActivityForResult(intent, 51);
    }

    /**
     * An empty package is deleted at once. Otherwise one delete request goes out per item, and the
     * package itself is deleted when the last item response empties it. The progress dialog covers
     * the whole sequence.
     */
    @Override
    public void onClickDeleteAdapterProformaPackage(int position) {
        itemsPackage.get(position);
        showDialog(R.string.title_delete_file, R.string.message_delete_file);

        if(itemsPackage.get(position).getItems().size() == 0 ){
            deletePackageProform(itemsPackage.get(position), position);
        } else {
            for (int i = 0; i < itemsPackage.get(position).getItems().size(); i++) {
                deleteProformItem(itemsPackage.get(position).getItems().get(i), position, i);
            }
        }
    }

    /**
     * Removes the item by object, not by position, so responses that arrive in any order still
     * match their item. A failed delete leaves the package with its remaining items and closes the
     * dialog.
     */
    private void deleteProformItem(final ProformaItem item, final int pos, final int itemPos) {
        ApiAdapter.getApi().deleteProformItem(Config.getToken(), item.getId())
                .enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful()) {
                            itemsPackage.get(pos).getItems().remove(item);
                            adapterPackage.notifyItemChanged(pos);
                            if (itemsPackage.get(pos).getItems().size() == 0){
                                deletePackageProform(itemsPackage.get(pos), pos);
                            }
                        } else {
                            dismissDialog();
                            Utility.SERVER_ERROR(call, response, getLocalClassName(), "deleteProformItem");
                        }
                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        dismissDialog();
                        Utility.SERVER_ERROR(call, t, getLocalClassName(), "deleteProformItem");
                    }
                });
    }

    /**
     * Removes the package object from the list and the row at pos; the dialog is closed in every
     * outcome.
     */
    private void deletePackageProform(final ProformaPackage proformaPackage, final int pos) {
        ApiAdapter.getApi().deletePackageProform(Config.getToken(), proforma.getId(), proformaPackage.getId())
                .enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful()) {
                            itemsPackage.remove(proformaPackage);
                            adapterPackage.notifyItemRemoved(pos);
                        } else {
                            dismissDialog();
                            Utility.SERVER_ERROR(call, response, getLocalClassName(), "deletePackageProform");
                        }
                        dismissDialog();
                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        dismissDialog();
                        Utility.SERVER_ERROR(call, t, getLocalClassName(), "deletePackageProform");
                    }
                });
    }
    // ------------------------------------------- CONVERSION DE MONEDA -----------------------------------------------
    private Currency currency, currencyDefault;
    /**
     * itemsCurrency holds the user's currencies, read when picking the active and base currency;
     * itemChoose holds the company's list used by getCurrency.
     */
    private ArrayList<Currency> itemsCurrency, itemChoose;
    /**
     * Converts every item back with CURRENCY_CONVERSION_INVERCE while the old currency is still
     * current. It then makes the new currency current in the field, the button and GlobalContext,
     * and converts forward with CURRENCY_CONVERSION, sending each item to the server. Both
     * counters are reset first so the progress dialog closes after the last item update.
     */
    @Override
    public void onDialogCurrencySuccessPos(Currency currency) {
        showDialog(R.string.title_saving_changes, R.string.message_saving_changes);
        updateCurrency = updateCurrencyAux = 0;
        currencyConversionInverce(itemsProduct);
        currencyConversionInverce(itemsRepair);
        currencyConversionInverce(itemsPainting);
        currencyConversionInverce(itemsCarwash);
        currencyConversionInverce(itemsReview);
        currencyConversionInverce();

        this.currency = currency;
        btn_currency.setText(this.currency.getCode_iso());
        GlobalContext.getInstance().setCurrency(this.currency);

        currencyConversion(itemsProduct);
        currencyConversion(itemsRepair);
        currencyConversion(itemsPainting);
        currencyConversion(itemsCarwash);
        currencyConversion(itemsReview);
        currencyConversion();
        notifyDataChange();
    }

    /**
     * Converts the price and recomputes the tax-inclusive price from it. Subtotal and total are
     * set to that price times quantity, and the item is sent in its own request.
     */
    private void currencyConversion(ArrayList<ProformaItem> items) {

        for (ProformaItem item : items) {
            item.setPrice(Utility.CURRENCY_CONVERSION(item.getPrice()));
            item.setPrice_iva(Utility.CALCULATE_PRICE_IVA(item.getTax_list(), item.getPrice(),item.isApply_iva()));

            item.setSub_total(item.getPrice_iva() * item.getQuantity());
            item.setTotal(item.getPrice_iva() * item.getQuantity());

            updateProformaItemCurrency(item);
        }
    }

    private void currencyConversion() {
        for (ProformaPackage pPackage : itemsPackage) {
            currencyConversion(pPackage.getItems());
        }
    }

    /**
     * Converts price, subtotal, total and tax-inclusive price back; nothing is recomputed here
     * because currencyConversion rebuilds all four.
     */
    private void currencyConversionInverce(ArrayList<ProformaItem> items) {

        for (ProformaItem item : items) {
            item.setPrice(Utility.CURRENCY_CONVERSION_INVERCE(item.getPrice()));
            item.setSub_total(Utility.CURRENCY_CONVERSION_INVERCE(item.getSub_total()));
            item.setTotal(Utility.CURRENCY_CONVERSION_INVERCE(item.getTotal()));
            item.setPrice_iva(Utility.CURRENCY_CONVERSION_INVERCE(item.getPrice_iva()));
        }
    }

    private void currencyConversionInverce() {

        for (ProformaPackage pPackage : itemsPackage) {
            currencyConversionInverce(pPackage.getItems());
        }
    }

    /**
     * Refreshes every item list and recalculates the totals, which also saves.
     */
    private void notifyDataChange() {
        adapterProducts.notifyDataSetChanged();
        adapterRepair.notifyDataSetChanged();
        adapterPaiting.notifyDataSetChanged();
        adapterReview.notifyDataSetChanged();
        adapterCarwash.notifyDataSetChanged();
        adapterPackage.notifyDataSetChanged();
        loadItems();
    }

    /**
     * Counts a started request, and both outcomes count an answer. Example: 7 items start 7
     * requests, and the dialog closes on the 7th answer.
     */
    private void updateProformaItemCurrency(ProformaItem item) {
        ++updateCurrency;

        ApiAdapter.getApi().updateProformaItemCurrency(Config.getToken(), item).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if(!response.isSuccessful()){
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "updateProformaItemCurrency");
                }
                updateProformaItemCurrency();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                updateProformaItemCurrency();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "updateProformaItemCurrency");
            }
        });
    }

    private void updateProformaItemCurrency() {
        ++updateCurrencyAux;
        if(updateCurrency == updateCurrencyAux){
            dismissDialog();
        }
    }

    /**
     * Each taxed item gets the tax-inclusive value from CALCULATE_PRICE_IVA as its price,
     * apply_iva 0, and a total of that price times quantity; it is then sent to the server.
     * Untaxed items are left alone.
     */
    private void updateItems(ArrayList<ProformaItem> items) {
        Double price_iva = 0D;
        for (ProformaItem item : items) {
            if(item.isApply_iva()){
                price_iva = Utility.CALCULATE_PRICE_IVA(item.getTax_list(), item.getPrice(),item.isApply_iva());
                item.setApply_iva(0);
                item.setPrice(price_iva);
                item.setTotal(price_iva * item.getQuantity());
                updateProformaItem(item);
            }
        }
    }

    /**
     * The local changes stay whatever the server answers; failures are only logged.
     */
    private void updateProformaItem(ProformaItem item) {
        ApiAdapter.getApi().updateProformaItem(Config.getToken(), item).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if(!response.isSuccessful()){
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "updateProformaItem");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "updateProformaItem");
            }
        });
    }
}
