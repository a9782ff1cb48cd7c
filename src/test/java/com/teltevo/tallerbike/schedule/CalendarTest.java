/*
 * Drives the schedule screen under Robolectric against the fake server held by Backend, with a
 * 1600dp-tall screen qualifier so more rows fit on screen. The test seeds appointment rows into
 * the server's "schedules" collection, logs in, and opens the schedule from the navigation drawer.
 * It then checks the month grid, the day view and the event list that the activity swaps in and
 * out of R.id.container. The helpers find the fragment in that container, format times as the rows
 * store them, compute today's grid cell, and wait for RecyclerView holders to be laid out before
 * reading them.
 */
package com.teltevo.tallerbike.schedule;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.activity.ScheduleActivity;
import com.teltevo.tallerbike.fragment.schedule.CalendarFragment;
import com.teltevo.tallerbike.fragment.schedule.DayFragment;
import com.teltevo.tallerbike.fragment.schedule.EventFragment;
import com.teltevo.tallerbike.fragment.schedule.ScheduleFormFragment;
import com.teltevo.tallerbike.reviews.ReviewListTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Appointments by month and by day. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CalendarTest {

    /**
     * Pattern of the start_date and end_date strings in the rows: 24-hour clock with seconds.
     * Locale.US keeps the digits ASCII whatever the device locale is.
     */
    static final SimpleDateFormat DB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Needs the schedule drawer item to be visible for this user; otherwise the assertion stops
     * the test before any navigation. Returns only once the container holds a CalendarFragment,
     * and every later step reads the fragment through shown().
     */
    static ScheduleActivity openSchedule(String email) {
        MainActivity main = Backend.logIn(email, "DEMO_PASSWORD");
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.item_schedule).isVisible());
        nav.getMenu().performIdentifierAction(R.id.item_schedule, 0);
        ScheduleActivity schedule = Backend.next(main, ScheduleActivity.class);
        Backend.await(() -> shown(schedule) instanceof CalendarFragment);
        return schedule;
    }

    /**
     * Whatever fragment currently occupies R.id.container, or null before one is added.
     */
    static Fragment shown(ScheduleActivity schedule) {
        return schedule.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Today at that hour plus the given days, as the server stores it. */
    static String at(int days, int hour) {
        // Calendar.add rolls over month and year ends, so at(400, 9) lands on the correct date
        // about thirteen months ahead, at 09:00:00. Milliseconds are left as they are, but the
        // pattern drops them.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return DB.format(c.getTime());
    }

    /** Stores an appointment of company 1 for client 1 (Ana Rojas). */
    static JsonObject appointment(String title, String start, String end, int active) {
        // The client, vehicle and event fields are fixed. Only the title, the two dates and
        // is_active differ between the rows a test adds.
        JsonObject row = new JsonObject();
        row.addProperty("company_id", 1);
        row.addProperty("title", title);
        row.addProperty("note", "");
        row.addProperty("start_date", start);
        row.addProperty("end_date", end);
        row.addProperty("is_active", active);
        JsonObject client = new JsonObject();
        client.addProperty("id", 1);
        client.addProperty("name", "Ana Rojas");
        client.addProperty("email", "ana.rojas@example.com");
        client.addProperty("whatsapp_number", "+506 8888 1001");
        row.add("client", client);
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("brand_name", "Trek");
        vehicle.addProperty("model_name", "Marlin 7");
        vehicle.addProperty("brand_id", 1);
        vehicle.addProperty("model_id", 1);
        row.add("vehicle", vehicle);
        JsonObject event = new JsonObject();
        event.addProperty("id", 1);
        event.addProperty("name", "Maintenance");
        row.add("event", event);
        int id = 0;
        // The new id is one above the largest id already in the collection, or 1 if the collection
        // is empty, so repeated calls never collide. The row is appended to the server's list and
        // also returned.
        for (JsonObject other : Backend.server().rows("schedules")) id = Math.max(id, other.get("id").getAsInt());
        row.addProperty("id", id + 1);
        Backend.server().rows("schedules").add(row);
        return row;
    }

    /** Today's place in the month grid, which starts on the Sunday before the 1st. */
    static int todayCell() {
        // Counts the leading cells before the 1st, then adds the day of the month. Example: if the
        // 1st is a Wednesday, DAY_OF_WEEK is 4, and 4 - SUNDAY(1) gives 3 leading cells, so the
        // 5th sits at 3 + 5 - 1 = 7. This uses Sunday as the start of the week whatever the
        // locale's first day is.
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        return first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
    }

    /** The laid-out holder of a row of the shown fragment's list. */
    static View cell(ScheduleActivity schedule, int id, int position) {
        // Scrolling makes the list bind the row, and the wait covers the layout pass that follows.
        // A position past the visible area has no holder until then, so reading it at once would
        // return null.
        RecyclerView list = shown(schedule).getView().findViewById(id);
        list.scrollToPosition(position);
        Backend.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> titles(ScheduleActivity schedule) {
        // Reads tv_title from every row of rv_schedule in adapter order. Each cell() call may
        // scroll the list to reach its row.
        RecyclerView list = shown(schedule).getView().findViewById(R.id.rv_schedule);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            titles.add(((TextView) cell(schedule, R.id.rv_schedule, i).findViewById(R.id.tv_title)).getText().toString());
        return titles;
    }

    /**
     * Covers three things: the count in a day cell, the list that opens on tapping it, the day
     * view's hour slots, and back navigation from each view.
     */
    @Test
    public void theMonthAndTheDayListTheirAppointmentsAndAnEmptyOneOpensTheForm() {
        // The Runnable returned by keep runs in the finally block, so it runs even when an
        // assertion fails partway through.
        Runnable restore = Backend.keep("schedules");
        try {
            // It lasts the rest of the day, so it is still to come whenever the test runs.
            appointment("Brake check", at(0, 10), at(0, 23).replace("23:00:00", "23:59:59"), 1);
            // An inactive appointment (is_active 0) today. It still counts in today's cell, since
            // the count expected is 2, and it lists after the 10:00 one.
            appointment("Tyre change", at(0, 15), at(0, 16), 0);
            // Four hundred days ahead is always outside the current month, so it must not add to
            // today's count.
            appointment("Next year", at(400, 9), at(400, 10), 1);
            ScheduleActivity schedule = openSchedule("demo.recepcion@demo-shop.example");

            // Today's cell counts its two appointments; a tap lists them.
            RecyclerView month = shown(schedule).getView().findViewById(R.id.rv_calendar);
            // Reads counts only once the loading indicator is gone, so the cells show the server's
            // data.
            Backend.await(() -> shown(schedule).getView().findViewById(R.id.pw_loading).getVisibility() == View.GONE);
            // The empty cell is the day before today, or the day after when today is the 1st,
            // which keeps it inside the month. None of the seeded appointments falls on that day.
            int today = todayCell(), empty = today + (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1 ? 1 : -1);
            assertEquals("2", ((TextView) cell(schedule, R.id.rv_calendar, today).findViewById(R.id.tv_schedule_number)).getText().toString());
            cell(schedule, R.id.rv_calendar, today).performClick();
            Backend.await(() -> shown(schedule) instanceof EventFragment);
            Backend.await(() -> titles(schedule).size() == 2);
            assertEquals(Arrays.asList("Brake check", "Tyre change"), titles(schedule));
            schedule.onBack();
            Backend.await(() -> shown(schedule) instanceof CalendarFragment);
            // The fragment can be in place before its view exists, and cell() dereferences
            // getView(). So the test waits for both.
            Backend.await(() -> shown(schedule).getView() != null);
            cell(schedule, R.id.rv_calendar, empty).performClick();
            Backend.await(() -> shown(schedule) instanceof ScheduleFormFragment);
            schedule.onBack();

            // The day view: the 10 o'clock slot shows its appointment and lists it; an empty slot opens the form.
            Backend.await(() -> shown(schedule) instanceof CalendarFragment);
            // Switches to the day view through the activity's options menu.
            shadowOf(schedule).clickMenuItem(R.id.item_day);
            Backend.await(() -> shown(schedule) instanceof DayFragment);
            Backend.settle();
            Backend.await(() -> shown(schedule).getView().findViewById(R.id.pw_loading).getVisibility() == View.GONE);
            // The day view reuses the id rv_calendar with one row per hour, so position 10 is the
            // 10:00 slot and position 15 is the 15:00 slot.
            View ten = cell(schedule, R.id.rv_calendar, 10);
            assertTrue(((TextView) ten.findViewById(R.id.tv_active)).getText().toString().contains("Brake check"));
            // The green marker shows for the active appointment. The inactive one at 15:00 shows
            // its title in tv_cancel instead of tv_active.
            assertEquals(View.VISIBLE, ten.findViewById(R.id.ly_green).getVisibility());
            View three = cell(schedule, R.id.rv_calendar, 15);
            assertTrue(((TextView) three.findViewById(R.id.tv_cancel)).getText().toString().contains("Tyre change"));
            ten.performClick();
            Backend.await(() -> shown(schedule) instanceof EventFragment);
            Backend.await(() -> titles(schedule).size() == 1);
            assertEquals(Arrays.asList("Brake check"), titles(schedule));
            schedule.onBack();
            Backend.await(() -> shown(schedule) instanceof DayFragment && shown(schedule).getView() != null);
            // The 03:00 slot holds no appointment, so tapping it opens the form instead of the
            // list.
            cell(schedule, R.id.rv_calendar, 3).performClick();
            Backend.await(() -> shown(schedule) instanceof ScheduleFormFragment);

            // Back goes one view at a time and closes the screen from the month.
            schedule.onBack();
            Backend.await(() -> shown(schedule) instanceof DayFragment);
            schedule.onBack();
            Backend.await(() -> shown(schedule) instanceof CalendarFragment);
            schedule.onBack();
            // Back from the month view finishes the activity instead of showing another fragment.
            assertTrue(schedule.isFinishing());
        } finally {
            restore.run();
        }
    }
}
