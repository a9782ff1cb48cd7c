/*
 * Covers the currency screens: the list of available currencies and the company's own currencies,
 * their per-row toolbar menus and edit dialog, and the number-format screen whose choices show in
 * the currency amounts. Rows are found by laying the window out at a fixed size and scanning the
 * RecyclerView's children for their "symbol - name" text. The assertions therefore work on the
 * views as drawn rather than on adapter positions. The server's company_currencies rows are looked
 * up by company and currency id to check what each action stored or removed.
 */
package com.teltevo.tallerbike.settings;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.CurrencyActivity;
import com.teltevo.tallerbike.activity.CurrencyFormatActivity;
import com.teltevo.tallerbike.activity.SettingsActivity;
import com.teltevo.tallerbike.dialog.currency.DialogCurrency;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The company's currencies and the number format. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyTest {

    /**
     * Used to build the launching Intent and to resolve the permission message string.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The list, after its window is measured and laid out again (the rows follow the adapter's changes). */
    private static RecyclerView laidOut(RecyclerView list) {
        // Measured exactly at 1080 by 1920 pixels. Rows beyond that height are not children, so
        // row() cannot find them.
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The row of the list whose name reads "symbol - name". */
    private static View row(RecyclerView list, String name) {
        // Lays the list out first so its children match the adapter. Returns the first child
        // showing the text, and fails with the name when none does.
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (Backend.shows(list.getChildAt(i), name)) return list.getChildAt(i);
        throw new AssertionError("no row " + name);
    }

    private static Menu menu(View row) {
        // Each row carries its own Toolbar, whose menu holds Edit, Delete and Select.
        return ((Toolbar) row.findViewById(R.id.toolbar)).getMenu();
    }

    private static JsonObject companyCurrency(int companyId, int currencyId) {
        // Returns null when the company has no row for that currency, which is how deletion is
        // checked.
        return Backend.server().rows("company_currencies").stream()
                .filter(c -> c.get("company_id").getAsInt() == companyId && c.get("currency_id").getAsInt() == currencyId)
                .findFirst().orElse(null);
    }

    /**
     * Runs as a user allowed to change currencies, on company 1, which starts with two of its own
     * currencies and four available ones.
     */
    @Test
    public void addEditSelectAndDeleteACompanyCurrency() {
        Runnable restore = Backend.keep("company_currencies");
        try {
            SettingsActivity hub = SettingsHubTest.controlPanel("demo@demo-shop.example", "DEMO_PASSWORD");
            CurrencyActivity screen = SettingsHubTest.open(hub, R.id.cv_currency, CurrencyActivity.class);
            RecyclerView available = screen.findViewById(R.id.rv_choose_currency), company = screen.findViewById(R.id.rv_selected_currency);
            Backend.await(() -> laidOut(available).getChildCount() == 4 && laidOut(company).getChildCount() == 2);
            View usd = row(company, "$ - Dólar");
            // The dollar row offers neither Edit nor Delete.
            assertFalse(menu(usd).findItem(R.id.item_edit).isVisible());
            assertFalse(menu(usd).findItem(R.id.item_delete).isVisible());
            // The colón starts as the selected currency.
            assertEquals(View.VISIBLE, row(company, "₡ - Colón").findViewById(R.id.img_checked).getVisibility());

            // Adding takes the rate from the exchange-rate service.
            row(available, "€ - Euro").performClick();
            // The euro moves between the lists: the company list grows to 3 and the available list
            // shrinks to 3, while a server row appears.
            Backend.await(() -> companyCurrency(1, 4) != null && laidOut(company).getChildCount() == 3 && laidOut(available).getChildCount() == 3);
            // A delta of 0 asks for the exact rate that was stored.
            assertEquals(0.92, companyCurrency(1, 4).get("exchange_rate").getAsDouble(), 0);
            assertTrue(Backend.shows(row(company, "€ - Euro"), "€ 0.92"));

            menu(row(company, "€ - Euro")).performIdentifierAction(R.id.item_edit, 0);
            // The dialog fragment can be attached before its Dialog is created, so the test waits
            // for both.
            Backend.await(() -> dialog(screen) != null && dialog(screen).getDialog() != null);
            DialogCurrency edit = dialog(screen);
            ((EditText) edit.getDialog().findViewById(R.id.txt_exchange_rate)).setText("0.95");
            edit.getDialog().findViewById(R.id.ibtn_save).performClick();
            Backend.await(() -> Backend.shows(company, "€ 0.95"));
            assertEquals(0.95, companyCurrency(1, 4).get("exchange_rate").getAsDouble(), 0);

            // Selecting the euro clears the flag on the colón, so exactly one currency stays
            // selected.
            menu(row(company, "€ - Euro")).performIdentifierAction(R.id.item_select, 0);
            Backend.await(() -> companyCurrency(1, 4).get("is_selected").getAsInt() == 1);
            Backend.settle();
            assertEquals(0, companyCurrency(1, 1).get("is_selected").getAsInt());
            // Waits on the check mark because the rows rebind after the server answers.
            Backend.await(() -> row(company, "€ - Euro").findViewById(R.id.img_checked).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, row(company, "₡ - Colón").findViewById(R.id.img_checked).getVisibility());
            // Only the USD row lacks Edit, whichever row each card now shows.
            assertTrue(menu(row(company, "₡ - Colón")).findItem(R.id.item_edit).isVisible());
            assertTrue(menu(row(company, "€ - Euro")).findItem(R.id.item_edit).isVisible());

            // Deleting the colón removes its server row and returns it to the available list.
            menu(row(company, "₡ - Colón")).performIdentifierAction(R.id.item_delete, 0);
            Backend.await(() -> companyCurrency(1, 1) == null && laidOut(available).getChildCount() == 4);
            // row() throws when nothing matches, so this line asserts that the colón is listed as
            // available again.
            row(available, "₡ - Colón");
        } finally {
            restore.run();
        }
    }

    /**
     * The first DialogCurrency in the fragment manager, or null when none is attached.
     */
    private static DialogCurrency dialog(CurrencyActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments())
            if (fragment instanceof DialogCurrency) return (DialogCurrency) fragment;
        return null;
    }

    @Test
    public void withoutItsPermissionsACurrencyIsNeitherAddedNorEditedNorDeleted() {
        Backend.logIn("demo.jefe.taller@demo-shop.example", "DEMO_PASSWORD");
        // As the proforma screen opens it, with the currency that needs a rate marked.
        CurrencyActivity screen = Robolectric.buildActivity(CurrencyActivity.class,
                new Intent(app, CurrencyActivity.class).putExtra("currency_id", 4)).setup().get();
        RecyclerView available = screen.findViewById(R.id.rv_choose_currency);
        Backend.await(() -> laidOut(available).getChildCount() == 4);
        View euro = row(available, "€ - Euro");
        // The currency passed in the extra shows a warning mark on its row.
        assertEquals(View.VISIBLE, euro.findViewById(R.id.img_warning).getVisibility());
        euro.performClick();
        // A refused add shows the permission message in the window instead of adding a row.
        Backend.await(() -> Backend.shows(screen.getWindow().getDecorView(), app.getString(R.string.currently_you_do_not_have_permission_to_perform_this_action)));
        assertEquals(4, available.getAdapter().getItemCount());
        assertEquals(null, companyCurrency(1, 4));

        // Edit and Delete, with no view holding the focus, refuse without a crash: no dialog, nothing deleted.
        RecyclerView company = screen.findViewById(R.id.rv_selected_currency);
        Backend.await(() -> laidOut(company).getChildCount() == 2);
        // Focus is cleared before each action, and the test asserts that nothing holds it, so Edit
        // and Delete both run with no focused view.
        for (int action : new int[]{R.id.item_edit, R.id.item_delete}) {
            screen.getWindow().getDecorView().clearFocus();
            View colon = row(company, "₡ - Colón");
            assertNull(screen.getCurrentFocus());
            menu(colon).performIdentifierAction(action, 0);
        }
        // No edit dialog opened, and the colón's server row is still there.
        assertEquals(null, dialog(screen));
        assertTrue(companyCurrency(1, 1) != null);
    }

    @Test
    public void theNumberFormatChangesThePreviewAndTheAmountsOfOtherScreens() {
        SettingsActivity hub = SettingsHubTest.controlPanel("demo@demo-shop.example", "DEMO_PASSWORD");
        CurrencyFormatActivity format = SettingsHubTest.open(hub, R.id.cv_currency_format, CurrencyFormatActivity.class);
        TextView preview = format.findViewById(R.id.tv_currency_format_number);
        // The starting format uses two decimals, a point as the decimal separator and a comma
        // between thousands.
        assertEquals("10,500.25", preview.getText().toString());
        format.findViewById(R.id.ibtn_add).performClick();
        // One more decimal place, then the decimal comma. The thousands switch turns on with it,
        // so the preview reads with points between thousands and a comma before the three
        // decimals.
        format.findViewById(R.id.sw_decimals_coma).performClick();
        assertEquals("10.500,253", preview.getText().toString());
        assertTrue(((androidx.appcompat.widget.SwitchCompat) format.findViewById(R.id.sw_thousands_point)).isChecked());

        CurrencyActivity currencies = SettingsHubTest.open(hub, R.id.cv_currency, CurrencyActivity.class);
        RecyclerView company = currencies.findViewById(R.id.rv_selected_currency);
        Backend.await(() -> laidOut(company).getChildCount() == 2);
        // The currency screen applies the same format: a comma before three decimals.
        assertTrue(Backend.shows(company, "₡ 512,350"));

        // Four presses starting from three decimals.
        format.findViewById(R.id.ibtn_less).performClick();
        format.findViewById(R.id.ibtn_less).performClick();
        format.findViewById(R.id.ibtn_less).performClick();
        format.findViewById(R.id.ibtn_less).performClick();
        assertEquals("10.500", preview.getText().toString());
        // The count reads 0 after four presses from three, so it does not go below 0. The preview
        // drops its decimal part.
        assertEquals("0", ((TextView) format.findViewById(R.id.tv_number_decimal)).getText().toString());
    }
}
