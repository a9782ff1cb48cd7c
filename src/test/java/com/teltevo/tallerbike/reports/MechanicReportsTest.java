/*
 * Drives the mechanic reports screen under Robolectric as the workshop chief. open() logs in and
 * starts the screen from the drawer, and mechanics() waits for the four-row list. Each row click
 * puts a new chart fragment in fl_container, and series() waits for that fragment's series cards.
 * card() scrolls a card into view, and chart() and values() read a chart back as label=value
 * strings or plain floats, so the assertions compare what is drawn with the server's rows. The
 * first test also opens one series' summary and adds an order_mechanics row, restoring it in
 * finally; the second opens and destroys every summary while holding the server's monitor.
 */
package com.teltevo.tallerbike.reports;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.google.android.material.navigation.NavigationView;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.activity.MechanicReportsActivity;
import com.teltevo.tallerbike.activity.MechanicReportsSummaryActivity;
import com.teltevo.tallerbike.fragment.reportsMechanic.MechanciPaymentFragment;
import com.teltevo.tallerbike.fragment.reportsMechanic.ReportsMechanicGraphicFragment;
import com.teltevo.tallerbike.utility.PatternFormatUtility;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The mechanic reports: a mechanic (or all) and a range give seven series of their work. */
@RunWith(RobolectricTestRunner.class)
public class MechanicReportsTest {

    /**
     * Row 0 is the everyone entry and rows 1 to 3 are the mechanics clicked below. The wait checks
     * the holder at position 3 as well as the count, so every row is bound before name() reads it
     * or a test clicks it.
     */
    private static RecyclerView mechanics(MechanicReportsActivity screen) {
        RecyclerView list = screen.findViewById(R.id.rv_mechanic);
        Backend.await(() -> list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(3) != null);
        return list;
    }

