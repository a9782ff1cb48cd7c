/*
 * Tests, under Robolectric, how an invoice gets its cash register. The first invoice of the day
 * asks the user to choose one, and the choice stays in the global context across a backend restart
 * only while its date is today. A held register that is no longer open is asked for again, while
 * an open one is used without asking. A user with no open register gets the closing dialog and no
 * invoice is made. Each test seeds its rows through the Seed rule and drives the screens through
 * the Invoicing and Backend helpers.
 */
package com.teltevo.tallerbike.billing;

import android.app.Dialog;

import com.google.gson.Gson;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.GenerateInvoiceActivity;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.dialog.invoice.DialogCashClose;
import com.teltevo.tallerbike.dialog.invoice.DialogCashSelect;
import com.teltevo.tallerbike.model.CashAdmin;
import com.teltevo.tallerbike.orders.Seed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;

import static com.teltevo.tallerbike.billing.Invoicing.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The cash register an invoice is taken on: chosen among the user's open ones, kept for the day. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CashRegisterTest {

    @Rule
    public final Seed seed = new Seed("invoices", "cash_admins");

    /**
     * Builds the register from its seeded row with Gson and stamps it with the current date, so it
     * counts as chosen today once put into the global context.
     */
    private static CashAdmin register(int id) {
        CashAdmin register = new Gson().fromJson(Seed.row("cash_admins", id), CashAdmin.class);
        register.setDate(new Date());
        return register;
    }

    @Test
    public void theChosenRegisterIsTheSessionsForTheRestOfTheDay() {
        Invoicing.orderAtTheInvoiceStep();
        GenerateInvoiceActivity screen = Invoicing.invoiceScreen("demo@demo-shop.example", "1004");
        Invoicing.signAndInvoice(screen);
        // Index 0 of the register list is the one the payment dialog then names Front desk.
        Invoicing.chooseRegister(screen, 0);
        Dialog payment = Invoicing.paymentDialog();
        assertEquals("Front desk", text(payment.getWindow().getDecorView(), R.id.tv_cash_name));
        payment.dismiss();

        // The first restart checks that a choice dated today outlives it.
        Backend.restart();
        assertEquals("Front desk", GlobalContext.getInstance().getCashAdmin().getName());
        // Chosen on another day (a month ago, the same day of the month): the next start drops it.
        CashAdmin held = GlobalContext.getInstance().getCashAdmin();
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        held.setDate(monthAgo.getTime());
        // Handed back through the setter before the restart, so the restart reads the older date.
        GlobalContext.getInstance().setCashAdmin(held);
        Backend.restart();
        assertNull(GlobalContext.getInstance().getCashAdmin());
    }

    @Test
    public void aHeldRegisterClosedMeanwhileIsChosenAgainAndAnOpenOneIsUsedAsItIs() {
        Invoicing.orderAtTheInvoiceStep();
        MainActivity main = Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
        GlobalContext.getInstance().setCashAdmin(register(3));
        GenerateInvoiceActivity screen = Invoicing.invoiceScreen(main, "1004");
        // The held register's name shows in the summary before any choice, and choosing index 1
        // then replaces it with register 2.
        assertEquals("Old till", Invoicing.summary(screen, R.id.tv_cash_name));
        Invoicing.chooseRegister(screen, 1);
        assertEquals(2, GlobalContext.getInstance().getCashAdmin().getId());

        GenerateInvoiceActivity again = Invoicing.invoiceScreen(main, "1004");
        Invoicing.signAndInvoice(again);
        assertEquals("Workshop till", text(Invoicing.paymentDialog().getWindow().getDecorView(), R.id.tv_cash_name));
        // No register selection dialog is among the fragments, so the held register, still open,
        // was used as it is.
        assertEquals(0, again.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DialogCashSelect).count());
    }

    @Test
    public void aUserWithoutAnOpenRegisterIsToldAndNothingIsInvoiced() {
        Invoicing.orderAtTheInvoiceStep();
        GenerateInvoiceActivity screen = Invoicing.invoiceScreen("demo.recepcion@demo-shop.example", "1004");
        Invoicing.signAndInvoice(screen);
        Backend.dialog(screen, DialogCashClose.class);
        // No invoice row exists for order 4, and its order row keeps status 1.
        assertEquals(0, Backend.server().rows("invoices").stream().filter(i -> i.get("order_id").getAsInt() == 4).count());
        assertEquals(1, Seed.row("orders", 4).get("status_id").getAsInt());
        // The refusal leaves no register held.
        assertNull(GlobalContext.getInstance().getCashAdmin());
    }
}
