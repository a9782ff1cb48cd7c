/*
 * Robolectric tests of the general reports screen, opened from the main screen's drawer. open logs
 * in, waits for report 1's graph page to finish loading, then sets April to June 2024. report taps
 * an entry in the report list, and pages waits for a new fragment in the container and returns its
 * child fragment manager. page, graph and list pull the graph page, its bar data or the list
 * page's RecyclerView from that manager. The tests check graph labels and values per report, list
 * row counts, paging as the list is scrolled, and search in the list tab. Some tests add or change
 * backend rows first and undo the change in finally blocks.
 */
package com.teltevo.tallerbike.reports;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.GeneralReport;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.orders.Seed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The general reports: each report's graph and list, worked out by the stub from the stored rows. */
@RunWith(RobolectricTestRunner.class)
public class GeneralReportsTest {

    @Rule
    public final Seed seed = new Seed();

    /** The general reports from the main screen's drawer, over April to June 2024. */
    private static GeneralReport open() {
        MainActivity main = Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_general_report, 0);
        // The report screen is the activity just started from the main screen.
        GeneralReport screen = Backend.next(main, GeneralReport.class);
        // Report 1 first, for the last month: no orders then.
        View first = page(pages(screen, null), "SeeMoreGraphics");
        // Report 1's first load must end before the dates change.
        Backend.await(() -> first.findViewById(R.id.pw_loading).getVisibility() == View.GONE);
        Dates.pick(screen.findViewById(R.id.txt_start_date), 2024, 4, 1);
        Dates.pick(screen.findViewById(R.id.txt_end_date), 2024, 6, 30);
        return screen;
    }

    /** Taps the report at that position and gives the pages of the report it shows. */
    private static FragmentManager report(GeneralReport screen, int position) {
        // The fragment shown before the tap is kept so pages can wait for a different one.
        // Otherwise the old report's pages could be returned.
        Fragment before = screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        RecyclerView reports = screen.findViewById(R.id.rv_report);
        reports.scrollToPosition(position);
        Backend.await(() -> reports.findViewHolderForAdapterPosition(position) != null);
        // Scrolling and waiting first makes sure the entry is bound before it is tapped.
        reports.findViewHolderForAdapterPosition(position).itemView.performClick();
        return pages(screen, before);
    }

    private static FragmentManager pages(GeneralReport screen, Fragment before) {
        Backend.await(() -> {
            Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
            // A fragment counts only once it is new and has a view.
            return shown != null && shown != before && shown.getView() != null;
        });
        // The report's graph and list pages live in the shown fragment's child fragment manager.
        return screen.getSupportFragmentManager().findFragmentById(R.id.fl_container).getChildFragmentManager();
    }

    /** The view of the report's page whose class name starts so, once it is shown. */
    private static View page(FragmentManager pages, String kind) {
        // A one-element array lets the lambda store its find. If several pages match the prefix,
        // the last one seen wins.
        View[] found = new View[1];
        Backend.await(() -> {
            for (Fragment f : pages.getFragments())
                if (f.getClass().getSimpleName().startsWith(kind) && f.getView() != null) found[0] = f.getView();
            return found[0] != null;
        });
        return found[0];
    }

    private static BarData graph(FragmentManager pages) {
        HorizontalBarChart chart = page(pages, "SeeMoreGraphics").findViewById(R.id.horizontal_bar_chart);
        // The chart has no data until the report's rows arrive.
        Backend.await(() -> chart.getData() != null);
        return chart.getData();
    }

    private static List<Float> values(BarData data) {
        List<Float> values = new ArrayList<>();
        for (BarEntry e : data.getDataSet().getEntries()) values.add(e.getVal());
        return values;
    }

    /** The list page's rows once that many are in. */
    private static RecyclerView list(FragmentManager pages, int rows) {
        // The list page's root must be a ViewGroup whose first child is the list.
        RecyclerView list = (RecyclerView) ((ViewGroup) page(pages, "SeeMoreList")).getChildAt(0);
        // The count must match exactly; a list that grows past it never satisfies the wait.
        Backend.await(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    @Test
    public void reportsAreWorkedOutFromTheStoredRowsForTheDatesAndCurrency() {
        GeneralReport screen = open();
        screen.findViewById(R.id.btn_search).performClick();
        FragmentManager orders = pages(screen, null);
        // Orders 1001-1005 (1006 is cancelled): parts and repairs with their taxes.
        assertEquals(Arrays.asList(3390f, 13560f, 0f, 5650f, 5650f), values(graph(orders)));
        list(orders, 5);

        FragmentManager sales = report(screen, 1);
        // The title joins the screen name and the chosen report's name.
        assertEquals("General reports | " + screen.getString(R.string.sales_total_orders), screen.getTitle().toString());
        // The first bar adds two amounts, 4520 + 5650 = 10170.
        assertEquals(Arrays.asList(4520f + 5650f, 45200f, 11300f, 22600f), values(graph(sales)));
        RecyclerView invoices = list(sales, 4);
        Backend.await(() -> invoices.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Ana Rojas", ((TextView) invoices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString());

        // Credit sales still owed, whatever their date.
        assertEquals(Arrays.asList(45200f, 11300f, 22600f), values(graph(report(screen, 2))));

        FragmentManager stock = report(screen, 5);
        // The stock report hides the currency selector; the sold products report at position 8
        // shows it again.
        assertFalse(screen.findViewById(R.id.spl_currency).isShown());
        assertEquals(Arrays.asList("Inner tube 29", "Tubeless sealant"), graph(stock).getXVals());
        list(stock, 2);

        BarData sold = graph(report(screen, 8));
        assertTrue(screen.findViewById(R.id.spl_currency).isShown());
        assertEquals(Arrays.asList("E-bike battery", "Brake pads (pair)"), sold.getXVals());
        assertEquals(Arrays.asList(45200f, 5650f), values(sold));

        BarData services = graph(report(screen, 11));
        assertEquals(Arrays.asList("Replace chain", "Adjust brakes", "Replace brake pads"), services.getXVals());
        // Counts, not amounts: two, two and one.
        assertEquals(Arrays.asList(2f, 2f, 1f), values(services));

        FragmentManager mechanics = report(screen, 12);
        assertEquals(Arrays.asList("Demo Mechanic", "Luis Pérez"), graph(mechanics).getXVals());
        list(mechanics, 2);

        BarData credit = graph(report(screen, 13));
        assertEquals(Arrays.asList("Ana Rojas", "Bruno Castillo"), credit.getXVals());
        assertEquals(Arrays.asList(31500f, 22600f), values(credit));
    }

    @Test
    public void negativeStockListsOnlyTheProductsBelowNothing() {
        // Product 18 is set to -3 in place, and the finally block puts 0.0 back even if an
        // assertion fails.
        JsonObject sealant = Backend.server().rows("products").stream().filter(p -> p.get("id").getAsInt() == 18).findFirst().get();
        sealant.addProperty("quantity", -3.0);
        try {
            // Report 6 lists only products below zero, so only the changed product appears.
            FragmentManager negative = report(open(), 6);
            assertEquals(Arrays.asList("Tubeless sealant"), graph(negative).getXVals());
            list(negative, 1);
        } finally {
            sealant.addProperty("quantity", 0.0);
        }
    }

    /** Adds 25 active orders at step 2, numbered 2001-2025. */
    private static void addOrders2001To2025() {
        // Each new order is a deep copy of the second stored row, so the seed row itself is not
        // changed. The first copy gets id 101 and number 2001, the last id 125 and number 2025.
        // Their date falls inside the range set by open.
        List<JsonObject> orders = Backend.server().rows("orders");
        JsonObject model = orders.get(1);
        for (int i = 1; i <= 25; i++) {
            JsonObject order = model.deepCopy();
            order.addProperty("id", 100 + i);
            order.addProperty("order_number", 2000 + i);
            order.addProperty("created_at", "2024-06-10 10:00:00");
            orders.add(order);
        }
    }

    @Test
    public void aSecondPageOfAListIsAddedBelowTheFirst() {
        addOrders2001To2025();
        // Report 10 lists the active orders by step.
        FragmentManager byState = report(open(), 10);
        // Active orders 1001-1004 and the 25 new ones, 15 to a page.
        RecyclerView list = list(byState, 15);
        // Scrolling to the last row of the first page, 14, makes the list ask for the next page.
        list.scrollToPosition(14);
        // 4 + 25 = 29 rows once the second page is added.
        list(byState, 29);
        list.scrollToPosition(28);
        Backend.await(() -> list.findViewHolderForAdapterPosition(28) != null);
        // By step: 1002 and the new ones (step 2), 1001 (7), 1004 (8), 1003 (12).
        assertEquals("1003", ((TextView) list.findViewHolderForAdapterPosition(28).itemView.findViewById(R.id.tv_id)).getText().toString());
    }

    @Test
    public void theSoldProductsListComesTwentyToAPage() {
        // An invoice of 21 more products: 23 sold in all.
        JsonObject invoice = Backend.server().rows("invoices").get(1).deepCopy();
        // The copy gets its own id, 99. Its product lines are 21 copies of the first line, each
        // with its own description.
        invoice.addProperty("id", 99);
        JsonArray lines = new JsonArray();
        for (int i = 1; i <= 21; i++) {
            JsonObject line = invoice.getAsJsonArray("items_product").get(0).getAsJsonObject().deepCopy();
            line.addProperty("description", "Part " + i);
            lines.add(line);
        }
        invoice.add("items_product", lines);
        Backend.server().rows("invoices").add(invoice);
        try {
            FragmentManager sold = report(open(), 8);
            // The first page holds 20. Scrolling to row 19 loads the other three, 2 sold before
            // plus 21 = 23.
            RecyclerView list = list(sold, 20);
            list.scrollToPosition(19);
            list(sold, 23);
        } finally {
            // Pending loads finish before the added invoice is removed from the shared rows.
            Backend.settle();
            Backend.server().rows("invoices").remove(invoice);
        }
    }

    @Test
    public void theCreditPerClientListShowsTheClientsSearchedFor() {
        GeneralReport screen = open();
        FragmentManager credit = report(screen, 13);
        RecyclerView rows = list(credit, 2);
        ((ViewPager) screen.getSupportFragmentManager().findFragmentById(R.id.fl_container).requireView().findViewById(R.id.container)).setCurrentItem(1);
        Backend.await(() -> ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search) != null);
        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // The query is submitted, and the list is then settled before counting.
        search.setQuery("Bruno", true);
        Backend.settle();
        // Of the two clients, only one matches the query.
        assertEquals(1, rows.getAdapter().getItemCount());
        Backend.await(() -> rows.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Bruno Castillo", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aSearchedListStillLoadsItsNextPage() {
        addOrders2001To2025();
        GeneralReport screen = open();
        FragmentManager byState = report(screen, 10);
        RecyclerView list = list(byState, 15);
        // The list tab, whose search shows in the toolbar.
        ((TabLayout) screen.findViewById(R.id.tabs1)).getTabAt(1).select();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        Backend.await(() -> toolbar.getMenu().findItem(R.id.search) != null);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("20", true);
        // Only the new orders 2001-2025 match, 15 to a page; scrolling brings the other 10.
        Backend.await(() -> list.findViewHolderForAdapterPosition(0) != null
                && "2001".equals(((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_id)).getText().toString()));
        // Scrolling to row 14 loads the second page of matches, 15 + 10 = 25.
        list.scrollToPosition(14);
        list(byState, 25);
    }
}
