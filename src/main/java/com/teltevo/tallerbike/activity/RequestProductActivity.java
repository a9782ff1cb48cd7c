/*
 * Form for a product request. A client autocomplete searches the server as the user types, and
 * brand, model and year pickers write their choices into `product_request`. On a fresh start the
 * brand list is fetched. Loading brands then fetches models for the current brand, and picking a
 * brand resets the model and fetches that brand's models. Across recreation, `product_request` and
 * the brand and model lists go into the Bundle and come back in `onCreate`. `setControlValues`
 * then copies the request back into the views. A connectivity receiver is registered on resume and
 * unregistered on destroy.
 */
package com.teltevo.tallerbike.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.Vehicle.VehicleBrand;
import com.teltevo.tallerbike.model.Vehicle.VehicleModel;
import com.teltevo.tallerbike.model.client.Client;
import com.teltevo.tallerbike.model.client.ClientResult;
import com.teltevo.tallerbike.model.product.ProductRequest;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestProductActivity extends AppCompatActivity {

    BetterSpinner sp_brand, sp_model, sp_year;
    /**
     * Backing lists for the brand and model pickers. The selection listeners index into them by
     * position, so they must stay in the same order as the adapter contents.
     */
    ArrayList<VehicleBrand> list_brands;
    ArrayList<VehicleModel> list_models;
    ArrayList<Client> clients;
    ArrayList<String> list_years;
    ArrayAdapter<VehicleBrand> adapter_brands;
    ArrayAdapter<VehicleModel> adapter_models;
    ArrayAdapter adapter_clients;
    ArrayAdapter<String> adapter_years;
    AutoCompleteTextView atxt_client;
    EditText txt_phone, txt_product;
    ProgressWheel pw_loading_model;
    /**
     * Current selections and entered values. `onSaveInstanceState` serializes it under the key
     * "item".
     */
    ProductRequest product_request;

    /**
     * Bundle keys for the brand and model lists, used both in `onSaveInstanceState` and on
     * restore.
     */
    public static final String BRANDS = "brands", MODELS = "models";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_product);
        pw_loading_model = (ProgressWheel) findViewById(R.id.pw_loading_model);

        atxt_client = (AutoCompleteTextView) findViewById(R.id.atxt_client);
        txt_phone = (EditText) findViewById(R.id.txt_phone);
        txt_phone = (EditText) findViewById(R.id.txt_phone);
        txt_product = (EditText) findViewById(R.id.txt_product);

        sp_brand = (BetterSpinner) findViewById(R.id.sp_brand);
        sp_model = (BetterSpinner) findViewById(R.id.sp_model);

        sp_year = (BetterSpinner) findViewById(R.id.sp_year);

        // On a fresh start everything is created empty and brands are requested. On restore, the
        // request and both lists come from the Bundle and no brand request is made, while years
        // are rebuilt below and client suggestions start empty.
        if (savedInstanceState == null) {
            product_request = new ProductRequest();
            clients = new ArrayList<>();

            list_brands = new ArrayList<>();
            list_models = new ArrayList<>();

            list_years = new ArrayList<>();

            loadBrand();

    } else {

            product_request = (ProductRequest) savedInstanceState.getSerializable("item");
            list_brands = (ArrayList<VehicleBrand>) savedInstanceState.getSerializable(BRANDS);
            list_models = (ArrayList<VehicleModel>) savedInstanceState.getSerializable(MODELS);
            list_years = new ArrayList<>();
            clients = new ArrayList<>();
        }


        atxt_client.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Searches on every edit once the trimmed text has at least 2 characters. Typing
                // "ana" sends one request at "an" and another at "ana". `setText` also triggers
                // this watcher, so filling the field from a saved request or a picked client
                // starts a search too.
                if (atxt_client.getText().toString().trim().length() >= 2) {
                    searchClients();
                }

            }
        });



        // Fills the year list before the adapter below wraps it.
        loadYears();

        adapter_brands = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, list_brands);
        sp_brand.setAdapter(adapter_brands);

        adapter_models = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, list_models);
        sp_model.setAdapter(adapter_models);

        adapter_years = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, list_years);
        sp_year.setAdapter(adapter_years);

        sp_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Stores the picked brand and resets the model id to 0 and the name to "", so a
                // model of the previous brand is not kept. Models for the new brand are then
                // requested.
                product_request.setBrand_id(list_brands.get(position).getId());
                product_request.setBrand_name(list_brands.get(position).getName());
                product_request.setModel_id(0);
                product_request.setModel_name("");
                getVehicleModelByBrand(product_request.getBrand_id());


            }
        });

        sp_model.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                product_request.setModel_id(list_models.get(position).getId());
                product_request.setModel_name(list_models.get(position).getName());

            }
        });

        //Evento para seleccionar el ano del vehiculo
        sp_year.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The year is shown as text and stored as an int parsed by
                // `Utility.GET_INTEGER_NUMBER`.
                product_request.setYear(Utility.GET_INTEGER_NUMBER(list_years.get(position)));
            }
        });

        // Runs last, so restored values appear in the views. On a fresh start it shows whatever
        // defaults the new `ProductRequest` holds.
        setControlValues();
    }

    /**
     * Fetches the models for one brand with the session token. `brand_id` is captured by the
     * callback for the check below.
     */
    private void getVehicleModelByBrand(int brand_id) {

        ApiAdapter.getApi().getVehicleModelByBrand(Config.getToken(), brand_id)
                .enqueue(new Callback<ArrayList<VehicleModel>>() {
                    @Override
                    public void onResponse(Call<ArrayList<VehicleModel>> call, Response<ArrayList<VehicleModel>> response) {

                        Utility.LOG(call, response.body());

                        if (response.isSuccessful()) {

                            // Drops responses for a brand that is no longer selected. For example,
                            // if the user picks brand 3 and then brand 5, a late reply for 3 does
                            // not overwrite the models of 5.
                            if (brand_id == product_request.getBrand_id())
                                onModelLoadSuccess(response.body());

                        } else {
                            // On an HTTP error or a network failure, the progress wheel is hidden
                            // and the error is reported, leaving the model list unchanged.
                            pw_loading_model.setVisibility(View.GONE);
                            Utility.SERVER_ERROR(call, response, getClass().getName(), "getVehicleModelByBrand");

                        }
                    }


                    @Override
                    public void onFailure(Call<ArrayList<VehicleModel>> call, Throwable t) {

                        pw_loading_model.setVisibility(View.GONE);
                        Utility.SERVER_ERROR(call, t, getClass().getName(), "getVehicleModelByBrand");

                    }
                });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Years are not saved because `loadYears` rebuilds them, and client suggestions are not
        // saved because they come from a new search.
        outState.putSerializable("item", product_request);
        outState.putSerializable(BRANDS, list_brands);
        outState.putSerializable(MODELS, list_models);
        super.onSaveInstanceState(outState);
    }


    public void setControlValues() {

        sp_brand.setText(product_request.getBrand_name());
        sp_model.setText(product_request.getModel_name());
        // A year of 0 or less shows as empty text. For example, 0 shows as "" and 2019 shows as
        // "2019".
        sp_year.setText(product_request.getYear() > 0 ? String.valueOf(product_request.getYear()) : "");
        atxt_client.setText(product_request.getClient_name());
        txt_phone.setText(product_request.getPhone());
        txt_product.setText(product_request.getProduct_name());

    }

    //Metodo para cargar los ano del vehiculo
    private void loadYears() {

        // Clearing first keeps repeated calls from adding duplicate years.
        list_years.clear();

        // Builds 60 entries, newest first. With current year Y, i = 0 gives Y+1 and i = 59 gives
        // Y-58.
        for (int i = 0; i < 60; i++) {
            list_years.add(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1 - i));
        }
    }


    private void searchClients() {

        // Sends the token, the company id and the trimmed search text together with fixed extra
        // arguments.
        ApiAdapter.getApi()
                .getSearchClient(Config.getToken(), Config.getCompanyId(), atxt_client.getText().toString().trim(), 0, 10, "", 1)
                .enqueue(new Callback<ClientResult>() {
                    @Override
                    public void onResponse(Call<ClientResult> call, Response<ClientResult> response) {

                        Utility.LOG(call, response.body());


                        if (response.isSuccessful()) {
                            // Reads the body on a 2xx response and passes its result list and
                            // total to `onSearchClientResult`.
                            onSearchClientResult(response.body().getResult(), response.body().getTotal_items());
                        } else {
                            Utility.SERVER_ERROR(call, response, getClass().getName(), "search");
                        }
                    }

                    @Override
                    public void onFailure(Call<ClientResult> call, Throwable t) {

                        Utility.SERVER_ERROR(call, t, getClass().getName(), "search");
                    }
                });
    }

    public void onSearchClientResult(ArrayList<Client> clients, int total_items) {
        // A null list leaves the previous suggestions in place. Otherwise the suggestions are
        // replaced and a new adapter is bound, with a threshold of 1.
        if (clients != null) {
            this.clients.clear();
            this.clients.addAll(clients);
            adapter_clients = new ArrayAdapter<Client>(RequestProductActivity.this, android.R.layout.simple_list_item_1, this.clients);
            atxt_client.setAdapter(adapter_clients);
            atxt_client.setThreshold(1);
            atxt_client.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the client from the shown, filtered list, because its positions
                    // differ from the full list.
                    atxt_client.setText(((Client) parent.getItemAtPosition(position)).getName());
                }
            });

        }
    }

    /**
     * Replaces the brand list, binds a new adapter and shows the saved brand name. It then
     * requests models for whatever brand id `product_request` holds.
     */
    public void onBrandLoadSuccess(ArrayList<VehicleBrand> vehicleBrands) {


        this.list_brands.clear();
        this.list_brands.addAll(vehicleBrands);

        adapter_brands = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, list_brands);
        sp_brand.setAdapter(adapter_brands);

        sp_brand.setText(product_request.getBrand_name());

        getVehicleModelByBrand(product_request.getBrand_id());

    }

    public void onModelLoadSuccess(ArrayList<VehicleModel> vehicleModels) {

        this.list_models.clear();
        this.list_models.addAll(vehicleModels);

        // A new adapter is bound on each load, and the saved model name is written back because
        // rebinding the adapter does not restore it.
        adapter_models = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, list_models);
        sp_model.setAdapter(adapter_models);

        sp_model.setText(product_request.getModel_name());
        pw_loading_model.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume but unregistered only in `onDestroy`.
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectivityUtility.unregisterReceiver(this);
    }

    private void loadBrand() {

        // Brands are requested by the session token and the company type. Only a fresh start calls
        // this.
        ApiAdapter.getApi().getVehicleBrand(Config.getToken(), Config.getCompanyType())
                .enqueue(new Callback<ArrayList<VehicleBrand>>() {
                    @Override
                    public void onResponse(Call<ArrayList<VehicleBrand>> call, Response<ArrayList<VehicleBrand>> response) {

                        Utility.LOG(call, response.body());

                        if (response.isSuccessful()) {

                            onBrandLoadSuccess(response.body());

                        } else {
                            Utility.SERVER_ERROR(call, response, getLocalClassName(), "loadBrand");
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<VehicleBrand>> call, Throwable t) {

                        Utility.SERVER_ERROR(call, t, getLocalClassName(), "loadBrand");

                    }
                });
    }


}
