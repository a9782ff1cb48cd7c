/*
 * Tests the note screen opened from the first electronic document's row menu. A credit note with a
 * corrected line is stored once a cash register is chosen and is sent on as a document of its own.
 * A debit note whose line lacks a price is refused, and a cancellation is stored once and refused
 * the second time. note() reuses the ElectronicBillingTest helpers to reach the row and builds the
 * started note screen from its intent; line() fills the first item line.
 */
package com.teltevo.tallerbike.billing;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.ElectronicBillingNoteActivity;
import com.teltevo.tallerbike.activity.ElectronicBillingReportsActivity;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.model.CashAdmin;
import com.teltevo.tallerbike.orders.Seed;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Credit and debit notes and cancellations of an electronic invoice, from the reports' row menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ElectronicNoteTest {

    @Rule
    public final Seed seed = new Seed("settings", "electronic_billing", "invoices", "invoice_notes", "cash_admins");

    /** The note screen the first document's row menu opens with that entry. */
    static ElectronicBillingNoteActivity note(ElectronicBillingReportsActivity reports, int entry) {
        // Waits for 501 and 502 under the all tab, so the menu acts on document 501.
        Backend.await(() -> List.of("501", "502").equals(ElectronicBillingTest.numbers(ElectronicBillingTest.tab(reports, -1))));
        ElectronicBillingTest.menu(ElectronicBillingTest.tab(reports, -1), 0, entry);
        // Robolectric only records the intent the menu starts, so the note screen is built from it
        // here and then settled.
        Intent intent = shadowOf(reports).getNextStartedActivity();
        ElectronicBillingNoteActivity opened = Robolectric.buildActivity(ElectronicBillingNoteActivity.class, intent).setup().get();
        Backend.settle();
        return opened;
    }

    private static void line(ElectronicBillingNoteActivity screen, String quantity, String description, String price) {
        RecyclerView lines = screen.findViewById(R.id.rv_items);
        // The list may lay out its first line after setup, hence the wait; only that line is
        // filled.
        Backend.await(() -> lines.findViewHolderForAdapterPosition(0) != null);
        View row = lines.findViewHolderForAdapterPosition(0).itemView;
        ((EditText) row.findViewById(R.id.txt_quantity)).setText(quantity);
        ((EditText) row.findViewById(R.id.txt_description)).setText(description);
        ((EditText) row.findViewById(R.id.txt_price)).setText(price);
    }

    @Test
    public void aCreditNoteFixingAnAmountIsStoredOnceARegisterIsChosen() {
        ElectronicBillingNoteActivity screen = note(ElectronicBillingTest.reports(), R.id.item_add_credit_note);
        // The credit note entry opens with the credit note switch already on.
        assertTrue(((androidx.appcompat.widget.SwitchCompat) screen.findViewById(R.id.sw_credit_note)).isChecked());
        ((BetterSpinner) screen.findViewById(R.id.sp_reference_note)).getOnItemClickListener().onItemClick(null, null, 2, 2);
        // Reference position 2 makes the item lines visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.container_recycler).getVisibility());
        line(screen, "1", "Price agreed after the repair", "1000");
        ((EditText) screen.findViewById(R.id.txt_observations)).setText("The client was overcharged");

        // No register is held yet: the first tap asks for one, index 0 is chosen, and the second
        // tap stores the note.
        screen.findViewById(R.id.btn_add_note).performClick();
        Invoicing.chooseRegister(screen, 0);
        screen.findViewById(R.id.btn_add_note).performClick();
        Backend.await(screen::isFinishing);
        JsonObject note = Backend.server().rows("invoice_notes").get(0);
        assertEquals(3, note.get("note_type").getAsInt());
        assertEquals(3, note.get("note_reference").getAsInt());
        assertEquals("The client was overcharged", note.get("observation").getAsString());
        // One line of quantity 1 at price 1000 gives the 1,000 total; both type and reference are
        // stored as 3.
        assertEquals(1000.0, note.get("total").getAsDouble(), 0);
        assertEquals(1, note.getAsJsonArray("item_list").size());
        assertEquals("Price agreed after the repair", note.getAsJsonArray("item_list").get(0).getAsJsonObject().get("description").getAsString());
        // The note is sent on as a credit note document of its own.
        JsonObject document = Backend.server().rows("electronic_billing").get(3);
        assertEquals(3, document.get("document_type_id").getAsInt());
        assertEquals(1, document.get("sales_id").getAsInt());
    }

    @Test
    public void aNoteWithoutValidLinesIsRefusedAndASaleIsCancelledOnlyOnce() {
        ElectronicBillingReportsActivity reports = ElectronicBillingTest.reports();
        // Register row 1, dated today, is held beforehand, so no register choice comes between the
        // notes.
        CashAdmin register = new Gson().fromJson(Seed.row("cash_admins", 1), CashAdmin.class);
        register.setDate(new Date());
        GlobalContext.getInstance().setCashAdmin(register);

        ElectronicBillingNoteActivity debit = note(reports, R.id.item_add_debit_note);
        ((BetterSpinner) debit.findViewById(R.id.sp_reference_note)).getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The line has a quantity and a description but an empty price, so the screen refuses it
        // with a message and stays open.
        line(debit, "2", "Chain lube", "");
        debit.findViewById(R.id.btn_add_note).performClick();
        Backend.await(() -> Backend.shows(debit.getWindow().getDecorView(), debit.getString(R.string.something_wrong_try_again)));
        assertFalse(debit.isFinishing());
        // Its OK closes the message, so the later screen's message does not wait behind it (Material
        // holds a waiting message only weakly, and a garbage collection could drop it).
        debit.findViewById(R.id.snackbar_action).performClick();
        Backend.await(() -> !Backend.shows(debit.getWindow().getDecorView(), debit.getString(R.string.something_wrong_try_again)));
        // Nothing was stored, so the first note read below is the cancellation's.
        assertTrue(Backend.server().rows("invoice_notes").isEmpty());

        ElectronicBillingNoteActivity cancel = note(reports, R.id.item_cancel_document);
        // A cancellation hides the reference spinner and needs no lines.
        assertEquals(View.GONE, cancel.findViewById(R.id.container_spinner).getVisibility());
        cancel.findViewById(R.id.btn_add_note).performClick();
        Backend.await(cancel::isFinishing);
        JsonObject note = Backend.server().rows("invoice_notes").get(0);
        assertEquals(1, note.get("note_reference").getAsInt());
        // The cancellation references document 1 with a total of 10,170 and marks invoice 1
        // cancelled.
        assertEquals(10170.0, note.get("total").getAsDouble(), 0);
        assertEquals(1, Seed.row("invoices", 1).get("cancelled").getAsInt());

        ElectronicBillingNoteActivity again = note(reports, R.id.item_cancel_document);
        again.findViewById(R.id.btn_add_note).performClick();
        // Cancelling the same sale again is refused, and only one note remains.
        Backend.await(() -> Backend.shows(again.getWindow().getDecorView(), again.getString(R.string.something_wrong_try_again)));
        assertEquals(1, Backend.server().rows("invoice_notes").size());
    }
}
