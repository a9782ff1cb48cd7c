/*
 * Drives the proforma editor under Robolectric, starting from the list screen. Each test reaches
 * GenerateProformActivity through the list's add or edit button, works its views and dialogs, and
 * then checks both the screen and the rows the test server holds. The helpers are static so that
 * ProformaLinesTest can reuse them: started and edit reach the editor, text reads a view, money
 * formats expected amounts, and dialog finds a shown dialog fragment. Robolectric does not run
 * started activities by itself, so each one is built through Backend.next and its result is handed
 * back with receiveResult. Most checks poll with Backend.await because the app answers
 * asynchronously.
 */
package com.teltevo.tallerbike.proformas;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.orders.Seed;
import com.teltevo.tallerbike.activity.ClientActivity;
import com.teltevo.tallerbike.activity.GenerateProformActivity;
import com.teltevo.tallerbike.activity.ProformaMainActivity;
import com.teltevo.tallerbike.activity.ViewPdfActivity;
import com.teltevo.tallerbike.dialog.DialogChoosePhoto;
import com.teltevo.tallerbike.dialog.currency.DialogCurrencyPos;
import com.teltevo.tallerbike.dialog.invoice.DialogDiscount;
import com.teltevo.tallerbike.model.proforma.Proforma;
import com.teltevo.tallerbike.utility.PatternFormatUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.teltevo.tallerbike.proformas.ProformaListTest.list;
import static com.teltevo.tallerbike.proformas.ProformaListTest.row;
import static com.teltevo.tallerbike.proformas.ProformaListTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new proforma from the list, and the proforma editor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ProformaEditorTest {

    /**
     * The rule is built with the names of the proforma tables whose rows these tests read and
     * assert on.
     */
    @Rule
    public final Seed seed = new Seed("proformas", "proforma_items", "proforma_photos");

    /** Waits until the activity has started one of that type, then builds it. */
    static <T extends android.app.Activity> T started(android.app.Activity from, Class<T> type) {
        // Peeks without consuming, so the intent is still queued for Backend.next to build. Only
        // the head of the queue is checked, so the wanted activity must be the next one started.
        Backend.await(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
        });
        return Backend.next(from, type);
    }

    /** The editor as the list's edit button opens it, bound to the proforma. */
    static GenerateProformActivity edit(int position) {
        // Row positions count from the newest proforma: in the seed, position 0 is proforma 2 and
        // position 1 is proforma 1.
        ProformaMainActivity proformas = ProformaListTest.openProformas();
        // Waits for both seeded active rows before tapping, so the row at that position exists.
        RecyclerView active = list(proformas, 0, 2);
        row(active, position).findViewById(R.id.ibtn_edit).performClick();
        GenerateProformActivity editor = started(proformas, GenerateProformActivity.class);
        // The total and the currency button fill only after the proforma and its currency load;
        // reading fields before that would see empty text.
        Backend.await(() -> text(editor, R.id.txt_total).length() > 0 && !text(editor, R.id.btn_currency).isEmpty());
        Backend.settle();
        return editor;
    }

    /**
     * The id must name a TextView or a subclass such as EditText or Button, or the cast fails.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The stored flag, as the stub or the app (1/0) wrote it. */
    static boolean active(JsonObject row) {
        // The whole string must match, so values such as "10" or "True" count as inactive.
        return row.get("is_active").getAsString().matches("true|1");
    }

    static String money(double amount) {
        // Uses the app's own currency pattern, so an expected string such as money(27000) compares
        // equal to the subtotal the screen shows.
        return PatternFormatUtility.CURRENCY_FORMAT_POS(amount);
    }

    @Test
    public void aNewProformaIsStoredAndOpenedInTheEditor() {
        ProformaMainActivity proformas = ProformaListTest.openProformas();
        list(proformas, 0, 2);
        proformas.findViewById(R.id.fab_add).performClick();
        GenerateProformActivity editor = started(proformas, GenerateProformActivity.class);
        // The add button stores the proforma first; the editor gets it back through the intent's
        // "item" extra, which carries the new id.
        Proforma proforma = (Proforma) editor.getIntent().getSerializableExtra("item");
        JsonObject row = stored(proforma.getId());
        // The seed holds three proformas, so the new one takes number 4, and the header text then
        // ends with " 4".
        assertEquals(4, row.get("proform_number").getAsInt());
        assertEquals(1, row.get("company_id").getAsInt());
        assertTrue(active(row));
        // The list screen finishes once it opens the editor, instead of staying beneath it.
        assertTrue(proformas.isFinishing());
        Backend.await(() -> text(editor, R.id.tv_proforma_id).endsWith(" 4"));
        // A new proforma has no lines, so its total is zero.
        assertEquals(money(0), text(editor, R.id.txt_total));
    }

    @Test
    public void editClientContactVehicleDateNotesAndColourThenSave() {
        GenerateProformActivity editor = edit(1);
        assertEquals("Ana Rojas", text(editor, R.id.atxt_client_name));
        // All lines are taxed at 13 %: a net of 27000 gives 3510 tax, and 27000 + 3510 = 30510.
        assertEquals(money(27000), text(editor, R.id.txt_subtotal));
        assertEquals(money(3510), text(editor, R.id.txt_tax));
        assertEquals(money(30510), text(editor, R.id.txt_total));

        // Another client from the client list.
        editor.findViewById(R.id.atxt_client_name).performClick();
        // Read before the client list is built, so its request intent can be passed back with the
        // result below.
        ShadowActivity.IntentForResult pick = shadowOf(editor).peekNextStartedActivityForResult();
        ClientActivity clients = Backend.next(editor, ClientActivity.class);
        RecyclerView list = clients.findViewById(R.id.rv_list);
        Backend.await(() -> list.getAdapter().getItemCount() == 5);
        // Row 1 of the five clients is Bruno Castillo, stored later as client_id 2.
        row(list, 1).performClick();
        // Hands the client list's result code and intent to the editor's onActivityResult, which
        // Robolectric does not do on its own.
        shadowOf(editor).receiveResult(pick.intent, shadowOf(clients).getResultCode(), shadowOf(clients).getResultIntent());
        assertEquals("Bruno Castillo", text(editor, R.id.atxt_client_name));

        ((EditText) editor.findViewById(R.id.txt_client_phone)).setText("+506 7000 0000");
        ((EditText) editor.findViewById(R.id.txt_observations)).setText("Front and rear brakes");

        // Brand and model: the brands of bicycles, then the models of the brand picked.
        AutoCompleteTextView brand = editor.findViewById(R.id.sp_brand);
        AutoCompleteTextView model = editor.findViewById(R.id.sp_model);
        // The brand list is usable only once its loading view is hidden and an adapter is set;
        // calling the listener earlier would fail.
        Backend.await(() -> !editor.findViewById(R.id.pw_loading_brand).isShown() && brand.getAdapter() != null);
        // Calls the listener directly with position 1 and id 1, as a tap on the second brand
        // would; that brand is stored as brand_id 2.
        brand.getOnItemClickListener().onItemClick(null, null, 1, 1);
        // Picking a brand loads its models, and the await holds until only Rockhopper is offered;
        // it is stored as model_id 3.
        Backend.await(() -> model.getAdapter().getCount() == 1 && model.getAdapter().getItem(0).toString().equals("Rockhopper"));
        model.getOnItemClickListener().onItemClick(null, null, 0, 0);

        editor.findViewById(R.id.txt_end_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 0 is January; the expected text below passes month 1
        // for the same date.
        date.updateDate(2031, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> text(editor, R.id.txt_end_date).equals(PatternFormatUtility.GET_DATE_FORMAT_LA(
                PatternFormatUtility.GET_DATE_FORMAT_LA(2031, 1, 15))));

        editor.findViewById(R.id.btn_choose_color).performClick();
        android.app.AlertDialog colour = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the colour dialog without changing anything still stores a nonzero colour.
        colour.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> !colour.isShowing());

        shadowOf(editor).clickMenuItem(R.id.item_save);
        ViewPdfActivity pdf = started(editor, ViewPdfActivity.class);
        // Saving opens the PDF viewer with OPTION 3, the same value the list's share button sends.
        assertEquals(3, pdf.getIntent().getByteExtra("OPTION", (byte) 0));
        // The edits are checked on the stored row, while the total stays 30510 because no line
        // changed.
        JsonObject row = stored(1);
        assertEquals(2, row.get("client_id").getAsInt());
        assertEquals("Bruno Castillo", row.get("client_name").getAsString());
        assertEquals("+506 7000 0000", row.get("client_phone").getAsString());
        assertEquals("Front and rear brakes", row.get("observation").getAsString());
        // Only the date part is compared, since the stored value may carry a time after it.
        assertTrue(row.get("due_date").getAsString().startsWith("2031-01-15"));
        JsonObject vehicle = row.getAsJsonObject("vehicle");
        assertEquals(2, vehicle.get("brand_id").getAsInt());
        assertEquals(3, vehicle.get("model_id").getAsInt());
        assertNotEquals(0, vehicle.get("color").getAsInt());
        assertEquals(30510.0, row.get("total").getAsDouble(), 0.001);
    }

    static JsonObject line(int id) {
        // Throws NoSuchElementException when no line has that id, because get is called on an
        // empty Optional.
        return Backend.server().rows("proforma_items").stream().filter(l -> l.get("id").getAsInt() == id).findFirst().get();
    }

    @Test
    public void aDiscountIsAppliedToEveryLineAndStored() {
        GenerateProformActivity editor = edit(1);
        editor.findViewById(R.id.btn_discount).performClick();
        // The discount dialog is a fragment found by its tag once it has been shown.
        Backend.await(() -> editor.getSupportFragmentManager().findFragmentByTag("dialog_set_discount") != null);
        DialogDiscount dialog = (DialogDiscount) editor.getSupportFragmentManager().findFragmentByTag("dialog_set_discount");
        ((EditText) dialog.getDialog().findViewById(R.id.txt_discount)).setText("10");
        dialog.getDialog().findViewById(R.id.ibtn_save).performClick();
        // 10 % off the net 27000, and the tax on what is left.
        assertEquals(money(2700), text(editor, R.id.btn_discount));
        // 27000 less 2700 is 24300; 13 % of that is 3159, and 24300 + 3159 = 27459.
        assertEquals(money(27459), text(editor, R.id.txt_total));
        JsonObject row = stored(1);
        // row is fetched once, and the await rereads its total on every poll until the editor's
        // store shows.
        Backend.await(() -> row.get("total").getAsDouble() == 27459.0);
        Backend.settle();
        // The percentage, the amount and the tax on the discounted net are all stored.
        assertEquals(10.0, row.get("discount_percent").getAsDouble(), 0.001);
        assertEquals(2700.0, row.get("discount").getAsDouble(), 0.001);
        assertEquals(3159.0, row.get("total_tax").getAsDouble(), 0.001);
    }

    @Test
    public void anotherWorkingCurrencyConvertsTheLines() {
        // The chain is charged without tax on this proforma.
        line(3).addProperty("apply_iva", 0);
        // The change is made before edit, so the editor loads the chain as untaxed.
        GenerateProformActivity editor = edit(1);
        editor.findViewById(R.id.btn_currency).performClick();
        // Waits for the dialog and both of its currencies; row 1 is the one selected.
        Backend.await(() -> dialog(editor, DialogCurrencyPos.class) != null
                && ((RecyclerView) dialog(editor, DialogCurrencyPos.class).getDialog().findViewById(R.id.rv_items)).getAdapter().getItemCount() == 2);
        RecyclerView currencies = dialog(editor, DialogCurrencyPos.class).getDialog().findViewById(R.id.rv_items);
        ((androidx.appcompat.widget.Toolbar) row(currencies, 1).findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_select, 0);
        Backend.await(() -> text(editor, R.id.btn_currency).equals("USD"));
        // Selecting a currency also stores it on the user as currency_id 3.
        assertEquals(3, Backend.server().rows("users").get(0).get("currency_id").getAsInt());
        // Prices go from colones to dollars (512.35 a dollar); a taxed line keeps its net price apart.
        JsonObject service = line(1), chain = line(3);
        // 8.82 and 7.81 dollars are about 4520 and 4000 colones, the service with and without its
        // 13 % tax. The untaxed chain reads 39.7 for its price, price_iva and total.
        Backend.await(() -> chain.get("price").getAsDouble() == 39.7 && service.get("price").getAsDouble() == 8.82);
        Backend.settle();
        assertEquals(7.81, service.get("price_iva").getAsDouble(), 0.001);
        assertEquals(39.7, chain.get("price_iva").getAsDouble(), 0.001);
        assertEquals(39.7, chain.get("total").getAsDouble(), 0.001);
        // The proforma row also takes currency 3.
        Backend.await(() -> stored(1).get("currency_id").getAsInt() == 3);
        Backend.settle();
    }

    static androidx.fragment.app.DialogFragment dialog(androidx.fragment.app.FragmentActivity activity, Class<?> type) {
        // Returns the first fragment of that type whose dialog exists, or null; a fragment whose
        // dialog has not been created yet is skipped, so callers can read its views at once.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && ((androidx.fragment.app.DialogFragment) f).getDialog() != null) return (androidx.fragment.app.DialogFragment) f;
        return null;
    }

    @Test
    public void aGalleryPhotoIsUploadedAndPrintedOrNot() throws Exception {
        GenerateProformActivity editor = edit(1);
        // The photo button opens the dialog for choosing where a picture comes from.
        editor.findViewById(R.id.fab).performClick();
        Backend.await(() -> dialog(editor, DialogChoosePhoto.class) != null);
        dialog(editor, DialogChoosePhoto.class).getDialog().findViewById(R.id.btn_gallery).performClick();
        // Popped rather than peeked, and it must be a gallery pick intent.
        ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Returns a file Uri of a test picture as the gallery's answer.
        shadowOf(editor).receiveResult(gallery.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(Backend.picture("bike.jpg"))));
        List<JsonObject> photos = Backend.server().rows("proforma_photos");
        // photos is fetched once and its size polled until the upload has added a row.
        Backend.await(() -> photos.size() == 1);
        Backend.settle();
        assertEquals(1, photos.get(0).get("proforma_id").getAsInt());
        // photo_url holds the full address; stripping the base URL gives the key under which the
        // test server kept the uploaded bytes.
        assertTrue(Backend.server().uploads.get(photos.get(0).get("photo_url").getAsString().replace(Backend.baseUrl(), "")).length > 0);
        RecyclerView tiles = editor.findViewById(R.id.rv_list_photos);
        assertEquals(1, tiles.getAdapter().getItemCount());

        // Once the tile holds the stored photo (it offers delete), the switch prints it.
        Backend.await(() -> row(tiles, 0).findViewById(R.id.ibtn_delete).getVisibility() == android.view.View.VISIBLE);
        ((android.widget.CompoundButton) editor.findViewById(R.id.sw_select_all)).setChecked(true);
        // Checking the select-all switch marks the stored photo for printing as is_enable 1.
        Backend.await(() -> photos.get(0).get("is_enable").getAsInt() == 1);
        Backend.settle();
    }

    @Test
    public void anExemptClientsTaxedLinesBecomeNet() {
        GenerateProformActivity editor = edit(1);
        editor.findViewById(R.id.atxt_client_name).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).peekNextStartedActivityForResult();
        ClientActivity clients = Backend.next(editor, ClientActivity.class);
        RecyclerView list = clients.findViewById(R.id.rv_list);
        Backend.await(() -> list.getAdapter().getItemCount() == 5);
        // Row 2 is the exempt cooperative.
        row(list, 2).performClick();
        shadowOf(editor).receiveResult(pick.intent, shadowOf(clients).getResultCode(), shadowOf(clients).getResultIntent());
        assertEquals("Cooperativa Ciclista del Valle", text(editor, R.id.atxt_client_name));
        JsonObject service = line(1), chain = line(3);
        // Choosing an exempt client clears apply_iva on the service and the chain, and their
        // prices drop to the net 4000 and 18000.
        Backend.await(() -> service.get("apply_iva").getAsInt() == 0 && chain.get("apply_iva").getAsInt() == 0);
        Backend.settle();
        assertEquals(4000.0, service.get("price").getAsDouble(), 0.001);
        assertEquals(18000.0, chain.get("price").getAsDouble(), 0.001);
        // Only the brake pads under the service keep their tax.
        assertEquals(money(650), text(editor, R.id.txt_tax));
        // A net of 27000 plus 650, the 13 % on the 5000 of brake pads, gives 27650.
        assertEquals(money(27650), text(editor, R.id.txt_total));
    }
}
