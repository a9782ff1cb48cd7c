/*
 * Checks the settings hub reached from two entries on the main screen. The control-panel button in
 * the navigation header shows the company cards, and the drawer's settings item shows the service
 * cards. The static helpers log in, open the hub and tap a card: tap only reads the started
 * intent, while open builds the started screen so a test can work with it. The other settings
 * tests reuse controlPanel and open. The last two tests show that a card is also hidden by the
 * user's permissions and by the company's modules.
 */
package com.teltevo.tallerbike.settings;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.BrandActivity;
import com.teltevo.tallerbike.activity.CurrencyActivity;
import com.teltevo.tallerbike.activity.CurrencyFormatActivity;
import com.teltevo.tallerbike.activity.InvoiceSettingActivity;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.activity.PrinterListActivity;
import com.teltevo.tallerbike.activity.ServiceActivity;
import com.teltevo.tallerbike.activity.SettingGeneralActivity;
import com.teltevo.tallerbike.activity.SettingsActivity;
import com.teltevo.tallerbike.activity.StepActivity;
import com.teltevo.tallerbike.activity.StraighteningPaintingActivity;
import com.teltevo.tallerbike.activity.TermsConditionsProformActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings hub: its two entries on the main screen, the cards each shows, and where each card leads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {

    /** Logs in and opens the hub from the main screen's control panel button. */
    static SettingsActivity controlPanel(String email, String password) {
        MainActivity main = Backend.logIn(email, password);
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.btn_settings).performClick();
        // Backend.next builds the SettingsActivity that the header button started from main.
        return Backend.next(main, SettingsActivity.class);
    }

    /** Taps the card and returns the intent it started, which must be for the given screen. */
    static Intent tap(SettingsActivity hub, int card, Class<?> screen) {
        hub.findViewById(card).performClick();
        // getNextStartedActivity takes the oldest recorded intent off the queue, so each tap
        // checks the screen its own click started. If the click started nothing, the null intent
        // fails the test with a NullPointerException.
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the card and builds the screen it started. */
    static <T extends android.app.Activity> T open(SettingsActivity hub, int card, Class<T> screen) {
        // Unlike tap, this leaves the started intent for Backend.next, which turns it into a
        // running screen.
        hub.findViewById(card).performClick();
        return Backend.next(hub, screen);
    }

    private static boolean shown(SettingsActivity hub, int card) {
        // INVISIBLE and GONE both count as hidden.
        return hub.findViewById(card).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theControlPanelShowsTheCompanyCardsAndEachOpensItsScreen() {
        SettingsActivity hub = controlPanel("demo@demo-shop.example", "DEMO_PASSWORD");
        // These cards belong to the control-panel entry. The service cards in the next list must
        // be hidden here.
        for (int card : new int[]{R.id.cv_setting, R.id.cv_ivoice, R.id.cv_printer, R.id.cv_currency, R.id.cv_currency_format,
                R.id.cv_terms_and_conditions, R.id.cv_repairt_order_step, R.id.cv_car_brand})
            assertTrue(shown(hub, card));
        for (int card : new int[]{R.id.cv_repair_service, R.id.cv_painting_service, R.id.cv_review_service, R.id.cv_car_wash_service, R.id.cv_carwash_step})
            assertFalse(shown(hub, card));

        tap(hub, R.id.cv_setting, SettingGeneralActivity.class);
        tap(hub, R.id.cv_ivoice, InvoiceSettingActivity.class);
        tap(hub, R.id.cv_printer, PrinterListActivity.class);
        tap(hub, R.id.cv_currency, CurrencyActivity.class);
        tap(hub, R.id.cv_currency_format, CurrencyFormatActivity.class);
        tap(hub, R.id.cv_terms_and_conditions, TermsConditionsProformActivity.class);
        tap(hub, R.id.cv_car_brand, BrandActivity.class);
        // The default of -1 makes a missing is_carwash extra fail, so 0 shows the extra was sent
        // with the value 0.
        assertEquals(0, tap(hub, R.id.cv_repairt_order_step, StepActivity.class).getIntExtra("is_carwash", -1));
    }

    @Test
    public void theDrawerEntryShowsTheServiceCardsAndEachOpensItsScreen() {
        MainActivity main = Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_setting, 0);
        // Opening from the drawer item gives the other set of cards. Car brand and currency format
        // show under both entries.
        SettingsActivity hub = Backend.next(main, SettingsActivity.class);
        for (int card : new int[]{R.id.cv_repair_service, R.id.cv_painting_service, R.id.cv_review_service, R.id.cv_car_brand, R.id.cv_currency_format})
            assertTrue(shown(hub, card));
        for (int card : new int[]{R.id.cv_setting, R.id.cv_ivoice, R.id.cv_printer, R.id.cv_currency, R.id.cv_terms_and_conditions, R.id.cv_repairt_order_step})
            assertFalse(shown(hub, card));

        Intent repair = tap(hub, R.id.cv_repair_service, ServiceActivity.class);
        // Defaults of 0 make a missing service_type fail. Repair sends 1, painting 2 and review 3.
        assertEquals(1, repair.getIntExtra("service_type", 0));
        // The title is passed as a string resource id, not as text.
        assertEquals(R.string.admin_repair_services, repair.getIntExtra("title", 0));
        assertEquals(3, tap(hub, R.id.cv_review_service, ServiceActivity.class).getIntExtra("service_type", 0));
        Intent painting = tap(hub, R.id.cv_painting_service, StraighteningPaintingActivity.class);
        assertEquals(2, painting.getIntExtra("service_type", 0));
        // getByteExtra returns the default when the extra was put as another type, so this also
        // checks that OPTION is sent as a byte.
        assertEquals(12, painting.getByteExtra("OPTION", (byte) 0));
    }

    @Test
    public void thePaintingServiceItemCardListsThePaintingServices() {
        MainActivity main = Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_setting, 0);
        SettingsActivity hub = Backend.next(main, SettingsActivity.class);
        // The painting service item card also opens ServiceActivity, here listing the two painting
        // services.
        ServiceActivity services = open(hub, R.id.cv_painting_service_item, ServiceActivity.class);
        RecyclerView list = services.findViewById(R.id.rv_items);
        // The count and both names are awaited together because the list fills after the server
        // answers.
        Backend.await(() -> list.getAdapter().getItemCount() == 2 && Backend.shows(list, "Frame") && Backend.shows(list, "Fork and bars"));
        assertEquals(services.getString(R.string.painting_service_item), services.getTitle().toString());
    }

    /**
     * The hub is opened through the control panel, where the first test shows this card for the
     * admin.
     */
    @Test
    public void theCurrencyCardNeedsItsPermission() {
        // The foreman has the control panel but not seeccurrency.
        assertFalse(shown(controlPanel("demo.jefe.taller@demo-shop.example", "DEMO_PASSWORD"), R.id.cv_currency));
    }

    @Test
    public void thePaintingCardNeedsTheCompanysModule() {
        // Company 2 has no painting module.
        MainActivity main = Backend.logIn("admin@workshop.example", "Workshop-2024");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_setting, 0);
        SettingsActivity hub = Backend.next(main, SettingsActivity.class);
        // The repair card showing means the service cards load for this company, so the missing
        // painting card is due to its modules alone.
        assertTrue(shown(hub, R.id.cv_repair_service));
        assertFalse(shown(hub, R.id.cv_painting_service));
    }
}
