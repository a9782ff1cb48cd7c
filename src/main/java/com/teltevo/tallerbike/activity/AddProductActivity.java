/*
 * Runs a three-step form (info, photos, advanced options) that creates a product or edits one
 * passed in the intent extras, restoring its working state after recreation. Text watchers keep
 * cost, utility, discount and sale price in sync through Utility tax helpers, and the flags
 * onSalePrice and onUtility stop each programmatic write from re-triggering the opposite
 * calculation. Each resume with no categories loaded starts a chain of requests: categories, unit
 * types, tax catalog, tax rates, then the product's own tax lines, with each step moving on
 * whatever the outcome. Saving posts the product first, then uploads every new photo that has a
 * base64 hash, counting finished uploads in two static counters. The activity finishes with the
 * saved product and the caller's index once both counts match.
 */
package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.product.AdapterProductPhoto;
import com.teltevo.tallerbike.adapter.setting.AdapterServiceTax;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.asyncTask.EncodeToBase64Task;
import com.teltevo.tallerbike.callback.DialogChoosePhotoDismiss;
import com.teltevo.tallerbike.callback.OnAdapterProductPhoto;
import com.teltevo.tallerbike.callback.setting.OnAdapterServiceTax;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.DialogChoosePhoto;
import com.teltevo.tallerbike.dialog.permission.DialogWriteStorage;
import com.teltevo.tallerbike.model.Photo;
import com.teltevo.tallerbike.model.product.Product;
import com.teltevo.tallerbike.model.product.ProductCategory;
import com.teltevo.tallerbike.model.product.ProductUnitType;
import com.teltevo.tallerbike.model.service.ItemTax;
import com.teltevo.tallerbike.model.tax.Tax;
import com.teltevo.tallerbike.model.tax.TaxRate;
import com.teltevo.tallerbike.utility.CheckPermissionUtility;
import com.teltevo.tallerbike.utility.ImageUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.edmodo.cropper.CropImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.shuhart.stepview.StepView;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddProductActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        OnAdapterServiceTax,
        StepView.OnStepClickListener,
        OnAdapterProductPhoto,
        DialogChoosePhotoDismiss,
        EncodeToBase64Task.OnPhotoListener {

    /**
     * isChange records any user edit and decides whether leaving asks for confirmation. isBound
     * stays false until setValue has filled the fields, so onCheckedChanged ignores the switch
     * event fired while binding.
     */
    private boolean isChange, isBound;
    private RecyclerView rv_list_tax, rv_photos;
    private LinearLayoutManager layoutManagerTax;
    private GridLayoutManager gridLayoutManager;
    /**
     * Replaced by the list passed to setProductCategory, so the spinner adapter and the click
     * listener index the same list.
     */
    private ArrayList<ProductCategory> itemProductoCategory;
    /**
     * itemsTax and itemsTaxRate are the tax and rate catalogs shared with adapterServiceTax. They
     * are refilled in place with clear/addAll so the adapter keeps seeing the same lists.
     */
    private ArrayList<Tax> itemsTax;
    private ArrayList<TaxRate> itemsTaxRate;
    /**
     * The product's own tax lines. This list is shown by adapterServiceTax, fed to the Utility
     * price helpers and sent with the product on save. The add button is hidden once it holds two
     * entries.
     */
    private ArrayList<ItemTax> itemTaxes;
    private AdapterServiceTax adapterServiceTax;
    private AdapterProductPhoto adapterPhoto;
    private ArrayList<ProductUnitType> itemProductUnitType;
    private Button btn_next, btn_add_tax;
    private TextInputEditText txt_name;
    private TextInputEditText txt_minimum_stock;
    private TextInputEditText txt_quantity;
    private TextInputEditText txt_cost;
    private TextInputEditText txt_sale_price;

    private BetterSpinner sp_unit_measurement;
    private TextInputEditText txt_utility;
    private TextInputEditText txt_discount;
    private TextInputEditText txt_brand;
    private TextInputEditText txt_barcode;
    private TextInputEditText txt_product_code;

    private BetterSpinner sp_category;
    private TextInputEditText txt_maximum_discount;
    private TextInputEditText txt_description;
    private ProgressDialog pd_dialog;
    private StepView step_view;
    private LinearLayout ly_info, ly_photos, ly_advanced_options;
    /**
     * Kept in instance state, and onCreate reads it to reopen the same layout after recreation.
     */
    private int step;
    private MenuItem item_save;
    private SwitchCompat sw_apply_tax;
    /**
     * count is the number of photo uploads started by a save, and countAux the number that have
     * finished, failures included. They are static, so every instance of this activity shares
     * them, and onCreate resets both to 0.
     */
    private static int count, countAux;
    private ScrollView scroll_view;
    private Product product;
    /**
     * Guard flags. Code that writes txt_sale_price clears onSalePrice first so the sale-price
     * watcher skips its reverse calculation. onUtility does the same for txt_utility.
     */
    private boolean onSalePrice, onUtility;
    private ArrayList<Photo> itemPhotos;
    /**
     * indexPhoto is the photo slot being filled by camera or gallery. index is the caller's
     * position for this product and is returned unchanged in the result.
     */
    private int indexPhoto, index;
    /**
     * Absolute path of the file that receives the cropped image. It is kept in instance state so
     * it is still known if the activity is recreated before the camera result arrives.
     */
    private String new_photo_url;

    /**
     * Saves the product, photos, tax lines, flags, step and indexes under the keys onCreate reads
     * back. The category, unit type and tax catalogs are not saved; they are fetched again after
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("product", product);
        outState.putSerializable("photos", itemPhotos);
        outState.putSerializable("taxes", itemTaxes);
        outState.putBoolean("is_change", isChange);
        outState.putInt("step", step);
        outState.putInt("index_photo", indexPhoto);
        outState.putInt("index", index);
        outState.putString("photo_url", new_photo_url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // When editing, the caller passes the product under "item", and its photo list becomes the
        // working photo list.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            product = (Product) bundle.getSerializable("item");
            itemPhotos = product.getPhotos();
            index = bundle.getInt("index", 0);
        }

        // A fresh start begins at step 1 with no tax lines. A restored state replaces whatever the
        // extras supplied, including the product and its photos.
        if (savedInstanceState == null) {
            itemTaxes = new ArrayList<>();
            product = product == null ? new Product() : product;
            isChange = false;
            step = 1;

        } else {
            product = (Product) savedInstanceState.getSerializable("product");
            itemPhotos = (ArrayList<Photo>) savedInstanceState.getSerializable("photos");
            itemTaxes = (ArrayList<ItemTax>) savedInstanceState.getSerializable("taxes");
            isChange = savedInstanceState.getBoolean("is_change");
            step = savedInstanceState.getInt("step");
            indexPhoto = savedInstanceState.getInt("index_photo");
            index = savedInstanceState.getInt("index");
            new_photo_url = savedInstanceState.getString("photo_url");

        }

        // Transient state that is reset on every creation, restored or not.
        isBound = false;
        onSalePrice = onUtility = true;
        count = countAux = 0;
        itemProductoCategory = new ArrayList<>();
        itemProductUnitType = new ArrayList<>();
        itemsTax = new ArrayList<>();
        itemsTaxRate = new ArrayList<>();
        // On a fresh start an extra Photo built from an empty string is appended after any
        // existing photos. If that leaves a single entry, as for a new product ([Photo("")], size
        // 1), it is marked as the main photo.
        itemPhotos = itemPhotos == null ? new ArrayList<Photo>() : itemPhotos;
        if (savedInstanceState == null) itemPhotos.add(new Photo(""));
        if (itemPhotos.size() == 1) itemPhotos.get(0).setMain(1);
        layoutManagerTax = new LinearLayoutManager(this);
        // Both adapters wrap the lists held here, so later in-place changes appear once the
        // matching notify call runs.
        adapterServiceTax = new AdapterServiceTax(itemsTax, itemsTaxRate, itemTaxes, this);
        adapterPhoto = new AdapterProductPhoto(itemPhotos, this);

        step_view = (StepView) findViewById(R.id.step_view);
        // Configures three labelled steps. Positions 0, 1 and 2 match the cases of onStepClick and
        // the go() calls made elsewhere.
        step_view.getState()
                .selectedTextColor(getResources().getColor(R.color.secondary_text))
                .animationType(StepView.ANIMATION_CIRCLE)
                .selectedCircleColor(getResources().getColor(R.color.accent))
                .selectedCircleRadius(getResources().getDimensionPixelSize(R.dimen.margin_small))
                .selectedStepNumberColor(getResources().getColor(R.color.white))
                .steps(new ArrayList<String>() {{
                    add(getResources().getString(R.string.info));
                    add(getResources().getString(R.string.photo));
                    add(getResources().getString(R.string.advanced_options));
                }})
                .doneTextColor(getResources().getColor(R.color.accent))
                .stepsNumber(3)
                .animationDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .stepLineWidth(getResources().getDimensionPixelSize(R.dimen.dp1))
                .textSize(getResources().getDimensionPixelSize(R.dimen.sp14))
                .stepNumberTextSize(getResources().getDimensionPixelSize(R.dimen.sp16))
                .commit();
        step_view.setOnStepClickListener(this);

        ly_info = (LinearLayout) findViewById(R.id.ly_info);
        ly_photos = (LinearLayout) findViewById(R.id.ly_photos);
        ly_advanced_options = (LinearLayout) findViewById(R.id.ly_advanced_options);

        txt_name = (TextInputEditText) findViewById(R.id.txt_name);
        txt_minimum_stock = (TextInputEditText) findViewById(R.id.txt_minimum_stock);
        txt_quantity = (TextInputEditText) findViewById(R.id.txt_quantity);
        txt_cost = (TextInputEditText) findViewById(R.id.txt_cost);
        txt_sale_price = (TextInputEditText) findViewById(R.id.txt_sale_price);
        txt_utility = (TextInputEditText) findViewById(R.id.txt_utility);
        txt_discount = (TextInputEditText) findViewById(R.id.txt_discount);
        txt_brand = (TextInputEditText) findViewById(R.id.txt_brand);
        txt_barcode = (TextInputEditText) findViewById(R.id.txt_barcode);
        txt_product_code = (TextInputEditText) findViewById(R.id.txt_product_code);
        txt_maximum_discount = (TextInputEditText) findViewById(R.id.txt_maximum_discount);
        txt_description = (TextInputEditText) findViewById(R.id.txt_description);

        sp_unit_measurement = (BetterSpinner) findViewById(R.id.sp_unit_measurement);
        sp_category = (BetterSpinner) findViewById(R.id.sp_category);
        sw_apply_tax = (SwitchCompat) findViewById(R.id.sw_apply_tax);
        btn_add_tax = (Button) findViewById(R.id.btn_add_tax);
        btn_next = (Button) findViewById(R.id.btn_next);
        rv_list_tax = (RecyclerView) findViewById(R.id.rv_list_tax);
        rv_photos = (RecyclerView) findViewById(R.id.rv_photos);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);

        // Listeners are attached before setValue, so its setChecked call can reach
        // onCheckedChanged; isBound is what keeps that first call from changing the price.
        sw_apply_tax.setOnCheckedChangeListener(this);
        btn_add_tax.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        rv_list_tax.setLayoutManager(layoutManagerTax);
        rv_list_tax.setAdapter(adapterServiceTax);

        rv_photo_rotation();

        // Called with the empty lists only to attach adapters and click listeners. getCategory and
        // getProductUnitType call them again with server data.
        setProductCategory(itemProductoCategory);
        setProductUnitType(itemProductUnitType);
        setValue();
        // This runs after setValue, whose setEnabled may move the step view to 1, so the restored
        // position wins. Because step holds the next step to open, 2 means photos were showing and
        // 3 means advanced options were showing; for example, step 3 shows ly_advanced_options and
        // calls go(2).
        if (step > 1) {
            showLayout(step == 2 ? ly_photos : ly_advanced_options);
            step_view.go(step - 1, true);
        }
    }

    /**
     * Uses 2 columns when Utility.getRotationVertical reports a vertical orientation and 3
     * otherwise. A new GridLayoutManager is built and the adapter re-attached on each call.
     */
    private void rv_photo_rotation() {
        int spanCount = Utility.getRotationVertical(this) ? 2 : 3;
        gridLayoutManager = new GridLayoutManager(this, spanCount, LinearLayoutManager.VERTICAL, false);
        rv_photos.setLayoutManager(gridLayoutManager);
        rv_photos.setAdapter(adapterPhoto);
    }

    /**
     * getCategory starts the loading chain but returns at once when categories are already loaded.
     * The grid is rebuilt so the column count follows the current rotation.
     */
    @Override
    protected void onResume() {
        getCategory();
        rv_photo_rotation();
        super.onResume();
    }

    /**
     * Fills the fields from the product, with numbers formatted by
     * PatternFormatUtility.NUMBER_FORMAT.
     */
    private void setValue() {
        txt_name.setText(product.getName());
        txt_minimum_stock.setText(PatternFormatUtility.NUMBER_FORMAT(product.getStock_min()));
        txt_quantity.setText(PatternFormatUtility.NUMBER_FORMAT(product.getQuantity()));
        txt_cost.setText(PatternFormatUtility.NUMBER_FORMAT(product.getCost()));
        txt_sale_price.setText(PatternFormatUtility.NUMBER_FORMAT(product.getPrice()));
        txt_utility.setText(PatternFormatUtility.NUMBER_FORMAT(product.getUtility()));
        txt_discount.setText(PatternFormatUtility.NUMBER_FORMAT(product.getDiscount()));
        txt_brand.setText(product.getBrand());
        txt_barcode.setText(product.getBar_code());
        txt_product_code.setText(product.getCode());
        txt_maximum_discount.setText(PatternFormatUtility.NUMBER_FORMAT(product.getMax_discount()));
        txt_description.setText(product.gesDescription());
        sw_apply_tax.setChecked(product.isApply_iva());
        btn_add_tax.setVisibility(product.isApply_iva() ? View.VISIBLE : View.GONE);

        // Watchers are attached only after the initial setText calls, so binding neither marks the
        // form changed nor recalculates prices. Each getWatcher() call returns its own instance.
        txt_name.addTextChangedListener(getWatcher());
        txt_minimum_stock.addTextChangedListener(getWatcher());
        txt_quantity.addTextChangedListener(getWatcher());
        txt_cost.addTextChangedListener(getWatcherCost());
        txt_sale_price.addTextChangedListener(getWatcherSalePrice());
        txt_utility.addTextChangedListener(getWatcherUtility());
        txt_discount.addTextChangedListener(getWatcherDiscount());
        txt_brand.addTextChangedListener(getWatcher());
        txt_barcode.addTextChangedListener(getWatcher());
        txt_product_code.addTextChangedListener(getWatcher());
        txt_maximum_discount.addTextChangedListener(getWatcher());
        txt_description.addTextChangedListener(getWatcher());

        isBound = true;
        rv_list_tax.setVisibility(product.isApply_iva() ? View.VISIBLE : View.GONE);
        // Sets the next button and save item to match the initial field values.
        setEnabled();
    }

    /**
     * Enables the next button and shows the save item only while isStepOne passes. item_save is
     * null until onCreateOptionsMenu has run. When the form is valid, each call also moves the
     * step view to position 1.
     */
    private void setEnabled() {
        if (isStepOne()) {
            btn_next.setBackgroundColor(getResources().getColor(R.color.accent));
            step_view.go(1, true);
            btn_next.setEnabled(true);
            if (item_save != null) item_save.setVisible(true);
        } else {
            btn_next.setBackgroundColor(getResources().getColor(R.color.gray_500));
            btn_next.setEnabled(false);
            if (item_save != null) item_save.setVisible(false);
        }
    }

    /**
     * Watcher for fields that do not affect the price: it only marks the form changed and
     * re-checks validity.
     */
    private TextWatcher getWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setEnabled();
                isChange = true;
            }
        };
    }

    /**
     * Recomputes the sale price from a new cost. It uses base = cost × (utility/100 + 1), then
     * sub_total = base − base × discount/100, then price = CALCULATE_TOTAL(itemTaxes, sub_total,
     * apply flag). For example, cost 100 and utility 20 give a base of 120, and a 10% discount
     * gives a sub_total of 108.
     */
    private TextWatcher getWatcherCost() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                product.setCost(Utility.GET_DOUBLE_NUMBER(txt_cost));
                // Cleared around the write to txt_sale_price so the sale-price watcher does not
                // turn the text just written back into a utility value.
                onSalePrice = false;
                // Utility is re-read from its field, while the discount comes from the product as
                // last set by the discount watcher or the loaded product.
                product.setUtility(Utility.GET_DOUBLE_NUMBER(txt_utility));
                Double price = (product.getCost() * (product.getUtility() / 100 + 1));
                product.setSub_total(price - price * (product.getDiscount() / 100));
                product.setPrice(Utility.CALCULATE_TOTAL(itemTaxes, product.getSub_total(), product.isApply_iva()));
                txt_sale_price.setText(PatternFormatUtility.NUMBER_FORMAT(product.getPrice()));
                onSalePrice = true;

                isChange = true;
                setEnabled();

            }
        };
    }

    /**
     * Reverse direction: a typed sale price yields sub_total through CALCULATE_PRICE_IVA, then
     * utility = (sub_total / cost − 1) × 100. For example, a sub_total of 150 and a cost of 100
     * give a utility of 50. The discount is not taken into account here.
     */
    private TextWatcher getWatcherSalePrice() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skipped when another watcher or applyIva is writing the price, but setEnabled
                // below still runs for every change.
                if (onSalePrice) {
                    onUtility = false;
                    product.setPrice(Utility.GET_DOUBLE_NUMBER(txt_sale_price));
                    product.setSub_total(Utility.CALCULATE_PRICE_IVA(itemTaxes, product.getPrice(), product.isApply_iva()));
                    // A cost of zero gives a utility of 0 instead of dividing by zero.
                    product.setUtility(product.getCost() == 0 ? 0 : (((product.getSub_total()) / product.getCost()) - 1) * 100);
                    txt_utility.setText(PatternFormatUtility.NUMBER_FORMAT(product.getUtility()));
                    onUtility = true;

                    isChange = true;
                }
                setEnabled();
            }
        };
    }

    /**
     * Same formula as the cost watcher, driven by the utility field. For example, cost 80 and
     * utility 50 give 120, and with no discount the sub_total is also 120. onSalePrice is cleared
     * during the write so the new price does not recompute utility.
     */
    private TextWatcher getWatcherUtility() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onUtility) {
                    onSalePrice = false;
                    product.setUtility(Utility.GET_DOUBLE_NUMBER(txt_utility));
                    Double utility = product.getCost() * (product.getUtility() / 100 + 1);
                    product.setSub_total(utility - utility * (product.getDiscount() / 100));
                    product.setPrice(Utility.CALCULATE_TOTAL(itemTaxes, product.getSub_total(), product.isApply_iva()));
                    txt_sale_price.setText(PatternFormatUtility.NUMBER_FORMAT(product.getPrice()));
                    onSalePrice = true;

                    isChange = true;
                }
                setEnabled();
            }
        };
    }

    /**
     * Reapplies the discount to the stored cost and utility, read from the product rather than
     * from the fields. For example, cost 200 and utility 25 give a base of 250, and a 20% discount
     * leaves a sub_total of 200 before tax.
     */
    private TextWatcher getWatcherDiscount() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Double utility = product.getCost() * (product.getUtility() / 100 + 1);
                product.setDiscount(Utility.GET_DOUBLE_NUMBER(txt_discount));
                product.setSub_total(utility - utility * (product.getDiscount() / 100));
                product.setPrice(Utility.CALCULATE_TOTAL(itemTaxes, product.getSub_total(), product.isApply_iva()));
                onSalePrice = false;
                txt_sale_price.setText(PatternFormatUtility.NUMBER_FORMAT(product.getPrice()));
                onSalePrice = true;

                isChange = true;
                setEnabled();
            }
        };
    }

    /**
     * Checks the name text and the parsed cost and sale price with Utility.IS_EMPTY_OR_NULL, and
     * the first failing check makes the result false. The result gates the next button, the save
     * item, moving to steps 1 and 2, saving, and the confirmation on leave.
     */
    private boolean isStepOne() {
        Boolean isOk = true;
        if (Utility.IS_EMPTY_OR_NULL(txt_name))
            isOk = false;
        else if (Utility.IS_EMPTY_OR_NULL(Utility.GET_DOUBLE_NUMBER(txt_cost)))
            isOk = false;
        else if (Utility.IS_EMPTY_OR_NULL(Utility.GET_DOUBLE_NUMBER(txt_sale_price)))
            isOk = false;

        return isOk;
    }

    /**
     * Uses the given list itself as the adapter data and shows the name of the first entry whose
     * id equals the product's unit type id. A click position indexes the same list, so it maps
     * straight to an id on the product.
     */
    public void setProductUnitType(ArrayList<ProductUnitType> productUnitType) {
        itemProductUnitType = productUnitType;
        ArrayAdapter<ProductUnitType> adapter = new ArrayAdapter<ProductUnitType>(this, android.R.layout.simple_dropdown_item_1line, itemProductUnitType);
        sp_unit_measurement.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        for (ProductUnitType item : itemProductUnitType) {
            if (item.getId() == product.getProduct_unit_type_id()) {
                sp_unit_measurement.setText(item.getName());
                break;
            }
        }

        sp_unit_measurement.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                product.setProduct_unit_type_id(itemProductUnitType.get(position).getId());
            }
        });
    }

    /**
     * Same pattern as setProductUnitType, for categories: the first id match sets the spinner
     * text, and a click stores the chosen category id on the product.
     */
    public void setProductCategory(ArrayList<ProductCategory> productCategory) {
        itemProductoCategory = productCategory;
        ArrayAdapter<ProductCategory> adapter = new ArrayAdapter<ProductCategory>(this, android.R.layout.simple_dropdown_item_1line, itemProductoCategory);
        sp_category.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        for (ProductCategory item : itemProductoCategory) {
            if (item.getId() == product.getCategory_id()) {
                sp_category.setText(item.getName());
                break;
            }
        }

        sp_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                product.setCategory_id(itemProductoCategory.get(position).getId());
            }
        });
    }

    /**
     * Loads the tax catalog for the country in the global setting. Success, an error response or a
     * failure all continue to getTaxTaxRate, so the chain still reaches getProductItemTax, which
     * closes the loading dialog.
     */
    private void getTaxTax() {
        ApiAdapter.getApi().getTaxTax(Config.getToken(), GlobalContext.getInstance().getSetting().getCountry_id()).enqueue(new Callback<ArrayList<Tax>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<Tax>> call, @NonNull Response<ArrayList<Tax>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    itemsTax.clear();
                    itemsTax.addAll(response.body());
                    getTaxTaxRate();
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getTaxTax");
                    getTaxTaxRate();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<Tax>> call, @NonNull Throwable t) {
                getTaxTaxRate();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getTaxTax");
            }
        });
    }

    /**
     * Loads the tax rates the same way. Each outcome continues to getServiceItemTax.
     */
    private void getTaxTaxRate() {
        ApiAdapter.getApi().getTaxTaxRate(Config.getToken(), GlobalContext.getInstance().getSetting().getCountry_id()).enqueue(new Callback<ArrayList<TaxRate>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<TaxRate>> call, @NonNull Response<ArrayList<TaxRate>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    itemsTaxRate.clear();
                    itemsTaxRate.addAll(response.body());
                    getServiceItemTax();
                } else {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "getTaxTaxRate");
                    getServiceItemTax();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<TaxRate>> call, @NonNull Throwable t) {
                getServiceItemTax();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "getTaxTaxRate");
            }
        });
    }

    /**
     * Makes no request of its own. It refreshes the tax rows with the loaded catalogs, hides the
     * add button at two lines, and then loads the product's tax lines.
     */
    private void getServiceItemTax() {
        adapterServiceTax.notifyDataSetChanged();
        if (itemTaxes.size() >= 2) btn_add_tax.setVisibility(View.GONE);
        getProductItemTax();
    }

    /**
     * Keeps a reference to the save item so setEnabled can show or hide it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);

        item_save = menu.findItem(R.id.item_save);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The save item only triggers a save while step one is valid; otherwise the tap does nothing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finishActivity();
                break;

            case R.id.item_save:
                if (isStepOne())
                    addOrUpdateProduct();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    //Se llama cada vez que se presiona el boton atras
    public void finishActivity() {
        // Asks for confirmation only when something changed and the form is valid. Otherwise it
        // leaves at once with RESULT_CANCELED. In the dialog, the positive button leaves the same
        // way and the negative button just closes it.
        if (isChange && isStepOne()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.cancel);
            builder.setIcon(R.drawable.exclamation);
            builder.setMessage(R.string.edit_photo)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    });

            builder.create();
            builder.setCancelable(false);
            builder.show();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Adding a tax appends a blank ItemTax at the end, notifies that position, and hides the
     * button at two lines. btn_next runs onStepClick with the stored step, which is the next one
     * to open.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_tax:
                itemTaxes.add(new ItemTax());
                adapterServiceTax.notifyItemInserted(itemTaxes.size() - 1);
                if (itemTaxes.size() >= 2) btn_add_tax.setVisibility(View.GONE);
                scroll_view.fullScroll(View.FOCUS_DOWN);
                isChange = true;
                break;

            case R.id.btn_next:
                onStepClick(step);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sw_apply_tax:
                // Ignores the event that setValue's setChecked fires before binding has finished.
                if (!isBound) break;
                product.setApply_iva(isChecked ? 1 : 0);
                int size = itemTaxes.size();
                // With two tax lines the add button stays hidden either way; below that it follows
                // the switch.
                if (size >= 2)
                    btn_add_tax.setVisibility(View.GONE);
                else
                    btn_add_tax.setVisibility(product.isApply_iva() ? View.VISIBLE : View.GONE);

                // Switching on rebuilds the price from sub_total. Switching off passes the current
                // price to CALCULATE_PRICE_IVA with true rather than the product flag, which was
                // just cleared.
                if (isChecked)
                    product.setPrice(Utility.CALCULATE_TOTAL(itemTaxes, product.getSub_total(), true));
                else
                    product.setPrice(Utility.CALCULATE_PRICE_IVA(itemTaxes, product.getPrice(), true));

                isChange = true;
                // onSalePrice is cleared so writing the recomputed price does not also recompute
                // utility.
                onSalePrice = false;
                txt_sale_price.setText(PatternFormatUtility.NUMBER_FORMAT(product.getPrice()));
                onSalePrice = true;

                rv_list_tax.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                scroll_view.fullScroll(View.FOCUS_DOWN);
                break;
        }
    }

    /**
     * A tax line with id 0 is removed locally only; any other id is deleted on the server first.
     * Focus is cleared before the row goes away, and any exception during removal is swallowed.
     */
    @Override
    public void onAdapterServiceTaxDelete(final int position) {
        if (itemTaxes.get(position).getId() == 0) {
            try {
                View view = this.getCurrentFocus();
                if (view != null) {
                    view.clearFocus();
                }

                itemTaxes.remove(position);
                adapterServiceTax.notifyItemRemoved(position);
                // Removing a line changes the total tax, so the price is recomputed from
                // sub_total.
                applyIva();
                if (itemTaxes.size() < 2) btn_add_tax.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {
            }
        } else
            deleteServiceItemTax(itemTaxes.get(position).getId(), position);
    }

    /**
     * Recomputes the price from sub_total with the current tax lines: CALCULATE_TOTAL when tax
     * applies, CALCULATE_PRICE_IVA otherwise. The result is written with onSalePrice cleared so
     * utility is left as is.
     */
    private void applyIva() {
        if (product.isApply_iva())
            product.setPrice(Utility.CALCULATE_TOTAL(itemTaxes, product.getSub_total(), product.isApply_iva()));
        else
            product.setPrice(Utility.CALCULATE_PRICE_IVA(itemTaxes, product.getSub_total(), product.isApply_iva()));

        onSalePrice = false;
        txt_sale_price.setText(PatternFormatUtility.NUMBER_FORMAT(product.getPrice()));
        onSalePrice = true;
    }

    /**
     * The row at position is removed only after the server confirms the delete. The progress
     * dialog is hidden on every outcome.
     */
    private void deleteServiceItemTax(int id, final int position) {
        showDialog(R.string.title_delete, R.string.message_delete);

        ApiAdapter.getApi().deleteProductCompanyTax(Config.getToken(), id).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(@NonNull Call<Integer> call, @NonNull Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    try {
                        View view = AddProductActivity.this.getCurrentFocus();
                        if (view != null) {
                            view.clearFocus();
                        }

                        itemTaxes.remove(position);
                        adapterServiceTax.notifyItemRemoved(position);
                        if (itemTaxes.size() < 2) btn_add_tax.setVisibility(View.VISIBLE);
                        applyIva();
                    } catch (Exception ignored) {
                    }
                } else
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "deleteServiceItemTax");

                hiddenDialog();
            }

            @Override
            public void onFailure(@NonNull Call<Integer> call, @NonNull Throwable t) {
                hiddenDialog();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "deleteServiceItemTax");
            }
        });
    }

    /**
     * value is a position in itemsTax. The line is flagged with is_update 1 and takes that tax's
     * id. The price is not recalculated because the percentage comes from the rate.
     */
    @Override
    public void onAdapterServiceTax(int position, int value) {
        isChange = true;
        itemTaxes.get(position).setIs_update(1);
        itemTaxes.get(position).setTax_id(itemsTax.get(value).getId());
    }

    /**
     * value is a position in itemsTaxRate. Copying its percent onto the line changes the total
     * tax, so applyIva recomputes the price.
     */
    @Override
    public void onAdapterServiceTaxRate(int position, int value) {
        isChange = true;
        itemTaxes.get(position).setPercent(itemsTaxRate.get(value).getPercent());
        itemTaxes.get(position).setTax_rate_id(itemsTaxRate.get(value).getId());
        applyIva();
    }

    /**
     * Head of the loading chain, skipped entirely once categories are loaded, which also skips the
     * unit type and tax reloads. An error or failure still moves on to getProductUnitType.
     */
    private void getCategory() {
        if (itemProductoCategory.size() > 0) return;
        showDialog(R.string.title_loading_data, R.string.message_loading_data);
        ApiAdapter.getApi().getCategory(Config.getToken(), Config.getCompanyId(), "").enqueue(new Callback<ArrayList<ProductCategory>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<ProductCategory>> call, @NonNull Response<ArrayList<ProductCategory>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    setProductCategory(response.body());
                } else
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getCategory_id");

                getProductUnitType();
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<ProductCategory>> call, @NonNull Throwable t) {
                getProductUnitType();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getCategory_id");
            }
        });
    }

    /**
     * Second link of the chain. Each outcome continues to getTaxTax.
     */
    private void getProductUnitType() {
        ApiAdapter.getApi().getProductUnitType(Config.getToken()).enqueue(new Callback<ArrayList<ProductUnitType>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<ProductUnitType>> call, @NonNull Response<ArrayList<ProductUnitType>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    setProductUnitType(response.body());
                } else
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getProductUnitType");
                getTaxTax();
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<ProductUnitType>> call, @NonNull Throwable t) {
                getTaxTax();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getProductUnitType");
            }
        });
    }

    /**
     * The step field ends up one past the step just shown, so it holds the step the next button
     * will open. It starts at 1: the first tap shows photos and leaves 2, the next shows advanced
     * options and leaves 3, and any later tap saves. A refused step leaves it as it was.
     */
    @Override
    public void onStepClick(int step) {
        switch (step) {
            // Going back to info needs no validation. It leaves step at 1, so the next button
            // opens photos again.
            case 0:
                showLayout(ly_info);
                step_view.go(0, true);
                break;

            case 1:
                if (isStepOne()) {
                    showLayout(ly_photos);
                    step_view.go(1, true);
                } else return;
                break;

            case 2:
                if (isStepOne()) {
                    showLayout(ly_advanced_options);
                    step_view.go(2, true);
                } else return;
                break;

            case 3:
                // The step stays at 3. Every further tap on the save button then saves again
                // rather than running past the last step.
                addOrUpdateProduct();
                return;
        }

        this.step = step + 1;
    }

    /**
     * Hides all three layouts and shows the requested one. The next button reads "save" only on
     * advanced options, matched by view id.
     */
    private void showLayout(LinearLayout layout) {
        ly_info.setVisibility(View.GONE);
        ly_photos.setVisibility(View.GONE);
        ly_advanced_options.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);
        btn_next.setText(layout.getId() == ly_advanced_options.getId() ? R.string.save : R.string.next);
    }

    /**
     * The progress dialog is shown before the validity check.
     */
    private void addOrUpdateProduct() {
        showDialog(R.string.title_saving_changes, R.string.message_saving_changes);
        if (isStepOne()) {
            // Every field is copied again from its text, so the values saved are those shown, not
            // only those the watchers computed.
            product.setName(txt_name.getText().toString());
            product.setStock_min(Utility.GET_DOUBLE_NUMBER(txt_minimum_stock));
            product.setQuantity(Utility.GET_DOUBLE_NUMBER(txt_quantity));
            product.setCost(Utility.GET_DOUBLE_NUMBER(txt_cost));
            product.setPrice(Utility.GET_DOUBLE_NUMBER(txt_sale_price));
            product.setUtility(Utility.GET_DOUBLE_NUMBER(txt_utility));
            product.setDiscount(Utility.GET_DOUBLE_NUMBER(txt_discount));
            product.setBrand(txt_brand.getText().toString());
            product.setBar_code(txt_barcode.getText().toString());
            product.setCode(txt_product_code.getText().toString());
            product.setMax_discount(Utility.GET_DOUBLE_NUMBER(txt_maximum_discount));
            product.setDescription(txt_description.getText().toString());

            product.setCompany_id(Config.getCompanyId());
            product.setUpdated_by(Config.getUserId());
            product.setTax_list(itemTaxes);

            // The server replies with the product id. A non-success response or a failure passes
            // 0, which onAddOrUpdateProduct treats as a failed save.
            ApiAdapter.getApi().addOrUpdateProduct(Config.getToken(), product).enqueue(new Callback<Integer>() {
                @Override
                public void onResponse(@NonNull Call<Integer> call, @NonNull Response<Integer> response) {
                    Utility.LOG(call, response.body());
                    if (response.isSuccessful()) {
                        onAddOrUpdateProduct(response.body());
                    } else {
                        onAddOrUpdateProduct(0);
                        Utility.SERVER_ERROR(call, response, getClass().getName(), "addOrUpdateProduct");
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Integer> call, @NonNull Throwable t) {
                    onAddOrUpdateProduct(0);
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "addOrUpdateProduct");
                }
            });
        }
    }

    /**
     * A nonzero id means the save worked. New photos (id 0) with a hash are uploaded and counted
     * in count, new photos without a hash are dropped from the list, and stored photos are left
     * alone. For example, [stored id 7, new with hash, empty slot] starts one upload, removes the
     * slot, and waits for countAux to reach 1.
     */
    public void onAddOrUpdateProduct(int item_product_id) {
        if (item_product_id != 0) {
            product.setId(item_product_id);
            for (Iterator<Photo> iterator = itemPhotos.iterator(); iterator.hasNext(); ) {
                Photo item = iterator.next();
                if (item.getId() == 0 && !Utility.IS_EMPTY_OR_NULL(item.getImage_hash())) {
                    uploadImageProduct(item);
                    count++;
                } else if (item.getId() == 0 && Utility.IS_EMPTY_OR_NULL(item.getImage_hash()))
                    iterator.remove();
            }

            // Retrofit on Android delivers callbacks on the main thread, so this loop ends before
            // any upload callback runs and count is final when compared. With nothing to upload,
            // the activity finishes at once.
            if (count == 0) uploadImageProductSuccess();
        } else {
            hiddenDialog();
            Toast.makeText(this, R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the product id, the main flag and the base64 hash. On success the returned id is
     * stored on the photo. Every outcome increments countAux and re-checks completion, so a failed
     * upload still counts as finished.
     */
    public void uploadImageProduct(final Photo photo) {
        ApiAdapter.getApi()
                .uploadImageProduct(Config.getToken(), product.getId(), photo.getMain(), photo.getImage_hash())
                .enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(@NonNull Call<Integer> call, @NonNull Response<Integer> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful()) {
                            photo.setId(response.body());
                        } else
                            Utility.SERVER_ERROR(call, response, getClass().getName(), "uploadImageProductSuccess");

                        countAux++;
                        uploadImageProductSuccess();
                    }

                    @Override
                    public void onFailure(@NonNull Call<Integer> call, @NonNull Throwable t) {
                        countAux++;
                        uploadImageProductSuccess();
                        Utility.SERVER_ERROR(call, t, getClass().getName(), "uploadImageProductSuccess");
                    }
                });
    }

    /**
     * Hashes are cleared on every call, so the product returned to the caller carries no base64
     * data. Uploads already in flight were given their hash when they were enqueued.
     */
    private void uploadImageProductSuccess() {
        for (Photo item : itemPhotos)
            item.setImage_hash("");

        product.setPhotos(itemPhotos);
        // Finishes only when every started upload has reported back. Until then the dialog message
        // shows both counts; for example, count 3 and countAux 1 fill the message with "3" and
        // "1".
        if (count == countAux) {
            hiddenDialog();
            Toast.makeText(getApplicationContext(), R.string.success_save, Toast.LENGTH_LONG).show();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            bundle.putSerializable("item", product);
            bundle.putInt("index", index);

            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } else
            showDialog(String.format(getResources().getString(R.string.upload_photo), String.valueOf(count), String.valueOf(countAux)));
    }

    /**
     * Reuses a dialog that is already showing by changing its title and message; otherwise it
     * shows a new non-cancelable one.
     */
    private void showDialog(int title, int message) {
        if (pd_dialog != null && pd_dialog.isShowing()) {
            pd_dialog.setTitle(getResources().getString(title));
            pd_dialog.setMessage(getResources().getString(message));
            return;
        }

        pd_dialog = new ProgressDialog(this);
        pd_dialog.setTitle(getResources().getString(title));
        pd_dialog.setMessage(getResources().getString(message));
        pd_dialog.setCancelable(false);
        pd_dialog.show();
    }

    /**
     * Only updates a dialog that is already showing and never creates one.
     */
    private void showDialog(String message) {
        if (pd_dialog != null && pd_dialog.isShowing())
            pd_dialog.setMessage(message);
    }

    private void hiddenDialog() {
        if (pd_dialog != null && pd_dialog.isShowing())
            pd_dialog.dismiss();
    }

    /**
     * Hides any progress dialog when paused. Callbacks that arrive later call hiddenDialog, which
     * checks isShowing first.
     */
    @Override
    protected void onPause() {
        hiddenDialog();
        super.onPause();
    }

    /**
     * Last link of the chain. It loads the tax lines for this company and product id.
     */
    private void getProductItemTax() {
        ApiAdapter.getApi().getProductItemTax(Config.getToken(), product.getCompany_id(), product.getId()).enqueue(new Callback<ArrayList<ItemTax>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<ItemTax>> call, @NonNull Response<ArrayList<ItemTax>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // Server lines are taken only when the local list is empty, so restored or
                    // user-added lines are kept.
                    if (itemTaxes.isEmpty()) itemTaxes.addAll(response.body());
                    adapterServiceTax.notifyDataSetChanged();
                    if (itemTaxes.size() >= 2) btn_add_tax.setVisibility(View.GONE);
                    // sub_total is derived from the loaded price with the tax lines now known, and
                    // applyIva then rebuilds the price from it.
                    product.setSub_total(Utility.CALCULATE_PRICE_IVA(itemTaxes, product.getPrice(), product.isApply_iva()));
                    applyIva();
                } else
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getProductItemTax");

                hiddenDialog();
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<ItemTax>> call, @NonNull Throwable t) {
                hiddenDialog();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getProductItemTax");
            }
        });
    }

    /**
     * Back follows the same path as the toolbar home button.
     */
    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * A photo with id 0 is removed only from the list. A stored photo is removed after the server
     * confirms the delete, with the dialog hidden on every outcome.
     */
    @Override
    public void onPhotoRemoved(final int position) {
        if (itemPhotos.get(position).getId() == 0) {
            itemPhotos.remove(position);
            adapterPhoto.notifyItemRemoved(position);
        } else {
            showDialog(R.string.title_delete, R.string.message_delete);
            ApiAdapter.getApi().deleteProductPhoto(Config.getToken(), itemPhotos.get(position).getId()).enqueue(new Callback<Integer>() {
                @Override
                public void onResponse(@NonNull Call<Integer> call, @NonNull Response<Integer> response) {
                    Utility.LOG(call, response.body());
                    if (response.isSuccessful()) {
                        itemPhotos.remove(position);
                        adapterPhoto.notifyItemRemoved(position);
                    } else
                        Utility.SERVER_ERROR(call, response, getClass().getName(), "onPhotoRemoved");

                    hiddenDialog();
                }

                @Override
                public void onFailure(@NonNull Call<Integer> call, @NonNull Throwable t) {
                    hiddenDialog();
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "onPhotoRemoved");
                }
            });
        }
    }

    /**
     * Opens the photo chooser for this slot with the activity as listener, so the choice returns
     * through onDialogChoosePhotoDismiss.
     */
    @Override
    public void dialogChangeImage(Photo photo, int position) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        DialogChoosePhoto dialogChoosePhoto = DialogChoosePhoto.newInstance(photo, position, 0);
        dialogChoosePhoto.setListener(this);
        dialogChoosePhoto.show(ft, "");
    }

    /**
     * After this, exactly the photo at index has main set to 1. Each stored photo (id not 0) sends
     * its new flag, each call shows or reuses the dialog, and the first reply hides it. New photos
     * carry their flag later in uploadImageProduct.
     */
    @Override
    public void updatePhoto(int index, boolean main) {
        for (Photo item : itemPhotos)
            item.setMain(0);
        itemPhotos.get(index).setMain(1);

        for (final Photo item : itemPhotos)
            if (item.getId() != 0) {
                showDialog(R.string.title_saving_changes, R.string.message_saving_changes);
                ApiAdapter.getApi().updateProductPhoto(Config.getToken(), item.getId(), item.getMain()).enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(@NonNull Call<Integer> call, @NonNull Response<Integer> response) {
                        Utility.LOG(call, response.body());
                        if (!response.isSuccessful())
                            Utility.SERVER_ERROR(call, response, getClass().getName(), "updatePhoto");

                        hiddenDialog();
                    }

                    @Override
                    public void onFailure(@NonNull Call<Integer> call, @NonNull Throwable t) {
                        hiddenDialog();
                        Utility.SERVER_ERROR(call, t, getClass().getName(), "updatePhoto");
                    }
                });
            }

        adapterPhoto.notifyDataSetChanged();
    }

    /**
     * Remembers which slot the crop will fill. Option 1 opens the camera, 2 opens the gallery, and
     * any other value does nothing.
     */
    @Override
    public void onDialogChoosePhotoDismiss(byte option, Photo photo, int index) {
        indexPhoto = index;
        switch (option) {
            case 1:
                take_picture();
                break;

            case 2:
                openGallery();
                break;
        }
    }

    /**
     * Request code 0 is the gallery case in onActivityResult.
     */
    private void openGallery() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0);
    }

    private void take_picture() {
        // Both the storage and camera checks must pass; otherwise DialogWriteStorage is shown.
        // onRequestPermissionsResult calls this method again when code 0 returns a single grant.
        if (CheckPermissionUtility.isExternalStorage(this) && CheckPermissionUtility.camera(this)) {
            try {
                //Crear el archivo donde se guardará la imagen
                File photoFile = ImageUtility.createImageFile();
                // The camera writes straight into this file, and the crop later saves over the
                // same path.
                new_photo_url = photoFile.getAbsolutePath();
                //Crear la captura de imagen
                Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                pictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // From Android N a content URI from the FileProvider with this authority is used;
                // older versions pass a file URI.
                Uri photoURI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, "com.teltevo.tallerbike.provider", photoFile) : Uri.fromFile(photoFile);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(pictureIntent, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                DialogWriteStorage dl = new DialogWriteStorage();
                dl.show(ft, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. Code 1 crops the camera file in place. Code 0 resolves
        // the picked image's path and creates a fresh file for the crop output, and it stops
        // without cropping if that file cannot be created.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) showDialogCrop(new_photo_url);
            if (requestCode == 0) {
                Uri selectedImage = data.getData();
                String path = ImageUtility.getRealPathFromURI(this, selectedImage);
                try {
                    new_photo_url = ImageUtility.createImageFile().getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                showDialogCrop(path);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Retries the camera only when exactly one result came back and it was granted.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    take_picture();
                break;
        }
    }

    /**
     * Shows the image decoded with 1000 by 1000 bounds in a square, fixed-ratio crop view.
     * Confirming hands the view to onClickCropImage, and cancelling leaves the photo list
     * unchanged.
     */
    public void showDialogCrop(String path) {
        View promptView = getLayoutInflater().inflate(R.layout.dialog_crop_image, null);
        final CropImageView img_crop = (CropImageView) promptView.findViewById(R.id.cropImageView);
        img_crop.setFixedAspectRatio(true);
        img_crop.setAspectRatio(3, 3);
        img_crop.setImageBitmap(ImageUtility.decodeSampledBitmapFromResource(path, 1000, 1000));
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setView(promptView)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onClickCropImage(img_crop);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        alert.setCancelable(false);
        alert.create();
        alert.show();
    }

    public void onClickCropImage(CropImageView cropImageView) {
        try {
            Bitmap bitmap = cropImageView.getCroppedImage();
            File file = new File(new_photo_url);
            // The cropped bitmap is written to new_photo_url, whichever source it came from.
            ImageUtility.saveImageFromBitmap(bitmap, file);

            // When the slot being filled has no URL yet, a Photo(0) is appended and inserted in
            // the adapter before the slot is filled.
            if (Utility.IS_EMPTY_OR_NULL(itemPhotos.get(indexPhoto).getPhoto_url())) {
                itemPhotos.add(new Photo(0));
                adapterPhoto.notifyItemInserted(itemPhotos.size() - 1);
            }

            // The base64 encoding runs off the main thread on the path set here. Its result comes
            // back through onPhotoAdded by index, and onAddOrUpdateProduct only uploads photos
            // that have a hash by then.
            itemPhotos.get(indexPhoto).setPhoto_url(new_photo_url);
            EncodeToBase64Task encodeToBase64Task = new EncodeToBase64Task(itemPhotos.get(indexPhoto), indexPhoto, this);
            encodeToBase64Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            adapterPhoto.notifyItemChanged(indexPhoto);
            // The bitmap is recycled only after it has been saved to the file.
            bitmap.recycle();
            isChange = true;
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * index is the slot position captured when the encoding task started. Once the hash is set,
     * onAddOrUpdateProduct will upload that photo.
     */
    @Override
    public void onPhotoAdded(String image_hash, int index) {
        itemPhotos.get(index).setImage_hash(image_hash);
    }

    @Override
    public void uploadErrorPhoto(int index) {
    }
}