    private static String name(RecyclerView list, int position) {
        // Reads a bound holder. findViewHolderForAdapterPosition gives null for a row that is not
        // laid out, which is why mechanics() waits first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    /** The series cards of the chart shown for the chosen mechanic, once that many are in. */
    private static RecyclerView series(MechanicReportsActivity screen, Fragment before, int count) {
        // The wait needs a fragment other than before, so the previous mechanic's chart, which may
        // still be attached, is never read; with before null, any shown chart qualifies. The card
        // count is part of the condition, so a new chart whose adapter is still empty ends the
        // wait only when count is 0.
        Backend.await(() -> {
            Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
            return shown != null && shown != before && shown.getView() != null
                    && ((RecyclerView) shown.getView().findViewById(R.id.rv_chart_mechanic)).getAdapter().getItemCount() == count;
        });
        // Looked up again here because the lambda above can only return a boolean.
        return screen.getSupportFragmentManager().findFragmentById(R.id.fl_container).requireView().findViewById(R.id.rv_chart_mechanic);
    }

    private static View card(RecyclerView cards, int position) {
        // Holders exist only for laid-out positions, so the card is scrolled to first and its
        // holder waited for.
        cards.scrollToPosition(position);
        Backend.await(() -> cards.findViewHolderForAdapterPosition(position) != null);
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The values and labels of the chart a view shows, "label=value". */
    private static List<String> chart(View view, int id) {
        ChartData<?> data = ((Chart<?>) view.findViewById(id)).getData();
        List<String> shown = new ArrayList<>();
        // getXVal maps each entry's x index to its label. For example, an entry with value 30
        // whose label is Replace brake pads becomes "Replace brake pads=30.0"; float formatting
        // adds the .0.
        for (Entry e : data.getDataSet().getEntries()) shown.add(data.getXVal(e.getXIndex()) + "=" + e.getVal());
        return shown;
    }

    /** The workshop chief opens the mechanics' reports from the drawer. */
    private static ActivityController<MechanicReportsActivity> open() {
        // The drawer action only records the started intent, because Robolectric does not launch
        // it. The intent is taken with getNextStartedActivity and built with setup(), which runs
        // create, start and resume.
        MainActivity main = Backend.logIn("demo.jefe.taller@demo-shop.example", "DEMO_PASSWORD");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_mechanic_reports, 0);
        return Robolectric.buildActivity(MechanicReportsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
    }

    @Test
    public void theSevenSeriesOfAMechanicsWorkAndTheSummaryOfOne() {
        ActivityController<MechanicReportsActivity> controller = open();
        MechanicReportsActivity screen = controller.get();
        RecyclerView list = mechanics(screen);
        assertEquals(screen.getString(R.string.everyone), name(list, 0));
        assertEquals("Demo Mechanic", name(list, 1));
        // The list came before the window had focus, so no chart yet; the first row can still be chosen.
        assertNull(screen.getSupportFragmentManager().findFragmentById(R.id.fl_container));
        // Focus is granted only after the empty container has been checked, so the assertNull
        // reflects the state before focus.
        controller.windowFocusChanged(true);

        // Both range fields are filled before any row is clicked, so the first chart is asked for
        // with this range.
        Dates.pick(screen.findViewById(R.id.txt_start_date), 2024, 4, 1);
        Dates.pick(screen.findViewById(R.id.txt_end_date), 2024, 6, 30);
        // Captured before the click so series() can tell the new chart from this one, which may be
        // null.
        Fragment before = screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Seven is the number of series cards; positions 0 to 6 are read below.
        RecyclerView all = series(screen, before, 7);
        // Everyone's work: Demo Mechanic's 30 minutes on 1001's brake pads, Luis Pérez's hour on 1004's brakes.
        assertEquals(Arrays.asList("Replace brake pads=30.0", "Adjust brakes=60.0"), chart(card(all, 0), R.id.horizontal_bar_chart));
        assertEquals(2, chart(card(all, 1), R.id.line_chart).size());
        // Card 2 holds the two services' prices with tax. Without the 13 % these are 4520 / 1.13 =
        // 4000 and 5650 / 1.13 = 5000, which gives the commissions in card 6: 4000 × 10 % = 400
        // and 5000 × 15 % = 750.
        assertEquals(Arrays.asList(4520f, 5650f), values(card(all, 2)));
        String order = screen.getString(R.string.order_num);
        // The expected labels are built from the same order_num string the screen uses, followed
        // by the order number.
        assertEquals(Arrays.asList(order + " 1001=30.0", order + " 1004=60.0"), chart(card(all, 4), R.id.horizontal_bar_chart));
        assertEquals(Arrays.asList("Replace brake pads=1500.0", "Adjust brakes=2000.0"), chart(card(all, 5), R.id.horizontal_bar_chart));
        // Commission: 10 % and 15 % of the prices without their 13 % tax.
        assertEquals(Arrays.asList("Replace brake pads=400.0", "Adjust brakes=750.0"), chart(card(all, 6), R.id.horizontal_bar_chart));

        // The labour payment series in full: its chart, and its list with the total.
        card(all, 5).findViewById(R.id.tv_see_more).performClick();
        // The see-more click starts the summary screen, and Backend.next turns that start into the
        // activity used below.
        MechanicReportsSummaryActivity summary = Backend.next(screen, MechanicReportsSummaryActivity.class);
        // page() ends once the graph tab has a view, but its chart data can come later, hence the
        // second wait.
        View graph = ReportDetailTest.page(summary.getSupportFragmentManager(), ReportsMechanicGraphicFragment.class);
        Backend.await(() -> ((Chart<?>) graph.findViewById(R.id.horizontal_bar_chart)).getData() != null);
        assertEquals(screen.getString(R.string.payment_of_labor_according_to_each_service), summary.getTitle().toString());
        assertEquals(Arrays.asList("Replace brake pads=1500.0", "Adjust brakes=2000.0"), chart(graph, R.id.horizontal_bar_chart));
        View payments = ReportDetailTest.page(summary.getSupportFragmentManager(), MechanciPaymentFragment.class);
        RecyclerView rows = payments.findViewById(R.id.rv_list);
        Backend.await(() -> rows.getAdapter().getItemCount() == 2);
        // 3500 is the sum of the two labour payments, 1500 + 2000, run through the app's own
        // currency format.
        assertEquals(PatternFormatUtility.CURRENCY_FORMAT(3500f), ((TextView) payments.findViewById(R.id.tv_total_payment)).getText().toString());

        // One mechanic: Luis Pérez's work only.
        before = screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // Row 2 is one mechanic; of the two services in the everyone series, only the one they did
        // remains in card 5.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        RecyclerView luis = series(screen, before, 7);
        assertEquals(Arrays.asList("Adjust brakes=2000.0"), chart(card(luis, 5), R.id.horizontal_bar_chart));
        // Marta Solano did nothing in the range: no series, the message instead.
        Fragment luisChart = screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // Row 3's mechanic has no work in the range, so the wait is for the new fragment and its
        // ly_massaje message to be shown, not for a card count.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Backend.await(() -> screen.getSupportFragmentManager().findFragmentById(R.id.fl_container) != luisChart
                && screen.findViewById(R.id.ly_massaje) != null && screen.findViewById(R.id.ly_massaje).isShown());
        // Called with count 0, series() confirms the new chart's list is empty.
        assertEquals(0, series(screen, luisChart, 0).getAdapter().getItemCount());

        // Luis Pérez also worked on 1001's brake pads: for everyone, that service still counts once.
        Runnable restore = Backend.keep("order_mechanics");
        try {
            // The deep copy keeps row 1's other fields while the copy alone is re-pointed to id 3,
            // order 1 and service item 1; the stored row 1 is left unchanged.
            JsonObject helped = Backend.server().rows("order_mechanics").get(1).deepCopy();
            helped.addProperty("id", 3);
            helped.addProperty("order_id", 1);
            helped.addProperty("order_service_item_id", 1);
            Backend.server().rows("order_mechanics").add(helped);
            before = screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
            // Choosing everyone again asks for the series with the added row present.
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            all = series(screen, before, 7);
            // Card 2 still shows the same two prices and card 3 shows 1 per entry, so the service
            // item now shared by two mechanics adds no second entry.
            assertEquals(Arrays.asList(4520f, 5650f), values(card(all, 2)));
            assertEquals(Arrays.asList(1f, 1f), values(card(all, 3)));
        } finally {
            restore.run();
        }
    }

    @Test
    public void aSummaryLeftBeforeItsSeriesArriveClosesQuietly() {
        ActivityController<MechanicReportsActivity> controller = open();
        MechanicReportsActivity screen = controller.get();
        RecyclerView list = mechanics(screen);
        controller.windowFocusChanged(true);
        Dates.pick(screen.findViewById(R.id.txt_start_date), 2024, 4, 1);
        Dates.pick(screen.findViewById(R.id.txt_end_date), 2024, 6, 30);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // before is null here because no chart has been shown yet, so any chart in fl_container
        // with seven cards ends the wait.
        RecyclerView all = series(screen, null, 7);

        // Each series' summary is left before its pages get their answers: the server holds them
        // while the test holds its rows, and they come to pages already gone.
        for (int position = 0; position < 7; position++) {
            // Each see-more click records one started intent, which is taken next and built by
            // hand.
            card(all, position).findViewById(R.id.tv_see_more).performClick();
            Intent summary = shadowOf(screen).getNextStartedActivity();
            // Holding the server's monitor from create to destroy keeps the summary's requests
            // unanswered until its pages are gone; Backend.settle then lets the answers through.
            // The test passes as long as none of those late answers throws.
            synchronized (Backend.server()) {
                Robolectric.buildActivity(MechanicReportsSummaryActivity.class, summary).setup().pause().stop().destroy();
            }
            Backend.settle();
        }
    }

    /**
     * Reads the entry values of a card's line chart in entry order, without labels, for series
     * whose labels are not compared.
     */
    private static List<Float> values(View card) {
        List<Float> values = new ArrayList<>();
        for (Entry e : ((Chart<?>) card.findViewById(R.id.line_chart)).getData().getDataSet().getEntries()) values.add(e.getVal());
        return values;
    }
}
