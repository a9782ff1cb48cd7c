/*
 * Exercises the company settings screens reached through the hub helpers in SettingsHubTest. It
 * checks that each change reaches the fake server's rows, the shared preferences, or the session
 * setting in GlobalContext, and that a reopened screen shows it. row() returns a row object from a
 * Backend collection, and the tests poll that object with Backend.await until a saved value
 * appears. Each test snapshots the collections it touches with Backend.keep and runs the returned
 * Runnable in finally. The switch test also resets its preference there.
 */
package com.teltevo.tallerbike.settings;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.InvoiceSettingActivity;
import com.teltevo.tallerbike.activity.SettingGeneralActivity;
import com.teltevo.tallerbike.activity.SettingsActivity;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.utility.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The company's general settings (switches, PDF templates) and its invoice data. */
@RunWith(RobolectricTestRunner.class)
public class CompanySettingsTest {

    /**
     * Returns the first row whose integer field equals the value. Optional.get() throws
     * NoSuchElementException when no row matches. The tests wait on this object's fields after a
     * save, so they rely on it being the row the server updates.
     */
    private static JsonObject row(String collection, String field, int value) {
        return Backend.server().rows(collection).stream().filter(r -> r.get(field).getAsInt() == value).findFirst().get();
    }

    /**
     * Waits for the holder because a row is bound only after layout. Returns the row's check-mark
     * view, whose visibility marks the chosen template.
     */
    private static View checkMark(RecyclerView list, int position) {
        Backend.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_is_select);
    }

    @Test
    public void theSwitchesAreKeptAndATappedTemplateIsStoredAndChecked() {
        JsonObject setting = row("settings", "company_id", 1);
        Runnable restore = Backend.keep("settings");
        try {
            SettingsActivity hub = SettingsHubTest.controlPanel("demo@demo-shop.example", "DEMO_PASSWORD");
            SettingGeneralActivity general = SettingsHubTest.open(hub, R.id.cv_setting, SettingGeneralActivity.class);
            ((SwitchCompat) general.findViewById(R.id.show_damages)).setChecked(true);
            assertTrue(PreferenceUtil.readBooleanFromPreferences("show_damages"));

            RecyclerView orders = general.findViewById(R.id.rv_orden_template), reviews = general.findViewById(R.id.rv_review_template);
            // Company 1 offers three order templates and two review templates. The check marks are
            // read only after both lists are filled.
            Backend.await(() -> orders.getAdapter().getItemCount() == 3 && reviews.getAdapter().getItemCount() == 2);
            assertEquals(View.VISIBLE, checkMark(orders, 0).getVisibility());
            assertTrue(Backend.shows(orders, "Repair order MX"));
            // The row at position 2 holds order template 3. Tapping it stores that id in the
            // setting row.
            orders.findViewHolderForAdapterPosition(2).itemView.performClick();
            Backend.await(() -> setting.get("order_template_id").getAsInt() == 3);
            Backend.settle();
            // Waits again after settling because the list rebinds its rows once the save returns.
            // Exactly one order row stays checked, as the next line confirms for position 0.
            Backend.await(() -> checkMark(orders, 2).getVisibility() == View.VISIBLE);
            assertEquals(View.INVISIBLE, checkMark(orders, 0).getVisibility());
            // Choosing an order template leaves the review template as it was.
            assertEquals(4, setting.get("review_template_id").getAsInt());
            // The PDFs read the template from the session's setting.
            assertEquals(3, GlobalContext.getInstance().getSetting().getOrder_template_id());

            // Reopening reads the switch from the preference and the template from the stored
            // setting.
            SettingGeneralActivity again = SettingsHubTest.open(hub, R.id.cv_setting, SettingGeneralActivity.class);
            assertTrue(((SwitchCompat) again.findViewById(R.id.show_damages)).isChecked());
            RecyclerView stored = again.findViewById(R.id.rv_orden_template);
            Backend.await(() -> stored.getAdapter().getItemCount() == 3);
            assertEquals(View.VISIBLE, checkMark(stored, 2).getVisibility());
        } finally {
            restore.run();
            // The preference lives outside the server, so the snapshot does not cover it and the
            // test resets it by hand.
            PreferenceUtil.saveBooleanToPreferences("show_damages", false);
        }
    }

    @Test
    public void editedInvoiceDataIsSavedAndShownWhenTheScreenOpensAgain() {
        JsonObject company = row("companies", "id", 1), setting = row("settings", "company_id", 1);
        Runnable restore = Backend.keep("companies", "settings");
        try {
            SettingsActivity hub = SettingsHubTest.controlPanel("demo@demo-shop.example", "DEMO_PASSWORD");
            InvoiceSettingActivity invoice = SettingsHubTest.open(hub, R.id.cv_ivoice, InvoiceSettingActivity.class);
            assertEquals("Avenida Central 100, San José", ((EditText) invoice.findViewById(R.id.txt_company_address)).getText().toString());
            // The block with the deadline and CAI fields is hidden for company 1. The next test
            // shows it for company 2.
            assertEquals(View.GONE, invoice.findViewById(R.id.ly_container).getVisibility());
            ((EditText) invoice.findViewById(R.id.txt_main_phone)).setText("+506 2222 9999");
            ((EditText) invoice.findViewById(R.id.txt_title_text_of_legal_identification)).setText("Cédula");
            // Saving writes the phone to the company row and the legal-identification label to the
            // setting row (lbl_ced_juridical), so the test checks both.
            shadowOf(invoice).clickMenuItem(R.id.item_save);
            Backend.await(() -> company.get("main_phone").getAsString().equals("+506 2222 9999"));
            Backend.settle();
            assertEquals("Cédula", setting.get("lbl_ced_juridical").getAsString());
            // The deadline was not touched, yet the save writes it back unchanged.
            assertEquals("2030-12-31 00:00:00", company.get("invoice_deadline").getAsString());

            // A switch saves at once.
            ((SwitchCompat) invoice.findViewById(R.id.sw_show_terms_and_conditions)).setChecked(true);
            Backend.await(() -> setting.get("show_terms_and_conditions").getAsInt() == 1);
            Backend.settle();

            // A fresh screen loads the saved values from the server rows, not from the closed
            // screen.
            InvoiceSettingActivity again = SettingsHubTest.open(hub, R.id.cv_ivoice, InvoiceSettingActivity.class);
            assertEquals("+506 2222 9999", ((EditText) again.findViewById(R.id.txt_main_phone)).getText().toString());
            assertEquals("Cédula", ((EditText) again.findViewById(R.id.txt_title_text_of_legal_identification)).getText().toString());
            assertTrue(((SwitchCompat) again.findViewById(R.id.sw_show_terms_and_conditions)).isChecked());
        } finally {
            restore.run();
        }
    }

    @Test
    public void inHondurasThePickedDeadlineIsSavedAndASaveWithoutPickingKeepsIt() {
        JsonObject company = row("companies", "id", 2);
        Runnable restore = Backend.keep("companies");
        try {
            SettingsActivity hub = SettingsHubTest.controlPanel("admin@workshop.example", "Workshop-2024");
            InvoiceSettingActivity invoice = SettingsHubTest.open(hub, R.id.cv_ivoice, InvoiceSettingActivity.class);
            assertEquals(View.VISIBLE, invoice.findViewById(R.id.ly_container).getVisibility());
            TextView deadline = invoice.findViewById(R.id.txt_invoice_deadline);
            // The row stores the deadline as "yyyy-MM-dd HH:mm:ss", and the screen shows it as
            // dd/MM/yyyy.
            assertEquals("31/12/2030", deadline.getText().toString());

            ((EditText) invoice.findViewById(R.id.txt_cai)).setText("  ABC-123  ");
            shadowOf(invoice).clickMenuItem(R.id.item_save);
            Backend.await(() -> company.get("cai").getAsString().equals("ABC-123"));
            Backend.settle();
            // Saving without opening the picker keeps the stored deadline as it was.
            assertEquals("2030-12-31 00:00:00", company.get("invoice_deadline").getAsString());

            invoice = SettingsHubTest.open(hub, R.id.cv_ivoice, InvoiceSettingActivity.class);
            TextView kept = invoice.findViewById(R.id.txt_invoice_deadline);
            assertEquals("31/12/2030", kept.getText().toString());
            kept.performClick();
            Backend.await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePickerDialog counts months from 0, so month 5 becomes 06 in both the label and
            // the stored value.
            picker.updateDate(2031, 5, 30);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Backend.await(() -> kept.getText().toString().equals("30/06/2031"));
            shadowOf(invoice).clickMenuItem(R.id.item_save);
            Backend.await(() -> company.get("invoice_deadline").getAsString().equals("2031-06-30 00:00:00"));
            Backend.settle();
        } finally {
            restore.run();
        }
    }
}
