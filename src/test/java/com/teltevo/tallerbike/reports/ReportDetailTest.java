/*
 * Opens a dashboard card's see-more screen and reads its graph and list tabs. detail() clicks the
 * card and returns the detail screen it starts, page() waits for a tab fragment of a given type to
 * have a view, and bars() waits for the bar chart's data and returns its values in order. Changing
 * the currency rebuilds the tabs, so the tests pass the old view to page() to get the rebuilt one.
 * MechanicReportsTest also uses page() for the mechanic summary tabs.
 */
package com.teltevo.tallerbike.reports;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.activity.seeMoreGraphicsActivity;
import com.teltevo.tallerbike.fragment.reports.SeeMoreGraphicsActiveCreditFragment;
import com.teltevo.tallerbike.fragment.reports.SeeMoreGraphicsOrdersTotalFragment;
import com.teltevo.tallerbike.fragment.reports.SeeMoreListOrdersTotalFragment;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A dashboard card's "see more": the report's graph and list tabs. */
@RunWith(RobolectricTestRunner.class)
public class ReportDetailTest {

    /** The view of the report page of that type once it is shown (other than the given one). */
    static View page(androidx.fragment.app.FragmentManager fragments, Class<? extends Fragment> type, View... not) {
        // A one-element array, because the lambda can assign to the captured variable only through
        // it. The loop keeps the last match, and only not[0] is excluded.
        Fragment[] found = new Fragment[1];
        Backend.await(() -> {
            for (Fragment f : fragments.getFragments())
                if (type.isInstance(f) && f.getView() != null && (not.length == 0 || f.getView() != not[0])) found[0] = f;
            return found[0] != null;
        });
        // The wait ends only on a fragment whose view was non-null, which is the view returned
        // here.
        return found[0].requireView();
    }

    /** The report behind the spring 2024 dashboard's card at that position. */
    private static seeMoreGraphicsActivity detail(MainActivity main, int card) {
        RecyclerView cards = DashboardTest.spring2024(DashboardTest.dashboard(main));
        DashboardTest.card(cards, card).findViewById(R.id.btn_see_more).performClick();
        return Backend.next(main, seeMoreGraphicsActivity.class);
    }

    static float[] bars(View page) {
        HorizontalBarChart chart = page.findViewById(R.id.horizontal_bar_chart);
        // The chart view exists before its data, so entries are read only once getData() is
        // non-null.
        Backend.await(() -> chart.getData() != null);
        List<BarEntry> entries = chart.getData().getDataSet().getEntries();
        float[] values = new float[entries.size()];
        for (int i = 0; i < values.length; i++) values[i] = entries.get(i).getVal();
        return values;
    }

    @Test
    public void theCardsReportShowsAsGraphAndListForItsCompanyCurrencyAndDates() {
        MainActivity main = Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
        seeMoreGraphicsActivity detail = detail(main, 0);

        View graph = page(detail.getSupportFragmentManager(), SeeMoreGraphicsOrdersTotalFragment.class);
        assertEquals(main.getString(R.string.total_orders), detail.getTitle().toString());
        assertEquals("Demo Bike Shop", ((TextView) detail.findViewById(R.id.sp_company)).getText().toString());
        BetterSpinner currency = detail.findViewById(R.id.sp_currency);
        assertEquals("₡ - Colón", currency.getText().toString());
        assertTrue(detail.findViewById(R.id.spl_currency).isShown());
        // Orders 1005, 1001, 1002, 1003 and 1004 by the day they came in.
        assertArrayEquals(new float[]{3390, 13560, 0, 5650, 5650}, bars(graph), 0.001f);
        RecyclerView list = page(detail.getSupportFragmentManager(), SeeMoreListOrdersTotalFragment.class).findViewById(R.id.rv_list_ordes_total);
        // Five rows, and the first is the first order charted in the bars above.
        Backend.await(() -> list.getAdapter().getItemCount() == 5 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("1005", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_id)).getText().toString());

        // Dollars: the tabs are built again, the colones turned at the company's rate (512.35 to 1).
        assertEquals("$ - Dólar", currency.getAdapter().getItem(1).toString());
        // Position 1 is the dollar entry checked above; calling the listener directly selects it
        // without opening the drop-down.
        currency.getOnItemClickListener().onItemClick(null, null, 1, 1);
        // graph is the colón tab's view and is excluded, so page() waits for the rebuilt tab.
        View dollars = page(detail.getSupportFragmentManager(), SeeMoreGraphicsOrdersTotalFragment.class, graph);
        // Each colón amount is divided by 512.35 and kept to two places: 3390 gives 6.62, 13560
        // gives 26.47 and 5650 gives 11.03, while the day with no orders stays 0.
        assertArrayEquals(new float[]{6.62f, 26.47f, 0, 11.03f, 11.03f}, bars(dollars), 0.001f);
    }

    @Test
    public void aSecondCurrencyPickedBeforeTheFirstIsAnsweredChartsItsCreditsOnce() {
        MainActivity main = Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
        // Card 2 of the dashboard opens the active credit report.
        seeMoreGraphicsActivity detail = detail(main, 2);
        View graph = page(detail.getSupportFragmentManager(), SeeMoreGraphicsActiveCreditFragment.class);

        // Dollars, then back to colones at once: the tabs are built twice, the credits charted once.
        BetterSpinner currency = detail.findViewById(R.id.sp_currency);
        // The two picks are made with no wait between them.
        currency.getOnItemClickListener().onItemClick(null, null, 1, 1);
        currency.getOnItemClickListener().onItemClick(null, null, 0, 0);
        View colones = page(detail.getSupportFragmentManager(), SeeMoreGraphicsActiveCreditFragment.class, graph);
        // This first read waits for the chart's data. Backend.settle then lets any later answer
        // land, and the second read checks that the colón values are what remains.
        bars(colones);
        Backend.settle();
        assertArrayEquals(new float[]{45200, 11300, 22600}, bars(colones), 0.001f);
    }
}
