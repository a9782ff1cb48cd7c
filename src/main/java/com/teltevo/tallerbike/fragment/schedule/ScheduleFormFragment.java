/*
 * Builds the form that creates or edits one appointment and sends it to the server. newInstance
 * packs a date and an optional existing Schedule into arguments, and onCreate reads them back.
 * onCreateView wires the views, derives the start and end times and starts async loads of vehicle
 * brands and event types. Every listener writes into the single shared schedule object, and
 * startDate/endDate hold the times. A client comes back from ClientActivity as an activity result,
 * and typing a plaque searches vehicles for the autocomplete. Saving validates, copies the fields
 * into schedule, posts it, then offers WhatsApp or email sharing before the host activity goes
 * back.
 */
package com.teltevo.tallerbike.fragment.schedule;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.ClientActivity;
import com.teltevo.tallerbike.activity.ScheduleActivity;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.schedule.OnDialogChooseDateTime;
import com.teltevo.tallerbike.callback.schedule.OnDialogShare;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.DialogChooseDateTime;
import com.teltevo.tallerbike.dialog.DialogShareWhatsapp;
import com.teltevo.tallerbike.model.Vehicle.Vehicle;
import com.teltevo.tallerbike.model.Vehicle.VehicleBrand;
import com.teltevo.tallerbike.model.Vehicle.VehicleModel;
import com.teltevo.tallerbike.model.Vehicle.VehicleResult;
import com.teltevo.tallerbike.model.client.Client;
import com.teltevo.tallerbike.model.schedule.Schedule;
import com.teltevo.tallerbike.model.schedule.ScheduleEvent;
import com.teltevo.tallerbike.utility.ActionUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own listener for field clicks, for the date/time dialog result and for the share
 * dialog's button choice, so those flows all come back into this instance.
 */
public class ScheduleFormFragment extends Fragment implements View.OnClickListener, OnDialogChooseDateTime, OnDialogShare {


    /**
     * Page index sent with every vehicle search together with a page size of 20, so only the first
     * page of matches is ever requested.
     */
    private final int page = 0;

    /**
     * Tag passed to DialogChooseDateTime and handed back in onDialogChooseDateTime, so the
     * callback knows which bound the picked value belongs to; byte constants work as int case
     * labels there.
     */
    private final byte OPTION_START = 1;
    private final byte OPTION_END = 2;

    /**
     * These Date values, not the text fields, are what get formatted and sent on save; the text
     * fields only display them.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Shared model that every listener mutates and that is posted to the API; an id of 0 selects
     * the add path, any other id the update path.
     */
    private Schedule schedule;
    private ScheduleEvent event;
    private VehicleBrand vehicleBrand;
    private VehicleModel vehicleModel;
    private TextInputEditText tv_name;
    private TextInputEditText tv_email;
    private TextInputEditText tv_phone;
    private TextInputEditText tv_title;
    private TextInputEditText tv_note;
    private TextInputEditText tv_start_date;
    private TextInputEditText tv_start_time;
    private TextInputEditText tv_end_date;
    private TextInputEditText tv_end_time;
    private BetterSpinner sp_brand;
    private BetterSpinner sp_event;
    private BetterSpinner sp_model;
    /**
     * These adapters wrap the item lists directly, so filling a list and calling
     * notifyDataSetChanged is enough to refresh its dropdown.
     */
    private ArrayAdapter adapterBrand;
    private ArrayAdapter adapterModel;
    private ArrayAdapter adapter_vehicle;
    private ArrayAdapter adapterScheduleEvent;
    private ArrayList<VehicleBrand> itemsBrand;
    private ArrayList<VehicleModel> itemsModel;
    private ArrayList<Vehicle> itemsVehicle;
    private ArrayList<ScheduleEvent> itemsScheduleEvent;
    private ProgressWheel pw_loading_brand;
    private ProgressWheel pw_loading_model;
    private ProgressWheel pw_loading_event;
    private AutoCompleteTextView tv_plaque;
    private ProgressDialog pd_loading;
    private TextInputLayout tvl_plaque;
    private TextView tv_type;
    private ImageButton ibtn_search;
    /**
     * Kept so dismissDialogShare can close the dialog after the user picks a share action.
     */
    private DialogShareWhatsapp dialogShareWhatsapp;

    public ScheduleFormFragment() {
        // Required empty public constructor
    }

