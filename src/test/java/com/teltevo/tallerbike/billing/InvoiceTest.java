/*
 * Drives order 1004 through the invoice screen against the test backend, then reads back the
 * server rows, the session held by GlobalContext and the text of the PDF the viewer renders. Each
 * test first adds the order's brake-pad line with Invoicing.orderAtTheInvoiceStep and opens the
 * screen through the order list. It then steps through lines, signatures, register choice and the
 * payment dialog in the order the screen demands. Prices carry 13 % tax: a stored 5650.0 shows as
 * 5,000.00, and the service plus one pair of pads gives 10,000.00 before tax and 11,300.00 after.
 * Totals are read with Invoicing.summary because each line holds views with the same ids as the
 * summary.
 */
package com.teltevo.tallerbike.billing;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.GenerateInvoiceActivity;
import com.teltevo.tallerbike.activity.ViewPdfActivity;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.dialog.invoice.DialogDiscount;
import com.teltevo.tallerbike.dialog.pos.DialogExoneration;
import com.teltevo.tallerbike.orders.Seed;
import com.teltevo.tallerbike.proformas.PdfTest;
import com.teltevo.tallerbike.utility.PDFUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static com.teltevo.tallerbike.billing.Invoicing.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An order's invoice: lines, signatures, the register, the payment, the stored sale and its PDF. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class InvoiceTest {

    /**
     * The rule names the tables these tests write to or read back besides the order itself.
     */
    @Rule
    public final Seed seed = new Seed("invoices", "credits", "credit_payments", "sale_emails", "electronic_billing", "settings");

    /**
     * A full cash sale: quantity change, both signature prompts, register pick, payment, stored
     * sale and order, PDF text, then a share after the viewer is recreated.
     */
    @Test
    public void anOrderIsInvoicedPaidInCashAndItsInvoiceShownThenMailedAfterTheScreenTurns() throws Exception {
        // On a device the external storage stays where the app found it first (see AddClientTest).
        ShadowEnvironment.setExternalStorageDirectory(new File(com.teltevo.tallerbike.config.Config.IMG_DIR).getParentFile().getParentFile().toPath());
        // The part must be on the server before the screen opens and loads the order's lines.
        Invoicing.orderAtTheInvoiceStep();
        // Granted before the flow starts so the PDF can be written to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GenerateInvoiceActivity screen = Invoicing.invoiceScreen("demo@demo-shop.example", "1004");
        RecyclerView lines = screen.findViewById(R.id.rv_list);
        // Two lines, the service and the pads; the wait also needs the second line's holder bound,
        // since the test types into its views next.
        Backend.await(() -> lines.getAdapter().getItemCount() == 2 && lines.findViewHolderForAdapterPosition(1) != null);
        // Prices show without their tax; the user may change them.
        assertEquals("5,000.00", ((EditText) lines.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_price)).getText().toString());
        // 11,300.00 is tax-included: 5,000 + 5,000 before tax is 10,000, and 13 % on top gives
        // 11,300.
        assertEquals("₡ 11,300.00", Invoicing.summary(screen, R.id.tv_total));

        ((EditText) lines.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_quantity)).setText("2");
        // The server row of the pad line is polled until the typed quantity reaches it.
        JsonObject part = Seed.row("order_products", 50);
        Backend.await(() -> part.get("quantity").getAsDouble() == 2);
        // Lets the remaining recalculation finish before the totals are read.
        Backend.settle();
        // The stored price stays the tax-included unit price: doubling the quantity leaves 5650.0.
        assertEquals(5650.0, part.get("price").getAsDouble(), 0);
        // Before tax the lines now sum to 5,000 + 2 × 5,000 = 15,000, and 13 % of that is
        // 1,950.00.
        assertEquals("₡ 1,950.00", Invoicing.summary(screen, R.id.tv_iva));
        // 15,000 + 1,950 = 16,950.00, which is also 11,300 plus one more 5,650.
        assertEquals("₡ 16,950.00", Invoicing.summary(screen, R.id.tv_total));
        ((EditText) screen.findViewById(R.id.txt_client_name)).setText("Rojas Cycling Ltd");
        ((EditText) screen.findViewById(R.id.txt_notes)).setText("Collected on Friday");

        // Both signatures are asked for, the client's first.
        screen.findViewById(R.id.fab_generate_invoice).performClick();
        // The first press, with neither pad signed, asks for the client's signature.
        Backend.await(() -> Backend.shows(screen.getWindow().getDecorView(), screen.getString(R.string.client_signature_require)));
        // That message leaves before the next is asked for: Material holds a waiting message only
        // weakly, so a garbage collection while the first slides out could drop the second.
        Backend.await(() -> !Backend.shows(screen.getWindow().getDecorView(), screen.getString(R.string.client_signature_require)));
        // Only the client has signed now, so the next press asks for the boss's signature instead.
        Backend.sign(screen.findViewById(R.id.signature_client), 30);
        screen.findViewById(R.id.fab_generate_invoice).performClick();
        Backend.await(() -> Backend.shows(screen.getWindow().getDecorView(), screen.getString(R.string.boss_signature_require)));
        Backend.sign(screen.findViewById(R.id.signature_boss), 30);

        // No register is held yet: the user picks one of the open ones, and the payment follows.
        screen.findViewById(R.id.fab_generate_invoice).performClick();
        // Position 1 in the register list is the register with id 2, as the sale's cash_id and the
        // session's register confirm below.
        Invoicing.chooseRegister(screen, 1);
        Dialog payment = Invoicing.paymentDialog();
        // The payment dialog names the register just chosen.
        assertEquals("Workshop till", text(payment.getWindow().getDecorView(), R.id.tv_cash_name));
        ((EditText) payment.findViewById(R.id.txt_amount_cash)).setText("20000");
        ((AlertDialog) payment).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The viewer's intent carries the new sale's id; 0 is only the default when the extra is
        // absent.
        Intent pdf = Seed.started(screen, ViewPdfActivity.class);
        int saleId = pdf.getIntExtra("sale_id", 0);
        JsonObject sale = Seed.row("invoices", saleId);
        assertEquals(2, sale.get("cash_id").getAsInt());
        assertEquals("Rojas Cycling Ltd", sale.get("bill_to").getAsString());
        assertEquals("Collected on Friday", sale.get("observations").getAsString());
        assertEquals(2.0, sale.getAsJsonArray("items_product").get(0).getAsJsonObject().get("quantity").getAsDouble(), 0);
        // 20000 in cash exceeds the total, yet the stored initial payment is the total 16,950, not
        // the amount handed over.
        assertEquals(16950.0, sale.get("initial_payment").getAsDouble(), 0);
        JsonObject order = Seed.row("orders", 4);
        // The invoiced order moves to status 2 and points at its sale.
        assertEquals(2, order.get("status_id").getAsInt());
        assertEquals(saleId, order.get("sale_id").getAsInt());
        // Each signature went to its own field, on the server and in the order the app holds.
        Backend.await(() -> order.has("boss_signature") && order.has("client_invoice_signature")
                && order.get("boss_signature").getAsString().equals(GlobalContext.getInstance().getCurrent_order().getBoss_signature())
                && GlobalContext.getInstance().getCurrent_order().getClient_invoice_signature() != null);
        // The client's invoice signature held in the session matches the server's field.
        assertEquals(order.get("client_invoice_signature").getAsString(), GlobalContext.getInstance().getCurrent_order().getClient_invoice_signature());
        assertEquals("", GlobalContext.getInstance().getCurrent_order().getClient_signature_photo());
        // The register picked in the dialog stays in the session as the cash admin.
        assertEquals(2, GlobalContext.getInstance().getCashAdmin().getId());

        // Built from the same intent, the viewer renders the stored sale; PdfTest.shown returns
        // the text of the named PDF file.
        ActivityController<ViewPdfActivity> opened = Robolectric.buildActivity(ViewPdfActivity.class, pdf).setup();
        String text = PdfTest.shown(opened.get(), PDFUtility.PDF_FILE_INVOICE);
        // 15,000.00 is the subtotal before tax, 1,950.00 the tax and 16,950.00 the total.
        PdfTest.contains(text, "Rojas Cycling Ltd", "BRAKE PADS (PAIR)", "15,000.00", "1,950.00", "16,950.00");

        // The screen turns: the viewer is made anew from its saved state, then the invoice is mailed.
        ViewPdfActivity viewer = opened.recreate().get();
        // Sharing works only if the recreated viewer restored what it needs from its saved state.
        shadowOf(viewer).clickMenuItem(R.id.share);
        // The started activity is a chooser; the mail intent sits inside it as EXTRA_INTENT.
        Intent mail = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The recipient is the client's address, not the logged-in user's.
        assertArrayEquals(new String[]{"ana.rojas@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The attachment is the invoice PDF file.
        assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("factura.pdf"));
    }

    /**
     * Discount, then exoneration, each checked on the totals, on both pre-invoice PDFs and on the
     * final invoice.
     */
    @Test
    public void theDiscountAndTheExonerationChangeTheTotalsAndThePreInvoicesShowThem() throws Exception {
        Invoicing.orderAtTheInvoiceStep();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GenerateInvoiceActivity screen = Invoicing.invoiceScreen("demo@demo-shop.example", "1004");
        // Waits on the total rather than on the lines, since this test reads only the summary.
        Backend.await(() -> "₡ 11,300.00".equals(Invoicing.summary(screen, R.id.tv_total)));

        // The discount dialog is a child of the fragment in the container, so it is looked up in
        // that child manager rather than through Backend.dialog.
        screen.findViewById(R.id.tv_discount).performClick();
        androidx.fragment.app.FragmentManager children = screen.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager();
        Backend.await(() -> children.getFragments().stream().anyMatch(f -> f instanceof DialogDiscount));
        DialogDiscount discount = (DialogDiscount) children.getFragments().stream().filter(f -> f instanceof DialogDiscount).findFirst().get();
        // More than the settings allow (20 %) is cut to the limit.
        discount.getDialog().findViewById(R.id.rdb_percentage).performClick();
        EditText percent = discount.getDialog().findViewById(R.id.txt_discount);
        percent.setText("25");
        // The 25 is rewritten in place to 20.00, the settings' limit, as soon as it is typed.
        assertEquals("20.00", percent.getText().toString());
        percent.setText("10");
        discount.getDialog().findViewById(R.id.ibtn_save).performClick();
        // 10 % of the 10,000.00 subtotal before tax is 1,000.00.
        assertEquals("₡ 1,000.00", Invoicing.summary(screen, R.id.tv_discount));
        // Tax is charged after the discount: 13 % of 9,000 is 1,170, and 9,000 + 1,170 =
        // 10,170.00.
        assertEquals("₡ 10,170.00", Invoicing.summary(screen, R.id.tv_total));

        screen.findViewById(R.id.tv_exoneration).performClick();
        DialogExoneration exoneration = Backend.dialog(screen, DialogExoneration.class);
        ((EditText) exoneration.getDialog().findViewById(R.id.tv_number_document)).setText("AL-2024-0042");
        ((EditText) exoneration.getDialog().findViewById(R.id.tv_percentage)).setText("50");
        exoneration.getDialog().findViewById(R.id.ibtn_ok).performClick();
        // A 50 % exoneration removes half of the 1,170 tax: 585.00.
        assertEquals("₡ 585.00", Invoicing.summary(screen, R.id.tv_exoneration));
        // 10,170 − 585 = 9,585.00.
        assertEquals("₡ 9,585.00", Invoicing.summary(screen, R.id.tv_total));

        // The pre-invoices need no signature nor register; the discount is stored first.
        screen.findViewById(R.id.fab_generate_preinvoice).performClick();
        // The plain pre-invoice comes first; it shows the discount and the full tax.
        Intent plain = Seed.started(screen, ViewPdfActivity.class);
        // The discount percentage is already on the order row by the time the viewer is started.
        assertEquals(10.0, Seed.row("orders", 4).get("discount").getAsDouble(), 0);
        assertEquals(9, plain.getByteExtra("OPTION", (byte) 0));
        PdfTest.contains(PdfTest.shown(Robolectric.buildActivity(ViewPdfActivity.class, plain).setup().get(), PDFUtility.PDF_FILE_ORDER_PRE_INVOICE),
                "BRAKE PADS (PAIR)", "1,000.00", "1,170.00", "10,170.00");
        screen.findViewById(R.id.fab_generate_preinvoice_exonerated).performClick();
        Intent exonerated = Seed.started(screen, ViewPdfActivity.class);
        // The exonerated pre-invoice opens the same viewer, told by this extra to apply the
        // exoneration.
        assertTrue(exonerated.getBooleanExtra("apply_exoneration", false));
        String text = PdfTest.shown(Robolectric.buildActivity(ViewPdfActivity.class, exonerated).setup().get(), PDFUtility.PDF_FILE_ORDER_PRE_INVOICE);
        // It shows the discount and the 9,000.00 taxable base, but not the 10,170.00 total before
        // exoneration.
        PdfTest.contains(text, "1,000.00", "9,000.00");
        assertTrue(text, !text.contains("10,170.00"));

        // The exonerated sale is stored and printed with the same total.
        Invoicing.signAndInvoice(screen);
        // Position 0 this time, a different open register.
        Invoicing.chooseRegister(screen, 0);
        Dialog payment = Invoicing.paymentDialog();
        ((EditText) payment.findViewById(R.id.txt_amount_cash)).setText("9585");
        ((AlertDialog) payment).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent invoice = Seed.started(screen, ViewPdfActivity.class);
        // The exonerated total, 9,585, is what the sale stores as paid.
        assertEquals(9585.0, Seed.row("invoices", invoice.getIntExtra("sale_id", 0)).get("initial_payment").getAsDouble(), 0);
        text = PdfTest.shown(Robolectric.buildActivity(ViewPdfActivity.class, invoice).setup().get(), PDFUtility.PDF_FILE_INVOICE);
        PdfTest.contains(text, "585.00", "9,585.00");
        // The printed invoice keeps the exonerated total as well.
        assertTrue(text, !text.contains("10,170.00"));
    }

    /**
     * The exoneration dialog is closed while it loads, then reopened and confirmed without picking
     * a date.
     */
    @Test
    public void anExonerationKeepsItsStoredDateAndItsDialogMayCloseBeforeItsTypesArrive() {
        Invoicing.orderAtTheInvoiceStep();
        // The order gets a document type and a stored exoneration date, and the settings a country
        // id, before the screen reads them.
        Seed.row("orders", 4).addProperty("document_type", 1);
        Seed.row("orders", 4).addProperty("date_exoneration", "2024-03-15 09:30:00");
        Seed.row("settings", 1).addProperty("country_id", 47);
        GenerateInvoiceActivity screen = Invoicing.invoiceScreen("demo@demo-shop.example", "1004");

        // A slow network: the server answers nothing while the test holds it, and the user closes
        // the dialog before its document types come back.
        synchronized (Backend.server()) {
            // Holding the server's monitor keeps its answers from coming back while the dialog
            // opens and closes.
            screen.findViewById(R.id.tv_exoneration).performClick();
            Backend.dialog(screen, DialogExoneration.class).getDialog().findViewById(R.id.ibtn_cancel).performClick();
            // The dialog must be gone before the lock is released, so its late answer finds no
            // dialog.
            Backend.await(() -> screen.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogExoneration));
        }
        // Releasing the lock lets the held answers arrive; settle drains them with the dialog
        // already closed, and the test goes on only if that raises nothing.
        Backend.settle();

        // OK without picking a date keeps the date the order holds.
        screen.findViewById(R.id.tv_exoneration).performClick();
        DialogExoneration exoneration = Backend.dialog(screen, DialogExoneration.class);
        // Lets the document types load before the fields are filled.
        Backend.settle();
        ((EditText) exoneration.getDialog().findViewById(R.id.tv_number_document)).setText("AL-2024-0042");
        ((EditText) exoneration.getDialog().findViewById(R.id.tv_company_name)).setText("Embassy garage");
        ((EditText) exoneration.getDialog().findViewById(R.id.tv_percentage)).setText("50");
        exoneration.getDialog().findViewById(R.id.ibtn_ok).performClick();
        // The stored date string goes through the app's own 24-hour formatter, so both sides
        // compare in the same form.
        assertEquals(PatternFormatUtility.GET_DATE_24_ADAPTER("2024-03-15 09:30:00"), GlobalContext.getInstance().getCurrent_order().getDate_exoneration());
    }

    /**
     * A credit sale with electronic billing turned on in settings.
     */
    @Test
    public void aCreditSaleNeedsADueDateAndOpensTheClientsCreditAndItsElectronicInvoice() {
        Invoicing.orderAtTheInvoiceStep();
        // This settings flag is what sends the sale out as an electronic document below.
        Seed.row("settings", 1).addProperty("is_electronic_billing", 1);
        GenerateInvoiceActivity screen = Invoicing.invoiceScreen("demo@demo-shop.example", "1004");
        Invoicing.signAndInvoice(screen);
        Invoicing.chooseRegister(screen, 0);
        Dialog payment = Invoicing.paymentDialog();
        // Cash short of the total is refused on the spot.
        ((EditText) payment.findViewById(R.id.txt_amount_cash)).setText("5000");
        ((AlertDialog) payment).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 5,000 is short of the 11,300.00 total, so the dialog stays open.
        assertTrue(payment.isShowing());
        // Change shows zero rather than a negative amount.
        assertEquals(screen.getString(R.string.change_amount, "₡ 0.00"), text(payment.getWindow().getDecorView(), R.id.tv_change));

        // On credit the rest is owed; a due date is asked for first.
        payment.findViewById(R.id.rb_credit).performClick();
        // On credit the same field shows the balance owed: 11,300 − 5,000 = 6,300.00.
        assertEquals(screen.getString(R.string.credit_balance_amount, "₡ 6,300.00"), text(payment.getWindow().getDecorView(), R.id.tv_change));
        ((AlertDialog) payment).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        EditText due = payment.findViewById(R.id.txt_end_date_payment_credit);
        // Credit without a due date is refused, with the required-field error set on that field.
        assertEquals(screen.getString(R.string.required_field), due.getError().toString());
        due.performClick();
        // Clicking the field opened a date picker, found as the latest dialog shown.
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The picker's month is zero-based, so 0 is January.
        picker.updateDate(2030, 0, 31);
        picker.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The field fills once the picker's choice is applied.
        Backend.await(() -> due.getText().length() > 0);
        ((androidx.appcompat.widget.SwitchCompat) payment.findViewById(R.id.sw_send_feedback)).setChecked(true);
        ((AlertDialog) payment).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        int saleId = Seed.started(screen, ViewPdfActivity.class).getIntExtra("sale_id", 0);
        JsonObject sale = Seed.row("invoices", saleId);
        // The sale is stored with payment type 2, the credit choice made in the dialog.
        assertEquals(2, sale.get("payment_type_id").getAsInt());
        // The picked day is stored at midnight in the server's date-time form.
        assertEquals("2030-01-31 00:00:00", sale.get("end_date_payment_credit").getAsString());
        JsonObject credit = Seed.row("credits", saleId);
        // The credit opens for the full 11,300 total, with 6,300 still owed after the 5,000 in
        // cash.
        assertEquals(11300.0, credit.get("total").getAsDouble(), 0);
        assertEquals(6300.0, credit.get("current_credit_balance").getAsDouble(), 0);
        // The credit is filed under the order's client.
        assertEquals("Ana Rojas", credit.get("client_name").getAsString());
        // Ana takes electronic invoices: the sale goes to the tax authority as one, and by mail to her.
        Backend.await(() -> !Seed.rows("electronic_billing", "sales_id", saleId).isEmpty() && !Seed.rows("sale_emails", "sale_id", saleId).isEmpty());
        Backend.settle();
        assertEquals(1, Seed.rows("electronic_billing", "sales_id", saleId).get(0).get("document_type_id").getAsInt());
        // The electronic invoice mail goes to the client.
        assertEquals("ana.rojas@example.com", Seed.rows("sale_emails", "sale_id", saleId).get(0).get("email").getAsString());
    }
}
