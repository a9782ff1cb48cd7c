/*
 * Edits the vehicle of the order held by GlobalContext as one step of a multi-step order form:
 * plate, brand, model, year, fuel, transmission, color, distance, fuel level, AC temperature and
 * insurance. onCreateView binds the views, fills them from the order through load_controls and
 * starts Retrofit requests whose responses fill the lists behind the dropdowns. Picks, switches,
 * seek bars and plate typing write straight into the order, and brand, model, year, plate and
 * color changes report step 2's state to the OnStepStatusChange listener. saveData copies the text
 * fields into the vehicle and sends vehicle and order to the server; onDestroy cancels the stored
 * requests and the style task.
 */
package com.teltevo.tallerbike.fragment.carcare;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.OnStepStatusChange;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.custom.seekbar.CircularSeekBar;
import com.teltevo.tallerbike.model.Insurance;
import com.teltevo.tallerbike.model.Vehicle.Vehicle;
import com.teltevo.tallerbike.model.Vehicle.VehicleBrand;
import com.teltevo.tallerbike.model.Vehicle.VehicleFuel;
import com.teltevo.tallerbike.model.Vehicle.VehicleModel;
import com.teltevo.tallerbike.model.Vehicle.VehicleTransmission;
import com.teltevo.tallerbike.model.client.InsuranceContact;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.utility.AnimationUtil;
import com.teltevo.tallerbike.utility.KeyboardUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The fragment is its own listener for the two circular seek bars, the plate field's text changes,
 * the three switches and the color button. Each shared callback tells its sources apart by view
 * id, so a new control wired to these listeners needs its own id case.
 */
