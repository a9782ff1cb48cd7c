/*
 * Shows one day of a schedule as hourly slots and fills each slot with the appointments the server
 * returns for that day. The calendar field is the day cursor: onResume and the navigation buttons
 * and menu move it, then loadCalendarMonth rebuilds the slot list, redraws the header and calls
 * loadSchedule. loadSchedule fetches the day's appointments and files each one into the slot with
 * the same hour. Taps on a slot or on the floating button replace this fragment with an event view
 * or an appointment form, both pushed on the back stack.
 */
package com.teltevo.tallerbike.fragment.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.ScheduleActivity;
import com.teltevo.tallerbike.adapter.schedule.AdapterDay;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.callback.schedule.OnAdapterDay;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.schedule.Schedule;
import com.teltevo.tallerbike.model.schedule.ScheduleCalendar;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DayFragment extends Fragment implements View.OnClickListener,OnAdapterDay {

    /**
     * Day passed in through the arguments, or the current moment when there are none. It only
     * seeds calendar the first time the view is built.
     */
    private Date date;
    private int companyId;
    /**
     * Day cursor, kept across view rebuilds. After loadCalendarMonth it points at midnight of the
     * following day, because the slot loop runs one hour past the shown day.
     */
    private Calendar calendar;
    private ImageButton btn_left,btn_right;
    private TextView tv_date;
    private RecyclerView rv_calendar;
    /**
     * The same list instance is handed to AdapterDay, so it is cleared and refilled in place and
     * the adapter is told with notifyDataSetChanged.
     */
    private ArrayList<ScheduleCalendar> items;
    private AdapterDay adapter;
    private FloatingActionButton fab;
    private ProgressWheel pw_loading;
    private String startDateS,startDateSH;
    /**
     * Most recent request; older responses compare unequal to it and are dropped.
     */
    private Call<ArrayList<Schedule>> scheduleCall;

    /**
     * Stores the values under "date" and "company_id", the keys onCreate reads back.
     */
    public static DayFragment newInstance(Date date,int companyId) {
        DayFragment fragment = new DayFragment();
        Bundle args = new Bundle();
        args.putSerializable("date",date);
        args.putInt("company_id",companyId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            date = (Date)getArguments().getSerializable("date");
            companyId = getArguments().getInt("company_id",0);
        }else{
            date = Calendar.getInstance().getTime();
            companyId = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_day, container, false);
        setHasOptionsMenu(true);
        items = new ArrayList<>();
        // When the fragment returns from the back stack, calendar still sits at midnight after the
        // shown day D. Setting HOUR to -24 on that lenient calendar moves it 24 hours back to D
        // 00:00, so onResume reloads the same day. getTime forces the pending field change to be
        // computed.
        if(calendar == null){
            calendar = Calendar.getInstance();
            calendar.setTime(date);
        }else{
            calendar.set(Calendar.HOUR, -24);
            calendar.getTime();
        }
        tv_date = (TextView)view.findViewById(R.id.tv_date);
        rv_calendar = (RecyclerView)view.findViewById(R.id.rv_calendar);
        btn_left = (ImageButton)view.findViewById(R.id.btn_left);
        btn_right = (ImageButton)view.findViewById(R.id.btn_right);
        fab = (FloatingActionButton)view.findViewById(R.id.fab);
        pw_loading = (ProgressWheel)view.findViewById(R.id.pw_loading);
        fab.setOnClickListener(this);
        adapter = new AdapterDay(items,getContext(),this);
        rv_calendar.setLayoutManager(new GridLayoutManager(getContext(),1));
        rv_calendar.setAdapter(adapter);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        startDateS = "";
        startDateSH = "";
        ((ScheduleActivity)getContext()).setTitle(R.string.all_day_event);
        // Without the "addappointment" permission the add button is hidden; loadScheduleForm
        // checks the same permission again for slot taps.
        if(!PermissionUser.isPermission("addappointment")) {
            fab.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_day, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.item_month:
                ((ScheduleActivity)getContext()).onBack();
            break;
            case R.id.item_today:
                // loadCalendarMonth cuts the current time down to midnight, so any time of today
                // works here.
                calendar = Calendar.getInstance();
                loadCalendarMonth();
            break;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_left:
                // calendar is at D+1 00:00 here. Hour -25 gives D-1 23:00, which loadCalendarMonth
                // truncates to D-1 00:00, the previous day.
                calendar.set(Calendar.HOUR, -25);
                loadCalendarMonth();
            break;

            case R.id.btn_right:
                // Hour 1 gives D+1 01:00, truncated to D+1 00:00, the next day.
                calendar.set(Calendar.HOUR, 1);
                loadCalendarMonth();
            break;

            case R.id.fab:
                loadScheduleForm(Calendar.getInstance().getTime());
            break;
        }
    }

    private void loadCalendarMonth() {
        items.clear();
        // Formatting to a short date and parsing it back with "00:00:00" sets the cursor to the
        // start of its day.
        String dateS = String.format("%s %s",PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(calendar.getTime()),"00:00:00");
        calendar.setTime(PatternFormatUtility.GET_DATE_24(dateS));
        tv_date.setText(String.format("%s %s %s %s %s %s",
                PatternFormatUtility.GET_DATE_FORMAT_DAY_WEEK(calendar.getTime()),
                PatternFormatUtility.GET_DATE_FORMAT_DAY(calendar.getTime()),
                getString(R.string.of),
                PatternFormatUtility.GET_DATE_FORMAT_MOUTH(calendar.getTime()),
                getString(R.string.of),
                PatternFormatUtility.GET_DATE_FORMAT_YEAR(calendar.getTime())
        ));
        // Adds one slot per hour while the weekday stays the same, normally 24 slots from 00:00 to
        // 23:00. It leaves calendar on the next day's midnight, which the navigation code above
        // relies on.
        int dayS = calendar.getTime().getDay();
        while (calendar.getTime().getDay() == dayS){
            items.add(new ScheduleCalendar(calendar.getTime(),false,false,false));
            calendar.add(Calendar.HOUR,1);
        }
        adapter.notifyDataSetChanged();
        loadSchedule();
    }

    @Override
    public void onResume() {
        loadCalendarMonth();
        super.onResume();
    }

    private void loadSchedule() {
        if(items.size() < 0){
            return;
        }
        // Without a token no request is made and the session-expired dialog is shown instead.
        if(Utility.IS_EMPTY_OR_NULL(Config.getToken())){
            Utility.showDialogSessionExpired(getContext(), (ScheduleActivity)getActivity());
            return;
        }
        // The range runs from the first slot's date to the end of the last slot's date, one whole
        // day.
        String stopDateS = String.format("%s 23:59:59",
                PatternFormatUtility.GET_DATE_FORMAT_MYSQL(items.get(items.size()-1).getDate())
        );
        pw_loading.setVisibility(View.VISIBLE);
        // A companyId of 0 or empty from the arguments falls back to the company stored in Config.
        scheduleCall = ApiAdapter.getApi().getSchedule(
                Config.getToken(),
                Utility.IS_EMPTY_OR_NULL(companyId)?Config.getCompanyId():companyId,
                PatternFormatUtility.GET_DATE_FORMAT_MYSQL(items.get(0).getDate()),
                stopDateS
        );
        scheduleCall.enqueue(new Callback<ArrayList<Schedule>>() {
            @Override
            public void onResponse(Call<ArrayList<Schedule>> call, Response<ArrayList<Schedule>> response) {
                // Quick navigation can start several requests; only the response to the latest one
                // is applied, so an older day's appointments never land in the current slots.
                if(call != scheduleCall){
                    return;
                }
                Utility.LOG(call,response.body());
                if (response.isSuccessful()){
                    if(response.body().size() > 0){
                        // llenar los eventos
                        for (ScheduleCalendar item : items) {
                            // Only the 24-hour hour strings are compared, so an appointment
                            // starting at 09:40 goes into the 09:00 slot. The two fields are
                            // scratch values rewritten for every pair.
                            for (Schedule scheduleJ : response.body()){
                                startDateS = PatternFormatUtility.GET_DATE_FORMAT_TIME_HOUR__SHORT_24(PatternFormatUtility.GET_DATE_24_ADAPTER(scheduleJ.getStart_date()));
                                startDateSH = PatternFormatUtility.GET_DATE_FORMAT_TIME_HOUR__SHORT_24(item.getDate());
                                if(startDateS.equals(startDateSH)){
                                    item.getItems().add(scheduleJ);
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }else if(getActivity() != null){
                    // An unsuccessful response is reported only while the fragment is still
                    // attached, since the activity's class name is needed.
                    Utility.SERVER_ERROR(call,response,getActivity().getLocalClassName(),"loadSchedule");
                }
                pw_loading.setVisibility(View.GONE);
            }
            @Override
            public void onFailure(Call<ArrayList<Schedule>> call, Throwable t) {
                pw_loading.setVisibility(View.GONE);
                if(call != null && t != null && getActivity() != null){
                    Utility.SERVER_ERROR(call,t,getActivity().getLocalClassName(),"loadSchedule");
                }
            }
        });
    }

    @Override
    public void onClickSeeScheduleAdapterDay(int position,int typeInfo) {
        // Opens the event view for the tapped slot's hour. The transaction is committed even after
        // state is saved, at the risk of it being lost on restore.
        getFragmentManager().beginTransaction().replace(
                R.id.container,
                EventFragment.newInstance(items.get(position).getDate(),(byte) 1),
                "schedule"
        ).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void onClickAddScheduleAdapterDay(int position) {
        loadScheduleForm(items.get(position).getDate());
    }

    /**
     * The floating button passes the current time, while a slot tap passes that slot's hour.
     * Without the permission nothing happens.
     */
    private void loadScheduleForm(Date datePush) {
        if(PermissionUser.isPermission("addappointment")) {
            getFragmentManager().beginTransaction().replace(
                    R.id.container,
                    ScheduleFormFragment.newInstance(datePush, null),
                    "schedule"
            ).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commitAllowingStateLoss();
        }
    }
}
