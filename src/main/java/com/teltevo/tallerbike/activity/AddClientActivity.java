/*
 * Creates, edits or shows a single client and returns the result to the caller. onCreate takes the
 * Client from the launching intent or from saved state. It wires cascading country, province,
 * canton and district pickers and other lookup lists, which asynchronous Retrofit calls fill; each
 * pick writes into the shared client object at once. Saving runs save, an optional email check,
 * then RenderImageTask on new_photo_url. Its callback validates the form, copies it into client
 * and posts addClient or updateClient. A successful reply reloads the returned photo, and only
 * then does the screen finish with RESULT_OK.
 */
package com.teltevo.tallerbike.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.client.AdapterInsuranceContact;
import com.teltevo.tallerbike.adapter.client.AdapterInsurancePolicy;
import com.teltevo.tallerbike.adapter.phone.AddPhoneAdapter;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.asyncTask.client.RenderImageTask;
import com.teltevo.tallerbike.callback.DialogChoosePhotoDismiss;
import com.teltevo.tallerbike.callback.client.OnAdapterInsuranceContact;
import com.teltevo.tallerbike.callback.client.OnAdapterInsurancePolicy;
import com.teltevo.tallerbike.callback.client.OnDialogChooseInsuranceContact;
import com.teltevo.tallerbike.callback.client.OnDialogChooseInsurancePolicy;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.custom.manager.WrappingLinearLayoutManager;
import com.teltevo.tallerbike.dialog.DialogChoosePhoto;
import com.teltevo.tallerbike.dialog.DialogHelper;
import com.teltevo.tallerbike.dialog.client.DialogChooseInsuranceContact;
import com.teltevo.tallerbike.dialog.client.DialogChooseInsurancePolicy;
import com.teltevo.tallerbike.dialog.permission.DialogWriteStorage;
import com.teltevo.tallerbike.model.Insurance;
import com.teltevo.tallerbike.model.Photo;
import com.teltevo.tallerbike.model.client.CivilStatus;
import com.teltevo.tallerbike.model.client.Client;
import com.teltevo.tallerbike.model.client.IdentificationType;
import com.teltevo.tallerbike.model.client.InsuranceContact;
import com.teltevo.tallerbike.model.client.Phone;
import com.teltevo.tallerbike.model.client.Zone;
import com.teltevo.tallerbike.model.country.Canton;
import com.teltevo.tallerbike.model.country.Countries;
import com.teltevo.tallerbike.model.country.District;
import com.teltevo.tallerbike.model.country.Province;
import com.teltevo.tallerbike.utility.ActionUtility;
import com.teltevo.tallerbike.utility.CheckPermissionUtility;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.ImageUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.edmodo.cropper.CropImageView;
import com.google.android.material.snackbar.Snackbar;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the listener interfaces of its own views, dialogs, adapters and RenderImageTask.
 * Every callback therefore lands on this instance and reads or changes the same client, phones and
 * insurance lists.
 */