    /**
     * The date seeds both bounds of a new appointment; clickedItem may be null, in which case
     * onCreateView creates an empty Schedule.
     */
    public static ScheduleFormFragment newInstance(Date date, Schedule clickedItem) {
        ScheduleFormFragment fragment = new ScheduleFormFragment();
        Bundle args = new Bundle();
        args.putSerializable("date", date);
        args.putSerializable("item", clickedItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both bounds start from the same date argument; for a new schedule onCreateView later
        // moves the end one hour past the rounded start.
        if (getArguments() != null) {
            startDate = (Date) getArguments().getSerializable("date");
            endDate = (Date) getArguments().getSerializable("date");
            schedule = (Schedule) getArguments().getSerializable("item");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_schedule_form, container, false);
        // Needed for onCreateOptionsMenu to be called, which adds the save item.
        setHasOptionsMenu(true);

        // The lists must exist before the adapters below are built, because each adapter keeps a
        // reference to its list rather than a snapshot.
        itemsBrand = new ArrayList<>();
        itemsModel = new ArrayList<>();
        itemsScheduleEvent = new ArrayList<>();
        itemsVehicle = new ArrayList<>();
        // A missing item argument means a new appointment, so the blank Schedule keeps the id
        // check below falling into the new-appointment branch.
        if (schedule == null) schedule = new Schedule();
        event = new ScheduleEvent();
        vehicleBrand = new VehicleBrand();
        vehicleModel = new VehicleModel();

        tv_name = (TextInputEditText) view.findViewById(R.id.tv_name);
        tv_email = (TextInputEditText) view.findViewById(R.id.tv_email);
        tv_phone = (TextInputEditText) view.findViewById(R.id.tv_phone);
        tv_plaque = (AutoCompleteTextView) view.findViewById(R.id.tv_plaque);
        tv_title = (TextInputEditText) view.findViewById(R.id.tv_title);
        tv_start_date = (TextInputEditText) view.findViewById(R.id.tv_start_date);
        tv_end_date = (TextInputEditText) view.findViewById(R.id.tv_end_date);
        tv_start_time = (TextInputEditText) view.findViewById(R.id.tv_start_time);
        tv_end_time = (TextInputEditText) view.findViewById(R.id.tv_end_time);
        tv_note = (TextInputEditText) view.findViewById(R.id.tv_note);
        sp_brand = (BetterSpinner) view.findViewById(R.id.sp_brand);
        sp_model = (BetterSpinner) view.findViewById(R.id.sp_model);
        sp_event = (BetterSpinner) view.findViewById(R.id.sp_event);
        ibtn_search = (ImageButton) view.findViewById(R.id.ibtn_search);
        pw_loading_brand = (ProgressWheel) view.findViewById(R.id.pw_loading_brand);
        pw_loading_model = (ProgressWheel) view.findViewById(R.id.pw_loading_model);
        pw_loading_event = (ProgressWheel) view.findViewById(R.id.pw_loading_event);
        tvl_plaque = (TextInputLayout)view.findViewById(R.id.tvl_plaque);
        tv_type = (TextView) view.findViewById(R.id.tv_type);

        // An existing appointment takes its times from its stored 24-hour strings; a new one
        // derives them from the passed date.
        if (schedule.getId() != 0) {
            startDate = PatternFormatUtility.GET_DATE_24_ADAPTER(schedule.getStart_date());
            endDate = PatternFormatUtility.GET_DATE_24_ADAPTER(schedule.getEnd_date());
            tv_start_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(startDate));
            tv_end_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(endDate));
            tv_start_time.setText(PatternFormatUtility.GET_DATE_FORMAT_TIME_12(startDate));
            tv_end_time.setText(PatternFormatUtility.GET_DATE_FORMAT_TIME_12(endDate));
        } else {
            // Rounds the passed time down to the whole hour, for example 14:37:22 becomes
            // 14:00:00, before it is shown.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            calendar.set(Calendar.MINUTE, 00);
            calendar.set(Calendar.SECOND, 00);
            startDate = calendar.getTime();

            tv_start_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(startDate));
            tv_start_time.setText(PatternFormatUtility.GET_DATE_FORMAT_TIME_12(startDate));

