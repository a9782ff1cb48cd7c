/*
 * Shows a workshop's schedule entries for one whole day or one hour in a two-column grid, loaded
 * from the API each time the fragment resumes. The server result is kept twice: itemsAux holds the
 * full list, and items is the list shown, which the menu filters rebuild from itemsAux. Adapter
 * callbacks change an entry's active state, call or message the client, share the entry with a
 * calendar file, open the edit form, or start a repair order. A repair order runs in this order:
 * the chosen Schedule is stored, a plate dialog reports back through the listener methods, a
 * vehicle is created if needed, the order is created and fetched, and onLoadOrder opens the screen
 * for its current step.
 */
package com.teltevo.tallerbike.fragment.schedule;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.CarCareActivity;
import com.teltevo.tallerbike.activity.CarRepairActivity;
import com.teltevo.tallerbike.activity.GenerateInvoiceActivity;
import com.teltevo.tallerbike.activity.ScheduleActivity;
import com.teltevo.tallerbike.adapter.schedule.AdapterSchedule;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.schedule.OnAdapterSchedule;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.DialogAddTaskPlaque;
import com.teltevo.tallerbike.model.Vehicle.Vehicle;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.schedule.Schedule;
import com.teltevo.tallerbike.utility.ActionUtility;
import com.teltevo.tallerbike.utility.FileUtility;
import com.teltevo.tallerbike.utility.PDFUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.teltevo.tallerbike.utility.VCalendarUtility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventFragment extends Fragment implements OnAdapterSchedule, View.OnClickListener,
        DialogAddTaskPlaque.DialogAddTaskListener, DialogInterface.OnCancelListener {

    private AdapterSchedule     adapter;
    /**
     * items is the list handed to the adapter and is only changed in place, so the adapter keeps
     * working on the same object. itemsAux keeps the whole server result so each filter starts
     * from the full set; both lists hold the same Schedule objects.
     */
    private ArrayList<Schedule> items, itemsAux;
    private RecyclerView        rv_schedule;
    private Date                date;
    private byte                option;
    /**
     * pd_loading covers loading and updating schedule entries, and pd_dialog covers fetching a
     * repair order, so each pair of show and dismiss calls touches only its own dialog.
     */
    private ProgressDialog      pd_loading, pd_dialog;
    /**
     * startDate and endDate bound the getSchedule query; startTime and endTime only feed the hour
     * title.
     */
    private String              startDate, endDate, date_short, startTime, endTime;
    private FloatingActionButton fab;
    /**
     * Sent as the isActive value of updateSchedule and stored on the entry when the server accepts
     * it.
     */
    private final int ACTIVATE = 1, DEACTIVATE = 0;
    /**
     * Set by addRepairOrder(Schedule) before the plate dialog opens; the dialog callbacks later
     * read its client, vehicle and note, so they need it to be set first.
     */
    private Schedule   schedule;

    /**
     * The date and option go into the arguments bundle so they survive the fragment being
     * recreated; onCreate reads them back.
     */
    public static EventFragment newInstance(Date date, byte option) {
        EventFragment fragment = new EventFragment();
        Bundle args = new Bundle();
        args.putSerializable("date", date);
        args.putByte("OPTION", option);
        fragment.setArguments(args);
        return fragment;
    }
    public EventFragment() { }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = new ArrayList<>();
        itemsAux = new ArrayList<>();

        // With no arguments, date stays null and option keeps its default of 0, the whole-day
        // case.
        if (getArguments() != null) {
            date   = (Date) getArguments().getSerializable("date");
            option = getArguments().getByte("OPTION");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_event, container, false);
        setHasOptionsMenu(true);
        rv_schedule = (RecyclerView) v.findViewById(R.id.rv_schedule);
        fab         = (FloatingActionButton) v.findViewById(R.id.fab);

        // The adapter reports clicks back through this fragment's OnAdapterSchedule methods, where
        // pos indexes items, the filtered list, not itemsAux.
        adapter     = new AdapterSchedule(items, this);
        rv_schedule.setLayoutManager(new GridLayoutManager(getContext(), 2));
        rv_schedule.setAdapter(adapter);

        // option 0: whole day, option 1: single hour
        switch (option) {
            case 0:
                // The day range covers the same date from 00:00:00 to 23:59:59, so every entry
                // that day falls inside it.
                date_short = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(date);
                startDate = String.format("%s 00:00:00", date_short);
                endDate   = String.format("%s 23:59:59", date_short);
                ((ScheduleActivity)getContext()).setTitle(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(date));
                break;
            case 1:
                // Minutes and seconds are set to the edges of the hour, so a date at 14:37:12
                // gives a range of 14:00:00 to 14:59:59 and a title built from the 12-hour forms
                // of those two times.
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                startDate = PatternFormatUtility.GET_DATE_FORMAT_24_MYSQL(c.getTime());
                startTime = PatternFormatUtility.GET_DATE_FORMAT_TIME_12(c.getTime());
                c.set(Calendar.MINUTE, 59);
                c.set(Calendar.SECOND, 59);
                endDate   = PatternFormatUtility.GET_DATE_FORMAT_24_MYSQL(c.getTime());
                endTime   = PatternFormatUtility.GET_DATE_FORMAT_TIME_12(c.getTime());
                ((ScheduleActivity)getContext()).setTitle(String.format("%s | %s", startTime, endTime));
                break;
        }

        fab.setOnClickListener(this);

        // Users without the addappointment permission get no button for a new entry; the edit menu
        // item checks the same permission.
        if (!PermissionUser.isPermission("addappointment"))
            fab.setVisibility(View.GONE);

        return v;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_event, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_active:
                itemsActive();
                break;
            case R.id.item_all:
                // Restores every loaded entry by copying itemsAux back, undoing any earlier
                // filter.
                items.clear();
                items.addAll(itemsAux);
                adapter.notifyDataSetChanged();
                break;
            case R.id.item_cancel:
                itemCancel();
                break;
            case R.id.item_fulfilled:
                itemsFulfilled();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Treats every inactive entry as cancelled, whatever its dates.
     */
    private void itemCancel() {
        items.clear();
        for (Schedule s : itemsAux) {
            if (!s.Is_active())
                items.add(s);
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Keeps active entries whose end time is already before the current time.
     */
    private void itemsFulfilled() {
        items.clear();
        for (Schedule s : itemsAux) {
            if (s.Is_active() && PatternFormatUtility.GET_DATE_24_ADAPTER(s.getEnd_date()).getTime() < Calendar.getInstance().getTime().getTime())
                items.add(s);
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Keeps active entries whose end time is still after the current time; an entry ending at the
     * very millisecond of the check matches neither this filter nor itemsFulfilled.
     */
    private void itemsActive() {
        items.clear();
        for(Schedule s: itemsAux)
            if (s.Is_active() && PatternFormatUtility.GET_DATE_24_ADAPTER(s.getEnd_date()).getTime() > Calendar.getInstance().getTime().getTime())
                items.add(s);
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onClickAdapterSchedule(int pos, int view) {
        switch (view) {
            case R.id.btn_active:
                // The new state is written onto the Schedule object in items, which is the same
                // object held in itemsAux, so the change survives a later filter.
                updateSchedule(items.get(pos).getId(), ACTIVATE, pos);
                break;
            case R.id.btn_cancel:
                updateSchedule(items.get(pos).getId(), DEACTIVATE, pos);
                break;
            case R.id.ibtn_call:
                ActionUtility.call(getContext(), items.get(pos).getClient().getWhatsapp_number());
                break;
            case R.id.ibtn_email:
                // getCalendar writes the calendar file before the share call runs, so the file
                // exists when the email is built.
                getCalendar(pos);
                String title = items.get(pos).getTitle();
                String mailMessage = ActionUtility.getFormatMessage(getContext(), items.get(pos));
                // Asterisks are stripped from the email text because getFormatMessage output uses
                // them as WhatsApp bold markers.
                PDFUtility.shareDoct(getContext(),
                        Config.DIR_V_CALENDAR_FULL,
                        items.get(pos).getClient().getEmail(),
                        items.get(pos).getClient().getName(), title,
                        mailMessage.replace("*", ""));
                break;
            case R.id.ibtn_v_calendar:
                shareWhatsappCalendar(pos);
                break;
            case R.id.ibtn_whatsapp:
                shareWhatsapp(pos);
                break;
            case R.id.item_share:
                // The share button in this callback sends to WhatsApp, while the share item in
                // onMenuAdapterSchedule sends by email.
                shareWhatsapp(pos);
                break;
        }
    }
    /**
     * Builds the calendar entry from the item's end date, start date, note, the company address
     * and the title, in the order the constructor takes them, and writes its script to a fixed
     * file that is overwritten on each share.
     */
    private void getCalendar(int pos) {
        VCalendarUtility v_calendar = new VCalendarUtility(PatternFormatUtility.GET_DATE_24_ADAPTER(items.get(pos).getEnd_date()),
                PatternFormatUtility.GET_DATE_24_ADAPTER(items.get(pos).getStart_date()), items.get(pos).getNote(),
                GlobalContext.getInstance().getCompany().getAddress(), items.get(pos).getTitle());

        FileUtility.newFile(v_calendar.getScript(),
                "/TallerAlpha/calendar/",
                "Agendar.ics");
    }
    private void shareWhatsapp(int pos) {
        String title   = items.get(pos).getTitle();
        String message = ActionUtility.getFormatMessage(getContext(), items.get(pos));
            // The company name is wrapped in asterisks so WhatsApp shows it in bold above the
            // title and the formatted details.
            message    = String.format("*%s* - %s\n%s", GlobalContext.getInstance().getCompany().getName(), title, message);
        ActionUtility.whatsApp(getContext(), items.get(pos).getClient().getWhatsapp_number(), message);
    }
    private void shareWhatsappCalendar(int pos) {
        // The file is written first so the WhatsApp share that follows picks up this entry's
        // calendar data.
        getCalendar(pos);
        PDFUtility.sharewhatsApp(getContext(), Config.DIR_V_CALENDAR_FULL, items.get(pos).getClient().getWhatsapp_number());
    }
    @Override
    public void onMenuAdapterSchedule(int pos, int item) {
        switch (item) {
            case R.id.item_active:
                updateSchedule(items.get(pos).getId(), ACTIVATE, pos);
                break;
            case R.id.item_cancel:
                updateSchedule(items.get(pos).getId(), DEACTIVATE, pos);
                break;
            case R.id.item_edit:
                // Without the addappointment permission a toast is shown and no form opens; with
                // it the form gets the existing Schedule and no date, the reverse of the floating
                // button's call.
                if (PermissionUser.isPermission("addappointment"))
                    getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, ScheduleFormFragment.newInstance(null, items.get(pos)), "schedule")
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
                else {
                    Toast.makeText(GlobalContext.getInstance(),
                            R.string.currently_you_do_not_have_permission_to_perform_this_action,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.item_repair:
                addRepairOrder(items.get(pos));
                break;
            case R.id.item_share:
                // Unlike shareWhatsapp, the company name here has no asterisks and the body has
                // its asterisks removed, so the email shows plain text.
                String mailMessage = ActionUtility.getFormatMessage(getContext(), items.get(pos)).replace("*", "");
                String title       = items.get(pos).getTitle();
                String message     = String.format("%s - %s\n%s", GlobalContext.getInstance().getCompany().getName(), title, mailMessage);
                getCalendar(pos);
                PDFUtility.shareDoct(getContext(),
                        Config.DIR_V_CALENDAR_FULL,
                        items.get(pos).getClient().getEmail(),
                        items.get(pos).getClient().getName(),
                        title, message);
                break;
        }
    }
    /**
     * Stores the entry for the dialog callbacks that follow, then opens the plate dialog prefilled
     * with the vehicle's plate.
     */
    private void addRepairOrder(Schedule schedule) {
        this.schedule = schedule;
        DialogAddTaskPlaque addTaskPlaque = DialogAddTaskPlaque.newInstance(schedule.getVehicle().getPlaque(), (byte) 0);
                            addTaskPlaque.setListener(this);
                            addTaskPlaque.show(getFragmentManager(), "");
    }

    /**
     * Creates the order for the given vehicle and client, taking brand, model and note from the
     * stored schedule; the id the server returns goes to clientAddResult.
     */
    private void addRepairOrder(int vehicle_id, int client_id) {
        ApiAdapter.getApi().addOrder(Config.getToken()
                , Config.getCompanyId()
                , vehicle_id, client_id, 0
                , schedule.getVehicle().getBrand_id()
                , schedule.getVehicle().getModel_id()
                , schedule.getNote())
                .enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        Utility.LOG(call, response.body());
                        if(response.isSuccessful())
                            clientAddResult(response.body());
                        else Utility.SERVER_ERROR(call, response, getClass().getName(), "addOrder");
                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        Utility.SERVER_ERROR(call, t, getClass().getName(), "addOrder");
                    }
                });
    }

    /**
     * An order id of 0 means the server created nothing, so a retry message is shown instead of
     * loading an order.
     */
    public void clientAddResult(int order_id) {
        if (order_id != 0) getRepairOrder(order_id);
        else Utility.SHOW_MESSAGE_OK(getView(), R.string.something_wrong_try_again);
    }

    /**
     * pd_dialog stays up until the order arrives or the call fails; on success the order is saved
     * as the app's current order before onLoadOrder routes to its screen.
     */
    private void getRepairOrder(int order_id)  {
        progressDialog(R.string.title_loading_order, R.string.message_loading_order);
        ApiAdapter.getApi().getRepairOrder(Config.getToken(), Config.getCompanyId(), order_id, 0)
                .enqueue(new Callback<RepairOrder>() {
                    @Override
                    public void onResponse(Call<RepairOrder> call, Response<RepairOrder> response) {
                        Utility.LOG(call, response.body());
                        if(response.isSuccessful()) {
                            GlobalContext.getInstance().setCurrent_order(response.body());
                            onLoadOrder(response.body());
                        } else {
                            Utility.SERVER_ERROR(call, response, getClass().getName(), "getRepairOrder");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onFailure(Call<RepairOrder> call, Throwable t) {
                        dialogDismiss();
                        Utility.SERVER_ERROR(call, t, getClass().getName(), "getRepairOrder");
                    }
                });
    }
    
    /**
     * Returns early if a dialog is already showing, so back-to-back calls share one dialog. It
     * cannot be cancelled by the user, and its cancel events go to onCancel, which does nothing.
     */
    private void progressDialog(int title, int message) {
        if (pd_dialog != null && pd_dialog.isShowing())
            return;

        pd_dialog = new ProgressDialog(getContext());
        pd_dialog.setTitle(title);
        pd_dialog.setMessage(getResources().getString(message));
        pd_dialog.setCancelable(false);
        pd_dialog.setOnCancelListener(this);
        pd_dialog.show();
    }
    private void dialogDismiss() {
        if (pd_dialog != null && pd_dialog.isShowing())
            pd_dialog.dismiss();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                // Opens an empty form for this fragment's date; going back from it resumes this
                // fragment, which reloads the list.
                getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, ScheduleFormFragment.newInstance(date, null), "schedule")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
                break;
        }
    }
    @Override
    public void onResume() {
        // Reloading on every resume keeps the grid current after returning from the form or from
        // an order screen.
        loadSchedule();
        super.onResume();
    }
    private void loadSchedule() {
        // A non-cancelable dialog is shown unless one is already showing, so only one is ever
        // tracked for dismissal.
        showDialog(R.string.title_appointment, R.string.message_appointment);
        ApiAdapter.getApi().getSchedule(Config.getToken(), Config.getCompanyId(), startDate, endDate)
                .enqueue(new Callback<ArrayList<Schedule>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Schedule>> call, Response<ArrayList<Schedule>> response) {
                        Utility.LOG(call, response.body());
                        if(response.isSuccessful()) {
                            // An empty result empties both lists. The adapter is always
                            // notified, and any active filter is not reapplied.
                            if (response.body() != null) {
                                items.clear();
                                itemsAux.clear();

                                items.addAll(response.body());
                                itemsAux.addAll(response.body());
                            }
                            adapter.notifyDataSetChanged();
                        } else if (getActivity() != null) {
                            Utility.SERVER_ERROR(call, response, getActivity().getLocalClassName(), "loadSchedule");
                        }
                        dismissDialog();
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Schedule>> call, Throwable t) {
                        // The dialog is dismissed before reporting, so a failed request never
                        // leaves it on screen.
                        dismissDialog();
                        if (call != null && t != null && getActivity() != null)
                            Utility.SERVER_ERROR(call, t, getActivity().getLocalClassName(), "loadSchedule");
                    }
                });
    }

    private void updateSchedule(int schedule_id, int isActive, int pos) {
        showDialog(R.string.title_saving_changes, R.string.message_saving_changes);
        ApiAdapter.getApi().updateSchedule(Config.getToken(), schedule_id, isActive)
                .enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        Utility.LOG(call, response.body());
                        if(response.isSuccessful()) {
                            // Only a body of 1 counts as accepted; any other value leaves the
                            // entry and the grid unchanged with no message.
                            if (response.body() == 1) {
                                items.get(pos).setIs_active(isActive);
                                // Only the one changed cell is redrawn, and pos is the position
                                // captured when the request was sent.
                                adapter.notifyItemChanged(pos);
                            }
                        } else if (getActivity() != null) {
                            Utility.SERVER_ERROR(call, response, getActivity().getLocalClassName(), "loadSchedule");
                        }
                        dismissDialog();
                    }
                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        dismissDialog();
                        if (call != null && t != null && getActivity() != null)
                            Utility.SERVER_ERROR(call, t, getActivity().getLocalClassName(), "loadSchedule");
                    }
                });
    }
    /**
     * Mirrors progressDialog for pd_loading, so a load and an update running together show one
     * dialog.
     */
    private void showDialog(int title, int message) {
        if (pd_loading != null && pd_loading.isShowing())
            return;

        pd_loading = new ProgressDialog(getContext());
        pd_loading.setTitle(getResources().getString(title));
        pd_loading.setMessage(getResources().getString(message));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }
    private void dismissDialog() {
        if(pd_loading != null && pd_loading.isShowing())
            pd_loading.dismiss();
    }

    @Override
    public void onEditOrder(int repair_order_id, int status) {
        try {
            // Loads the order chosen in the dialog and routes it like a newly created one;
            // exceptions thrown while starting the request are printed and dropped.
            getRepairOrder(repair_order_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onCreateOrderExistingVehicle(int vehicle_id, int status, String plaque) {
        // The client comes from the schedule stored by addRepairOrder(Schedule), so the order
        // belongs to the entry's client.
        addRepairOrder(vehicle_id, schedule.getClient().getId());
    }

    @Override
    public void onCreateOrderNewVehicle(String plaque) {
        // Creates the vehicle from the typed plate first, then uses the id in the response's
        // result as the vehicle id for the new order.
        ApiAdapter.getApi().addVehicle(Config.getToken(), plaque)
                .enqueue(new Callback<Vehicle>() {
                    @Override
                    public void onResponse(Call<Vehicle> call, Response<Vehicle> response) {
                        Utility.LOG(call, response.body());
                        if(response.isSuccessful())
                            addRepairOrder(response.body().getResult(), schedule.getClient().getId());
                        else Utility.SERVER_ERROR(call, response, getClass().getName(), "onCreateOrderNewVehicle");
                    }
                    @Override
                    public void onFailure(Call<Vehicle> call, Throwable t) {
                        Utility.SERVER_ERROR(call, t, getClass().getName(), "onCreateOrderNewVehicle");
                    }
                });
    }
    @Override
    public void onCancel(DialogInterface dialog) { }

    @Override
    public void onAddReview(String text) { }
    public void onLoadOrder(RepairOrder order) {
        // An order with status 2 only shows a toast and opens no screen.
        if (order.getStatus_id() == 2)
            Toast.makeText(GlobalContext.getInstance(), R.string.finished_order, Toast.LENGTH_LONG).show();
        else {
            Intent intent;
            Bundle bundle;
            // Steps 0 to 6 and 9 to 11 open CarCareActivity with the step and an update flag, 7
            // and 12 open CarRepairActivity with the step, and 8 and 13 open the invoice screen;
            // any other step opens nothing.
            switch (order.getCurrent_step()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 9:
                case 10:
                case 11:
                    intent    = new Intent(getContext(), CarCareActivity.class);
                    bundle    = new Bundle();
                    bundle.putBoolean("isUpdateCurrentStep", true);
                    bundle.putInt("step", order.getCurrent_step());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case 7:
                case 12:
                    intent    = new Intent(getContext(), CarRepairActivity.class);
                    intent.putExtra("step", order.getCurrent_step());
                    startActivity(intent);
                    break;
                case 8:
                case 13:
                    // Without the possalepayment permission these steps do nothing and show no
                    // message.
                    if (PermissionUser.isPermission("possalepayment"))
                        startActivity(new Intent(getContext(), GenerateInvoiceActivity.class));
                    break;
            }
        }
    }

}
