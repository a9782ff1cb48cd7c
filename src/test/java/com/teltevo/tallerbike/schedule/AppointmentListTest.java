/*
 * Tests a day's appointment list in ScheduleActivity under the h1600dp qualifier. Each test first
 * seeds today's appointments with CalendarTest.appointment inside a Backend.keep block. openToday
 * opens the schedule, waits for the calendar to load, taps today's cell and waits for exactly
 * three titles, so callers must seed three. visibility reads one child of a card, and repair
 * drives the card's plate dialog through to its confirmation. The tests cover the filter menu, the
 * cancel and activate buttons writing to the stored rows, reaching the client, a day emptied after
 * resumes, and turning an appointment into an order.
 */
package com.teltevo.tallerbike.schedule;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.CarCareActivity;
import com.teltevo.tallerbike.activity.CarRepairActivity;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.activity.ScheduleActivity;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.orders.Seed;
import com.teltevo.tallerbike.fragment.schedule.CalendarFragment;
import com.teltevo.tallerbike.fragment.schedule.EventFragment;
import com.teltevo.tallerbike.reviews.ReviewListTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static com.teltevo.tallerbike.schedule.CalendarTest.appointment;
import static com.teltevo.tallerbike.schedule.CalendarTest.at;
import static com.teltevo.tallerbike.schedule.CalendarTest.cell;
import static com.teltevo.tallerbike.schedule.CalendarTest.shown;
import static com.teltevo.tallerbike.schedule.CalendarTest.titles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A day's appointment list: its filters, cancel and activate, and reaching the client. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AppointmentListTest {

    static ScheduleActivity openToday(String email) {
        ScheduleActivity schedule = CalendarTest.openSchedule(email);
        // Today's cell is only clicked once the calendar's loading indicator is gone, so the click
        // opens a loaded day.
        Backend.await(() -> shown(schedule).getView().findViewById(R.id.pw_loading).getVisibility() == View.GONE);
        cell(schedule, R.id.rv_calendar, CalendarTest.todayCell()).performClick();
        // Requires exactly three appointments for today, matching what each caller seeds.
        Backend.await(() -> shown(schedule) instanceof EventFragment && titles(schedule).size() == 3);
        return schedule;
    }

    /**
     * row is the card's position in the day list, id the child view whose visibility is returned.
     */
    static int visibility(ScheduleActivity schedule, int row, int id) {
        return cell(schedule, R.id.rv_schedule, row).findViewById(id).getVisibility();
    }

    @Test
    public void filtersAndTheCardsButtonsStoreTheState() {
        Runnable restore = Backend.keep("schedules");
        try {
            // Starting and ending at midnight makes this appointment past whenever the test runs.
            // The last argument is 1 here and 0 for the one titled cancelled.
            appointment("Done", at(0, 0), at(0, 0), 1);
            // Cancelled and Coming last the rest of the day, so their buttons show whenever the test runs.
            JsonObject cancelled = appointment("Cancelled", at(0, 12), at(0, 23).replace("23:00:00", "23:59:59"), 0);
            JsonObject coming = appointment("Coming", at(0, 23), at(0, 23).replace("23:00:00", "23:59:59"), 1);
            ScheduleActivity schedule = openToday("demo.recepcion@demo-shop.example");
            assertEquals(Arrays.asList("Done", "Cancelled", "Coming"), titles(schedule));
            // Each filter leaves only the matching card; "all" brings back the three.
            shadowOf(schedule).clickMenuItem(R.id.item_active);
            assertEquals(Collections.singletonList("Coming"), titles(schedule));
            shadowOf(schedule).clickMenuItem(R.id.item_cancel);
            assertEquals(Collections.singletonList("Cancelled"), titles(schedule));
            shadowOf(schedule).clickMenuItem(R.id.item_fulfilled);
            assertEquals(Collections.singletonList("Done"), titles(schedule));
            shadowOf(schedule).clickMenuItem(R.id.item_all);
            assertEquals(3, titles(schedule).size());

            // A past appointment has neither button; the others offer the change of state.
            assertEquals(View.GONE, visibility(schedule, 0, R.id.btn_cancel));
            assertEquals(View.GONE, visibility(schedule, 0, R.id.btn_active));
            assertEquals(View.VISIBLE, visibility(schedule, 1, R.id.btn_active));
            assertEquals(View.GONE, visibility(schedule, 1, R.id.btn_cancel));
            assertEquals(View.VISIBLE, visibility(schedule, 2, R.id.btn_cancel));
            // Cancelling changes the returned JsonObject in place. The test waits for that,
            // settles, then waits for the same card to offer activation.
            cell(schedule, R.id.rv_schedule, 2).findViewById(R.id.btn_cancel).performClick();
            Backend.await(() -> coming.get("is_active").getAsInt() == 0);
            Backend.settle();
            Backend.await(() -> visibility(schedule, 2, R.id.btn_active) == View.VISIBLE);
            // Activating the cancelled card works the same way in reverse.
            cell(schedule, R.id.rv_schedule, 1).findViewById(R.id.btn_active).performClick();
            Backend.await(() -> cancelled.get("is_active").getAsInt() == 1);
            Backend.settle();
            Backend.await(() -> visibility(schedule, 1, R.id.btn_cancel) == View.VISIBLE);
        } finally {
            restore.run();
        }
    }

    @Test
    public void theClientIsCalledMessagedAndSentTheCalendarFile() throws Exception {
        // On a device the external storage stays where the app found it when Config was loaded
        // (the file provider keeps the first root it is given for the whole test run).
        ShadowEnvironment.setExternalStorageDirectory(new File(com.teltevo.tallerbike.config.Config.IMG_DIR).getParentFile().getParentFile().toPath());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        Runnable restore = Backend.keep("schedules");
        try {
            // Here the cancelled appointment ends at 13:00; only row 2, the coming one, is used.
            appointment("Done", at(0, 0), at(0, 0), 1);
            appointment("Cancelled", at(0, 12), at(0, 13), 0);
            appointment("Coming", at(0, 23), at(0, 23).replace("23:00:00", "23:59:59"), 1);
            ScheduleActivity schedule = openToday("demo.recepcion@demo-shop.example");
            // Row 2 is the coming appointment; its client's phone and address are checked below.
            View card = cell(schedule, R.id.rv_schedule, 2);
            card.findViewById(R.id.ibtn_call).performClick();
            Intent call = shadowOf(schedule).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:+506 8888 1001", call.getDataString());
            card.findViewById(R.id.ibtn_whatsapp).performClick();
            Intent message = shadowOf(schedule).getNextStartedActivity();
            assertEquals("com.whatsapp", message.getPackage());
            assertTrue(message.getStringExtra(Intent.EXTRA_TEXT).contains("Coming"));

            // The .ics file is written and goes by WhatsApp or by e-mail.
            card.findViewById(R.id.ibtn_v_calendar).performClick();
            File ics = new File(Environment.getExternalStorageDirectory(), "TallerAlpha/calendar/Agendar.ics");
            // The file is read right after the click, so it must have been written during the
            // click's handling.
            String text = new String(Files.readAllBytes(ics.toPath()), StandardCharsets.UTF_8);
            assertTrue(text, text.startsWith("BEGIN:VCALENDAR") && text.contains("Coming"));
            // The calendar file goes to WhatsApp with the file attached as EXTRA_STREAM.
            Intent file = shadowOf(schedule).getNextStartedActivity();
            assertEquals("com.whatsapp", file.getPackage());
            assertNotNull(file.getParcelableExtra(Intent.EXTRA_STREAM));
            card.findViewById(R.id.ibtn_email).performClick();
            Intent mail = shadowOf(schedule).getNextStartedActivity();
            // Unwraps a chooser if one was started, so the checks hold whether or not the e-mail
            // comes wrapped.
            if (Intent.ACTION_CHOOSER.equals(mail.getAction())) mail = mail.getParcelableExtra(Intent.EXTRA_INTENT);
            assertArrayEquals(new String[]{"ana.rojas@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
        } finally {
            restore.run();
        }
    }

    @Test
    public void aDayLeftEmptyShowsNoneAndItsLoadingDialogGoes() {
        Runnable restore = Backend.keep("schedules");
        try {
            JsonObject coming = appointment("Coming", at(0, 23), at(0, 23).replace("23:00:00", "23:59:59"), 1);
            MainActivity main = Backend.logIn("demo.recepcion@demo-shop.example", "DEMO_PASSWORD");
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_schedule, 0);
            // Built from the intent MainActivity started, so the test keeps the ActivityController
            // and can pause and resume the schedule.
            ActivityController<ScheduleActivity> controller = Robolectric.buildActivity(ScheduleActivity.class, shadowOf(main).getNextStartedActivity()).setup();
            ScheduleActivity schedule = controller.get();
            Backend.await(() -> shown(schedule) instanceof CalendarFragment && shown(schedule).getView().findViewById(R.id.pw_loading).getVisibility() == View.GONE);
            cell(schedule, R.id.rv_calendar, CalendarTest.todayCell()).performClick();
            Backend.await(() -> shown(schedule) instanceof EventFragment && titles(schedule).size() == 1);

            // Moved to tomorrow elsewhere; the user switches away and back twice before the day reloads.
            coming.addProperty("start_date", at(1, 23));
            coming.addProperty("end_date", at(1, 23).replace("23:00:00", "23:59:59"));
            // Two pause and resume cycles before settling. Afterwards the day must be empty and no
            // ProgressDialog may still be showing.
            controller.pause().resume();
            controller.pause().resume();
            Backend.settle();
            assertEquals(0, titles(schedule).size());
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        } finally {
            restore.run();
        }
    }

    /** Types the plate in the plate dialog the card's "repair" opens, searches, and answers yes. */
    static void repair(ScheduleActivity schedule, int row, String plate) {
        ((Toolbar) cell(schedule, R.id.rv_schedule, row).findViewById(R.id.toolbarCard)).getMenu().performIdentifierAction(R.id.item_repair, 0);
        // The card's repair menu item opens the plate dialog, found through the showing-dialog
        // helper.
        Dialog plates = AppointmentFormTest.dialog(schedule);
        ((EditText) plates.findViewById(R.id.txt_search)).setText(plate);
        plates.findViewById(R.id.btn_search).performClick();
        // Waits for a showing AlertDialog other than the plate dialog, the confirmation the search
        // opens, then presses its positive button.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != plates && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void repairMakesAnOrderOfTheAppointmentOrOpensTheBikesOrderAtItsStep() {
        Runnable restore = Backend.keep("schedules", "orders", "vehicles");
        try {
            appointment("Done", at(0, 0), at(0, 0), 1);
            appointment("Cancelled", at(0, 12), at(0, 13), 0);
            appointment("Coming", at(0, 23), at(0, 23).replace("23:00:00", "23:59:59"), 1).addProperty("note", "Gears slip");
            ScheduleActivity schedule = openToday("demo.recepcion@demo-shop.example");

            // A new plate: a new bike of the appointment's brand and model, and an order for its client.
            repair(schedule, 2, "BK-2002");
            Intent reception = Seed.started(schedule, CarCareActivity.class);
            JsonObject bike = Backend.server().rows("vehicles").stream().filter(v -> v.get("plaque").getAsString().equals("BK-2002")).findFirst().get();
            assertEquals(1, bike.get("brand_id").getAsInt());
            JsonObject order = Seed.rows("orders", "vehicle_id", bike.get("id").getAsInt()).get(0);
            assertEquals(1, order.get("client_id").getAsInt());
            assertEquals("Gears slip", order.get("damages").getAsString());
            assertEquals(order.get("id").getAsInt(), GlobalContext.getInstance().getCurrent_order().getId());
            // The new order becomes current, and reception opens at step 0; -1 is the default, so
            // a missing extra fails.
            assertEquals(0, reception.getIntExtra("step", -1));

            // The plate of a bike with an active order opens that order where it stands (the workshop).
            repair(schedule, 2, "BK-1001");
            Intent workshop = Seed.started(schedule, CarRepairActivity.class);
            assertEquals(7, workshop.getIntExtra("step", 0));
            assertEquals(1, GlobalContext.getInstance().getCurrent_order().getId());
        } finally {
            restore.run();
        }
    }
}
