/*
 * Drives the appointment form inside ScheduleActivity, run with the h1600dp screen qualifier.
 * dialog waits for any showing DialogFragment dialog, text reads a form field, and pick chooses a
 * drop-down entry by its text. newForm opens an empty form from the calendar's add button, and
 * hour sets a time field through its time dialog. The tests check validation, how start and end
 * times and brand and model depend on each other, what is stored, sharing by WhatsApp and e-mail,
 * and editing from a day's card. Clients are picked with ReviewListTest.pickClient, and times are
 * compared through CalendarTest.at.
 */
package com.teltevo.tallerbike.schedule;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.ClientActivity;
import com.teltevo.tallerbike.activity.ScheduleActivity;
import com.teltevo.tallerbike.fragment.schedule.CalendarFragment;
import com.teltevo.tallerbike.fragment.schedule.EventFragment;
import com.teltevo.tallerbike.fragment.schedule.ScheduleFormFragment;
import com.teltevo.tallerbike.reviews.ReviewListTest;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.teltevo.tallerbike.schedule.CalendarTest.at;
import static com.teltevo.tallerbike.schedule.CalendarTest.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating and editing an appointment, and sharing it once stored. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AppointmentFormTest {

    /** The dialog the screen shows, once the answer that opens it has arrived. */
    static Dialog dialog(ScheduleActivity schedule) {
        // The dialog may appear only after a server answer, so this waits for showing() to find
        // one before returning it.
        Backend.await(() -> showing(schedule) != null);
        return showing(schedule);
    }

    /**
     * Returns the first showing dialog among the activity's DialogFragments in fragment order, or
     * null when none is showing.
     */
    private static Dialog showing(ScheduleActivity schedule) {
        for (Fragment f : schedule.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
                return ((DialogFragment) f).getDialog();
        return null;
    }

    static String text(Fragment form, int id) {
        return ((EditText) form.getView().findViewById(id)).getText().toString();
    }

    /** Picks the item of that text in a drop-down of the form, as a tap on it does. */
    static void pick(Fragment form, int id, String item) {
        BetterSpinner spinner = form.getView().findViewById(id);
        // The drop-down's items come from the server, so this waits until the adapter has at least
        // one.
        Backend.await(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (spinner.getAdapter().getItem(i).toString().equals(item)) {
                // Sets the text and calls the item listener directly, as a tap would. The position
                // is passed as both position and id, and the parent and view are null.
                spinner.setText(item);
                spinner.getOnItemClickListener().onItemClick(null, null, i, i);
                return;
            }
        // Fails naming the item when no entry has that text.
        throw new AssertionError("no " + item);
    }

    /** Opens an empty appointment form from the calendar's add button. */
    private static Fragment newForm(ScheduleActivity schedule) {
        // The add button lives in the fragment currently shown; the wait covers the switch to the
        // form fragment.
        shown(schedule).getView().findViewById(R.id.fab).performClick();
        Backend.await(() -> shown(schedule) instanceof ScheduleFormFragment);
        return shown(schedule);
    }

    /** Sets the hour of the form's start or end time field through its time dialog. */
    private static void hour(ScheduleActivity schedule, Fragment form, int field, int hour) {
        // Clicking the time field opens a dialog with a TimePicker. The hour is set, the minutes
        // forced to 0, and the OK button confirms before settling.
        form.getView().findViewById(field).performClick();
        Dialog time = dialog(schedule);
        ((TimePicker) time.findViewById(R.id.timePicker)).setCurrentHour(hour);
        ((TimePicker) time.findViewById(R.id.timePicker)).setCurrentMinute(0);
        time.findViewById(R.id.ibtn_ok).performClick();
        Backend.settle();
    }

    @Test
    public void anEarlierStartKeepsTheEndAndAnotherBrandDropsTheModel() {
        Runnable restore = Backend.keep("schedules");
        try {
            // Uses the reception account for the schedule screens.
            ScheduleActivity schedule = CalendarTest.openSchedule("demo.recepcion@demo-shop.example");
            Fragment form = newForm(schedule);
            // Tapping the name field starts the client list for a result, which pickClient
            // completes.
            form.getView().findViewById(R.id.tv_name).performClick();
            ReviewListTest.pickClient(schedule, "Ana Rojas");
            ((EditText) form.getView().findViewById(R.id.tv_title)).setText("Tune-up");

            // Trek's FX 3, then Specialized: the model was Trek's, so none is left.
            pick(form, R.id.sp_brand, "Trek");
            pick(form, R.id.sp_model, "FX 3");
            pick(form, R.id.sp_brand, "Specialized");
            // Settles so the brand change's reset of the model has been applied before the times
            // are set.
            Backend.settle();

            // An end at 23:00, then a start at 20:00, still before it: the end stays.
            hour(schedule, form, R.id.tv_end_time, 23);
            hour(schedule, form, R.id.tv_start_time, 20);

            // The save menu item sends the form; the test waits for the single stored row, then
            // settles.
            shadowOf(schedule).clickMenuItem(R.id.item_save);
            Backend.await(() -> Backend.server().rows("schedules").size() == 1);
            Backend.settle();
            JsonObject stored = Backend.server().rows("schedules").get(0);
            assertEquals(at(0, 20), stored.get("start_date").getAsString());
            // Only the end's time suffix is checked, not its date part; the message shows the
            // stored value on failure.
            assertTrue(stored.get("end_date").getAsString(), stored.get("end_date").getAsString().endsWith(" 23:00:00"));
            assertEquals(2, stored.getAsJsonObject("vehicle").get("brand_id").getAsInt());
            // Brand 2 is stored with model 0, which is the model left empty after the brand
            // change.
            assertEquals(0, stored.getAsJsonObject("vehicle").get("model_id").getAsInt());
        } finally {
            restore.run();
        }
    }

    @Test
    public void aNewAppointmentNeedsATitleIsStoredAndSharedThenEdited() {
        Runnable restore = Backend.keep("schedules");
        try {
            ScheduleActivity schedule = CalendarTest.openSchedule("demo.recepcion@demo-shop.example");
            Fragment form = newForm(schedule);

            // Nothing is stored without a client and a title.
            shadowOf(schedule).clickMenuItem(R.id.item_save);
            Backend.settle();
            assertNotNull(((EditText) form.getView().findViewById(R.id.tv_title)).getError());
            assertEquals(0, Backend.server().rows("schedules").size());

            form.getView().findViewById(R.id.tv_name).performClick();
            // peek leaves the request in the queue, because pickClient pops it next.
            assertEquals(ClientActivity.class.getName(), shadowOf(schedule).peekNextStartedActivityForResult().intent.getComponent().getClassName());
            ReviewListTest.pickClient(schedule, "Ana Rojas");
            // Picking a client fills the phone field; the edited number is what gets stored as the
            // client's WhatsApp number.
            assertEquals("+506 8888 1001", text(form, R.id.tv_phone));
            ((EditText) form.getView().findViewById(R.id.tv_phone)).setText("+506 7000 0000");
            ((EditText) form.getView().findViewById(R.id.tv_title)).setText("Brake check");
            ((EditText) form.getView().findViewById(R.id.tv_note)).setText("Squeaks");
            pick(form, R.id.sp_event, "Repair");
            pick(form, R.id.sp_brand, "Trek");
            pick(form, R.id.sp_model, "FX 3");

            // A start at 23:00 moves the end an hour on.
            hour(schedule, form, R.id.tv_start_time, 23);

            shadowOf(schedule).clickMenuItem(R.id.item_save);
            Backend.await(() -> Backend.server().rows("schedules").size() == 1);
            Backend.settle();
            JsonObject stored = Backend.server().rows("schedules").get(0);
            assertEquals("Brake check", stored.get("title").getAsString());
            assertEquals("Squeaks", stored.get("note").getAsString());
            assertEquals(at(0, 23), stored.get("start_date").getAsString());
            // A 23:00 start pushes the end one hour on, which is midnight of the next day, at(1,
            // 0).
            assertEquals(at(1, 0), stored.get("end_date").getAsString());
            assertEquals(1, stored.getAsJsonObject("client").get("id").getAsInt());
            assertEquals("+506 7000 0000", stored.getAsJsonObject("client").get("whatsapp_number").getAsString());
            // The chosen event, brand and model are stored by id: 2, 1 and 2.
            assertEquals(2, stored.getAsJsonObject("event").get("id").getAsInt());
            assertEquals(1, stored.getAsJsonObject("vehicle").get("brand_id").getAsInt());
            assertEquals(2, stored.getAsJsonObject("vehicle").get("model_id").getAsInt());
            assertEquals(1, stored.get("is_active").getAsInt());

            // The share dialog sends it by WhatsApp to the number given, then the form closes.
            Dialog share = dialog(schedule);
            share.findViewById(R.id.btn_whatsapp).performClick();
            Intent whatsapp = shadowOf(schedule).getNextStartedActivity();
            assertEquals("com.whatsapp", whatsapp.getPackage());
            // The jid ends with the edited number's digits without spaces, so it goes to the
            // number typed and not the client's stored one.
            assertTrue(whatsapp.getStringExtra("jid"), whatsapp.getStringExtra("jid").endsWith("70000000@s.whatsapp.net"));
            assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).contains("Brake check"));
            // Sharing closes the form and the calendar fragment shows again.
            Backend.await(() -> shown(schedule) instanceof CalendarFragment);

            // Edited from its card in the day's list; the e-mail goes to the client.
            int today = CalendarTest.todayCell();
            CalendarTest.cell(schedule, R.id.rv_calendar, today).performClick();
            Backend.await(() -> shown(schedule) instanceof EventFragment && CalendarTest.titles(schedule).size() == 1);
            ((Toolbar) CalendarTest.cell(schedule, R.id.rv_schedule, 0).findViewById(R.id.toolbarCard)).getMenu().performIdentifierAction(R.id.item_edit, 0);
            Backend.await(() -> shown(schedule) instanceof ScheduleFormFragment);
            Fragment edit = shown(schedule);
            assertEquals("Brake check", text(edit, R.id.tv_title));
            assertEquals("+506 7000 0000", text(edit, R.id.tv_phone));
            ((EditText) edit.getView().findViewById(R.id.tv_title)).setText("Brake and gear check");
            shadowOf(schedule).clickMenuItem(R.id.item_save);
            // Waits on the same stored JsonObject read earlier, so the save updates that row in
            // place. The row count staying at 1 confirms no second row was added.
            Backend.await(() -> "Brake and gear check".equals(stored.get("title").getAsString()));
            Backend.settle();
            assertEquals(1, Backend.server().rows("schedules").size());
            // Saving an edit shows the share dialog again; its e-mail button starts a chooser
            // whose inner intent goes to the client's address.
            dialog(schedule).findViewById(R.id.btn_email).performClick();
            Intent mail = shadowOf(schedule).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertArrayEquals(new String[]{"ana.rojas@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        } finally {
            restore.run();
        }
    }
}
