/*
 * Robolectric tests of the dashboard on the main screen. They log in, wait for its fragment to
 * load nine cards, set a date range through the pickers, and check each card's figure, chart
 * labels and chart values against sums of the seeded rows. Loading is asynchronous, so dashboard,
 * spring2024 and card wait on the loading indicator and on bound view holders before anything is
 * read. text, labels and values then read a card's text or chart data. The second test removes a
 * price permission from a role and checks that money figures are withheld.
 */
package com.teltevo.tallerbike.reports;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.activity.seeMoreGraphicsActivity;
import com.teltevo.tallerbike.orders.Seed;
import com.teltevo.tallerbike.utility.PatternFormatUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard on the main screen: its cards as the stub works them out from the stored rows. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Rule
    public final Seed seed = new Seed();

    /** The main screen's dashboard once its first cards are in. */
    static View dashboard(MainActivity main) {
        // requireView throws if the fragment in the content container has no view yet.
        View root = main.getSupportFragmentManager().findFragmentById(R.id.fl_content).requireView();
        RecyclerView cards = root.findViewById(R.id.rv_list);
        // The test waits for both the nine cards and the loading indicator to be gone, so the
        // first figures are in place.
        Backend.await(() -> cards.getAdapter().getItemCount() == 9 && root.findViewById(R.id.pw_loading).getVisibility() == View.GONE);
        return root;
    }

    /** Refreshes the dashboard for April to June 2024, where the seed's orders, sales and credits lie. */
    static RecyclerView spring2024(View root) {
        // Months are given from 1; Dates.pick takes one off for the picker, so 4 is April.
        Dates.pick(root.findViewById(R.id.txt_start_date), 2024, 4, 1);
        Dates.pick(root.findViewById(R.id.txt_end_date), 2024, 6, 30);
        root.findViewById(R.id.btn_refresh).performClick();
        RecyclerView cards = root.findViewById(R.id.rv_list);
        // After a refresh, the test waits until loading ends and card 0 is bound again.
        Backend.await(() -> root.findViewById(R.id.pw_loading).getVisibility() == View.GONE && cards.findViewHolderForAdapterPosition(0) != null);
        return cards;
    }

    /** The card at that position, scrolled into view. */
    static View card(RecyclerView cards, int position) {
        // RecyclerView only binds positions near the screen. Without the scroll,
        // findViewHolderForAdapterPosition stays null for later cards and the wait never ends.
        cards.scrollToPosition(position);
        Backend.await(() -> cards.findViewHolderForAdapterPosition(position) != null);
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static List<String> labels(View card, int chart) {
        // The chart's x labels, in the order the card gave them.
        return ((Chart<?>) card.findViewById(chart)).getData().getXVals();
    }

    private static List<Float> values(View card, int chart) {
        List<Float> values = new ArrayList<>();
        // The y value of each entry in the chart's data set, in entry order, so they line up with
        // labels.
        for (Entry e : ((Chart<?>) card.findViewById(chart)).getData().getDataSet().getEntries()) values.add(e.getVal());
        return values;
    }

    @Test
    public void cardsAreWorkedOutFromTheStoredOrdersSalesStockAndCredits() {
        MainActivity main = Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
        View root = dashboard(main);
        // The company and currency selectors show the seeded values for this user.
        assertEquals("Demo Bike Shop", ((TextView) root.findViewById(R.id.sp_company)).getText().toString());
        assertEquals("₡ - Colón", ((TextView) root.findViewById(R.id.sp_currency)).getText().toString());

        RecyclerView cards = spring2024(root);
        // Boxes: orders 1001-1005 (1006 is cancelled), the invoices, the credits still owed.
        assertEquals(PatternFormatUtility.NUMBER_FORMAT(13560f + 0 + 5650 + 5650 + 3390), text(card(cards, 0), R.id.tv_quantity));
        assertEquals(main.getString(R.string.total_orders), text(card(cards, 0), R.id.tv_name));
        // 4520 + 5650 + 45200 + 11300 + 22600 = 89270; the card below counts only the last three,
        // 79100.
        assertEquals(PatternFormatUtility.NUMBER_FORMAT(4520f + 5650 + 45200 + 11300 + 22600), text(card(cards, 1), R.id.tv_quantity));
        assertEquals(PatternFormatUtility.NUMBER_FORMAT(45200f + 11300 + 22600), text(card(cards, 2), R.id.tv_quantity));
        // Line: active orders per day; bar: orders at the invoice step per day.
        assertEquals(Arrays.asList("2024-05-02", "2024-05-03", "2024-05-04", "2024-05-05"), labels(card(cards, 3), R.id.line_chart));
        // One active order on each of the four days.
        assertEquals(Arrays.asList(1f, 1f, 1f, 1f), values(card(cards, 3), R.id.line_chart));
        assertEquals(Arrays.asList("2024-04-10", "2024-05-05"), labels(card(cards, 4), R.id.bart_chart));
        // Horizontal bars: products under their minimum; pie: products sold; donut: active orders per step.
        assertEquals(Arrays.asList("Inner tube 29", "Tubeless sealant"), labels(card(cards, 5), R.id.horizontal_bar_chart));
        assertEquals(Arrays.asList("E-bike battery", "Brake pads (pair)"), labels(card(cards, 6), R.id.pie_chart));
        assertEquals(Arrays.asList(45200f, 5650f), values(card(cards, 6), R.id.pie_chart));
        // The donut's labels are the step numbers of the active orders.
        assertEquals(Arrays.asList("2", "7", "8", "12"), labels(card(cards, 7), R.id.pie_chart));
        // The same two amounts as the credit-per-client graph in the general reports.
        assertEquals(Arrays.asList(31500f, 22600f), values(card(cards, 8), R.id.horizontal_bar_chart));

        // "See more" opens the card's report for the dates now shown.
        card(cards, 0).findViewById(R.id.btn_see_more).performClick();
        // getNextStartedActivity takes the intent off the queue, so the second tap's intent is the
        // next one read.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(seeMoreGraphicsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("OPTION", 0));
        assertEquals(main.getString(R.string.total_orders), detail.getStringExtra("title"));
        // The report receives the range set on the dashboard as Date extras; the MySQL formatter
        // turns them back into dates to compare.
        assertEquals("2024-04-01", PatternFormatUtility.GET_DATE_FORMAT_MYSQL((Date) detail.getSerializableExtra("start_date")));
        assertEquals("2024-06-30", PatternFormatUtility.GET_DATE_FORMAT_MYSQL((Date) detail.getSerializableExtra("end_date")));
        card(cards, 8).findViewById(R.id.tv_see_more).performClick();
        assertEquals(14, shadowOf(main).getNextStartedActivity().getIntExtra("OPTION", 0));
    }

    @Test
    public void withoutWorkshopPricesTheCardsHoldNoFigures() {
        // Role 2's stored permissions are rebuilt in place without "seepricesworkshop", so the
        // login that follows reads the changed role. get() throws if the seed has no role 2.
        JsonObject foreman = Backend.server().rows("roles").stream().filter(r -> r.get("id").getAsInt() == 2).findFirst().get();
        JsonArray permissions = new JsonArray();
        foreman.getAsJsonArray("permissions").forEach(p -> {
            if (!p.getAsString().equals("seepricesworkshop")) permissions.add(p);
        });
        foreman.add("permissions", permissions);

        MainActivity main = Backend.logIn("demo.jefe.taller@demo-shop.example", "DEMO_PASSWORD");
        RecyclerView cards = spring2024(dashboard(main));
        // With no price permission, the first card shows the lines text in place of an amount.
        assertEquals(main.getString(R.string.lines), text(card(cards, 0), R.id.tv_quantity));
        assertEquals(Arrays.asList("Ana Rojas", "Bruno Castillo"), labels(card(cards, 8), R.id.horizontal_bar_chart));
        // Clients are still listed, but every amount reads 0.
        assertEquals(Arrays.asList(0f, 0f), values(card(cards, 8), R.id.horizontal_bar_chart));
        assertEquals(Arrays.asList(0f, 0f), values(card(cards, 6), R.id.pie_chart));
    }
}
