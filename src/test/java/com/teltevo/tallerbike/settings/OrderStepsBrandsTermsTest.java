/*
 * Drives three settings screens opened from the control panel hub through
 * SettingsHubTest.controlPanel and open: the repair-order step switches, the brand grid with its
 * add dialog, and the proforma terms. The tests read and change the server's tables through the
 * live lists that Backend.server().rows returns. Each test that changes a table puts it back in a
 * finally block, so later tests start from the same data. Checks made after a load or save go
 * through Backend.await, since the screens fill and store their fields after the server answers.
 */
package com.teltevo.tallerbike.settings;

import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.BrandActivity;
import com.teltevo.tallerbike.activity.SettingsActivity;
import com.teltevo.tallerbike.activity.StepActivity;
import com.teltevo.tallerbike.activity.TermsConditionsProformActivity;
import com.teltevo.tallerbike.dialog.DialogVehicleBrand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reception steps, the brand list and the proforma terms. */
@RunWith(RobolectricTestRunner.class)
public class OrderStepsBrandsTermsTest {

    @Test
    public void theSwitchesShowTheStoredStepsAndAToggleIsStored() {
        // A live view of the server table. It is expected to be empty at the start, and the rows
        // the screen stores appear here.
        List<JsonObject> steps = Backend.server().rows("repair_order_steps");
        try {
            SettingsActivity hub = SettingsHubTest.controlPanel("demo@demo-shop.example", "DEMO_PASSWORD");
            StepActivity screen = SettingsHubTest.open(hub, R.id.cv_repairt_order_step, StepActivity.class);
            SwitchCompat parts = screen.findViewById(R.id.sw_choose_parts);
            // The screen fills its switches after loading, so the icon is checked only once the
            // switch has come on.
            Backend.await(parts::isChecked);
            assertEquals(R.drawable.oval_green, shadowOf(screen.findViewById(R.id.img_choose_parts).getBackground()).getCreatedFromResId());
            // Binding the stored steps stores nothing.
            assertTrue(steps.isEmpty());

            // Turning the step off stores one row. The wait is for that row to say show_step 0,
            // which means hidden.
            parts.setChecked(false);
            Backend.await(() -> steps.size() == 1 && steps.get(0).get("show_step").getAsInt() == 0);
            Backend.settle();
            // The choose-parts switch saves under step 3. is_carwash is 0 because the hub opens
            // this screen with the is_carwash extra set to 0 (see SettingsHubTest).
            assertEquals(3, steps.get(0).get("step_id").getAsInt());
            assertEquals(0, steps.get(0).get("is_carwash").getAsInt());
            Backend.await(() -> shadowOf(screen.findViewById(R.id.img_choose_parts).getBackground()).getCreatedFromResId() == R.drawable.oval_gray_500);

            // A fresh screen reads the stored row back. The vehicle history switch coming on marks
            // the load as done, and then choose parts must come up off.
            StepActivity again = SettingsHubTest.open(hub, R.id.cv_repairt_order_step, StepActivity.class);
            Backend.await(() -> ((SwitchCompat) again.findViewById(R.id.sw_vehicle_history)).isChecked());
            assertFalse(((SwitchCompat) again.findViewById(R.id.sw_choose_parts)).isChecked());
        } finally {
            // Removes the row the toggle stored, so the table is empty again even when an
            // assertion failed.
            steps.clear();
        }
    }

    @Test
    public void theBrandGridShowsTheBrandsOfTheBikeApp() {
        SettingsActivity hub = SettingsHubTest.controlPanel("demo@demo-shop.example", "DEMO_PASSWORD");
        BrandActivity screen = SettingsHubTest.open(hub, R.id.cv_car_brand, BrandActivity.class);
        RecyclerView grid = screen.findViewById(R.id.rv_list);
        // The count of five and a bike brand's name are awaited together because the adapter fills
        // after loading. The car brand's absence in the next line shows which brand list was
        // served.
        Backend.await(() -> grid.getAdapter().getItemCount() == 5 && Backend.shows(grid, "Trek"));
        assertFalse(Backend.shows(grid, "Toyota"));
    }

    @Test
    public void cancellingTheBrandDialogReportsTheCancel() {
        SettingsActivity hub = SettingsHubTest.controlPanel("demo@demo-shop.example", "DEMO_PASSWORD");
        BrandActivity screen = SettingsHubTest.open(hub, R.id.cv_car_brand, BrandActivity.class);
        screen.findViewById(R.id.fab).performClick();
        DialogVehicleBrand dialog = Backend.dialog(screen, DialogVehicleBrand.class);
        // A one-element array lets the lambda keep the reported option. It starts at 0, so only a
        // reported -1 passes.
        byte[] reported = {0};
        dialog.setListener((name, option) -> reported[0] = option);
        ((EditText) dialog.getDialog().findViewById(R.id.txt_name)).setText("Giant");
        // A name is typed first to show that cancelling reports -1 even when the field is filled.
        dialog.getDialog().findViewById(R.id.ibtn_cancel).performClick();
        assertEquals(-1, reported[0]);
    }

    @Test
    public void theTermsAreSavedOnLeavingAndTheScreenClosesOnlyWhenTheServerAnswersOne() {
        List<JsonObject> terms = Backend.server().rows("terms_conditions");
        List<JsonObject> links = Backend.server().rows("company_users");
        // The first company_users row is taken as the logged-in admin's link to the company.
        // Removing it below makes the server refuse the save.
        JsonObject link = links.get(0);
        try {
            SettingsActivity hub = SettingsHubTest.controlPanel("demo@demo-shop.example", "DEMO_PASSWORD");
            TermsConditionsProformActivity screen = SettingsHubTest.open(hub, R.id.cv_terms_and_conditions, TermsConditionsProformActivity.class);
            // The stored (empty) terms must have arrived before typing, or they would overwrite the fields.
            Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
            ((EditText) screen.findViewById(R.id.txt_title)).setText(" Quote terms ");
            ((EditText) screen.findViewById(R.id.txt_terms_and_conditions)).setText("Valid for 15 days.");
            ((SwitchCompat) screen.findViewById(R.id.sw_show_terms_and_conditions)).setChecked(true);

            // The admin no longer works for the company: the server refuses and the screen stays.
            links.remove(link);
            // Leaving the screen saves. With the link gone the save is refused, so once the
            // progress dialog closes the screen must still be open and no terms row may exist.
            screen.onBackPressed();
            Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(screen.isFinishing());
            assertTrue(terms.isEmpty());
            // Put back at index 0 so the row order matches the start.
            links.add(0, link);

            screen.onBackPressed();
            Backend.await(screen::isFinishing);
            // The title is stored with the spaces typed around it trimmed off.
            assertEquals("Quote terms", terms.get(0).get("title").getAsString());
            // The proforma screen saves under type_conditions_id 3, and the checked switch is
            // stored as 1.
            assertEquals(3, terms.get(0).get("type_conditions_id").getAsInt());
            assertEquals(1, terms.get(0).get("show_terms_and_conditions").getAsInt());

            TermsConditionsProformActivity again = SettingsHubTest.open(hub, R.id.cv_terms_and_conditions, TermsConditionsProformActivity.class);
            Backend.await(() -> ((EditText) again.findViewById(R.id.txt_terms_and_conditions)).getText().toString().equals("Valid for 15 days."));
            assertTrue(((SwitchCompat) again.findViewById(R.id.sw_show_terms_and_conditions)).isChecked());
        } finally {
            // Restores the link only if it is still missing, so a failure after the earlier re-add
            // does not add it twice.
            if (!links.contains(link)) links.add(0, link);
            terms.clear();
        }
    }
}