            // The default end is one hour after the rounded start, for example 14:00 to 15:00;
            // Calendar.add carries across midnight, so 23:00 gives 00:00 on the next day.
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTime(startDate);
            calendarEnd.set(Calendar.MINUTE, 00);
            calendarEnd.set(Calendar.SECOND, 00);
            calendarEnd.add(Calendar.HOUR, 1);
            endDate = calendarEnd.getTime();

            tv_end_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(endDate));
            tv_end_time.setText(PatternFormatUtility.GET_DATE_FORMAT_TIME_12(endDate));
        }

        /** Listener **/
        tv_name.setOnClickListener(this);
        // Clicking any of the client fields goes through onClick to the client picker instead of
        // free editing of the text.
        tv_email.setOnClickListener(this);
        tv_phone.setOnClickListener(this);
        ibtn_search.setOnClickListener(this);
        tv_start_date.setOnClickListener(this);
        tv_end_date.setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        // The watcher starts a vehicle search once the plaque text is long enough; see
        // getTextWatcherPlaque.
        tv_plaque.addTextChangedListener(getTextWatcherPlaque());

        // Lists are empty here; loadBrand and loadScheduleEvent fill them asynchronously and
        // notify these adapters.
        adapterBrand = new ArrayAdapter(getContext(), android.R.layout.simple_dropdown_item_1line, itemsBrand);
        adapterModel = new ArrayAdapter(getContext(), android.R.layout.simple_dropdown_item_1line, itemsModel);
        adapterScheduleEvent = new ArrayAdapter(getContext(), android.R.layout.simple_dropdown_item_1line, itemsScheduleEvent);
        sp_brand.setAdapter(adapterBrand);
        sp_model.setAdapter(adapterModel);
        sp_event.setAdapter(adapterScheduleEvent);

        sp_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes itemsBrand directly, because the adapter shows that same
                // list.
                vehicleBrand = itemsBrand.get(i);
                schedule.getVehicle().setBrand_id(vehicleBrand.getId());
                schedule.getVehicle().setBrand_name(vehicleBrand.getName());
                // Resetting to a fresh VehicleModel writes its default id and name into the
                // vehicle, so a model from the previous brand is not kept with the new brand.
                vehicleModel = new VehicleModel();
                schedule.getVehicle().setModel_id(vehicleModel.getId());
                schedule.getVehicle().setModel_name(vehicleModel.getName());
                sp_model.setText("");
                // Models depend on the brand, so the model list is fetched again for every brand
                // pick.
                loadModel(vehicleBrand);
            }
        });


        sp_model.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The model is only written into the vehicle. Picking another brand clears it
                // again.
                vehicleModel = itemsModel.get(i);
                schedule.getVehicle().setModel_id(vehicleModel.getId());
                schedule.getVehicle().setModel_name(vehicleModel.getName());
            }
        });

        sp_event.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                event = itemsScheduleEvent.get(i);
                // Stores the chosen event type straight into schedule, which is what gets posted
                // on save.
                schedule.setEvent(event);
            }
        });

        // For an existing appointment, fills the client, text and date fields from schedule, then
        // setVehicleView shows the vehicle and loads its brand's models.
        if (schedule.getId() != 0){
            tv_name.setText(schedule.getClient().getName());
            tv_email.setText(schedule.getClient().getEmail());
            tv_phone.setText(schedule.getClient().getWhatsapp_number());

            tv_title.setText(schedule.getTitle());
            tv_note.setText(schedule.getNote());

            startDate = PatternFormatUtility.GET_DATE_24_ADAPTER(schedule.getStart_date());
            endDate = PatternFormatUtility.GET_DATE_24_ADAPTER(schedule.getEnd_date());
            tv_start_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(startDate));
            tv_end_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(endDate));
            tv_start_time.setText(PatternFormatUtility.GET_DATE_FORMAT_TIME_12(startDate));
            tv_end_time.setText(PatternFormatUtility.GET_DATE_FORMAT_TIME_12(endDate));

            setVehicleView();
        }

        ((ScheduleActivity) getContext()).setTitle(R.string.add_appointment);

        // Both calls only enqueue requests; their lists fill in after this method has already
        // returned the view.
        loadBrand();
        loadScheduleEvent();


        /** Type: fixed to the bicycle layout **/
        switch (Config.COMPANY_TYPE_BIKE) {
            case 2:
            case 4:
                tv_type.setText(R.string.bicycle);
                // setCompoundDrawables draws a drawable using its own bounds, so the bounds are
                // set to the intrinsic size first or the icon would not appear.
                Drawable bicycle = getResources().getDrawable(R.drawable.ic_bicycle_white);
                bicycle.setBounds(0, 0, bicycle.getIntrinsicWidth(), bicycle.getIntrinsicHeight());
                tv_type.setCompoundDrawables(bicycle, null, null, null);
                // Hides both the plaque input and its layout, so the plaque search cannot be
                // started from this layout.
                tv_plaque.setVisibility(View.GONE);
                tvl_plaque.setVisibility(View.GONE);
                sp_model.setCompoundDrawables(bicycle, null, null, null);
                break;
            case 5:
            case 6:
                tv_type.setText(R.string.motorcycle);
                Drawable motorcycle = getResources().getDrawable(R.drawable.ic_moto_white);
                motorcycle.setBounds(0, 0, motorcycle.getIntrinsicWidth(), motorcycle.getIntrinsicHeight());
                tv_type.setCompoundDrawables(motorcycle, null, null, null);
                tv_plaque.setVisibility(View.GONE);
                tvl_plaque.setVisibility(View.GONE);
                sp_model.setCompoundDrawables(motorcycle, null, null, null);
                break;
        }


        return view;


    }


    /** Event **/
    @Override
    public void onClick(View v) {
        // The search button and the three client fields all open the client picker; the four
        // date/time fields open the date/time dialog.
        switch (v.getId()) {
            case R.id.ibtn_search:
            case R.id.tv_email:
            case R.id.tv_name:
            case R.id.tv_phone:
                chooseClient();
                break;
            case R.id.tv_start_date:
                // The last argument is 0 for the date fields and 1 for the time fields; both pass
                // the current date and time text so the dialog opens on the shown value.
                datePicker(OPTION_START, tv_start_date.getText().toString(), tv_start_time.getText().toString(), R.string.star_date, 0);
                break;
            case R.id.tv_end_date:
                datePicker(OPTION_END, tv_end_date.getText().toString(), tv_end_time.getText().toString(), R.string.end_date, 0);
                break;
            case R.id.tv_start_time:
                datePicker(OPTION_START, tv_start_date.getText().toString(), tv_start_time.getText().toString(), R.string.star_time, 1);
                break;
            case R.id.tv_end_time:
                datePicker(OPTION_END, tv_end_date.getText().toString(), tv_end_time.getText().toString(), R.string.end_time, 1);
                break;


        }
    }

    /**
     * Joins the displayed date and time text with a space and parses it back with the 12-hour
     * pattern that matches how those fields were formatted; the dialog reports its result to
     * onDialogChooseDateTime with the same option.
     */
    private void datePicker(byte option, String date, String time, int title, int mode) {
        new DialogChooseDateTime();
        final DialogChooseDateTime dateNewFragment = DialogChooseDateTime.newInstance(option, PatternFormatUtility.GET_DATE_12(date + " " + time), title, mode, this);
        dateNewFragment.show(getFragmentManager(), "");
    }

    /** Menu **/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the save item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_save, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A non-zero id means the appointment already exists on the server, so it is updated
        // rather than added again.
        if (item.getItemId() == R.id.item_save) {
            if (schedule.getId() != 0){
                updateSchedule();
            }else{
                saveSchedule();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateSchedule() {

        /** Validate form **/
        if (!isValidField()) {
            return;
        }

        // Shown only after validation passes, so a rejected form never leaves a blocking progress
        // dialog on screen.
        progressDialogShow();

        // Unlike saveSchedule, this does not copy the plaque text into the vehicle. The phone
        // field shows the client's WhatsApp number, and its text is stored back there.
        schedule.getClient().setEmail(tv_email.getText().toString());
        schedule.getClient().setWhatsapp_number(tv_phone.getText().toString());
        // The saved times come from startDate/endDate formatted as 24-hour database strings, not
        // from the displayed text.
        schedule.setStart_date(PatternFormatUtility.GET_DATE_FORMAT_24_MYSQL(startDate));
        schedule.setEnd_date(PatternFormatUtility.GET_DATE_FORMAT_24_MYSQL(endDate));
        schedule.setTitle(tv_title.getText().toString());
        schedule.setNote(tv_note.getText().toString());

        // The update call sends only the token and the schedule; the Integer in the response is
        // stored as the appointment id.
        ApiAdapter.getApi().updateSchedule(
                Config.getToken(),
                schedule
        ).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {

                    // On success the returned id is stored and the share dialog follows; the
                    // progress dialog is hidden on success and on HTTP error alike.
                    schedule.setId(response.body());

                    showDialogShare();

                } else if (getActivity() != null) {
                    Utility.SERVER_ERROR(call, response, getActivity().getLocalClassName(), "saveSchedule");
                }
                progressDialogHidden();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                // A network failure also hides the progress dialog, so the form never stays
                // blocked.
                progressDialogHidden();
                if (call != null && t != null && getActivity() != null)
                    Utility.SERVER_ERROR(call, t, getActivity().getLocalClassName(), "saveSchedule");
            }
        });
    }

    private void saveSchedule() {

        /** Validate form **/
        if (!isValidField()) {
            return;
        }


        progressDialogShow();
        schedule.getClient().setEmail(tv_email.getText().toString());
        // The typed plaque is copied into the vehicle only on this add path.
        schedule.getVehicle().setPlaque(tv_plaque.getText().toString());
        schedule.getClient().setWhatsapp_number(tv_phone.getText().toString());
        schedule.setStart_date(PatternFormatUtility.GET_DATE_FORMAT_24_MYSQL(startDate));
        schedule.setEnd_date(PatternFormatUtility.GET_DATE_FORMAT_24_MYSQL(endDate));
        schedule.setTitle(tv_title.getText().toString());
        schedule.setNote(tv_note.getText().toString());


        // Adding sends the user, company and company contact details from Config and
        // GlobalContext, plus an email text built from the start time, alongside the schedule.
        ApiAdapter.getApi().addSchedule(
                Config.getToken(),
                Config.getUserId(),
                Config.getCompanyId(),
                GlobalContext.getInstance().getCompany().getName(),
                GlobalContext.getInstance().getCompany().getEmail(),
                GlobalContext.getInstance().getCompany().getMain_phone(),
                GlobalContext.getInstance().getCompany().getSecond_phone(),
                GlobalContext.getInstance().getCompany().getCell_phone(),
                messajeEmail(startDate),
                schedule
        ).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {

                    // The server's id replaces 0, so a later save from this same fragment takes
                    // the update path instead of adding a duplicate.
                    schedule.setId(response.body());

                    showDialogShare();

                } else if (getActivity() != null) {
                    Utility.SERVER_ERROR(call, response, getActivity().getLocalClassName(), "saveSchedule");
                }
                progressDialogHidden();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                progressDialogHidden();
                if (call != null && t != null && getActivity() != null)
                    Utility.SERVER_ERROR(call, t, getActivity().getLocalClassName(), "saveSchedule");
            }
        });
    }

    /**
     * Fills the email template with the company name and the start date's day, month, year and
     * 12-hour hour; the argument order must match the placeholders in message_schedule_email.
     */
    private String messajeEmail(Date date) {
        return String.format(getString(R.string.message_schedule_email),
                GlobalContext.getInstance().getCompany().getName(),
                PatternFormatUtility.GET_DATE_FORMAT_DAY(date),
                PatternFormatUtility.GET_DATE_FORMAT_MOUTH(date),
                PatternFormatUtility.GET_DATE_FORMAT_YEAR(date),
                PatternFormatUtility.GET_DATE_FORMAT_TIME_HOUR_12(date));
    }

    /**
     * Errors are cleared first so stale messages vanish, and every rule is checked rather than
     * stopping at the first failure, so all problems show at once. Rules: a client must be chosen
     * (client id not 0), a title is required, and an email is optional but must be valid when
     * present. The phone field is not checked.
     */
    private boolean isValidField() {

        /** Reset errors **/
        tv_name.setError(null);
        tv_email.setError(null);
        tv_title.setError(null);


        boolean result = true;

        if (schedule.getClient().getId() == 0) {
            result = false;
            tv_name.setError(getString(R.string.choose_a_client));
        }

        if (Utility.IS_EMPTY_OR_NULL(tv_title.getText().toString())) {
            result = false;
            tv_title.setError(getString(R.string.required_field));
        }

        if (!Utility.IS_EMPTY_OR_NULL(tv_email.getText().toString())) {
            if (!Utility.IS_EMAIL(tv_email.getText().toString())) {
                result = false;
                tv_email.setError(getString(R.string.error_invalid_email));
            }
        }


        return result;
    }

    /**
     * Fetches the brands for the configured company type; the list is filled in place and the
     * shared adapter notified. The loading wheel is hidden on success, on HTTP error and on
     * network failure.
     */
    private void loadBrand() {

        ApiAdapter.getApi().getVehicleBrand(
                Config.getToken(),
                Config.getCompanyType()

        ).enqueue(new Callback<ArrayList<VehicleBrand>>() {
            @Override
            public void onResponse(Call<ArrayList<VehicleBrand>> call, Response<ArrayList<VehicleBrand>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    itemsBrand.clear();
                    // clear then addAll keeps the same list instance, which adapterBrand still
                    // references.
                    itemsBrand.addAll(response.body());
                    adapterBrand.notifyDataSetChanged();
                } else if (getActivity() != null) {
                    Utility.SERVER_ERROR(call, response, getActivity().getLocalClassName(), "loadBrand");
                }
                pw_loading_brand.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<VehicleBrand>> call, Throwable t) {
                pw_loading_brand.setVisibility(View.GONE);
                if (call != null && t != null && getActivity() != null)
                    Utility.SERVER_ERROR(call, t, getActivity().getLocalClassName(), "loadBrand");
            }
        });
    }

    /**
     * Shows the model wheel, then fetches the models for the given brand id. setVehicleView calls
     * it with a VehicleBrand carrying only an id, so only getId is relied on here.
     */
    private void loadModel(VehicleBrand brand) {

        pw_loading_model.setVisibility(View.VISIBLE);

        ApiAdapter.getApi().getVehicleModelByBrand(
                Config.getToken(),
                brand.getId()
        ).enqueue(new Callback<ArrayList<VehicleModel>>() {
            @Override
            public void onResponse(Call<ArrayList<VehicleModel>> call, Response<ArrayList<VehicleModel>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // The new adapter wraps the same itemsModel list, so filling the list and
                    // notifying adapterModel, which now points to it, updates the model dropdown.
                    refreshAdapterModel();
                    itemsModel.clear();
                    itemsModel.addAll(response.body());
                    adapterModel.notifyDataSetChanged();
                } else if (getActivity() != null) {
                    Utility.SERVER_ERROR(call, response, getActivity().getLocalClassName(), "loadModel");
                }
                pw_loading_model.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<VehicleModel>> call, Throwable t) {
                pw_loading_model.setVisibility(View.GONE);
                if (call != null && t != null && getActivity() != null)
                    Utility.SERVER_ERROR(call, t, getActivity().getLocalClassName(), "loadModel");
            }
        });
    }


    /**
     * Returns early when the fragment is no longer attached, since the adapter needs a context;
     * the callbacks that call it can run after detachment.
     */
    private void refreshAdapterModel() {
        if (getContext() == null) return;
        adapterModel = new ArrayAdapter(getContext(), android.R.layout.simple_dropdown_item_1line, itemsModel);
        sp_model.setAdapter(adapterModel);
    }

    private void refreshAdapterBrand() {
        if (getContext() == null) return;
        adapterBrand = new ArrayAdapter(getContext(), android.R.layout.simple_dropdown_item_1line, itemsBrand);
        sp_brand.setAdapter(adapterBrand);
    }


    /**
     * Fetches the event types. If schedule already has an event with a non-zero id, its name is
     * shown. Otherwise the first event is preselected and also written into schedule, so a new
     * appointment has an event as soon as a non-empty list arrives. An empty list leaves both the
     * text and schedule's event unchanged.
     */
    private void loadScheduleEvent() {

        ApiAdapter.getApi().getScheduleEvent(
                Config.getToken()
        ).enqueue(new Callback<ArrayList<ScheduleEvent>>() {
            @Override
            public void onResponse(Call<ArrayList<ScheduleEvent>> call, Response<ArrayList<ScheduleEvent>> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    refreshAdapterModel();
                    itemsScheduleEvent.clear();
                    // Filled in place because adapterScheduleEvent wraps this same list.
                    itemsScheduleEvent.addAll(response.body());

                    if (itemsScheduleEvent.size()>0) {
                        if (schedule.getEvent().getId() != 0){
                            sp_event.setText(schedule.getEvent().getName());
                        }else{
                            sp_event.setText(itemsScheduleEvent.get(0).getName());
                            event = itemsScheduleEvent.get(0);
                            schedule.setEvent(event);
                        }
                    }
                    adapterScheduleEvent.notifyDataSetChanged();
                } else if (getActivity() != null) {
                    Utility.SERVER_ERROR(call, response, getActivity().getLocalClassName(), "loadScheduleEvent");
                }
                pw_loading_event.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<ScheduleEvent>> call, Throwable t) {
                pw_loading_event.setVisibility(View.GONE);
                if (call != null && t != null && getActivity() != null)
                    Utility.SERVER_ERROR(call, t, getActivity().getLocalClassName(), "loadScheduleEvent");
            }
        });
    }

    /** ActivityResult **/
    private void chooseClient() {
        // Opens the client list in selection mode with the current client name and plaque text;
        // request code 50 is matched in onActivityResult.
        Intent intent = new Intent(getContext(), ClientActivity.class);
        intent.putExtra("name", schedule.getClient().getName());
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_for_result", true);
        bundle.putBoolean("is_select_from_schedule", true);
        bundle.putString("plaque", tv_plaque.getText().toString());
        bundle.putBoolean("hidden_skip_client", true);
        intent.putExtras(bundle);

        startActivityForResult(intent, 50);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 50 with RESULT_OK is handled; the chosen Client arrives serialized under
        // "item" and becomes schedule's client, which isValidField later checks by id.
        if (requestCode == 50) {
            if (resultCode == getActivity().RESULT_OK) {
                Bundle bundle = data.getExtras();
                schedule.setClient((Client) bundle.getSerializable("item"));
                tv_name.setText(schedule.getClient().getName());
                tv_email.setText(schedule.getClient().getEmail());
                tv_phone.setText(schedule.getClient().getWhatsapp_number());
            }
        }
    }



    /** Plaque **/
    private TextWatcher textWatcherPlaque;

    private TextWatcher getTextWatcherPlaque() {

        textWatcherPlaque = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Searches only when the trimmed text has more than 2 characters, for example "AB"
                // does nothing and "ABC" searches; each further keystroke starts another request.
                if (tv_plaque.getText().toString().trim().length() > 2) {
                    searchVehicle(tv_plaque.getText().toString().trim());
                }
            }
        };
        return textWatcherPlaque;
    }

    /**
     * Asks for the first page of up to 20 vehicles matching the plaque text and hands the result
     * list to the overload below.
     */
    private void searchVehicle(String plaque){

        ApiAdapter.getApi().getSearchVehicle(Config.getToken(), plaque , page, 20)
                .enqueue(new Callback<VehicleResult>() {
                    @Override
                    public void onResponse(Call<VehicleResult> call, Response<VehicleResult> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful()) {
                            searchVehicle(response.body().getResult());
                        } else if (getActivity() != null) {
                            Utility.SERVER_ERROR(call, response, getActivity().getLocalClassName(), "searchVehicle");
                        }

                    }

                    @Override
                    public void onFailure(Call<VehicleResult> call, Throwable t) {
                        if (call != null && t != null && getActivity() != null)
                            Utility.SERVER_ERROR(call, t, getActivity().getLocalClassName(), "searchVehicle");
                    }
                });
    }

    /**
     * Replaces the vehicle list and builds a new adapter over it; a threshold of 2 lets the
     * dropdown open once two characters are typed.
     */
    private void searchVehicle(ArrayList<Vehicle> items){
        if (getContext() == null) return;
        itemsVehicle.clear();
        itemsVehicle.addAll(items);
        adapter_vehicle = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, itemsVehicle);
        tv_plaque.setAdapter(adapter_vehicle);
        tv_plaque.setThreshold(2);

        tv_plaque.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The bounds check guards against a position from a list that a newer search has
                // since replaced with fewer items.
                if (itemsVehicle.size() > i) {
                    // The whole selected vehicle, including its brand and model, replaces
                    // schedule's vehicle.
                    schedule.setVehicle(itemsVehicle.get(i));
                    setVehicleView();
                }
            }
        });
    }

    /**
     * Shows the vehicle's plaque, brand and model names and rebuilds the brand adapter. With a
     * non-zero brand id it also loads that brand's models so the model dropdown matches. Setting
     * the plaque text here fires the plaque watcher, which starts one more search when the text
     * has more than 2 characters.
     */
    private void setVehicleView(){
        tv_plaque.setText(schedule.getVehicle().getPlaque());
        sp_brand.setText(schedule.getVehicle().getBrand_name());
        sp_model.setText(schedule.getVehicle().getModel_name());

        refreshAdapterBrand();

        if (schedule.getVehicle().getBrand_id() != 0){
            vehicleBrand = new VehicleBrand(schedule.getVehicle().getBrand_id());
            loadModel(vehicleBrand);
        }

        adapterBrand.notifyDataSetChanged();
    }

    /** TextView **/
    private void setTv_start_date(Date date) {
        startDate = date;
        tv_start_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(startDate));
        tv_start_time.setText(PatternFormatUtility.GET_DATE_FORMAT_TIME_12(startDate));
        setTv_end_date(endDate);
    }

    /**
     * Keeps the end strictly after the start: an end equal to or before the start becomes start
     * plus one hour, for example start 10:00 with a picked end of 09:30 gives 11:00.
     */
    private void setTv_end_date(Date date) {
        endDate = date;

        if (endDate.getTime() <= startDate.getTime()) {
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTime(startDate);
            calendarEnd.add(Calendar.HOUR, 1);
            endDate = calendarEnd.getTime();
        }

        tv_end_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(endDate));
        tv_end_time.setText(PatternFormatUtility.GET_DATE_FORMAT_TIME_12(endDate));
    }

    /** Date/time dialog **/
    @Override
    public void onDialogChooseDateTime(int option, Date date) {

        // The option is the tag given in datePicker; any other value is ignored.
        switch (option) {
            case OPTION_START:
                setTv_start_date(date);
                break;
            case OPTION_END:
                setTv_end_date(date);
                break;
        }

    }

    /**
     * A new non-cancelable dialog is built on each call, so the user cannot leave it while the
     * save request is pending.
     */
    private void progressDialogShow() {
        pd_loading = new ProgressDialog(getActivity());
        pd_loading.setTitle(R.string.title_saving_changes);
        pd_loading.setMessage(getActivity().getResources().getString(R.string.message_saving_changes));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    /**
     * The null check covers callbacks that run before any dialog was created.
     */
    private void progressDialogHidden() {
        if (pd_loading != null && pd_loading.isShowing()) {
            pd_loading.dismiss();
        }
    }


    /** DialogShare **/

    private void showDialogShare() {
        // Not cancelable, so the dialog closes only through an action reported to onDialogShare,
        // and every action leads to dismissDialogShare.
        dialogShareWhatsapp = DialogShareWhatsapp.newInstance();
        dialogShareWhatsapp.setCancelable(false);
        dialogShareWhatsapp.setListener(this);
        dialogShareWhatsapp.show(getFragmentManager(), "");
    }

    @Override
    public void onDialogShare(int action) {
        // Every branch, including unknown ids, ends in dismissDialogShare, so the form always
        // closes after a choice.
        switch (action){
            case R.id.ibtn_cancel:
                dismissDialogShare();
                break;
            case R.id.btn_whatsapp:
                String message =  ActionUtility.getFormatMessage(getContext(), schedule);
                String subject = schedule.getTitle();
                // Puts the company name and title before the body, for example a title "Brake
                // check" gives "<company> - Brake check" followed by a newline and the body.
                message = String.format("%s - %s\n%s", GlobalContext.getInstance().getCompany().getName(), subject, message);
                // Sent to the client's WhatsApp number; the email branch below sends to the
                // client's email with the title as subject.
                ActionUtility.whatsApp(getContext(), schedule.getClient().getWhatsapp_number(), message);
                dismissDialogShare();
                break;
            case R.id.btn_email:
                subject = schedule.getTitle();
                message = ActionUtility.getFormatMessage(getContext(), schedule);
                ActionUtility.sendEmail(getContext(), schedule.getClient().getEmail(), subject, message);
                dismissDialogShare();
                break;
            default:
                dismissDialogShare();
                break;
        }
    }

    /**
     * Closes the share dialog and then calls the host activity's onBack to leave the form; if no
     * share dialog was created, nothing happens.
     */
    private void dismissDialogShare() {
        if (dialogShareWhatsapp != null) {
            dialogShareWhatsapp.dismiss();
            ((ScheduleActivity) getContext()).onBack();
        }
    }
}