public class CarDetailsFragment extends CarCareBaseFragment implements CircularSeekBar.OnCircularSeekBarChangeListener, TextWatcher, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private EditText txt_code_color;
    /**
     * Order obtained from GlobalContext in onCreateView; until then it is null, and nearly every
     * handler and callback below dereferences it and its vehicle without a check.
     */
    private RepairOrder order;
    private CircularSeekBar sb_fuel;
    private CircularSeekBar sb_temperature_ac;
    /**
     * Handles of the stored requests, together with callInsurance, kept so onDestroy can cancel
     * them. Each new request overwrites its field, so only the latest model request can be
     * cancelled.
     */
    private Call<ArrayList<VehicleModel>> callVehicleModel;
    private Call<ArrayList<VehicleBrand>> callVehicleBrand;
    private Call<ArrayList<VehicleFuel>> callVehicleFuel;
    private Call<ArrayList<VehicleTransmission>> callVehicleTransmission;
    /**
     * Name of the brand whose id matches the order's brand, found in loadBrand and shown in
     * sp_brand; it stays null when no brand matches.
     */
    private String current_brand_name;
    /**
     * Name of the model matched in getVehicleModelByBrand; a brand pick resets it to "" so the
     * model dropdown shows blank until a model with the order's model id arrives.
     */
    private String current_model_name;
    /**
     * Year labels built by loadYears and parsed back to an int when one is picked.
     */
    private ArrayList<String> list_years;
    /**
     * Backing lists for the dropdown adapters; the item click handlers index them by the clicked
     * position, so each must be the list its spinner's current adapter wraps. list_models is
     * replaced by a new list on each response, which is why its adapter is rebuilt at the same
     * time.
     */
    private ArrayList<VehicleBrand> list_brands;
    private ArrayList<VehicleModel> list_models;
    private ArrayList<VehicleTransmission> list_transmission;
    private ArrayList<Insurance> list_insurance;
    private ArrayList<VehicleFuel> list_fuel;
    private ArrayList<InsuranceContact> list_insurance_contact;
    private Call<ArrayList<Insurance>> callInsurance;
    private Bundle args;
    /**
     * Read from the fragment arguments; updateOrderBasicData sends current_step 2 when this is
     * true and 0 when it is false.
     */
    private boolean isUpdateCurrentStep;
    private OnStepStatusChange status_listener;
    /**
     * Non-null while a style task runs; the task sets it back to null in onPostExecute and
     * onCancelled, and the null checks before starting one keep at most one task running at a
     * time.
     */
    private LoadStyleTask loadStyleTask;
    private TextView tv_temperature;
    private ArrayAdapter<Insurance> adapterInsurance;
    private ArrayAdapter<InsuranceContact> adapterInsuranceContact;
    private TextView tv_error_color;
    private LinearLayout ly_container_kilometer;
    private LinearLayout ly_container_year;
    private LinearLayout ly_container_oil;
    private LinearLayout ly_insurance_option;
    private LinearLayout ly_less_option;
    private CardView cv_temperature, cv_less_option_color;
    private TextInputLayout txtl_kilometers, txtl_plaque, txt_ly_trasmission, txt_ly_fuel, txtl_miles, txt_ly_code_color;
    private BetterSpinner sp_year, sp_fuel, sp_insurance_contact;
    private BetterSpinner sp_transmission, sp_brand, sp_model, sp_insurance_carrier;
    private EditText txt_kilometers, txt_fleet;
    private EditText txt_miles;
    private EditText tv_policy, tv_demerito;
    private EditText txt_plaque, tv_deductible;
    private EditText txt_chassis,txt_filter_mark;
    private EditText txt_oil_type, tv_name_insure;
    private SwitchCompat sw_km_miles, sw_deductible_payment, sw_pay_demerito;
    private ArrayAdapter<VehicleBrand> adapter_brands;
    private ArrayAdapter<VehicleModel> adapter_models;
    private ArrayAdapter<String> adapter_years;
    private ArrayAdapter<VehicleFuel> adapter_fuel;
    private TextInputEditText tv_notice_number;
    private TextInputLayout tvl_deductible, tvl_demerito;
    private ArrayAdapter<VehicleTransmission> adapter_trasmission;
    /**
     * Id of the insurer chosen or loaded from the vehicle; saveData writes it into the vehicle,
     * and 0 makes getInsuranceContact return without a request.
     */
    private int insurance_policy_id;
    private ProgressWheel pw_loading_brand;
    private ProgressWheel pw_loading_model;
    private ProgressWheel pw_loading_fuel;
    private ProgressWheel pw_loading_trasmission;
    private ProgressWheel pw_loading_color;
    private ImageButton btn_choose_color;


    public CarDetailsFragment() { // Required empty public constructor
    }

    /**
     * Order of steps matters here: the lists are created before the adapters that wrap them, the
     * adapters exist before load_controls rebinds the insurance ones, and the text and switch
     * listeners are registered before load_controls sets text and checked states, so those writes
     * can pass through onTextChanged and onCheckedChanged as user edits would.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_car_details, container, false);
        // Read first because the temperature label, load_controls and the request helpers below
        // all dereference the order.
        order = GlobalContext.getInstance().getCurrent_order();

        pw_loading_brand = view.findViewById(R.id.pw_loading_brand);
        pw_loading_model = view.findViewById(R.id.pw_loading_model);
        pw_loading_fuel = view.findViewById(R.id.pw_loading_fuel);
        pw_loading_color = view.findViewById(R.id.pw_loading_color);
        cv_less_option_color = view.findViewById(R.id.cv_less_option_color);
        pw_loading_trasmission = view.findViewById(R.id.pw_loading_trasmission);
        btn_choose_color = view.findViewById(R.id.btn_choose_color);
        tv_error_color = view.findViewById(R.id.tv_error_color);
        // Starts the style task only when none is pending; when it finishes it may load the style
        // photo into the color button, then shows the button and hides pw_loading_color.
        if (loadStyleTask == null) {
            loadStyleTask = new LoadStyleTask();
            loadStyleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        btn_choose_color.setOnClickListener(this);

        txt_plaque = view.findViewById(R.id.txt_plaque);
        txt_kilometers = view.findViewById(R.id.txt_kilometers);

        txt_chassis = view.findViewById(R.id.txt_chassis);
        txt_oil_type = view.findViewById(R.id.txt_oil_type);
        txt_filter_mark = view.findViewById(R.id.txt_filter_mark);

        txt_code_color = view.findViewById(R.id.txt_code_color);
        txt_ly_code_color = view.findViewById(R.id.txt_ly_code_color);

        tv_temperature = view.findViewById(R.id.tv_temperature);
        tv_name_insure = view.findViewById(R.id.tv_name_insure);
        tv_policy = view.findViewById(R.id.tv_policy);
        tv_deductible = view.findViewById(R.id.tv_deductible);
        tv_demerito = view.findViewById(R.id.tv_demerito);
        txt_miles = view.findViewById(R.id.txt_miles);
        txt_fleet = view.findViewById(R.id.txt_fleet);
        tvl_deductible = view.findViewById(R.id.tvl_deductible);
        tvl_demerito = view.findViewById(R.id.tvl_demerito);
        txtl_kilometers = view.findViewById(R.id.txtl_kilometers);
        txtl_miles = view.findViewById(R.id.txtl_miles);
        sp_insurance_carrier = (BetterSpinner) view.findViewById(R.id.sp_insurance_carrier);
        sp_insurance_contact = (BetterSpinner) view.findViewById(R.id.sp_insurance_contact);
        sw_deductible_payment = view.findViewById(R.id.sw_deductible_payment);
        sw_pay_demerito = view.findViewById(R.id.sw_pay_demerito);
        sw_km_miles = view.findViewById(R.id.sw_km_miles);

        txtl_plaque = view.findViewById(R.id.txtl_plaque);
        tv_notice_number = view.findViewById(R.id.tv_notice_number);

        txt_plaque.addTextChangedListener(this);

        sw_deductible_payment.setOnCheckedChangeListener(this);
        sw_pay_demerito.setOnCheckedChangeListener(this);
        sw_km_miles.setOnCheckedChangeListener(this);

        sb_fuel = view.findViewById(R.id.sb_fuel);
        sb_temperature_ac = view.findViewById(R.id.sb_temperature_ac);

        sb_fuel.setOnSeekBarChangeListener(this);
        sb_temperature_ac.setOnSeekBarChangeListener(this);

        sp_brand = (BetterSpinner) view.findViewById(R.id.sp_brand);
        sp_model = (BetterSpinner) view.findViewById(R.id.sp_model);
        sp_year = (BetterSpinner) view.findViewById(R.id.sp_year);
        sp_fuel = (BetterSpinner) view.findViewById(R.id.sp_fuel);
        sp_transmission = view.findViewById(R.id.sp_transmission);

        ly_container_kilometer = view.findViewById(R.id.ly_container_kilometer);
        ly_container_oil = view.findViewById(R.id.ly_container_oil);
        ly_insurance_option = view.findViewById(R.id.ly_insurance_option);
        cv_temperature = view.findViewById(R.id.cv_temperature);
        ly_less_option = view.findViewById(R.id.ly_less_option);
        txt_ly_trasmission = view.findViewById(R.id.txt_ly_trasmission);
        txt_ly_fuel = view.findViewById(R.id.txt_ly_fuel);
        ly_container_year = view.findViewById(R.id.ly_container_year);

        // Created empty here and filled by the request callbacks; the adapters below wrap these
        // same instances, and the fuel and transmission callbacks refill them in place instead of
        // building new adapters.
        list_brands = new ArrayList<>();
        list_models = new ArrayList<>();
        list_years = new ArrayList<>();
        list_transmission = new ArrayList<>();
        list_insurance = new ArrayList<>();
        list_fuel = new ArrayList<>();
        list_insurance_contact = new ArrayList<>();

        // The temperature_ac string is a format pattern that receives the temperature as text, so
        // a temperature of 22 is passed in as "22".
        tv_temperature.setText(String.format(getString(R.string.temperature_ac), String.valueOf(order.getTemperature())));
        sb_temperature_ac.setProgress(order.getTemperature());

        // loadBrand only enqueues its request, so setAdapterListBrand right after binds the
        // still-empty brand list; the response handler later fills list_brands and binds a new
        // adapter over it.
        loadBrand();
        loadYears();
        setAdapterListBrand();

        adapter_models = new ArrayAdapter<VehicleModel>(getActivity(), android.R.layout.simple_dropdown_item_1line, list_models);
        sp_model.setAdapter(adapter_models);

        adapter_years = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, list_years);
        sp_year.setAdapter(adapter_years);

        adapter_fuel = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, list_fuel);
        sp_fuel.setAdapter(adapter_fuel);

        adapter_trasmission = new ArrayAdapter<VehicleTransmission>(getActivity(), android.R.layout.simple_dropdown_item_1line, list_transmission);
        sp_transmission.setAdapter(adapter_trasmission);

        adapterInsurance = new ArrayAdapter<Insurance>(getActivity(), android.R.layout.simple_dropdown_item_1line, list_insurance);
        sp_insurance_carrier.setAdapter(adapterInsurance);

        adapterInsuranceContact = new ArrayAdapter<InsuranceContact>(getActivity(), android.R.layout.simple_dropdown_item_1line, list_insurance_contact);
        sp_insurance_contact.setAdapter(adapterInsuranceContact);

        // The color code field is hidden when the company's isModule(3) check fails; saveData
        // still reads its text either way.
        if (!GlobalContext.getInstance().getCompany().isModule(3))
            txt_ly_code_color.setVisibility(View.GONE);

        onItemClickListener();
        load_controls();
        // Runs after load_controls, so the plate field already shows the stored plate when it is
        // locked against editing.
        disableControlView();
        // Fuel, transmission and insurer lists are fetched only for non-carwash orders; each
        // helper returns early otherwise.
        loadVehicleFuel();
        loadVehicleTrasmission();

        getInsurancePolice();

        // getArguments is dereferenced without a check, so the fragment must be created with an
        // arguments Bundle; a missing isUpdateCurrentStep key reads as false.
        args = getArguments();
        isUpdateCurrentStep = args.getBoolean("isUpdateCurrentStep");

        // Company type of this build
        switch (Config.COMPANY_TYPE_BIKE) {
            case 2:
            case 4:
                txtl_plaque.setVisibility(View.GONE);
                ly_less_option.setVisibility(View.GONE);
                ly_insurance_option.setVisibility(View.GONE);
                ly_container_kilometer.setVisibility(View.GONE);
                ly_container_year.setVisibility(View.GONE);
                ly_container_oil.setVisibility(View.GONE);
                // INVISIBLE rather than GONE hides these two fields but keeps their space in the
                // layout.
                txt_ly_trasmission.setVisibility(View.INVISIBLE);
                txt_ly_fuel.setVisibility(View.INVISIBLE);
                sp_year.setVisibility(View.GONE);
                // setCompoundDrawables draws a drawable only inside the bounds already set on it,
                // so the bounds are set to the intrinsic size first.
                Drawable imgBike = this.getResources().getDrawable(R.drawable.ic_bicycle_gray);
                imgBike.setBounds(0, 0, imgBike.getIntrinsicWidth(), imgBike.getIntrinsicHeight());
                sp_model.setCompoundDrawables(imgBike, null, null, null);
                break;
            case 5:
            case 6:
                Drawable imgMoto = this.getResources().getDrawable(R.drawable.ic_moto_gray);
                imgMoto.setBounds(0, 0, imgMoto.getIntrinsicWidth(), imgMoto.getIntrinsicHeight());
                sp_model.setCompoundDrawables(imgMoto, null, null, null);
                cv_temperature.setVisibility(View.GONE);
                break;
        }

        return view;
    }

    /**
     * Each handler indexes the list behind its adapter with the clicked position and writes the
     * result into the order's vehicle. Brand, model and year picks also refresh the step status
     * and validation marks; fuel, transmission and insurance picks do not.
     */
    private void onItemClickListener() {
        sp_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Picking a brand clears the model id and name, then refetches the models.
                // Example: brand 7 with model 15 chosen, then brand 9 picked: model_id becomes 0,
                // and unless one of brand 9's models has id 0 the response leaves
                // current_model_name "" and sp_model blank.
                order.getVehicle().setBrand_id(list_brands.get(position).getId());
                order.getVehicle().setModel_id(0);
                current_model_name = "";
                getVehicleModelByBrand(list_brands.get(position).getId());
                // Without a registered listener neither the status update nor validate runs, so
                // error marks stay as they were.
                if (status_listener != null) {
                    status_listener.updateStepStatus(2, order.checkVehicleDetails());
                    validate();
                }
            }
        });

        sp_model.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                KeyboardUtility.hiddenKeyboard(getContext(), btn_choose_color.getRootView());
                order.getVehicle().setModel_id(list_models.get(position).getId());
                if (status_listener != null) {
                    status_listener.updateStepStatus(2, order.checkVehicleDetails());
                    validate();
                }
            }
        });

        sp_year.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                KeyboardUtility.hiddenKeyboard(getContext(), btn_choose_color.getRootView());
                // The picked label is parsed back to an int by GET_INTEGER_NUMBER; the labels come
                // from loadYears and hold digits only.
                order.getVehicle().setYear(Utility.GET_INTEGER_NUMBER(list_years.get(position)));
                if (status_listener != null) {
                    status_listener.updateStepStatus(2, order.checkVehicleDetails());
                    validate();
                }

            }
        });

        sp_fuel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KeyboardUtility.hiddenKeyboard(getContext(), btn_choose_color.getRootView());
                // A new VehicleFuel built from the picked item's id and name is stored, not the
                // list item itself.
                order.getVehicle().setVehicle_fuel(new VehicleFuel(list_fuel.get(position).getId(), list_fuel.get(position).getName()));
            }
        });

        sp_transmission.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KeyboardUtility.hiddenKeyboard(getContext(), btn_choose_color.getRootView());
                order.getVehicle().setVehicle_transmission(new VehicleTransmission(list_transmission.get(position).getId(), list_transmission.get(position).getName()));
            }
        });

        sp_insurance_carrier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Changing insurer clears the contact in both the dropdown text and the vehicle,
                // then fetches the contacts of the new insurer, since the contact list is loaded
                // per insurer id.
                insurance_policy_id = list_insurance.get(position).getId();
                sp_insurance_contact.setText("");
                order.getVehicle().setInsurance_contact_id(0);
                order.getVehicle().setInsurance_contact_name("");
                getInsuranceContact(insurance_policy_id);
                order.getVehicle().setInsurance_policy_name(list_insurance.get(position).getName());
            }
        });

        sp_insurance_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                order.getVehicle().setInsurance_contact_id(list_insurance_contact.get(position).getId());
                order.getVehicle().setInsurance_contact_name(list_insurance_contact.get(position).getName());
            }
        });

    }

    /**
     * Fetches the models of one brand. On success the list is replaced and a new adapter bound,
     * and the model whose id equals the current order's model_id supplies the text shown in
     * sp_model. The wheel is hidden after a success or a server error.
     */
    private void getVehicleModelByBrand(int brand_id) {
        pw_loading_model.setVisibility(View.VISIBLE);
        callVehicleModel = ApiAdapter.getApi().getVehicleModelByBrand(
                Config.getToken(), brand_id);
        callVehicleModel.enqueue(new Callback<ArrayList<VehicleModel>>() {
            @Override
            public void onResponse(Call<ArrayList<VehicleModel>> call,
                                   Response<ArrayList<VehicleModel>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // A response arriving after the fragment has lost its activity is dropped
                    // before any adapter work, which needs the activity as Context.
                    if (getActivity() == null) return;
                    list_models = new ArrayList<>();
                    list_models.clear();
                    list_models.addAll(response.body());
                    for (VehicleModel model : list_models) {
                        if (model.getId() == GlobalContext.getInstance().getCurrent_order().getVehicle().getModel_id()) {
                            // The loop stops at the first id match; with no match
                            // current_model_name keeps its earlier value, which is null before any
                            // pick and "" right after a brand pick.
                            current_model_name = model != null ? model.getName() : "";
                            break;
                        }
                    }
                    sp_model.setText(current_model_name);

                    // A new adapter is needed because list_models now refers to a new list, and
                    // the old adapter still wraps the previous one.
                    adapter_models = new ArrayAdapter<VehicleModel>(getActivity(), android.R.layout.simple_dropdown_item_1line, list_models);
                    sp_model.setAdapter(adapter_models);

                } else {
                    Utility.SERVER_ERROR(call, response, getActivity().getLocalClassName(), "getVehicleModelByBrand");
                }
                pw_loading_model.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<VehicleModel>> call, Throwable t) {
                // The wheel is hidden before the guard so it stops even when the fragment is
                // detached; the error is logged only while an activity exists.
                pw_loading_model.setVisibility(View.GONE);
                if (call == null || t == null || getActivity() == null) return;
                Utility.SERVER_ERROR(call, t, getActivity().getLocalClassName(), "getVehicleModelByBrand");
            }
        });
    }

    /**
     * Dispatch by switch id; b is the switch's new checked state.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.sw_km_miles:
                expandAndCollapseKilometers(b);
                break;
            case R.id.sw_deductible_payment:
                viewDeductible(b);
                break;
            case R.id.sw_pay_demerito:
                viewDemerito(b);
                break;
        }

    }

    /**
     * Expands the demerito field over 250 ms when on; when off it collapses and clears the text,
     * so saveData then reads an empty demerito amount.
     */
    private void viewDemerito(boolean b) {
        if (b) {
            AnimationUtil.expand(tvl_demerito, 250);
        } else {
            AnimationUtil.collapse(tvl_demerito, 250);
            tv_demerito.setText("");
        }
    }

    /**
     * Same as viewDemerito, for the deductible field and its text.
     */
    private void viewDeductible(boolean b) {
        if (b) {
            AnimationUtil.expand(tvl_deductible, 250);
        } else {
            AnimationUtil.collapse(tvl_deductible, 250);
            tv_deductible.setText("");
        }
    }

    /**
     * Builds 60 labels counting down from next year: with a current year Y, i = 0 gives Y+1 and i
     * = 59 gives Y+1-59 = Y-58, so the list runs from Y+1 down to Y-58.
     */
    private void loadYears() {
        list_years.clear();
        for (int i = 0; i < 60; i++) {
            list_years.add(String.valueOf((Calendar.getInstance().get(Calendar.YEAR) + 1) - i));
        }
    }

    /**
     * Copies the order and its vehicle into every control; zero numbers show as blank fields
     * rather than "0". onCreateView calls it after the adapters and listeners exist.
     */
    public void load_controls() {
        txt_plaque.setText(order.getVehicle().getPlaque());
        // The ternary mixes an int and a String, so the int is boxed and String.valueOf prints it:
        // 15000 gives "15000" while 0 gives "". The same value fills both the kilometer and miles
        // fields, and the switch decides which is visible.
        txt_kilometers.setText(String.valueOf(order.getKilometers() != 0 ? order.getKilometers() : ""));
        txt_miles.setText(String.valueOf(order.getKilometers() != 0 ? order.getKilometers() : ""));
        txt_chassis.setText(order.getVehicle().getChassis());
        txt_filter_mark.setText(order.getVehicle().getOilFilter());
        txt_code_color.setText(order.getVehicle().getCode_color());
        txt_oil_type.setText(order.getVehicle().getOilType());
        tv_name_insure.setText(order.getVehicle().getName_insure());
        tv_policy.setText(order.getVehicle().getPolicy());
        // saveData removes commas from this text before parsing it back, so the NUMBER_FORMAT
        // output can round-trip.
        tv_deductible.setText(order.getVehicle().getDeductible() != 0 ? PatternFormatUtility.NUMBER_FORMAT(order.getVehicle().getDeductible()) : "");
        tv_demerito.setText(order.getVehicle().getDemerito() != 0 ? PatternFormatUtility.NUMBER_FORMAT(order.getVehicle().getDemerito()) : "");
        // setChecked fires onCheckedChanged only when the state changes, so viewDeductible and
        // viewDemerito are also called directly to set each field's expanded state on every load.
        sw_deductible_payment.setChecked(order.getVehicle().is_deductible());
        sw_pay_demerito.setChecked(order.getVehicle().is_demerito());

        txt_fleet.setText(order.getVehicle().getFleet());
        viewDeductible(order.getVehicle().is_deductible());
        viewDemerito(order.getVehicle().is_demerito());
        sp_insurance_carrier.setText(order.getVehicle().getInsurance_policy_name());
        sp_insurance_contact.setText(order.getVehicle().getInsurance_contact_name());
        sp_insurance_carrier.setAdapter(adapterInsurance);
        sp_insurance_contact.setAdapter(adapterInsuranceContact);
        // The stored insurer id is kept for saveData and used to load its contacts; id 0 loads
        // none.
        insurance_policy_id = order.getVehicle().getInsurance_policy_id();
        getInsuranceContact(insurance_policy_id);
        // A color of 0 counts as no color here, in validate and in LoadStyleTask; any other value
        // tints the button.
        if (order.getVehicle().getColor() != 0)
            btn_choose_color.setColorFilter(order.getVehicle().getColor(), PorterDuff.Mode.SRC_IN);

        // As with the deductible switches, the direct call sets which distance field is shown even
        // when setChecked does not change the state.
        sw_km_miles.setChecked(order.is_miles());
        expandAndCollapseKilometers(order.is_miles());
        sb_fuel.setProgress(order.getFuel());
        sb_temperature_ac.setProgress(order.getTemperature());
        // Year 0 shows as empty dropdown text.
        sp_year.setText(String.valueOf(order.getVehicle().getYear() != 0 ? order.getVehicle().getYear() : ""));
        // Carwash orders hide the color, extra-option, insurance, kilometer and oil sections and
        // blank out the fuel and transmission fields; loadVehicleFuel, loadVehicleTrasmission and
        // getInsurancePolice skip their requests for the same orders.
        if (order.is_carwash()) {
            cv_less_option_color.setVisibility(View.GONE);
            ly_less_option.setVisibility(View.GONE);
            ly_insurance_option.setVisibility(View.GONE);
            ly_container_kilometer.setVisibility(View.GONE);
            ly_container_oil.setVisibility(View.GONE);
            txt_ly_trasmission.setVisibility(View.INVISIBLE);
            txt_ly_fuel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows exactly one of the two distance fields, miles when b is true and kilometers otherwise,
     * each animated over 250 ms.
     */
    private void expandAndCollapseKilometers(boolean b) {
        if (b) {
            AnimationUtil.expand(txtl_miles, 250);
            AnimationUtil.collapse(txtl_kilometers, 250);
        } else {
            AnimationUtil.expand(txtl_kilometers, 250);
            AnimationUtil.collapse(txtl_miles, 250);
        }
    }

    /**
     * Locks the plate field once the order's vehicle has a plate; a null order, vehicle or plate
     * leaves it editable.
     */
    private void disableControlView() {
        if (order == null || order.getVehicle() == null || order.getVehicle().getPlaque() == null) return;
        txt_plaque.setClickable(false);
        txt_plaque.setFocusable(false);
        txt_plaque.setFocusableInTouchMode(false);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Stores the trimmed plate on every change. It reports false as soon as the field is empty and
     * rechecks the step only when the length is exactly 1: typing "AB" rechecks after "A" but not
     * after "B", while deleting back to "" reports false.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        order.getVehicle().setPlaque(txt_plaque.getText().toString().trim());
        if (status_listener != null) {
            if (order.getVehicle().getPlaque().length() == 0) {
                status_listener.updateStepStatus(2, false);
            } else if (order.getVehicle().getPlaque().length() == 1) {
                status_listener.updateStepStatus(2, order.checkVehicleDetails());
                validate();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Only the color button is handled; the dialog opens with the black color resource
     * preselected.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_choose_color:
                KeyboardUtility.hiddenKeyboard(getContext(), btn_choose_color.getRootView());
                AmbilWarnaDialog dialog = new AmbilWarnaDialog(getActivity(), getResources().getColor(R.color.black), new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        // On OK the button is hidden behind the progress wheel and tinted, the
                        // color stored in the vehicle, and the style task started if none runs;
                        // that task's onPostExecute shows the button again, and a task already
                        // running does the same when it completes.
                        tv_error_color.setVisibility(View.GONE);
                        pw_loading_color.setVisibility(View.VISIBLE);
                        btn_choose_color.setVisibility(View.GONE);
                        btn_choose_color.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                        order.getVehicle().setColor(color);
                        setBackgroundBtnChooseColor(color);
                        if (loadStyleTask == null) {
                            loadStyleTask = new LoadStyleTask();
                            loadStyleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        if (status_listener != null) {
                            status_listener.updateStepStatus(2, order.checkVehicleDetails());
                            validate();
                        }
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                });
                dialog.show();
                break;
        }
    }


    /**
     * Cancels the style task and the five stored requests before the base teardown; Retrofit
     * reports a cancelled request to its callback's onFailure.
     */
    @Override
    public void onDestroy() {
        if (loadStyleTask != null) loadStyleTask.cancel(true);
        if (callVehicleBrand != null) {
            callVehicleBrand.cancel();
        }
        if (callVehicleModel != null) {
            callVehicleModel.cancel();
        }
        if (callInsurance != null) {
            callInsurance.cancel();
        }
        if (callVehicleFuel != null) {
            callVehicleFuel.cancel();
        }
        if (callVehicleTransmission != null) {
            callVehicleTransmission.cancel();
        }
        super.onDestroy();
    }

    /**
     * Saves the plate, the miles flag and the distance into the order as the fragment detaches.
     * Any exception is swallowed so super.onDetach still runs, e.g. when onCreateView never ran
     * and order and the views are still null. The plate is stored untrimmed here, unlike in
     * onTextChanged.
     */
    @Override
    public void onDetach() {
        try {
            order.getVehicle().setPlaque(txt_plaque.getText().toString());
            order.setIs_miles(sw_km_miles.isChecked() ? 1 : 0);
            if (order.is_miles()) {
                // Empty text becomes "0" before parsing, so an empty field stores 0. The
                // kilometers property holds the value of whichever field is active, and is_miles
                // tells which unit it is in.
                order.setKilometers(Utility.GET_INTEGER_NUMBER(txt_miles.getText().toString().length() > 0 ? txt_miles.getText().toString() : "0"));
            } else {
                order.setKilometers(Utility.GET_INTEGER_NUMBER(txt_kilometers.getText().toString().length() > 0 ? txt_kilometers.getText().toString() : "0"));
            }
        } catch (Exception ignore) {

        }
        super.onDetach();
    }

    /**
     * Runs for every progress change, from the user or set in code, and writes the value straight
     * into the order; only the temperature also updates its label.
     */
    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.sb_temperature_ac:
                order.setTemperature(progress);
                tv_temperature.setText(String.format(getString(R.string.temperature_ac), String.valueOf(progress)));
                break;
            case R.id.sb_fuel:
                order.setFuel(progress);
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.sb_temperature_ac:

                break;
            case R.id.sb_fuel:

                break;
        }
    }

    /**
     * Fetches the brands for the configured company type. On success it appends them to
     * list_brands, looks up the name of the order's brand, requests that brand's models, binds a
     * new brand adapter and shows the name.
     */
    private void loadBrand() {
        pw_loading_brand.setVisibility(View.VISIBLE);
        callVehicleBrand = ApiAdapter.getApi().getVehicleBrand(
                Config.getToken(), Config.getCompanyType());
        callVehicleBrand.enqueue(new Callback<ArrayList<VehicleBrand>>() {
            @Override
            public void onResponse(Call<ArrayList<VehicleBrand>> call,
                                   Response<ArrayList<VehicleBrand>> response) {
                Utility.LOG(call, response.body());
                // The brand wheel is hidden before the activity check, so it also stops for a
                // response that arrives late.
                pw_loading_brand.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    if (getActivity() == null) return;
                    if (response.body() == null) return;
                    list_brands.addAll(response.body());
                    // Same first-match lookup as for models; with no match current_brand_name
                    // stays null.
                    for (VehicleBrand brand : list_brands) {
                        if (brand.getId() == GlobalContext.getInstance().getCurrent_order().getVehicle().getBrand_id()) {
                            current_brand_name = brand != null ? brand.getName() : "";
                            break;
                        }
                    }
                    getVehicleModelByBrand(GlobalContext.getInstance().getCurrent_order().getVehicle().getBrand_id());
                    if (order.getVehicle().getBrand_id() != 0) {
                        getVehicleModelByBrand(GlobalContext.getInstance().getCurrent_order().getVehicle().getBrand_id());
                    }
                    pw_loading_model.setVisibility(View.GONE);
                    // Binds a new adapter over the now filled brand list before the matched name
                    // is shown.
                    setAdapterListBrand();
                    sp_brand.setText(current_brand_name);
                } else {
                    pw_loading_model.setVisibility(View.GONE);
                    Utility.SERVER_ERROR(call, response, getActivity().getLocalClassName(), "loadBrand");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<VehicleBrand>> call,
                                  Throwable t) {
                pw_loading_brand.setVisibility(View.GONE);
                if (call == null || t == null || getActivity() == null) return;
                Utility.SERVER_ERROR(call, t, getActivity().getLocalClassName(), "loadBrand");
            }
        });
    }

    private void setAdapterListBrand() {
        adapter_brands = new ArrayAdapter<VehicleBrand>(getActivity(), android.R.layout.simple_dropdown_item_1line, list_brands);
        sp_brand.setAdapter(adapter_brands);
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Copies the text fields and switch states into the vehicle, computes the distance as onDetach
     * does, stores the vehicle on the GlobalContext order and sends two independent requests, one
     * for the vehicle and one for the order, whose responses may arrive in either order. The
     * current_step set from next_step is set again by updateOrderBasicData before the order is
     * sent.
     */
    @Override
    public void saveData(int step, int next_step) {
        Vehicle vehicle = order.getVehicle();
        vehicle.setOil_type(txt_oil_type.getText().toString().trim());
        vehicle.setOil_filter(txt_filter_mark.getText().toString().trim());
        vehicle.setCode_color(txt_code_color.getText().toString().trim());
        vehicle.setBrand_name(sp_brand.getText().toString());
        vehicle.setModel_name(sp_model.getText().toString());

        vehicle.setInsurance_policy_id(insurance_policy_id);
        vehicle.setInsurance_contact_id(order.getVehicle().getInsurance_contact_id());
        vehicle.setName_insure(tv_name_insure.getText().toString().trim());
        vehicle.setFleet(txt_fleet.getText().toString().trim());
        vehicle.setPolicy(tv_policy.getText().toString().trim());
        vehicle.setIs_deductible(sw_deductible_payment.isChecked() ? 1 : 0);
        vehicle.setIs_demerito(sw_pay_demerito.isChecked() ? 1 : 0);
        // Commas are removed before parsing so text formatted by NUMBER_FORMAT in load_controls
        // can be read back, e.g. "1,250.5" becomes "1250.5" before GET_FLOAT_NUMBER sees it.
        vehicle.setDeductible(Utility.GET_FLOAT_NUMBER(tv_deductible.getText().toString().trim().replace(",", "")));
        vehicle.setDemerito(Utility.GET_FLOAT_NUMBER(tv_demerito.getText().toString().trim().replace(",", "")));
        // The notice number stays text, with commas removed the same way.
        vehicle.setNotice_number((tv_notice_number.getText().toString().trim().replace(",", "")));
        order.setCurrent_step(next_step);

        order.getVehicle().setChassis(txt_chassis.getText().toString().trim());
        order.setIs_miles(sw_km_miles.isChecked() ? 1 : 0);
        if (order.is_miles()) {
            order.setKilometers(Utility.GET_INTEGER_NUMBER(txt_miles.getText().toString().length() > 0 ? txt_miles.getText().toString() : "0"));
        } else {
            order.setKilometers(Utility.GET_INTEGER_NUMBER(txt_kilometers.getText().toString().length() > 0 ? txt_kilometers.getText().toString() : "0"));
        }

        GlobalContext.getInstance().getCurrent_order().setVehicle(vehicle);

        updateVehicle(vehicle);
        updateOrderBasicData();
    }

    /**
     * Posts the vehicle for the current company. A successful response with body 1 stores the
     * vehicle on the order; any other body, an HTTP error or a network failure shows the
     * something_wrong_try_again toast, and the last two are also logged. The toasts use the
     * GlobalContext instance as their Context instead of the fragment's activity.
     */
    private void updateVehicle(Vehicle vehicle) {
        ApiAdapter.getApi().updateVehicle(Config.getToken(), Config
                .getCompanyId(), vehicle)
                .enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        Utility.LOG(call, new Gson().toJson(vehicle), response.body());
                        if (response.isSuccessful()) {
                            if (response.body() == 1) {
                                order.setVehicle(vehicle);
                            } else
                                Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                            Utility.SERVER_ERROR(call, response, getClass().getName(), "updateVehicle");
                        }
                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                        Utility.SERVER_ERROR(call, t, getClass().getName(), "updateVehicle");
                    }
                });
    }

    /**
     * Sets current_step to 2 or 0 from isUpdateCurrentStep, then posts the order; a body of 0
     * shows the error toast and any other successful body is taken as success.
     */
    private void updateOrderBasicData() {
        order.setCurrent_step(isUpdateCurrentStep ? 2 : 0);
        ApiAdapter.getApi().updateOrderBasicData(Config.getToken(), Config
                .getCompanyId(), order)
                .enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful()) {
                            if (response.body() == 0) {
                                Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                            Utility.SERVER_ERROR(call, response, getClass().getName(), "onActivityResult");
                        }
                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                        Utility.SERVER_ERROR(call, t, getClass().getName(), "onActivityResult");
                    }
                });
    }

    @Override
    public void showErrors() {
        validate();
    }

    /**
     * Clears the marks on plate, brand, model and year, then sets only two: a brand error when
     * brand_id is 0 and the color error text when color is 0 on a non-carwash order. Example:
     * brand 0 and color 0 show both on a non-carwash order, and only the brand error on a carwash
     * order.
     */
    private void validate() {
        Vehicle vehicle = order.getVehicle();
        txt_plaque.setError(null);
        sp_brand.setError(null);
        sp_model.setError(null);
        sp_year.setError(null);
        tv_error_color.setVisibility(View.GONE);

        if (vehicle.getBrand_id() == 0) {
            sp_brand.setError(getResources().getString(R.string.choose_a_brand));
        }
        if (vehicle.getColor() == 0 && !order.is_carwash()) {
            tv_error_color.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Until a listener is set, picks, color choices and plate edits skip both the status report
     * and validate.
     */
    public void setOnStepStatusChange(OnStepStatusChange listener) {
        this.status_listener = listener;
    }

    /**
     * Carwash orders skip the request and just hide the wheel. Both success and failure end by
     * showing the vehicle's current transmission name, so the field keeps its value when the list
     * fails to load.
     */
    private void loadVehicleTrasmission() {
        if (order.is_carwash()) {
            pw_loading_trasmission.setVisibility(View.GONE);
            return;
        }
        callVehicleTransmission = ApiAdapter.getApi().getVehicleTransmission(Config.getToken());
        callVehicleTransmission.enqueue(new Callback<ArrayList<VehicleTransmission>>() {
            @Override
            public void onResponse(Call<ArrayList<VehicleTransmission>> call, Response<ArrayList<VehicleTransmission>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    if (getActivity() == null) return;
                    onGetVehicleTransmissionSuccess(response.body());
                } else {
                    onGetVehicleTransmissionFail();
                    Utility.SERVER_ERROR(call, response, getActivity().getLocalClassName(), "loadVehicleTrasmission");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<VehicleTransmission>> call, Throwable t) {
                onGetVehicleTransmissionFail();

                if (call == null || t == null || getActivity() == null) return;
                Utility.SERVER_ERROR(call, t, getActivity().getLocalClassName(), "loadVehicleTrasmission");
            }
        });
    }

    private void loadVehicleFuel() {
        if (order.is_carwash()) {
            pw_loading_fuel.setVisibility(View.GONE);
            return;
        }
        callVehicleFuel = ApiAdapter.getApi().getVehicleFuel(Config.getToken());
        callVehicleFuel.enqueue(new Callback<ArrayList<VehicleFuel>>() {
            @Override
            public void onResponse(Call<ArrayList<VehicleFuel>> call, Response<ArrayList<VehicleFuel>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    if (getActivity() == null) return;
                    onGetVehicleFuelSuccess(response.body());
                } else {
                    onGetVehicleFuelFail();

                    Utility.SERVER_ERROR(call, response, getActivity().getLocalClassName(), "loadVehicleFuel");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<VehicleFuel>> call, Throwable t) {
                onGetVehicleFuelFail();

                if (call == null || t == null || getActivity() == null) return;
                Utility.SERVER_ERROR(call, t, getActivity().getLocalClassName(), "loadVehicleFuel");
            }
        });
    }

    /**
     * Refills the list the adapter already wraps, then shows the name of the vehicle's
     * transmission; getVehicle_transmission is dereferenced, so the vehicle must carry a
     * transmission object.
     */
    public void onGetVehicleTransmissionSuccess(ArrayList<VehicleTransmission> vehicleTransmissions) {
        list_transmission.clear();
        list_transmission.addAll(vehicleTransmissions);
        sp_transmission.setText(order.getVehicle().getVehicle_transmission().getName());
        pw_loading_trasmission.setVisibility(View.GONE);
    }

    public void onGetVehicleTransmissionFail() {
        pw_loading_trasmission.setVisibility(View.GONE);
        sp_transmission.setText(order.getVehicle().getVehicle_transmission().getName());
    }

    /**
     * Same as the transmission handler, for fuel; the vehicle must carry a fuel object.
     */
    public void onGetVehicleFuelSuccess(ArrayList<VehicleFuel> vehicleFuels) {
        list_fuel.clear();
        list_fuel.addAll(vehicleFuels);
        sp_fuel.setText(order.getVehicle().getVehicle_fuel().getName());
        pw_loading_fuel.setVisibility(View.GONE);
    }

    public void onGetVehicleFuelFail() {
        pw_loading_fuel.setVisibility(View.GONE);
        sp_fuel.setText(order.getVehicle().getVehicle_fuel().getName());
    }


    /**
     * Loads all insurers for non-carwash orders and binds a new adapter over the refilled list,
     * replacing the one load_controls bound.
     */
    private void getInsurancePolice() {
        if (order.is_carwash()) return;
        callInsurance = ApiAdapter.getApi().getInsurance(Config.getToken());
        callInsurance.enqueue(new Callback<ArrayList<Insurance>>() {
            @Override
            public void onResponse(Call<ArrayList<Insurance>> call, Response<ArrayList<Insurance>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    if (getActivity() == null) return;
                    list_insurance.clear();
                    list_insurance.addAll(response.body());
                    adapterInsurance = new ArrayAdapter<Insurance>(getContext(), android.R.layout.simple_dropdown_item_1line, list_insurance);
                    sp_insurance_carrier.setAdapter(adapterInsurance);
                    adapterInsurance.notifyDataSetChanged();
                } else {
                    Utility.SERVER_ERROR(call, response, getActivity().getLocalClassName(), "getInsurancePolice");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Insurance>> call, Throwable t) {
                if (call == null || t == null || getActivity() == null) return;
                Utility.SERVER_ERROR(call, t, getActivity().getLocalClassName(), "getInsurancePolice");
            }
        });
    }

    /**
     * Loads the contacts of one insurer and is skipped for id 0. A successful response refills
     * list_insurance_contact and binds a new adapter, after which the contact pick handler indexes
     * that list. The request is not kept in a field.
     */
    private void getInsuranceContact(int insurance_id) {
        if (insurance_id == 0) return;
        ApiAdapter.getApi().getInsuranceContact(Config.getToken(), insurance_id).enqueue(new Callback<ArrayList<InsuranceContact>>() {
            @Override
            public void onResponse(Call<ArrayList<InsuranceContact>> call, Response<ArrayList<InsuranceContact>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    if (getActivity() == null) return;
                    list_insurance_contact.clear();
                    list_insurance_contact.addAll(response.body());
                    adapterInsuranceContact = new ArrayAdapter<InsuranceContact>(getContext(), android.R.layout.simple_dropdown_item_1line, list_insurance_contact);
                    sp_insurance_contact.setAdapter(adapterInsuranceContact);
                    adapterInsuranceContact.notifyDataSetChanged();
                } else {
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "getInsuranceContact");
                }
            }

            @Override
            public void onFailure(Call<ArrayList<InsuranceContact>> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getClass().getName(), "getInsuranceContact");
            }
        });
    }

    private void setBackgroundBtnChooseColor(int color) {
    }

    /**
     * Reads the vehicle's style photo path off the main thread, then on the main thread loads that
     * photo into the color button when both the path and a color are set. Either way it finishes
     * by showing the button and hiding pw_loading_color, which undoes the hiding done in onOk.
     */
    private class LoadStyleTask extends AsyncTask {
        String style_photo_url;

        @Override
        protected Object doInBackground(Object[] objects) {

            try {
                // Any exception leaves style_photo_url null, which skips the photo load.
                style_photo_url = order.getVehicle().getStyle_photo_url();
            } catch (Exception ignore) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Cleared first so a later color pick can start a new task.
            loadStyleTask = null;
            if (style_photo_url != null && order.getVehicle().getColor() != 0) {

                // The photo URL is ApiConstant.URL_GET_STYLE_PHOTO followed by the stored path;
                // disk and memory caching are both turned off, so each load fetches it again.
                Glide.with(getActivity())
                        .load(ApiConstant.URL_GET_STYLE_PHOTO + style_photo_url)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(btn_choose_color);

                setBackgroundBtnChooseColor(order.getVehicle().getColor());
            }
            btn_choose_color.setVisibility(View.VISIBLE);
            pw_loading_color.setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled() {
            btn_choose_color.setVisibility(View.VISIBLE);
            pw_loading_color.setVisibility(View.GONE);
            loadStyleTask = null;
        }
    }
}