public class AddClientActivity extends AppCompatActivity implements
        View.OnClickListener, AddPhoneAdapter.OnPhoneClickListener,
        CompoundButton.OnCheckedChangeListener, DialogChoosePhotoDismiss, RenderImageTask.OnAddClientListener,
        OnAdapterInsurancePolicy, OnDialogChooseInsurancePolicy, OnAdapterInsuranceContact, OnDialogChooseInsuranceContact{
    private CircleImageView cimg_photo;
    private ImageView img_edit_profile;
    private EditText txt_name, txt_identification, txt_email, txt_address, txt_credit_limit,
            txt_whatsapp_number, txt_phone;
    private ImageButton ibtn_save_phone;
    private SwitchCompat sw_exempt_customer;
    private LinearLayout ly_container;
    private RecyclerView rv_insurance_carrier, rv_insurance_contact, rv_list_phones;
    private RelativeLayout rl_container;
    private ProgressDialog pd_loading;
    private TextWatcher txt_watcher;
    private AddPhoneAdapter adapter;
    /**
     * Set to true only by txt_watcher when the email text changes after loadControls has filled
     * it. save uses it to decide whether the server email check must run before saving.
     */
    public boolean isChange;
    /**
     * action_type comes from the intent extra of the same name and drives loadControls.
     * indexPolicy is the position in itemsInsurance of the selected policy and is used by every
     * contact request. position is handed back to the caller after an update.
     */
    private int action_type, indexPolicy, position;
    /**
     * Backing list shared with AddPhoneAdapter. Every add or remove here must be followed by the
     * matching adapter notify call, and the same list object is attached to client when saving.
     */
    private ArrayList<Phone> phones;
    private TextView tv_identification_help,tv_insurance_pilicy;
    /**
     * After each successful load, both insurance lists end with one empty placeholder item
     * appended after the server's items.
     */
    private ArrayList<Insurance> itemsInsurance;
    private ArrayList<InsuranceContact> itemsInsuranceContacts;
    private AdapterInsurancePolicy adapterInsurancePolicy;
    private AdapterInsuranceContact adapterInsuranceContact;
    private DialogHelper dialogHelper;
    private ProgressWheel pw_loading;
    private WrappingLinearLayoutManager lay_manager;
    /**
     * Absolute path of the image to upload. It is set to the new camera file before capture, to
     * the resolved gallery path, or to the cropped copy, and is empty on a fresh start. It is
     * saved across recreation so a camera result can still find its file.
     */
    private String new_photo_url;
    private ArrayList<CivilStatus>list_civilStatus;
    private ArrayAdapter<CivilStatus>adapterCivilStatus;
    private BetterSpinner sp_civil_status,sp_zone;
    private ProgressWheel pw_loading_zone;
    private ArrayList<Zone> list_zone;
    private ArrayAdapter<Zone> adapterZone;

    private BetterSpinner sp_country,sp_province,sp_canton,sp_district, sp_id_type;

    private ArrayList<Countries> listCountries ;
    private ArrayAdapter<Countries> adapterCountries;

    private ArrayList<Province> listProvinces ;
    private ArrayAdapter<Province> adapterProvinces;

    private ArrayList<Canton> listCantons ;
    private ArrayAdapter<Canton> adapterCantons;

    private ArrayList<District> listDistricts ;
    private ArrayAdapter<District> adapterDistricts;

    private ArrayList<IdentificationType> listIdentificationType ;
    private ArrayAdapter<IdentificationType> adapterIdentificationType;

    private LinearLayout ly_province, ly_canton, ly_district;

    private ProgressWheel pw_loading_country, pw_loading_province, pw_loading_canton, pw_loading_district,
            pw_loading_id_type, pw_loading_insurance_policy, pw_loading_insurance_contact;

    /**
     * The one Client being edited. Picker listeners write ids into it immediately, while text
     * fields are copied in only inside onClientAdded(String) and onClientUpdated(String).
     */
    private Client client;
    /**
     * Decides whether finishActivity closes the screen after a successful save. save(false) keeps
     * the screen open with the newly returned client.
     */
    private boolean isFinish;
    /**
     * Per-launch flag; only together with the global electronic billing setting does it turn on
     * the extra required-field checks in isElectronicValidate.
     */
    private boolean is_electronic_billing;

    /**
     * The lookup requests started below run before their lists and adapters are created further
     * down. Retrofit delivers callbacks on the main thread by default, so they cannot run before
     * onCreate has returned and those objects exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_client);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The close icon replaces the up arrow; tapping it arrives in onOptionsItemSelected as
        // android.R.id.home and cancels.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_close_white));

        /**
         * Initialization
         */
        isChange = false;
        isFinish = true;
        indexPolicy = 0;
        itemsInsurance = new ArrayList<>();
        itemsInsuranceContacts = new ArrayList<>();

        // Later steps such as getInsurancePolicy call client.getId() without a null check, so the
        // launching intent is expected to carry a Client under "item". is_electronic_bill defaults
        // to false when it is absent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            client = (Client) extras.getSerializable("item");
            position = extras.getInt("group_position");
            action_type = extras.getInt("action_type");
            is_electronic_billing = extras.getBoolean("is_electronic_bill", false);
        }


        pw_loading = (ProgressWheel) findViewById(R.id.pw_loading);
        pw_loading_zone = findViewById(R.id.pw_loading_zone);
        pw_loading_insurance_policy = findViewById(R.id.pw_loading_insurance_policy);
        pw_loading_insurance_contact = findViewById(R.id.pw_loading_insurance_contact);

        getAllCivilStatus();
        getZone();

        sp_civil_status = findViewById(R.id.sp_civil_status);
        sp_zone = findViewById(R.id.sp_zone);

        sp_country = findViewById(R.id.sp_country);
        sp_province = findViewById(R.id.sp_province);
        sp_canton = findViewById(R.id.sp_canton);
        sp_district = findViewById(R.id.sp_district);
        sp_id_type = findViewById(R.id.sp_id_type);

        ly_province = findViewById(R.id.ly_province);
        ly_canton = findViewById(R.id.ly_canton);
        ly_district = findViewById(R.id.ly_district);

        ly_container = findViewById(R.id.ly_container);

        pw_loading_country = findViewById(R.id.pw_loading_country);
        pw_loading_province = findViewById(R.id.pw_loading_province);
        pw_loading_canton = findViewById(R.id.pw_loading_canton);
        pw_loading_district = findViewById(R.id.pw_loading_district);
        pw_loading_id_type = findViewById(R.id.pw_loading_id_type);

        rl_container = findViewById(R.id.rl_container);

        // Prefills the picker texts from the stored names. For each level whose id is non-zero,
        // the row below it is shown and its options are fetched. For example, country_id 5 and
        // province_id 0 show and load provinces for 5 but hide the canton and district rows.
        if(client != null){
            sp_civil_status.setText(client.getCivil_status());
            sp_zone.setText(client.getZone());

            sp_country.setText(client.getCountry());
            sp_province.setText(client.getProvince());
            sp_canton.setText(client.getCanton());
            sp_district.setText(client.getDistrict());

            sp_id_type.setText(client.getIdentification_type_name());

            if (client.getCountry_id() != 0) {
                getProvince(client.getCountry_id());
                ly_province.setVisibility(View.VISIBLE);
            } else {
                ly_province.setVisibility(View.GONE);
            }

            if (client.getProvince_id() != 0) {
                getCanton(client.getProvince_id());
                ly_canton.setVisibility(View.VISIBLE);
            } else {
                ly_canton.setVisibility(View.GONE);
            }

            if (client.getCanton_id() != 0) {
                getDistrict(client.getCanton_id());
                ly_district.setVisibility(View.VISIBLE);
            } else {
                ly_district.setVisibility(View.GONE);
            }
        }

        list_civilStatus = new ArrayList<>();
        list_zone = new ArrayList<>();

        listCountries = new ArrayList<Countries>();
        listProvinces = new ArrayList<Province>();
        listCantons = new ArrayList<Canton>();
        listDistricts = new ArrayList<District>();
        listIdentificationType = new ArrayList<IdentificationType>();

        // Each ArrayAdapter wraps the list object itself, so the on* callbacks can clear and
        // refill that list in place and then notify.
        adapterCivilStatus = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, list_civilStatus);
        sp_civil_status.setAdapter(adapterCivilStatus);

        adapterZone = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, list_zone);
        sp_zone.setAdapter(adapterZone);

        adapterCountries = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listCountries);
        sp_country.setAdapter(adapterCountries);

        adapterProvinces = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listProvinces );
        sp_province.setAdapter(adapterProvinces);

        adapterCantons = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listCantons );
        sp_canton.setAdapter(adapterCantons);

        adapterDistricts = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listDistricts );
        sp_district.setAdapter(adapterDistricts);

        adapterIdentificationType = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listIdentificationType );
        sp_id_type.setAdapter(adapterIdentificationType);

        // Picker selections write the id of the clicked item, read from the backing list at the
        // clicked position, straight into client.
        sp_civil_status.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                client.setId_civil_status(list_civilStatus.get(position).getId());
            }
        });

        sp_zone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                client.setZone_id(list_zone.get(position).getId());
            }
        });

        // Picking a country invalidates everything below it. Province, canton and district ids
        // drop to 0, and their names and texts drop to empty. Only the province row stays visible,
        // and provinces for the new country are fetched. The province and canton listeners repeat
        // this one level further down.
        sp_country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                client.setCountry_id(listCountries.get(position).getId());

                client.setProvince_id(0);
                client.setCanton_id(0);
                client.setDistrict_id(0);

                client.setProvince("");
                client.setCanton("");
                client.setDistrict("");

                sp_province.setText("");
                sp_canton.setText("");
                sp_district.setText("");

                ly_province.setVisibility(View.VISIBLE);
                ly_canton.setVisibility(View.GONE);
                ly_district.setVisibility(View.GONE);

                getProvince(listCountries.get(position).getId());
            }
        });

        sp_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                client.setProvince_id(listProvinces.get(position).getId());

                client.setCanton_id(0);
                client.setDistrict_id(0);

                client.setCanton("");
                client.setDistrict("");

                sp_canton.setText("");
                sp_district.setText("");

                ly_canton.setVisibility(View.VISIBLE);
                ly_district.setVisibility(View.GONE);

                getCanton(listProvinces.get(position).getId());
            }
        });

        sp_canton.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                client.setCanton_id(listCantons.get(position).getId());
                client.setDistrict_id(0);
                client.setDistrict("");

                sp_district.setText("");
                ly_district.setVisibility(View.VISIBLE);

                getDistrict(listCantons.get(position).getId());
            }
        });

        sp_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                client.setDistrict_id(listDistricts.get(position).getId());
            }
        });

        sp_id_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                client.setIdentification_type_id(listIdentificationType.get(position).getId());
            }
        });

        // On a fresh start, a client with id 0 begins with an empty phone list; any other client
        // reuses its own phones. On recreation every value written by onSaveInstanceState is read
        // back under the same keys, and the saved client replaces the intent's one.
        if (savedInstanceState == null) {
            if(client.getId() == 0){
                this.phones = new ArrayList<>();
            }else{
                this.phones = client.getPhones();
            }
        } else {
            client = (Client) savedInstanceState.getSerializable("item");
            position = savedInstanceState.getInt("group_position");
            this.phones = (ArrayList<Phone>) savedInstanceState.getSerializable("phones");
            action_type = savedInstanceState.getInt("action_type");
            this.new_photo_url = savedInstanceState.getString("photo_url");
            this.is_electronic_billing = savedInstanceState.getBoolean("is_electronic_bill");

        }

        /**
         * Views
         */
        cimg_photo = (CircleImageView) findViewById(R.id.cimg_photo);
        img_edit_profile = findViewById(R.id.img_edit_profile);
        txt_name = (EditText) findViewById(R.id.txt_name);
        txt_identification = findViewById(R.id.txt_identification);
        txt_email = (EditText) findViewById(R.id.txt_email);
        txt_address = (EditText) findViewById(R.id.txt_address);
        txt_credit_limit = findViewById(R.id.txt_credit_limit);
        txt_whatsapp_number = findViewById(R.id.txt_whatsapp_number);
        txt_phone = findViewById(R.id.txt_phone);
        ibtn_save_phone = findViewById(R.id.ibtn_save_phone);
        sw_exempt_customer = findViewById(R.id.sw_exempt_customer);
        rv_list_phones = (RecyclerView) findViewById(R.id.rv_list_phone);
        rv_insurance_carrier = findViewById(R.id.rv_insurance_carrier);
        rv_insurance_contact = findViewById(R.id.rv_insurance_contact);
        tv_insurance_pilicy = findViewById(R.id.tv_insurance_pilicy);
        tv_identification_help = findViewById(R.id.tv_identification_help);
        adapterInsurancePolicy = new AdapterInsurancePolicy(itemsInsurance,this);
        rv_insurance_carrier.setAdapter(adapterInsurancePolicy);
        rv_insurance_carrier.setLayoutManager(new LinearLayoutManager(this));
        adapterInsuranceContact = new AdapterInsuranceContact(itemsInsuranceContacts,this);
        rv_insurance_contact.setAdapter(adapterInsuranceContact);
        rv_insurance_contact.setLayoutManager(new GridLayoutManager(this, 2));

        lay_manager = new WrappingLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_list_phones.setLayoutManager(new GridLayoutManager(this,2));

        // AddPhoneAdapter gets the same phones list and the action_type; taps on its rows come
        // back through onPhoneClick.
        adapter = new AddPhoneAdapter(phones, action_type);
        adapter.setOnPhoneClickListener(this);
        rv_list_phones.setAdapter(adapter);

        /**
         * Set OnClick Listener
         */
        cimg_photo.setOnClickListener(this);
        ibtn_save_phone.setOnClickListener(this);
        sw_exempt_customer.setOnCheckedChangeListener(this);


        // Only a fresh start clears the photo path. After recreation the restored value is kept,
        // so a pending camera or crop result still points at its file.
        if (savedInstanceState == null) {
            new_photo_url = "";
        }
        // When the setting's country id equals 79, the identification help label is filled from
        // the settings and shown; otherwise it keeps its layout visibility.
        if (GlobalContext.getInstance().getSetting().getCountry_id() == 79) {
            tv_identification_help.setText(GlobalContext.getInstance().getSetting().getLbl_ced_juridical());
            tv_identification_help.setVisibility(View.VISIBLE);
        }

        // Company types 2 and 4 hide the ly_container section; every other value leaves it as laid
        // out.
        switch (Config.COMPANY_TYPE_BIKE) {
            case 2:
            case 4:
                ly_container.setVisibility(View.GONE);
                ly_container.setVisibility(View.GONE);
                break;
        }

        // Without the addimagesclient permission, the rl_container section is hidden.
        if (!PermissionUser.isPermission("addimagesclient")) {
            rl_container.setVisibility(View.GONE);
        }

        
        // loadControls must run before isEditClient, so that the permission checks there override
        // the enabling done from action_type. Insurance, country and identification lookups start
        // afterwards.
        loadControls();
        isEditClient();
        getInsurancePolicy();

        getCountry();
        getIdentificationType();
    }

    /**
     * Resets the main fields to enabled, then applies action_type: 1 and 2 keep them editable with
     * the edit icon and phone button shown, and 3 locks them and hides the phone button. Any
     * action other than 1 prefills the fields from client. The email watcher is attached last, so
     * the prefill itself never sets isChange.
     */
    public void loadControls() {
        cimg_photo.setEnabled(true);
        img_edit_profile.setVisibility(View.GONE);

        txt_name.setEnabled(true);
        txt_identification.setEnabled(true);
        txt_email.setEnabled(true);
        txt_address.setEnabled(true);
        txt_credit_limit.setEnabled(true);
        txt_phone.setEnabled(true);

        switch (action_type) {
            case 1:
            case 2:
                cimg_photo.setEnabled(true);
                img_edit_profile.setVisibility(View.VISIBLE);
                ibtn_save_phone.setVisibility(View.VISIBLE);
                break;
            case 3:
                cimg_photo.setEnabled(false);

                txt_name.setEnabled(false);
                txt_identification.setEnabled(false);
                txt_email.setEnabled(false);
                txt_address.setEnabled(false);
                txt_credit_limit.setEnabled(false);
                txt_phone.setEnabled(false);
                ibtn_save_phone.setVisibility(View.GONE);
                break;
        }

        // Null text values from client become empty strings. credit_limit is shown through
        // PatternFormatUtility.CURRENCY_FORMAT and is parsed back later with
        // Utility.GET_DOUBLE_NUMBER.
        if(action_type != 1){
            if(client != null){
                txt_name.setText(client.getName());
                txt_identification.setText(client.getIdentification() != null ? client.getIdentification() : "");
                txt_email.setText(client.getEmail() != null ? client.getEmail() : "");
                txt_address.setText(client.getAddress() != null ? client.getAddress() : "");
                txt_whatsapp_number.setText(client.getWhatsapp_number() != null ? client.getWhatsapp_number() : "");
                txt_credit_limit.setText(PatternFormatUtility.CURRENCY_FORMAT(client.getCredit_limit()));
                sw_exempt_customer.setChecked(client.isExempt());
                txt_phone.setText("");

                // Memory and disk caching are both off, so the photo is fetched from the server
                // each time. A failed load shows the placeholder, and getRequestListener adds the
                // upload error dialog.
                if (!Utility.IS_EMPTY_OR_NULL(client.getPhoto_url())) {
                    Glide.with(this)
                            .load(ApiConstant.URL_GET_CLIENT_PHOTO + client.getPhoto_url())
                            .diskCacheStrategy(DiskCacheStrategy.NONE )
                            .skipMemoryCache(true)
                            .listener(getRequestListener())
                            .error(R.drawable.place_holder_product)
                            .into(cimg_photo);
                }
            }

        }

        txt_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                AddClientActivity.this.isChange = true;
            }
        };

        txt_email.addTextChangedListener(txt_watcher);
    }

    /**
     * Both methods return false, so Glide still sets the image or the error drawable itself. Only
     * a failure adds the error dialog.
     */
    private RequestListener<Drawable> getRequestListener(){
        return new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                uploadErrorPhoto();
                return false;
            }
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        };
    }

    /**
     * Shows the error dialog only if none exists yet or the previous one is no longer visible, so
     * repeated load failures do not stack dialogs.
     */
    public void uploadErrorPhoto(){
        if(dialogHelper == null){
            newDialogHelper();
        }else{
            if(!dialogHelper.isVisible()){
                newDialogHelper();
            }
        }
    }

    private void newDialogHelper(){
        dialogHelper = DialogHelper.newInstance(R.string.error_upload_image, R.string.save_draw_fail, R.drawable.ic_warning_white, 0);
        dialogHelper.show(getSupportFragmentManager(), "dialogHelper");
    }

    /**
     * These keys must match the ones read in onCreate's recreation branch; phones and client go in
     * as Serializable.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("phones", phones);
        outState.putInt("action_type", action_type);
        outState.putString("photo_url", new_photo_url);
        outState.putSerializable("item", client);
        outState.putInt("group_position", position);
        outState.putBoolean("is_electronic_bill", is_electronic_billing);
    }

    /**
     * Picks a create or save-changes progress dialog depending on whether client already has an
     * id. It then hands new_photo_url to RenderImageTask on the thread pool, and the save
     * continues in onRenderImageSusscess.
     */
    private void saveClientData() {
        if(client.getId() == 0){
            progressDialogShow(R.string.creating_client_title, R.string.creating_client_message);
        }else{
            progressDialogShow(R.string.title_saving_changes, R.string.message_saving_changes);
        }

        new RenderImageTask(new_photo_url, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens DialogChoosePhoto without an existing photo. The choice returns through
     * onDialogChoosePhotoDismiss, where type 1 takes a picture, type 2 opens the gallery and any
     * other type does nothing.
     */
    private void dialogChangeImage() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        DialogChoosePhoto dialogChoosePhoto = DialogChoosePhoto.newInstance(null, 0, 0);
        dialogChoosePhoto.setListener(this);
        dialogChoosePhoto.show(ft, "");
    }

    @Override
    public void onDialogChoosePhotoDismiss(byte type, Photo photo, int photoIndex) {
        switch (type) {
            case 1:
                takePicture();
                break;
            case 2:
                openGallery();
                break;
        }
    }

    /**
     * Needs both the storage and camera checks of CheckPermissionUtility to pass; otherwise
     * DialogWriteStorage is shown instead. The target file is created first and its path is stored
     * in new_photo_url, because the camera writes into that file and onActivityResult for request
     * code 1 only reads the stored path.
     */
    private void takePicture() {
        try {
            if (CheckPermissionUtility.isExternalStorage(this) && CheckPermissionUtility.camera(this)) {
                File imageFile = ImageUtility.createImageFile();
                new_photo_url = imageFile.getAbsolutePath();
                Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                pictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // From Android N on, a FileProvider content URI is passed, because plain file URIs
                // may not be shared with other apps there; older versions get Uri.fromFile.
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, "com.teltevo.tallerbike.provider", imageFile) : Uri.fromFile(imageFile));
                startActivityForResult(pictureIntent, 1);
            } else {
                try {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    DialogWriteStorage writeStorage = new DialogWriteStorage();
                    writeStorage.show(ft, "");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 0 marks a gallery pick in onActivityResult, as 1 marks a camera capture.
     */
    private void openGallery() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0);
    }

    /**
     * This request code belongs to permission requests and is separate from activity request
     * codes. Exactly one granted result for code 0 retries takePicture.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                }
                break;
        }

    }


    /**
     * Home cancels. Save proceeds for a new client when the user holds addcustomer, or for an
     * existing one when the user holds editcustomer. Anyone else just leaves with RESULT_CANCELED.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishActivityCancel();
                return true;
            case R.id.item_save:
                if(PermissionUser.isPermission("addcustomer") && client.getId() == 0){
                    save(true);
                } else  if(PermissionUser.isPermission("editcustomer") && client.getId() != 0){
                    save(true);
                } else {
                    finishActivityCancel();
                }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A number still typed in the phone field is added first, so it is saved too. The server email
     * check runs only when the email was edited and is not empty; otherwise saving goes straight
     * to saveClientData.
     */
    private void save(boolean isFinish) {
        this.isFinish = isFinish;
        addPhone();
        if (this.isChange && !txt_email.getText().toString().equals("")) {
            isEmailClient();
        }else{
            saveClientData();
        }

    }

    /**
     * Adopts the client returned by the server, which carries the id assigned on creation. With a
     * photo, finishing waits until Glide has loaded it into cimg_photo; a failed load shows the
     * error dialog and leaves the screen open. Without a photo, finishActivity runs at once.
     */
    private void finishActivityResult(Client client, int position) {
        this.client = client;
        if (!Utility.IS_EMPTY_OR_NULL(client.getPhoto())) {
            Glide.with(this)
                    .load(ApiConstant.URL_GET_CLIENT_PHOTO + client.getPhoto())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .listener(getRequestListenerFinish())
                    .error(R.drawable.place_holder_gallery)
                    .into(cimg_photo);
        } else {
            finishActivity();
        }
    }

    /**
     * Returns client and position as RESULT_OK extras, but only while isFinish is true. After
     * save(false) the screen stays open, now holding the created client with its id.
     */
    private void finishActivity() {
        if(isFinish){
            Intent intent = new Intent();
            intent.putExtra("client", client);
            intent.putExtra("position", position);
            setResult(RESULT_OK, intent);
            finish();
            // Called right after finish so the exit uses these animations instead of the default
            // transition.
            overridePendingTransition(R.anim.do_nothing, R.anim.slide_in_botton);

        }
    }
    /**
     * Unlike getRequestListener, success here triggers finishActivity. The result is only sent
     * once the saved photo has actually been shown.
     */
    private RequestListener<Drawable> getRequestListenerFinish(){
        return new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                uploadErrorPhoto();
                return false;
            }
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                finishActivity();
                return false;
            }
        };
    }

    /**
     * Leaves without saving; the caller receives RESULT_CANCELED with an empty intent and the same
     * exit animation as a save.
     */
    private void finishActivityCancel() {
        Intent intent = new Intent();
        setResult(AppCompatActivity.RESULT_CANCELED, intent);
        finish();
        overridePendingTransition(R.anim.do_nothing, R.anim.slide_in_botton);
    }

    /**
     * Decodes the photo by passing 1000 and 1000 to ImageUtility.decodeSampledBitmapFromResource
     * and fixes the crop frame to a square. setCancelable(false) blocks outside taps, so the user
     * must answer Yes or Cancel.
     */
    public void showDialogCrop(String photoPath) {
        final LayoutInflater inflater = getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.dialog_crop_image, null);
        final CropImageView img_crop = (CropImageView) dialogLayout.findViewById(R.id.cropImageView);
        Context context = this;
        img_crop.setFixedAspectRatio(true);
        img_crop.setAspectRatio(3, 3);
        img_crop.setImageBitmap(ImageUtility.decodeSampledBitmapFromResource(photoPath, 1000, 1000));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogLayout)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            Bitmap bm = img_crop.getCroppedImage();
                            // The crop is written to a new file and new_photo_url then points at
                            // it; that file is later passed to RenderImageTask. Cancel keeps
                            // new_photo_url pointing at the uncropped file.
                            File croppedFile = ImageUtility.createImageFile();
                            ImageUtility.saveImageFromBitmap(bm, croppedFile);
                            new_photo_url = croppedFile.getAbsolutePath();
                            Glide.with(context)
                                    .load(new File(new_photo_url))
                                    .into(cimg_photo);
                            // Recycled only after the file has been written; Glide loads from the
                            // saved file, not from this bitmap.
                            bm.recycle();
                        } catch (Exception ex) {
                            // new_photo_url is reassigned only after the cropped file has been
                            // saved, so a failure while cropping or saving leaves the previous
                            // path in place and only shows a toast.
                            Toast.makeText(getApplicationContext(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    /**
     * Camera results reuse the path that takePicture stored before launching. Gallery results
     * first resolve the picked URI to a file path. Both then offer the crop dialog, and cancelled
     * results do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            showDialogCrop(new_photo_url);
        }

        if (requestCode == 0 && resultCode == RESULT_OK) {
            new_photo_url = ImageUtility.getRealPathFromURI(this, data.getData());
            showDialogCrop(new_photo_url);
        }
    }

    /**
     * Photo taps open the photo source chooser; the phone button appends the typed number.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cimg_photo:
                dialogChangeImage();
                break;
            case R.id.ibtn_save_phone:
                addPhone();
                break;
        }
    }

    /**
     * Blank or whitespace-only input is ignored. Otherwise the trimmed number is appended, the
     * adapter is told the new last index (for example 2 when two phones were already listed), and
     * the field is cleared.
     */
    public void addPhone(){
        String phone = txt_phone.getText().toString().trim();
        if(phone.equals("")){
            return;
        }

        Phone p = new Phone();
        p.setNumber(phone);
        phones.add(p);
        adapter.notifyItemInserted(phones.size() - 1);
        txt_phone.getText().clear();
    }

    /**
     * Server reply for a creation; position 0 is handed back to the caller. A null body only hides
     * the dialog and leaves the screen open.
     */
    public void onClientAdded(Client client) {
        progressDialogHidden();
        if(client != null){
            finishActivityResult(client, 0);
        }
    }

    /**
     * Server reply for an update; the position received at launch is handed back. A null body only
     * hides the dialog.
     */
    public void onClientUpdated(Client client, int position) {
        progressDialogHidden();
        if(client != null){
            finishActivityResult(client, position);
        }
    }

    /**
     * Hides the progress dialog and shows a persistent snackbar whose action only dismisses it.
     * The form keeps its values, so the user can save again.
     */
    public void onClientTaskFail() {
        progressDialogHidden();
        Snackbar.make(txt_name, R.string.something_wrong_try_again, Snackbar.LENGTH_INDEFINITE).setAction(R.string.dialog_close, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        }).show();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    /**
     * listPosition comes from the adapter. Delete removes that index from the shared phones list
     * and notifies the same index, so both stay in step.
     */
    @Override
    public void onPhoneClick(Phone phone, int listPosition, View v) {
        if(phone != null){
            switch (v.getId()){
                case R.id.ibtn_call:
                    ActionUtility.call(this, phone.getNumber());
                    break;
                case R.id.ibtn_delete:
                    phones.remove(listPosition);
                    adapter.notifyItemRemoved(listPosition);
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sw_exempt_customer:
                break;
        }
    }


    /**
     * Fills the civil status picker. pw_loading is hidden only on success, in
     * onGetAllCivilStatusSuccess; failures are only logged through Utility.SERVER_ERROR.
     */
    private void getAllCivilStatus() {

        ApiAdapter.getApi().getAllCivilStatus(Config.getToken()).enqueue(new Callback<ArrayList<CivilStatus>>() {
            @Override
            public void onResponse(Call<ArrayList<CivilStatus>> call, Response<ArrayList<CivilStatus>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onGetAllCivilStatusSuccess(response.body());
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getAllCivilStatus");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<CivilStatus>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getAllCivilStatus");
            }
        });
    }

    /**
     * Fills the zone picker for the current company. As with civil status, failures are only
     * logged and the wheel stays visible.
     */
    private void getZone(){
        ApiAdapter.getApi().getZone(Config.getToken(), Config.getCompanyId()).enqueue(new Callback<ArrayList<Zone>>() {
            @Override
            public void onResponse(Call<ArrayList<Zone>> call, Response<ArrayList<Zone>> response) {
                Utility.LOG(call, response.body());
                if(response.isSuccessful()){
                    onGetZone(response.body());
                }else{
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getZone");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Zone>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getZone");
            }
        });
    }

    /**
     * Refills the list in place, so the adapter bound in onCreate stays valid and only needs a
     * notify.
     */
    public void onGetAllCivilStatusSuccess(ArrayList<CivilStatus> values) {
        list_civilStatus.clear();
        list_civilStatus.addAll(values);
        adapterCivilStatus.notifyDataSetChanged();

        pw_loading.setVisibility(View.GONE);
    }

    public void onGetZone(ArrayList<Zone> values){
        list_zone.clear();
        list_zone.addAll(values);
        adapterZone.notifyDataSetChanged();

        pw_loading_zone.setVisibility(View.GONE);
    }

    /**
     * Enabled view
     */
    private void isEditClient() {
        // Without editcustomer, every field is locked. A new client is then unlocked again if the
        // user holds addcustomer, so that permission alone still allows filling in a new client.
        if(!PermissionUser.isPermission("editcustomer")){
            enabledView(false);
        }
        if(PermissionUser.isPermission("addcustomer") && client.getId() == 0){
            enabledView(true);
        }
    }

    /**
     * The exempt switch is made non-clickable rather than disabled. cimg_photo keeps the state set
     * by loadControls; only the edit icon changes here.
     */
    private void enabledView(boolean isEnabled){
        img_edit_profile.setEnabled(isEnabled);
        txt_name.setEnabled(isEnabled);
        txt_identification.setEnabled(isEnabled);
        txt_email.setEnabled(isEnabled);
        txt_address.setEnabled(isEnabled);
        txt_credit_limit.setEnabled(isEnabled);
        txt_whatsapp_number.setEnabled(isEnabled);
        txt_phone.setEnabled(isEnabled);
        ibtn_save_phone.setEnabled(isEnabled);
        sw_exempt_customer.setClickable(isEnabled);
    }

    /**
     * Sends the company, client id and typed email to the server behind a non-cancelable dialog.
     * An integer reply of 0 continues the save, a value above 0 reports the email as taken, and
     * anything else or an HTTP or network error counts as failure.
     */
    private void isEmailClient() {
        pd_loading = new ProgressDialog(this);
        pd_loading.setTitle(R.string.checking_mail);
        pd_loading.setMessage(getResources().getString(R.string.checking_mail_msj));
        pd_loading.setCancelable(false);
        pd_loading.show();

        ApiAdapter.getApi().isEmailClient(Config.getToken(), Config.getCompanyId(), client.getId(), txt_email.getText().toString()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    if (response.body() == 0){
                        onIsEmailClientSuccess(false);
                    } else if(response.body() > 0){
                        onIsEmailClientSuccess(true);
                    } else {
                        onIsEmailClientFail();
                    }
                } else {
                    onIsEmailClientFail();
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "isEmailClient");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                onIsEmailClientFail();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "isEmailClient");
            }
        });
    }

    /**
     * A taken email stops the save with a persistent snackbar. Otherwise the check dialog is
     * hidden before saveClientData shows its own.
     */
    public void onIsEmailClientSuccess(boolean isEmail) {
        progressDialogHidden();
        if (isEmail) {
            Snackbar.make(txt_email, R.string.is_email, Snackbar.LENGTH_INDEFINITE).setAction(R.string.dialog_ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            }).show();

        } else {
            saveClientData();
        }
    }

    /**
     * Only the dialog currently referenced by pd_loading is dismissed. Each progressDialogShow or
     * isEmailClient call replaces that reference.
     */
    private void progressDialogHidden() {
        if (pd_loading != null) {
            if (pd_loading.isShowing()) {
                pd_loading.dismiss();
            }
        }
    }

    /**
     * The save stops here as well; the user must tap save again once the check can reach the
     * server.
     */
    public void onIsEmailClientFail() {
        progressDialogHidden();
        Snackbar.make(txt_email, R.string.fail_check_email, Snackbar.LENGTH_INDEFINITE).setAction(R.string.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        }).show();
    }

    private void showDialogCancel() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.save_changes_title);
        builder.setMessage(R.string.save_changes_message)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if(PermissionUser.isPermission("addcustomer") && client.getId() == 0){
                            save(true);
                        } else  if(PermissionUser.isPermission("editcustomer") ){
                            save(true);
                        } else {
                            finishActivityCancel();
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishActivityCancel();
                    }
                })
                .setNeutralButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Pairs with onResume, which hands this activity to ConnectivityUtility and registers its
     * receiver each time the screen resumes.
     */
    @Override
    public void onDestroy() {
        ConnectivityUtility.unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
        super.onResume();
    }


    /**
     * Runs after RenderImageTask with the image hash. The name is required, and the email is only
     * checked for format when present. Each failure marks its own field, and all failures are
     * shown at once before returning. Valid input is copied into client, then the electronic
     * billing checks run, and only then is addClient posted.
     */
    public void onClientAdded(String image_hash) {
        String name = txt_name.getText().toString().trim();
        String identification = txt_identification.getText().toString().trim();
        String email = txt_email.getText().toString().trim();
        String address = txt_address.getText().toString().trim();
        String whatsapp_number = txt_whatsapp_number.getText().toString().trim();
        // Parses the possibly currency-formatted credit limit text back into a number.
        Double credit_limit = Utility.GET_DOUBLE_NUMBER(txt_credit_limit.getText().toString());

        int errors = 0;
        if (name.equals("")) {
            txt_name.setError(getResources().getString(R.string.name_required));
            errors++;
        }

        if (!email.equals("")) {
            if (!Utility.IS_EMAIL(email)) {
                txt_email.setError(getResources().getString(R.string.error_invalid_email));
                errors++;
            }
        }

        if (errors > 0) {
            progressDialogHidden();
            return;
        }

        client.setName(name);
        client.setIdentification(identification);
        client.setEmail(email);
        client.setAddress(address);
        client.setWhatsapp_number(whatsapp_number);
        client.setCredit_limit(credit_limit);
        client.setCompany_id(Config.getCompanyId());
        client.setPhones(phones);
        client.setImage_hash(image_hash);
        // The exempt flag is sent as 1 when the switch is on and as 0 otherwise.
        client.setIs_exempt(sw_exempt_customer.isChecked() ? 1 : 0);

        if (!isElectronicValidate()) {
            progressDialogHidden();
            return;
        }

        // A successful reply goes to onClientAdded(Client); an HTTP error or network failure goes
        // to onClientTaskFail, which keeps the form open.
        ApiAdapter.getApi().addClient(Config.getToken(), client).enqueue(new Callback<Client>() {
            @Override
            public void onResponse(Call<Client> call, Response<Client> response) {

                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onClientAdded(response.body());
                } else {
                    onClientTaskFail();
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "addClient");
                }
            }

            @Override
            public void onFailure(Call<Client> call, Throwable t) {
                onClientTaskFail();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "addClient");
            }
        });

    }

    /**
     * Applies only when both the global setting and this launch's flag are on; otherwise it
     * returns true. It first clears the old errors on every view it checks, then marks each empty
     * required value, so all missing fields show at once.
     */
    private boolean isElectronicValidate() {
        boolean valid = true;
        if (GlobalContext.getInstance().getSetting().is_electronic_billing() && is_electronic_billing) {
            txt_name.setError(null);
            txt_email.setError(null);
            sp_id_type.setError(null);
            txt_identification.setError(null);

            sp_country.setError(null);
            sp_province.setError(null);
            sp_canton.setError(null);
            sp_district.setError(null);

            if (Utility.IS_EMPTY_OR_NULL(client.getName())) {
                valid = false;
                txt_name.setError(getString(R.string.required_field));
            }
            if (Utility.IS_EMPTY_OR_NULL(client.getEmail())) {
                valid = false;
                txt_email.setError(getString(R.string.required_field));
            }
            if (Utility.IS_EMPTY_OR_NULL(client.getIdentification_type_id())) {
                valid = false;
                sp_id_type.setError(getString(R.string.required_field));
            }
            if (Utility.IS_EMPTY_OR_NULL(client.getIdentification())) {
                valid = false;
                txt_identification.setError(getString(R.string.required_field));
            }

            if (Utility.IS_EMPTY_OR_NULL(client.getCountry_id())) {
                valid = false;
                sp_country.setError(getString(R.string.required_field));
            }
            if (Utility.IS_EMPTY_OR_NULL(client.getProvince_id())) {
                valid = false;
                sp_province.setError(getString(R.string.required_field));
            }
            if (Utility.IS_EMPTY_OR_NULL(client.getCanton_id())) {
                valid = false;
                sp_canton.setError(getString(R.string.required_field));
            }
            if (Utility.IS_EMPTY_OR_NULL(client.getDistrict_id())) {
                valid = false;
                sp_district.setError(getString(R.string.required_field));
            }
        }

        return valid;
    }

    /**
     * Branches on the client id: 0 means a new client to create, and any other id means an update.
     */
    @Override
    public void onRenderImageSusscess(String image_hash) {
        if(client.getId() == 0){
            onClientAdded(image_hash);
        }else{
            onClientUpdated(image_hash);
        }
    }

    /**
     * Same validation, copying and electronic billing checks as onClientAdded(String). It posts
     * updateClient instead and returns the stored position with the reply.
     */
    public void onClientUpdated(String image_hash) {
        String name = txt_name.getText().toString().trim();
        String identification = txt_identification.getText().toString().trim();
        String email = txt_email.getText().toString().trim();
        String address = txt_address.getText().toString().trim();
        String whatsapp_number = txt_whatsapp_number.getText().toString().trim();
        Double credit_limit = Utility.GET_DOUBLE_NUMBER(txt_credit_limit.getText().toString());

        int errors = 0;
        if (name.equals("")) {
            txt_name.setError(getResources().getString(R.string.name_required));
            errors++;
        }

        if (!email.equals("")) {
            if (!Utility.IS_EMAIL(email)) {
                txt_email.setError(getResources().getString(R.string.error_invalid_email));
                errors++;
            }
        }

        if (errors > 0) {
            progressDialogHidden();
            return;
        }

        client.setName(name);
        client.setIdentification(identification);
        client.setEmail(email);
        client.setAddress(address);
        client.setWhatsapp_number(whatsapp_number);
        client.setCredit_limit(credit_limit);
        client.setCompany_id(Config.getCompanyId());
        client.setPhones(phones);
        client.setImage_hash(image_hash);
        client.setIs_exempt(sw_exempt_customer.isChecked() ? 1 : 0);

        if (!isElectronicValidate()) {
            progressDialogHidden();
            return;
        }

        ApiAdapter.getApi().updateClient(Config.getToken(), client).enqueue(new Callback<Client>() {
            @Override
            public void onResponse(Call<Client> call, Response<Client> response) {

                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onClientUpdated(response.body(), position);
                } else {
                    onClientTaskFail();
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "updateClient");
                }
            }

            @Override
            public void onFailure(Call<Client> call, Throwable t) {
                onClientTaskFail();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "updateClient");
            }
        });
    }

    /**
     * Remembers the selected policy, because later contact loads, adds and deletes all target the
     * policy at indexPolicy. It then loads that policy's contacts.
     */
    @Override
    public void onClickSelectAdapterInsurancePolicy(int index) {
        indexPolicy = index;
        tv_insurance_pilicy.setText(itemsInsurance.get(index).getName());
        getInsuranceContact();
    }

    @Override
    public void onClickSelectAdapterInsuranceContact(int index) {

    }

    /**
     * A client that has not been saved has no id to attach policies to, so it is saved first with
     * save(false), which keeps the screen open. Once the client has an id, the chooser dialog
     * opens for it, and a positive result reloads the policies.
     */
    @Override
    public void onClickAddAdapterInsurancePolicy() {
        if(client.getId() == 0){
            save(false);
        }else{
            DialogChooseInsurancePolicy newFragment = DialogChooseInsurancePolicy.newInstance(client.getId());
            newFragment.setCancelable(false);
            newFragment.setListener(this);
            newFragment.show(getSupportFragmentManager(),"");
        }
    }

    /**
     * The index is taken at tap time and removed from the list only after the server confirms. The
     * progress dialog is hidden on every outcome.
     */
    @Override
    public void onClickDeleteAdapterInsurancePolicy(final int index) {
        progressDialogShow(R.string.title_delete_file,R.string.message_delete_file);
        ApiAdapter.getApi().deleteClientInsurancePolicy(Config.getToken(), client.getId(), itemsInsurance.get(index).getId()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    itemsInsurance.remove(index);
                    adapterInsurancePolicy.notifyDataSetChanged();
                }else{
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "onClickDeleteAdapterInsurancePolicy");
                }
                progressDialogHidden();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                progressDialogHidden();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "onClickDeleteAdapterInsurancePolicy");
            }
        });
    }

    /**
     * Creates a new non-cancelable dialog on each call and stores it in pd_loading, replacing any
     * earlier reference.
     */
    private void progressDialogShow(int title, int message){
        pd_loading = new ProgressDialog(this);
        pd_loading.setTitle(title);
        pd_loading.setMessage(getResources().getString(message));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    /**
     * A new client gets a list holding only one empty Insurance. Otherwise the server's policies
     * replace the list and one empty Insurance is appended after them. On error the old list stays
     * and only the wheel is hidden.
     */
    private void getInsurancePolicy(){
        if(client.getId() == 0){
            itemsInsurance.clear();
            itemsInsurance.add(new Insurance());
            adapterInsurancePolicy.notifyDataSetChanged();
        }else{
            pw_loading_insurance_policy.setVisibility(View.VISIBLE);
            ApiAdapter.getApi().getInsurancePolicy(Config.getToken(), client.getId()).enqueue(new Callback<ArrayList<Insurance>>() {
                @Override
                public void onResponse(Call<ArrayList<Insurance>> call, Response<ArrayList<Insurance>> response) {
                    Utility.LOG(call, response.body());

                    if(response.isSuccessful()){
                        itemsInsurance.clear();
                        itemsInsurance.addAll(response.body());
                        itemsInsurance.add(new Insurance());
                        adapterInsurancePolicy.notifyDataSetChanged();
                    }else{
                        Utility.SERVER_ERROR(call, response, getLocalClassName(), "getInsurancePolicy");
                    }
                    pw_loading_insurance_policy.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<ArrayList<Insurance>> call, Throwable t) {
                    pw_loading_insurance_policy.setVisibility(View.GONE);
                    Utility.SERVER_ERROR(call, t, getLocalClassName(), "getInsurancePolicy");
                }
            });
        }

    }

    @Override
    public void onDialogChooseInsurancePolicy(boolean result) {
        if(result){
            getInsurancePolicy();
        }
    }

    /**
     * Opens the contact chooser for the client and the policy at indexPolicy; a positive result
     * reloads the contacts.
     */
    @Override
    public void onClickAddAdapterInsuranceContact(int index) {
        DialogChooseInsuranceContact newFragment = DialogChooseInsuranceContact.newInstance(client.getId(), itemsInsurance.get(indexPolicy).getId());
        newFragment.setCancelable(false);
        newFragment.setListener(this);
        newFragment.show(getSupportFragmentManager(),"");
    }

    /**
     * Deletes the contact at index under the policy at indexPolicy. The local list changes only
     * after a successful reply, and the dialog is hidden in every case.
     */
    @Override
    public void onClickDeleteAdapterInsuranceContact(final int index) {
        progressDialogShow(R.string.title_delete_file,R.string.message_delete_file);
        ApiAdapter.getApi().deleteInsuranceContact(Config.getToken(), client.getId(), this.itemsInsurance.get(indexPolicy).getId(), this.itemsInsuranceContacts.get(index).getId()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    itemsInsuranceContacts.remove(index);
                    adapterInsuranceContact.notifyDataSetChanged();
                }else{
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "onClickDeleteAdapterInsuranceContact");
                }
                progressDialogHidden();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                progressDialogHidden();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "onClickDeleteAdapterInsuranceContact");
            }
        });
    }

    @Override
    public void onDialogChooseInsuranceContact(boolean result) {
        if(result){
            getInsuranceContact();
        }
    }

    /**
     * Loads the contacts of the policy at indexPolicy, replaces the list and appends one empty
     * InsuranceContact, just as the policy list does. The wheel is hidden on every outcome.
     */
    private void getInsuranceContact() {
        pw_loading_insurance_contact.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().getInsuranceContact(Config.getToken(), client.getId(), this.itemsInsurance.get(indexPolicy).getId(), 1).enqueue(new Callback<ArrayList<InsuranceContact>>() {
            @Override
            public void onResponse(Call<ArrayList<InsuranceContact>> call, Response<ArrayList<InsuranceContact>> response) {
                Utility.LOG(call, response.body());

                if(response.isSuccessful()){
                    itemsInsuranceContacts.clear();
                    itemsInsuranceContacts.addAll(response.body());
                    itemsInsuranceContacts.add(new InsuranceContact());
                    adapterInsuranceContact.notifyDataSetChanged();
                }else{
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getInsuranceContact");
                }
                pw_loading_insurance_contact.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<InsuranceContact>> call, Throwable t) {
                pw_loading_insurance_contact.setVisibility(View.GONE);
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getInsuranceContact");
            }
        });
    }

    /**
     * Loads all countries; onCountry reorders them. The wheel is hidden whether the call succeeds
     * or fails.
     */
    public void getCountry(){
        pw_loading_country.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().getCountry(Config.getToken()).enqueue(new Callback<ArrayList<Countries>>() {
            @Override
            public void onResponse(Call<ArrayList<Countries>> call, Response<ArrayList<Countries>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onCountry(response.body());
                }else{
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getCountry");
                }

                pw_loading_country.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<Countries>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getCountry");
                pw_loading_country.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Puts the country whose id matches the setting's country id first, then appends the full
     * list, so that country appears twice. For example, ids [3, 7] with setting 7 give [7, 3, 7].
     * If no id matches, the list is just the server's order. A new adapter is then bound to the
     * picker.
     */
    public void onCountry(ArrayList<Countries> values){
        Countries item = null;

        for (Countries country: values){
            if(GlobalContext.getInstance().getSetting().getCountry_id() == country.getId()){
                item = country;
                break;
            }
        }

        listCountries.clear();

        if(item != null){
            listCountries.add(item);
        }

        listCountries.addAll(values);
        adapterCountries.notifyDataSetChanged();

        adapterCountries =  new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listCountries);
        sp_country.setAdapter(adapterCountries);

    }

    /**
     * Each location level loads its children by the parent's id. The success handler replaces the
     * backing list, and the wheel is hidden on every outcome, so a failure leaves the previous
     * options in place.
     */
    private void getProvince(int countryId){
        pw_loading_province.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().getProvince(Config.getToken(), countryId).enqueue(new Callback<ArrayList<Province>>() {
            @Override
            public void onResponse(Call<ArrayList<Province>> call, Response<ArrayList<Province>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onProvince(response.body());
                }else{
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getProvince");
                }
                pw_loading_province.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<Province>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getProvince");
                pw_loading_province.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Refills the province list and binds a new ArrayAdapter over it, which the picker then uses
     * for its options.
     */
    public void onProvince(ArrayList<Province> values){
        listProvinces.clear();
        listProvinces.addAll(values);
        adapterProvinces.notifyDataSetChanged();

        adapterProvinces =  new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listProvinces);
        sp_province.setAdapter(adapterProvinces);
    }

    /**
     * Loads the cantons of the given province; errors are logged the same way as for provinces.
     */
    private void getCanton(int provinceId){
        pw_loading_canton.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().getCanton(Config.getToken(), provinceId).enqueue(new Callback<ArrayList<Canton>>() {
            @Override
            public void onResponse(Call<ArrayList<Canton>> call, Response<ArrayList<Canton>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onCanton(response.body());
                }else{
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getProvince");
                }
                pw_loading_canton.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<Canton>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getProvince");
                pw_loading_canton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same refill as onProvince, but the new adapter is bound before its notify call.
     */
    public void onCanton(ArrayList<Canton> values){
        listCantons.clear();
        listCantons.addAll(values);

        adapterCantons =  new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listCantons);
        sp_canton.setAdapter(adapterCantons);

        adapterCantons.notifyDataSetChanged();
    }

    /**
     * Loads the districts of the given canton; this is the last level of the location cascade.
     */
    private void getDistrict(int cantonId){
        pw_loading_district.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().getDistrict(Config.getToken(), cantonId).enqueue(new Callback<ArrayList<District>>() {
            @Override
            public void onResponse(Call<ArrayList<District>> call, Response<ArrayList<District>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onDistrict(response.body());
                }else{
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getDistrict");
                }
                pw_loading_district.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<District>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getDistrict");
                pw_loading_district.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Replaces the district options; the district listener then only records the chosen id, with
     * nothing further to reset.
     */
    public void onDistrict(ArrayList<District> values){

        listDistricts.clear();
        listDistricts.addAll(values);

        adapterDistricts = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listDistricts);
        sp_district.setAdapter(adapterDistricts);

        adapterDistricts.notifyDataSetChanged();
    }

    /**
     * Loads the identification types; the selected id feeds the electronic billing check in
     * isElectronicValidate.
     */
    private void getIdentificationType() {
        pw_loading_id_type.setVisibility(View.VISIBLE);
        ApiAdapter.getApi().getIdentificationType(Config.getToken()).enqueue(new Callback<ArrayList<IdentificationType>>() {
            @Override
            public void onResponse(Call<ArrayList<IdentificationType>> call, Response<ArrayList<IdentificationType>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    onIdentificationType(response.body());
                }else{
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getIdentificationType");
                }
                pw_loading_id_type.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<IdentificationType>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getIdentificationType");
                pw_loading_id_type.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Replaces the identification type options and binds a fresh adapter, like the location
     * levels.
     */
    private void onIdentificationType(ArrayList<IdentificationType> values){
        listIdentificationType.clear();
        listIdentificationType.addAll(values);

        adapterIdentificationType = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listIdentificationType);
        sp_id_type.setAdapter(adapterIdentificationType);

        adapterIdentificationType.notifyDataSetChanged();
    }
}
