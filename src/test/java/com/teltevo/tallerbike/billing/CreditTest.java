/*
 * Tests credit sales under Robolectric. It covers the list reached from the drawer with its
 * search, date filter and paging, and the client account a row opens with its totals, payment
 * history and receipt PDFs. It also covers payments of one credit or of the whole balance through
 * the point-of-sale payment screen and its keypad dialog. The static helpers log in and open the
 * list, open one account from it, read a column from any list and press keypad buttons; the
 * payment tests build on the account helper. The tests pass intents and results between the
 * separately built activities by hand, then check the rows the backend stored.
 */
package com.teltevo.tallerbike.billing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.CreditActivity;
import com.teltevo.tallerbike.activity.CreditClientActivity;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.activity.PaymentPosActivity;
import com.teltevo.tallerbike.activity.ViewPdfActivity;
import com.teltevo.tallerbike.bottomsheet.BottomSheetHistoryBalance;
import com.teltevo.tallerbike.dialog.DialogCreditBalance;
import com.teltevo.tallerbike.model.credit.Credit;
import com.teltevo.tallerbike.orders.Seed;
import com.teltevo.tallerbike.proformas.PdfTest;
import com.teltevo.tallerbike.utility.PDFUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.teltevo.tallerbike.billing.Invoicing.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Credit sales from the main screen's drawer, a client's credit account and its payments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CreditTest {

    @Rule
    public final Seed seed = new Seed("credits", "credit_payments", "cash_admins");

    static CreditActivity creditSales() {
        // Grants external storage writing to the application, checks that the drawer's credit
        // entry is visible before triggering it, and returns the credit list screen started from
        // the main one.
        MainActivity main = Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.item_credit).isVisible());
        nav.getMenu().performIdentifierAction(R.id.item_credit, 0);
        return Backend.next(main, CreditActivity.class);
    }

    /** What each row shows in that column. */
    static List<String> column(RecyclerView list, int id) {
        // Each position is bound into a fresh view holder of view type 0 instead of read from
        // laid-out rows, so rows scrolled off screen are read too. This relies on every row using
        // that view type and holding a TextView with the given id.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Ana Rojas's account, opened from her most recent credit sale in the list. */
    static CreditClientActivity account() {
        CreditActivity sales = creditSales();
        RecyclerView list = sales.findViewById(R.id.rv_credit);
        // Waits for the three seeded sales and for row 1 to be laid out before clicking it.
        Backend.await(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        CreditClientActivity account = Backend.next(sales, CreditClientActivity.class);
        RecyclerView invoices = account.findViewById(R.id.rv_credit);
        // Waits for the account's two invoices and a non-empty payment total, so callers never
        // read a half-loaded screen.
        Backend.await(() -> invoices.getAdapter().getItemCount() == 2 && invoices.findViewHolderForAdapterPosition(1) != null
                && !text(account.getWindow().getDecorView(), R.id.tv_payment).isEmpty());
        return account;
    }

    private static void keys(DialogCreditBalance dialog, int... buttons) {
        // Clicks the views in the given order, so digit buttons enter an amount digit by digit: 5,
        // 0, 0, 0 stores a payment of 5,000.
        for (int button : buttons) dialog.getDialog().findViewById(button).performClick();
    }

    @Test
    public void creditSalesAreFilteredBySearchAndDatesAndPagedAndARowOpensTheAccount() {
        // Adds 25 copies of credit 4 with ids 100 to 124, dated the 1st to the 25th of January
        // 2023 ("%02d" pads 1 to 01), so the list needs more than one page.
        for (int i = 0; i < 25; i++) {
            JsonObject copy = Seed.row("credits", 4).deepCopy();
            copy.addProperty("id", 100 + i);
            copy.addProperty("date", "2023-01-" + String.format("%02d", i + 1) + " 10:00:00");
            Backend.server().rows("credits").add(copy);
        }
        CreditActivity sales = creditSales();
        RecyclerView list = sales.findViewById(R.id.rv_credit);
        // The first page shows 25 rows, and the three seeded sales come ahead of the older copies,
        // as the first three names and balances show.
        Backend.await(() -> list.getAdapter().getItemCount() == 25);
        assertEquals("Demo Bike Shop", ((TextView) sales.findViewById(R.id.sp_company)).getText().toString());
        assertEquals(List.of("Bruno Castillo", "Ana Rojas", "Ana Rojas"), column(list, R.id.tv_name).subList(0, 3));
        assertEquals(List.of("₡ 22,600.00", "₡ 6,300.00", "₡ 25,200.00"), column(list, R.id.tv_balance).subList(0, 3));
        list.scrollToPosition(24);
        // Scrolling to the last loaded row fetches the rest: 25 copies plus 3 seeded sales make
        // 28.
        Backend.await(() -> list.getAdapter().getItemCount() == 28);

        ((EditText) sales.findViewById(R.id.txt_search)).setText("1-1111");
        sales.findViewById(R.id.btn_search).performClick();
        // The search text is only part of an id, and the two rows whose credit id contains it both
        // match.
        Backend.await(() -> column(list, R.id.tv_credit_id).equals(List.of("1-1111-1111", "1-1111-1111")));
        ((EditText) sales.findViewById(R.id.txt_search)).setText("");
        sales.findViewById(R.id.txt_start_date).performClick();
        // As with Android's date picker listener, the month is zero-based, so 5 is June; the 6th
        // to the 7th leaves a single sale totalling 11,300.00.
        sales.onDateSet(null, 2024, 5, 6);
        sales.findViewById(R.id.txt_end_date).performClick();
        sales.onDateSet(null, 2024, 5, 7);
        sales.findViewById(R.id.btn_search).performClick();
        Backend.await(() -> column(list, R.id.tv_total).equals(List.of("₡ 11,300.00")));

        Backend.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row opens the account with the sale as the serialized credit extra, id 3, and the
        // list screen finishes itself.
        Intent account = shadowOf(sales).getNextStartedActivity();
        assertEquals(CreditClientActivity.class.getName(), account.getComponent().getClassName());
        assertEquals(3, ((Credit) account.getSerializableExtra("credit")).getId());
        assertTrue(sales.isFinishing());
    }

    @Test
    public void theAccountShowsItsTotalsAndInvoicesAndAPaymentOpensItsReceipt() throws Exception {
        // What Ana owes another workshop is not counted here.
        JsonObject elsewhere = Seed.row("credits", 2).deepCopy();
        // The copy gets a fresh id and belongs to company 2, so the account's totals must leave it
        // out.
        elsewhere.addProperty("id", 99);
        elsewhere.addProperty("company_id", 2);
        Backend.server().rows("credits").add(elsewhere);
        CreditClientActivity account = account();
        // The totals add up: 31,500 still due plus 25,000 paid make the 56,500 total.
        assertEquals("₡ 56,500.00", text(account.getWindow().getDecorView(), R.id.tv_total));
        assertEquals("₡ 31,500.00", text(account.getWindow().getDecorView(), R.id.tv_current_balance));
        assertEquals("₡ 25,000.00", text(account.getWindow().getDecorView(), R.id.tv_payment));
        RecyclerView invoices = account.findViewById(R.id.rv_credit);
        // Invoices are listed newest first, 503 above 502.
        assertEquals(List.of("503", "502"), column(invoices, R.id.tv_credit_id));

        invoices.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        // A long click on invoice 502 opens its payment history in a bottom sheet, whose list
        // adapter may be set later, hence the await.
        BottomSheetHistoryBalance history = Backend.dialog(account, BottomSheetHistoryBalance.class);
        RecyclerView payments = history.getDialog().findViewById(R.id.rv_history_balance);
        Backend.await(() -> payments.getAdapter() != null && payments.getAdapter().getItemCount() == 2
                && payments.findViewHolderForAdapterPosition(1) != null);
        // Invoice 502 has 20,000 paid and 25,200 left.
        assertEquals("₡ 20,000.00", text(history.getDialog().getWindow().getDecorView(), R.id.tv_total_payment));
        assertEquals("₡ 25,200.00", text(history.getDialog().getWindow().getDecorView(), R.id.tv_current_credit_balance));
        // The receipt of the second payment must show 10,000 taking 35,200 down to 25,200.
        payments.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent receipt = Seed.started(account, ViewPdfActivity.class);
        assertEquals(4, receipt.getByteExtra("OPTION", (byte) 0));
        PdfTest.contains(PdfTest.shown(Robolectric.buildActivity(ViewPdfActivity.class, receipt).setup().get(), PDFUtility.PDF_FILE_CREDIT),
                "502", "10,000.00", "35,200.00", "25,200.00");
    }

    @Test
    public void oneCreditAndThenTheWholeBalanceArePaidOnTheChosenRegister() throws Exception {
        CreditClientActivity account = account();
        RecyclerView invoices = account.findViewById(R.id.rv_credit);
        // No register is held: the user picks one, then taps the invoice again.
        invoices.findViewHolderForAdapterPosition(0).itemView.performClick();
        Invoicing.chooseRegister(account, 0);
        invoices.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent pay = shadowOf(account).getNextStartedActivity();
        // The single-credit payment starts with option 11, and the whole-balance one below uses
        // 12.
        assertEquals(11, pay.getIntExtra("OPTION", 0));
        PaymentPosActivity payment = Robolectric.buildActivity(PaymentPosActivity.class, pay).setup().get();
        DialogCreditBalance keypad = Backend.dialog(payment, DialogCreditBalance.class);
        assertEquals("503", text(keypad.getDialog().getWindow().getDecorView(), R.id.tv_id_invoice));
        keys(keypad, R.id.btn_5, R.id.btn_0, R.id.btn_0, R.id.btn_0);
        keys(keypad, R.id.btn_do_invoice);
        Backend.await(payment::isFinishing);
        // Paying 5,000 of credit 3's 6,300 leaves 1,300. The sale's second payment row holds the
        // 5,000 in cash on register 1, the one picked at index 0.
        assertEquals(1300.0, Seed.row("credits", 3).get("current_credit_balance").getAsDouble(), 0);
        JsonObject stored = Seed.rows("credit_payments", "sale_id", 3).get(1);
        assertEquals(5000.0, stored.get("cash_amount").getAsDouble(), 0);
        assertEquals(1, stored.get("cash_id").getAsInt());

        // Robolectric does not carry results between separately built activities, so the payment
        // screen's result is handed to the account here, which then opens the receipt.
        shadowOf(account).receiveResult(pay, Activity.RESULT_OK, shadowOf(payment).getResultIntent());
        Intent receipt = Seed.started(account, ViewPdfActivity.class);
        assertEquals(4, receipt.getByteExtra("OPTION", (byte) 0));
        PdfTest.contains(PdfTest.shown(Robolectric.buildActivity(ViewPdfActivity.class, receipt).setup().get(), PDFUtility.PDF_FILE_CREDIT),
                "503", "5,000.00", "6,300.00", "1,300.00");
        // The account's balance falls by 5,000, from 31,500 to 26,500.
        Backend.await(() -> "₡ 26,500.00".equals(text(account.getWindow().getDecorView(), R.id.tv_current_balance)));

        // The whole balance: the oldest credit is paid first.
        account.findViewById(R.id.btn_payment_all).performClick();
        Intent payAll = shadowOf(account).getNextStartedActivity();
        assertEquals(12, payAll.getIntExtra("OPTION", 0));
        PaymentPosActivity all = Robolectric.buildActivity(PaymentPosActivity.class, payAll).setup().get();
        DialogCreditBalance allKeypad = Backend.dialog(all, DialogCreditBalance.class);
        // 26,000 is paid against 26,500. Credit 2's 25,200 is cleared, and the remaining 800 takes
        // credit 3 from 1,300 to 500.
        keys(allKeypad, R.id.btn_2, R.id.btn_6, R.id.btn_0, R.id.btn_0, R.id.btn_0);
        keys(allKeypad, R.id.btn_do_invoice);
        Backend.await(all::isFinishing);
        assertEquals(0.0, Seed.row("credits", 2).get("current_credit_balance").getAsDouble(), 0);
        assertEquals(500.0, Seed.row("credits", 3).get("current_credit_balance").getAsDouble(), 0);
        shadowOf(account).receiveResult(payAll, Activity.RESULT_OK, shadowOf(all).getResultIntent());
        Intent receipts = Seed.started(account, ViewPdfActivity.class);
        // The combined receipt uses its own option and PDF file, listing both invoices with 25,200
        // and 800 paid and 500 left.
        assertEquals(5, receipts.getByteExtra("OPTION", (byte) 0));
        PdfTest.contains(PdfTest.shown(Robolectric.buildActivity(ViewPdfActivity.class, receipts).setup().get(), PDFUtility.PDF_FILE_CREDIT_ALL),
                "502", "503", "25,200.00", "800.00", "500.00");
        Backend.await(() -> "₡ 500.00".equals(text(account.getWindow().getDecorView(), R.id.tv_current_balance)));
        RecyclerView reloaded = account.findViewById(R.id.rv_credit);
        // The reloaded list shows 503 at 500 and 502 at 0, still newest first.
        Backend.await(() -> column(reloaded, R.id.tv_balance).equals(List.of("₡ 500.00", "₡ 0.00")));
    }

    @Test
    public void switchingCardOffDropsItsAmountFromThePayment() {
        CreditClientActivity account = account();
        RecyclerView invoices = account.findViewById(R.id.rv_credit);
        // As above, the first tap makes the user pick a register and the second opens the payment.
        invoices.findViewHolderForAdapterPosition(0).itemView.performClick();
        Invoicing.chooseRegister(account, 0);
        invoices.findViewHolderForAdapterPosition(0).itemView.performClick();
        PaymentPosActivity payment = Robolectric.buildActivity(PaymentPosActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
        DialogCreditBalance keypad = Backend.dialog(payment, DialogCreditBalance.class);
        // Cash is on; card too, with reference 42 and 3,000 on it; then card goes off again.
        keys(keypad, R.id.sw_card, R.id.btn_4, R.id.btn_2, R.id.txt_reference_card_number, R.id.tv_amount_card);
        keys(keypad, R.id.btn_3, R.id.btn_0, R.id.btn_0, R.id.btn_0);
        keys(keypad, R.id.sw_card);
        // Nothing is on cash yet, so there is nothing to pay: the keypad asks for the amount.
        keys(keypad, R.id.btn_do_invoice);
        Backend.settle();
        // The keypad stays open, and the sale still has only its one seeded payment row, so
        // nothing was stored.
        assertTrue("the keypad stays open", keypad.isAdded() && keypad.getDialog().isShowing());
        assertEquals(1, Seed.rows("credit_payments", "sale_id", 3).size());
        // The required-amount message is shown inside the keypad dialog.
        Backend.await(() -> Backend.shows(keypad.getDialog().getWindow().getDecorView(), payment.getString(R.string.amount_payment_required)));
    }
}
