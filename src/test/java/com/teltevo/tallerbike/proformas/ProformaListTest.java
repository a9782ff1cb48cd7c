/*
 * Covers the proforma list that the main screen's drawer opens, checking both its views and the
 * test server's rows. The static helpers here are shared with the editor and lines tests.
 * openProformas logs in and opens the list, list switches to a tab and waits for its rows,
 * fragment maps a tab to its fragment, row lays a RecyclerView out so that a row's view exists,
 * option works the row's option sheet, and stored reads a proforma row by id. Tests call list
 * before row or option, because both need the tab's rows to be loaded.
 */
package com.teltevo.tallerbike.proformas;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.orders.Seed;
import com.teltevo.tallerbike.activity.GenerateProformActivity;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.activity.OrderDetailActivity;
import com.teltevo.tallerbike.activity.ProformaMainActivity;
import com.teltevo.tallerbike.activity.ViewPdfActivity;
import com.teltevo.tallerbike.bottomsheet.BottomSheetProformaOptions;
import com.teltevo.tallerbike.dialog.client.DialogAddClient;
import com.teltevo.tallerbike.fragment.proforma.ListProformaByStatusFragment;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.proforma.Proforma;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The proforma list from the main screen's drawer: tabs, pages, search, row menu, client, pick mode. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ProformaListTest {

    /**
     * The rule is built with the names of the proforma tables these tests read.
     */
    @Rule
    public final Seed seed = new Seed("proformas", "proforma_items", "proforma_packages");

    static ProformaMainActivity openProformas() {
        // Logs in with the demo account, then uses the drawer item, which must be visible to that
        // user.
        MainActivity main = Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.item_proformas).isVisible());
        nav.getMenu().performIdentifierAction(R.id.item_proformas, 0);
        // Builds the list screen that the drawer started.
        return Backend.next(main, ProformaMainActivity.class);
    }

    /** The list of the tab (0 active, 1 inactive), once it has loaded this many rows. */
    static RecyclerView list(ProformaMainActivity proformas, int tab, int rows) {
        ((ViewPager) proformas.findViewById(R.id.vp_container)).setCurrentItem(tab);
        // The pager creates the tab's fragment and its view asynchronously, so both are awaited
        // before the list is looked up.
        Backend.await(() -> fragment(proformas, tab) != null && fragment(proformas, tab).getView() != null);
        RecyclerView list = fragment(proformas, tab).getView().findViewById(R.id.rv_list);
        // The count must match exactly; passing 2 for the active tab waits until both seeded
        // proformas are shown.
        Backend.await(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    static ListProformaByStatusFragment fragment(ProformaMainActivity proformas, int tab) {
        // Tab to status through 1 - tab: tab 0 looks for status_id 1, and tab 1 for status_id 0.
        for (Fragment f : proformas.getSupportFragmentManager().getFragments())
            if (f instanceof ListProformaByStatusFragment && f.getArguments().getInt("status_id") == 1 - tab)
                return (ListProformaByStatusFragment) f;
        return null;
    }

    /** The row's view at that position, laid out. */
    static View row(RecyclerView list, int position) {
        // Scrolls first so that a far position falls inside the window laid out next.
        list.scrollToPosition(position);
        // Nothing lays the list out in the test, and holders are bound only during layout, so it
        // is measured and laid out at 1000 by 3000 pixels; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        // Reads text inside a row rather than an activity.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the row's option sheet and taps one of its buttons. */
    static void option(ProformaMainActivity proformas, RecyclerView list, int position, int button) {
        row(list, position).findViewById(R.id.ibtn_menu).performClick();
        // The sheet is a fragment whose dialog appears later, so both are awaited.
        Backend.await(() -> sheet(proformas) != null && sheet(proformas).getDialog() != null);
        View view = sheet(proformas).getDialog().findViewById(button);
        // A button hidden for this row fails the test instead of being clicked.
        assertTrue(view.getVisibility() == View.VISIBLE);
        view.performClick();
    }

    /** The option sheet opened last. */
    static BottomSheetProformaOptions sheet(FragmentActivity activity) {
        // Keeps the last sheet found in the manager's list, so an earlier sheet still attached
        // does not hide the newest one.
        BottomSheetProformaOptions sheet = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof BottomSheetProformaOptions && f.isAdded()) sheet = (BottomSheetProformaOptions) f;
        return sheet;
    }

    static JsonObject stored(int id) {
        // Returns the server's row object itself, or null when no proforma has that id.
        return Backend.server().rows("proformas").stream().filter(p -> p.get("id").getAsInt() == id).findFirst().orElse(null);
    }

    @Test
    public void activeAndInactiveTabsPageAndSearch() throws Exception {
        // Adds 20 active copies of proforma 2, with ids and numbers 100 to 119 and clients Rider 0
        // to Rider 19, making 22 active rows.
        for (int i = 0; i < 20; i++) {
            JsonObject row = stored(2).deepCopy();
            row.addProperty("id", 100 + i);
            row.addProperty("proform_number", 100 + i);
            row.addProperty("client_name", "Rider " + i);
            Backend.server().rows("proformas").add(row);
        }
        ProformaMainActivity proformas = openProformas();
        RecyclerView active = list(proformas, 0, 15);
        // The first page holds 15 rows, newest number first, so row 0 shows 119.
        assertEquals("119", text(row(active, 0), R.id.tv_proforma_id));
        active.scrollBy(0, 100000);
        // Scrolling to the end loads a second page of 7, whose last row is proforma 1 for Ana
        // Rojas.
        Backend.await(() -> active.getAdapter().getItemCount() == 22);
        assertEquals("Ana Rojas", text(row(active, 21), R.id.btn_client));
        // At the end no page past it is asked for.
        active.scrollBy(0, 100000);
        Backend.settle();
        // page is private, so reflection reads it; it still holds 1 after the second scroll past
        // the end.
        java.lang.reflect.Field page = ListProformaByStatusFragment.class.getDeclaredField("page");
        page.setAccessible(true);
        assertEquals(1, page.getInt(fragment(proformas, 0)));

        SearchView search = (SearchView) shadowOf(proformas).getOptionsMenu().findItem(R.id.search).getActionView();
        // The match ignores case: "rider 1" finds Rider 1 and Rider 10 to 19, eleven rows in all.
        search.setQuery("rider 1", true);
        Backend.await(() -> active.getAdapter().getItemCount() == 11);
        // Clearing the query without submitting brings back the first page of 15.
        search.setQuery("", false);
        Backend.await(() -> active.getAdapter().getItemCount() == 15);

        // The inactive tab holds only the seeded proforma 3.
        RecyclerView inactive = list(proformas, 1, 1);
        assertEquals("Bruno Castillo", text(row(inactive, 0), R.id.btn_client));
        assertEquals("3", text(row(inactive, 0), R.id.tv_proforma_id));
    }

    @Test
    public void rowMenuSharesPrintsCopiesDeletesAndActivates() {
        ProformaMainActivity proformas = openProformas();
        RecyclerView active = list(proformas, 0, 2);

        while (shadowOf(proformas).getNextStartedActivity() != null) ;
        // Row 1 is proforma 1 and row 0 is proforma 2, so share sends id 1 and print sends id 2.
        option(proformas, active, 1, R.id.btn_share);
        Intent pdf = shadowOf(proformas).getNextStartedActivity();
        assertEquals(ViewPdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(3, pdf.getByteExtra("OPTION", (byte) 0));
        assertEquals(1, pdf.getIntExtra("proforma_id", 0));
        option(proformas, active, 0, R.id.btn_print);
        assertEquals(2, shadowOf(proformas).getNextStartedActivity().getIntExtra("proforma_id", 0));

        // Copying proforma 1 stores a new proforma with number 4 and opens it in the editor.
        option(proformas, active, 1, R.id.btn_copy);
        Backend.await(() -> shadowOf(proformas).peekNextStartedActivity() != null);
        Intent editor = shadowOf(proformas).getNextStartedActivity();
        assertEquals(GenerateProformActivity.class.getName(), editor.getComponent().getClassName());
        Proforma copy = (Proforma) editor.getSerializableExtra("item");
        assertEquals(4, copy.getProform_number());
        assertEquals("Ana Rojas", copy.getClient().getName());
        // Products sit both on the proforma and under its first repair, and the two lists together
        // give 2; the stored copy has 3 lines.
        assertEquals(2, copy.getItems_product().size() + copy.getItems_repair().get(0).getItems_products().size());
        assertEquals(3, Backend.server().rows("proforma_items").stream().filter(l -> l.get("proforma_id").getAsInt() == copy.getId()).count());

        // Delete asks for confirmation, then marks proforma 2 inactive instead of removing its
        // row.
        option(proformas, active, 0, R.id.btn_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> active.getAdapter().getItemCount() == 1);
        assertFalse(ProformaEditorTest.active(stored(2)));

        RecyclerView inactive = list(proformas, 1, 1);
        // Activating the inactive proforma 3 moves it out of that tab.
        option(proformas, inactive, 0, R.id.btn_active);
        Backend.await(() -> inactive.getAdapter().getItemCount() == 0);
        assertTrue(ProformaEditorTest.active(stored(3)));
    }

    /** Recreated (the screen turned), a tab keeps its rows and a tap acts on the row shown. */
    @Test
    public void theRowsStayWhenTheScreenIsRecreated() {
        MainActivity main = Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_proformas, 0);
        // Built through an ActivityController so that the same screen can be recreated.
        ActivityController<ProformaMainActivity> controller =
                Robolectric.buildActivity(ProformaMainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        list(controller.get(), 0, 2);
        Backend.settle();
        // recreate gives a new activity with new fragments, so the fragment and the list are
        // looked up again on the new instance.
        ProformaMainActivity proformas = controller.recreate().get();
        Backend.await(() -> fragment(proformas, 0) != null && fragment(proformas, 0).getView() != null);
        RecyclerView active = fragment(proformas, 0).getView().findViewById(R.id.rv_list);
        assertEquals(2, active.getAdapter().getItemCount());
        // The rows stay without a fresh load, and row 1 still shows proforma 1; printing it sends
        // id 1.
        assertEquals("1", text(row(active, 1), R.id.tv_proforma_id));
        while (shadowOf(proformas).getNextStartedActivity() != null) ;
        option(proformas, active, 1, R.id.btn_print);
        assertEquals(1, shadowOf(proformas).getNextStartedActivity().getIntExtra("proforma_id", 0));
    }

    /** The client is shown read-only (DialogAddClient in mode 3) with its phones, and a phone calls. */
    @Test
    public void theClientButtonShowsTheClientAndItsPhonesCall() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Telephony support and the CALL_PHONE grant are set up so that the call button can start
        // ACTION_CALL.
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        ProformaMainActivity proformas = openProformas();
        RecyclerView active = list(proformas, 0, 2);
        row(active, 0).findViewById(R.id.btn_client).performClick();
        // Both rows' client buttons are tapped; the dialog found under the tag carries client 1,
        // the client of row 1.
        row(active, 1).findViewById(R.id.btn_client).performClick();
        Backend.await(() -> proformas.getSupportFragmentManager().findFragmentByTag("dialog_view_client") != null);
        DialogAddClient dialog = (DialogAddClient) proformas.getSupportFragmentManager().findFragmentByTag("dialog_view_client");
        assertEquals(1, ((com.teltevo.tallerbike.model.client.Client) dialog.getArguments().getSerializable("item")).getId());
        Backend.await(() -> dialog.getDialog() != null);
        android.widget.EditText name = dialog.getDialog().findViewById(R.id.txt_name);
        assertEquals("Ana Rojas", name.getText().toString());
        // Read-only shows as disabled fields, a hidden phone input and hidden delete buttons on
        // the phones.
        assertFalse(name.isEnabled());
        // The credit limit uses CURRENCY_FORMAT, not the POS variant that money uses.
        assertEquals(com.teltevo.tallerbike.utility.PatternFormatUtility.CURRENCY_FORMAT(150000.0),
                ((TextView) dialog.getDialog().findViewById(R.id.txt_credit_limit)).getText().toString());
        assertFalse(((android.widget.CompoundButton) dialog.getDialog().findViewById(R.id.sw_exempt_customer)).isChecked());
        assertFalse(dialog.getDialog().findViewById(R.id.txt_phone).isShown());

        RecyclerView phones = dialog.getDialog().findViewById(R.id.rv_list_phone);
        // The phones load after the dialog opens, so the await holds until both are listed.
        Backend.await(() -> phones.getChildCount() == 2);
        assertEquals("+506 8888 1001", ((TextView) phones.getChildAt(0).findViewById(R.id.btn_phone)).getText().toString());
        assertFalse(phones.getChildAt(0).findViewById(R.id.ibtn_delete).isShown());
        phones.getChildAt(0).findViewById(R.id.ibtn_call).performClick();
        Intent call = shadowOf(proformas).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The spaces in the shown number are dropped in the tel: Uri.
        assertEquals(android.net.Uri.parse("tel:+50688881001"), call.getData());
    }

    @Test
    public void pickModeLinksTheTappedProformaToTheOrder() {
        Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
        // Only the id is set on the order passed in the intent.
        RepairOrder order = new RepairOrder();
        order.setId(1);
        Intent intent = new Intent().setClassName("com.teltevo.tallerbike", OrderDetailActivity.class.getName()).putExtra("order", order);
        OrderDetailActivity summary = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        summary.findViewById(R.id.btn_attach_quote).performClick();
        // The order screen asks for a proforma with OPTION 1, in which the list hides its add
        // button.
        Intent pick = shadowOf(summary).peekNextStartedActivityForResult().intent;
        ProformaMainActivity proformas = Backend.next(summary, ProformaMainActivity.class);
        assertEquals(1, pick.getIntExtra("OPTION", 0));
        assertEquals(View.GONE, proformas.findViewById(R.id.fab_add).getVisibility());
        RecyclerView active = list(proformas, 0, 2);
        // In this mode a row tap finishes the list at once with RESULT_OK instead of opening
        // anything.
        row(active, 1).performClick();
        assertTrue(proformas.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(proformas).getResultCode());
        // The result goes back to the order screen, which stores proforma 1 as the order's
        // authorized_proform_id.
        shadowOf(summary).receiveResult(pick, Activity.RESULT_OK, shadowOf(proformas).getResultIntent());
        JsonObject stored = Backend.server().rows("orders").get(0);
        Backend.await(() -> stored.get("authorized_proform_id").getAsInt() == 1);
        Backend.settle();
    }
}
