/*
 * Builds a month grid of seven columns from the Sunday on or before the first of the month to the
 * end of the week holding its last day. It then fetches schedules for that span and attaches each
 * one to the cell with the same date. The calendar field acts as a cursor: loadCalendarMonth
 * leaves it one day past the last cell, which lies in the next month. Calling it again therefore
 * shows the next month, and stepping back two months first shows the previous one. onResume resets
 * the cursor to today, and the menu, buttons and adapter callbacks move between months or open
 * other fragments.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.ScheduleActivity;
import com.teltevo.tallerbike.adapter.schedule.AdapterCalendar;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.api.io.ApiService;
import com.teltevo.tallerbike.callback.schedule.OnAdapterCalendar;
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

public class CalendarFragment extends Fragment implements View.OnClickListener, OnAdapterCalendar{

    private ArrayList<ScheduleCalendar> items;
    private AdapterCalendar adapter;

    private Calendar calendar;
    private TextView tv_month;

    private RecyclerView rv_calendar;
    private ImageButton btn_left;
    private ImageButton btn_right;
    private FloatingActionButton fab;
    private ProgressWheel pw_loading;

    /**
     * Scratch strings reused by the date comparison inside loadSchedule.
     */
    private String startDateS;
    private String startDateSH;

    /**
     * Latest schedule request. Responses to any older call are ignored.
     */
    private Call<ArrayList<Schedule>> scheduleCall;

    public CalendarFragment() {
        // Required empty public constructor
    }

    public static CalendarFragment newInstance() {
        CalendarFragment fragment = new CalendarFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        items = new ArrayList<>();

        calendar = Calendar.getInstance();

        tv_month = (TextView) view.findViewById(R.id.tv_month);
        rv_calendar = (RecyclerView) view.findViewById(R.id.rv_calendar);
        btn_left = (ImageButton) view.findViewById(R.id.btn_left);
        btn_right = (ImageButton) view.findViewById(R.id.btn_right);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        pw_loading = (ProgressWheel) view.findViewById(R.id.pw_loading);

        fab.setOnClickListener(this);

        adapter = new AdapterCalendar(items, getContext(), this);

        // Seven columns make each row one week starting on Sunday, which is why loadCalendarMonth
        // pads the cell count to a multiple of 7.
        rv_calendar.setLayoutManager(new GridLayoutManager(getContext(), 7));
        rv_calendar.setAdapter(adapter);

        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);

        startDateS = "";
        startDateSH = "";

        // Users without the addappointment permission get no add button.
        if(!PermissionUser.isPermission("addappointment")){
            fab.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_calendar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.item_day:
                // Opens the day view for today, replacing this fragment and adding it to the back
                // stack.
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, DayFragment.newInstance(Calendar.getInstance().getTime(), 0), "schedule")
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
                break;
            case R.id.item_today:
                // Jumps back to the current month from anywhere.
                calendar = Calendar.getInstance();
                loadCalendarMonth();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_left:
                // The cursor already sits in the month after the one shown, so going back two
                // months lands on the previous one.
                calendar.add(Calendar.MONTH, -2);
                loadCalendarMonth();
                break;
            case R.id.btn_right:
                // No date change is needed: the cursor already points into the next month.
                loadCalendarMonth();
                break;
            case R.id.fab:
                addScheduleFragment(Calendar.getInstance().getTime());
                break;
        }

    }

    /**
     * Rebuilds every cell from the cursor's month, then fetches that span's schedules.
     */
    private void loadCalendarMonth(){
        items.clear();

        // Day 0 rolls back to the last day of the previous month, and adding 1 gives the first of
        // the cursor's month, whatever day the cursor was on.
        calendar.set(Calendar.DAY_OF_MONTH, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        boolean hasPreviousMonthDays = false;

        // Walks back until the short weekday name is "Sun". The flag records whether any days from
        // the previous month were passed.
        while (!PatternFormatUtility.GET_DATE_FORMAT_DAY_WEEK_SHORT(calendar.getTime()).equals("Sun")){
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            hasPreviousMonthDays = true;
        }

        int contador = 0;
        // Adds the leading cells from the previous month, leaving the cursor on the first of the
        // shown month. Example: a month starting on Wednesday gives three cells, Sunday to
        // Tuesday.
        if(hasPreviousMonthDays){
            int mouth = calendar.getTime().getMonth();
            while(calendar.getTime().getMonth() == mouth){
                items.add(new ScheduleCalendar(calendar.getTime(), true, false, false));
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                contador++;
            }
        }

        // The title is set here because the cursor is now on the first of the shown month.
        tv_month.setText(String.format("%s %s", PatternFormatUtility.GET_DATE_FORMAT_MOUTH(calendar.getTime()),
                                                PatternFormatUtility.GET_DATE_FORMAT_YEAR(calendar.getTime())));

        int mouth = calendar.getTime().getMonth();

        // Adds one cell for each day of the shown month.
        while(calendar.getTime().getMonth() == mouth){
            items.add(new ScheduleCalendar(calendar.getTime(), false, true, false));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            contador++;
        }

        // Pads the last week with cells from the next month. Example: 3 leading and 31 month cells
        // make 34, so one trailing cell brings it to 35, five full rows.
        while (contador%7!= 0){
            items.add(new ScheduleCalendar(calendar.getTime(), false, false, true));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            contador++;
        }

        adapter.notifyDataSetChanged();

        loadSchedule();
    }

    private void addScheduleFragment(Date date){
        // Checked here as well as when hiding the add button, because the adapter's add callback
        // also reaches this method.
        if(PermissionUser.isPermission("addappointment")){
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, ScheduleFormFragment.newInstance(date, null), "schedule")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onClickSeeScheduleAdapterCalendar(int position, Date date) {
        // Replaces this fragment with the event list for the tapped date.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, EventFragment.newInstance(date,(byte) 0), "event")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onClickNextMouthAdapterCalendar(int position) {
        loadCalendarMonth();
    }

    @Override
    public void onClickLastMouthAdapterCalendar(int position) {
        // Same two-month step back as the left button.
        calendar.add(Calendar.MONTH, -2);
        loadCalendarMonth();
    }

    @Override
    public void onClickAddScheduleAdapterCalendar(int position) {
        addScheduleFragment(items.get(position).getDate());
    }

    @Override
    public void onResume() {
        // Resets to today whenever the fragment resumes, including on return from the day, event
        // or form screens, so the current month is shown and its schedules are fetched again.
        calendar = Calendar.getInstance();
        ((ScheduleActivity)getContext()).setTitle(R.string.title_activity_schedule);
        loadCalendarMonth();
        super.onResume();
    }

    private void loadSchedule(){
        if(items.size() < 0){
            return;
        }

        pw_loading.setVisibility(View.VISIBLE);

        ApiService api  = ApiAdapter.getApi();
        String token = Config.getToken();
        int company = Config.getCompanyId();
        // The span runs from the first cell to the last, so leading and trailing days also get
        // their schedules.
        String startDate = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(items.get(0).getDate());
        String endDate = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(items.get(items.size() - 1).getDate());

        // Kept in the field before enqueueing so onResponse can tell whether its call is still the
        // newest.
        scheduleCall = api.getSchedule(token, company, startDate, endDate);
        scheduleCall.enqueue(new Callback<ArrayList<Schedule>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<Schedule>> call, @NonNull Response<ArrayList<Schedule>> response) {
                // A slower response from an earlier month would otherwise fill the cells that now
                // show a different month.
                if(call != scheduleCall){
                    return;
                }

                Utility.LOG(call, response.body());

                if(response.isSuccessful()){

                    if(response.body().size() > 0){

                        // Compares every cell with every schedule. A schedule goes into a cell
                        // when its start date, reformatted, equals the cell's date in the same
                        // format.
                        for (ScheduleCalendar data : items){

                            for (Schedule schedule : response.body()){


                                startDateS = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(PatternFormatUtility.GET_DATE_24_ADAPTER(schedule.getStart_date()));
                                startDateSH = PatternFormatUtility.GET_DATE_FORMAT_MYSQL(data.getDate());
                                if (startDateS.equals(startDateSH)){
                                    data.getItems().add(schedule);
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }else if(getActivity() != null){
                    Utility.SERVER_ERROR(call, response, getActivity().getLocalClassName(), "loadSchedule");
                }

                pw_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<Schedule>> call, @NonNull Throwable t) {
                // Hides the loading wheel whichever call failed.
                pw_loading.setVisibility(View.GONE);
                if(call != null && t != null && getActivity() != null){
                    Utility.SERVER_ERROR(call, t, getActivity().getLocalClassName(), "loadSchedule");
                }
            }
        });

    }

}
