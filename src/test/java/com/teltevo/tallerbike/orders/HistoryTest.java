/*
 * Exercises the order history screens. openHistory logs in, taps the drawer's history item and
 * returns the OrderHistoryActivity that Backend.next yields. The first test adds a bodywork item
 * with a reparation state to order 5, then checks listing, the order and invoice PDFs, the
 * cancelled switch, search and reactivation. The second cancels finished order 1005. The third
 * adds 30 copies of order 5 and checks that HistoryActivity loads 25 per page, shows the invoice
 * button only for the copy with a sale, and starts again from the first page after a search is
 * cleared. Results are checked by reading status_id and other rows back from Seed.
 */
package com.teltevo.tallerbike.orders;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.CarCareMainActivity;
import com.teltevo.tallerbike.activity.HistoryActivity;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.activity.OrderHistoryActivity;
import com.teltevo.tallerbike.activity.ViewPdfActivity;
import com.teltevo.tallerbike.bottomsheet.BottomSheetOrderOptions;
import com.teltevo.tallerbike.proformas.PdfTest;
import com.teltevo.tallerbike.utility.PDFUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finished and cancelled orders (from the drawer), and the orders of a bike or a client (from the options sheet). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HistoryTest {

    /**
     * This Seed is given "order_reparation_states", the table the first test appends a row to
     * through Backend.server().
     */
    @Rule
    public final Seed seed = new Seed("order_reparation_states");

    static OrderHistoryActivity openHistory() {
        MainActivity main = Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The drawer item must be visible for this user; performIdentifierAction then triggers it
        // as a tap would.
        assertTrue(nav.getMenu().findItem(R.id.item_order_history).isVisible());
        nav.getMenu().performIdentifierAction(R.id.item_order_history, 0);
        return Backend.next(main, OrderHistoryActivity.class);
    }

    @Test
    public void finishedAndCancelledOrdersAreListedSearchedOpenedAndActivated() throws Exception {
        // The finished order has a bodywork item, sanded.
        JsonObject bodywork = Seed.row("order_service_items", 1).deepCopy();
        // Service item 1 is copied and re-keyed as item 90 of order 5 (service 6, service item 8),
        // named "Frame scratches", so the finished order's PDF gains a bodywork line.
        bodywork.addProperty("id", 90);
        bodywork.addProperty("order_id", 5);
        bodywork.addProperty("service_item_id", 8);
        bodywork.addProperty("service_id", 6);
        bodywork.addProperty("name", "Frame scratches");
        Backend.server().rows("order_service_items").add(bodywork);
        JsonObject sanded = new JsonObject();
        // State row 90 links item 90 to reparation state 1; the PDF is then expected to list Sand,
        // Straighten, Paint and Polish.
        sanded.addProperty("id", 90);
        sanded.addProperty("order_service_item_id", 90);
        sanded.addProperty("reparation_state_id", 1);
        Backend.server().rows("order_reparation_states").add(sanded);
        OrderHistoryActivity history = openHistory();
        RecyclerView list = history.findViewById(R.id.rv_list);
        // Only 1005 is listed at first, and 1006 appears only once the cancelled switch is on.
        Backend.await(() -> OrderListTest.numbers(list).equals(List.of("1005")));
        // A finished order opens its PDF; its invoice icon the invoice.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent pdf = Seed.started(history, ViewPdfActivity.class);
        // Tapping the row starts ViewPdfActivity with OPTION 2 and order_id 5, while the row's
        // invoice icon starts it with OPTION 1.
        assertEquals(2, pdf.getByteExtra("OPTION", (byte) 0));
        assertEquals(5, pdf.getIntExtra("order_id", 0));
        // WRITE_EXTERNAL_STORAGE is granted before the viewer is built from the started intent.
        // The shown order PDF must then hold the number, the new item and the four step names.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewPdfActivity viewer = Robolectric.buildActivity(ViewPdfActivity.class, pdf).setup().get();
        PdfTest.contains(PdfTest.shown(viewer, PDFUtility.PDF_FILE_ORDER), "1005", "Frame scratches", "Sand", "Straighten", "Paint", "Polish");
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ibtn_icon).performClick();
        assertEquals(1, Seed.started(history, ViewPdfActivity.class).getByteExtra("OPTION", (byte) 0));

        SwitchCompat cancelled = history.findViewById(R.id.sw_cancel_order);
        cancelled.setChecked(true);
        Backend.await(() -> OrderListTest.numbers(list).equals(List.of("1006")));
        SearchView search = (SearchView) ((Toolbar) history.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // "Ana" leaves the cancelled list empty while "Diego" brings 1006 back, so the submitted
        // query filters the rows.
        search.setQuery("Ana", true);
        Backend.await(() -> list.getAdapter().getItemCount() == 0);
        search.setQuery("Diego", true);
        Backend.await(() -> OrderListTest.numbers(list).equals(List.of("1006")));

        BottomSheetOrderOptions sheet = OptionsTest.sheet(history, list, "1006");
        // Activate order, once confirmed, must set order 6's status_id to 1. The condition reads
        // the server row, not the screen.
        OptionsTest.choose(sheet, "Activate order");
        OptionsTest.confirm();
        Backend.await(() -> Seed.row("orders", 6).get("status_id").getAsInt() == 1);
        Backend.settle();
    }

    @Test
    public void cancellingAFinishedOrderMarksItCancelledOnceFinished() {
        OrderHistoryActivity history = openHistory();
        RecyclerView list = history.findViewById(R.id.rv_list);
        OptionsTest.choose(OptionsTest.sheet(history, list, "1005"), "Cancel order");
        OptionsTest.confirm();
        // Cancelling finished order 1005 must store status_id 4 on its row.
        Backend.await(() -> Seed.row("orders", 5).get("status_id").getAsInt() == 4);
        Backend.settle();
    }

    /**
     * Returns the order numbers shown in a HistoryActivity's rv_list, in adapter order.
     */
    static List<String> orders(HistoryActivity history) {
        return OrderListTest.numbers(history.findViewById(R.id.rv_list));
    }

    @Test
    public void aClientsOrdersComeInPagesAndANewKeywordStartsAgain() {
        // The loop makes thirty copies of order 5 with ids 200 to 229 and numbers 3000 to 3029.
        // Only the last (id 229, number 3029) gets sale_id 7; the rest get 0.
        for (int i = 0; i < 30; i++) {
            JsonObject copy = Seed.row("orders", 5).deepCopy();
            copy.addProperty("id", 200 + i);
            copy.addProperty("order_number", 3000 + i);
            copy.addProperty("sale_id", i == 29 ? 7 : 0);
            Backend.server().rows("orders").add(copy);
        }
        CarCareMainActivity orders = OrderListTest.openOrders("demo@demo-shop.example");
        OptionsTest.choose(OptionsTest.sheet(orders, orders.findViewById(R.id.rv_list), "1001"), "Customer history");
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, Seed.started(orders, HistoryActivity.class)).setup().get();
        RecyclerView list = history.findViewById(R.id.rv_list);
        // The client now has 32 orders, and the first load stops at 25.
        Backend.await(() -> list.getAdapter().getItemCount() == 25);
        // Newest first: the one with an invoice shows its button.
        assertEquals("3029", orders(history).get(0));
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_invoice).isShown());
        assertFalse(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_invoice).isShown());
        list.scrollToPosition(24);
        // Scrolling to the last loaded row, 24, loads the rest: 30 copies plus 1005 and 1001 at
        // positions 30 and 31 make 32.
        Backend.await(() -> list.getAdapter().getItemCount() == 32);
        assertEquals(List.of("1005", "1001"), orders(history).subList(30, 32));

        SearchView search = (SearchView) ((Toolbar) history.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        search.setQuery("1001", true);
        Backend.await(() -> orders(history).equals(List.of("1001")));
        // Clearing the query without submitting reloads from the first page, so the count falls
        // back to 25 rather than 32.
        search.setQuery("", false);
        Backend.await(() -> list.getAdapter().getItemCount() == 25);
        list.scrollToPosition(0);
        Backend.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_invoice).isShown());
        // Row 1 is number 3028, i.e. id 200 + 28 = 228, and tapping it opens its PDF with OPTION
        // 2.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent pdf = Seed.started(history, ViewPdfActivity.class);
        assertEquals(2, pdf.getByteExtra("OPTION", (byte) 0));
        assertEquals(228, pdf.getIntExtra("order_id", 0));
    }
}
