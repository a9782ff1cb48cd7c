/*
 * Tests bodywork during an order's reception, reached through the wizard. It also holds the
 * helpers the other bodywork tests import. The flow is: open an order from the order list, build
 * the bodywork screen from the intent the wizard starts, open a part's sheet, then work an item's
 * state, price and notes dialogs. Toggling a state writes links to order_reparation_states, and
 * the observations tab totals the order's bodywork. chosen seeds a repair line and its state links
 * directly on the test server, so tests can start from an item already on the order.
 */
package com.teltevo.tallerbike.bodywork;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.CarCareActivity;
import com.teltevo.tallerbike.activity.StraighteningPaintingActivity;
import com.teltevo.tallerbike.bottomsheet.BottomSheetStraighteningPainting;
import com.teltevo.tallerbike.dialog.DialogChooseServicePrice;
import com.teltevo.tallerbike.dialog.straighteningPainting.DialogServiceReparationState;
import com.teltevo.tallerbike.orders.OrderListTest;
import com.teltevo.tallerbike.orders.Seed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Bodywork during the reception of an order (the wizard's straightening and painting step). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ReceptionBodyworkTest {

    /**
     * Each test runs under this rule, which names the table that chosen and state write to.
     */
    @Rule
    public final Seed seed = new Seed("order_reparation_states");

    /** Opens the order from the order list as the user does, and gives the screen it opens at. */
    static Intent open(String email, String number, Class<? extends Activity> type) {
        // Delegates to OrderListTest. The returned intent is the one the list started for the
        // given activity type.
        return OrderListTest.opened(OrderListTest.openOrders(email), number, type);
    }

    /** Taps the part (0 front, 1 frame, 2 rear) and waits for its sheet to list that many items. */
    static BottomSheetStraighteningPainting sheet(StraighteningPaintingActivity screen, int part, int count) {
        // The part list must be loaded before a holder at the part's position can be clicked.
        PartServicesTest.loaded(screen);
        ((RecyclerView) screen.findViewById(R.id.rv_items)).findViewHolderForAdapterPosition(part).itemView.performClick();
        Backend.await(() -> fragment(screen.getSupportFragmentManager(), BottomSheetStraighteningPainting.class) != null);
        BottomSheetStraighteningPainting sheet = fragment(screen.getSupportFragmentManager(), BottomSheetStraighteningPainting.class);
        // The condition needs a holder at count - 1, so count must be at least 1.
        Backend.await(() -> items(sheet).getAdapter().getItemCount() == count && items(sheet).findViewHolderForAdapterPosition(count - 1) != null);
        return sheet;
    }

    /**
     * The sheet's item list lives in its dialog, so the sheet must be showing.
     */
    static RecyclerView items(BottomSheetStraighteningPainting sheet) {
        return sheet.getDialog().findViewById(R.id.rv_part_car);
    }

    static View item(BottomSheetStraighteningPainting sheet, int position, int id) {
        // Dereferences the holder without a check, so callers wait for it first. A missing holder
        // ends in a NullPointerException.
        return items(sheet).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The last fragment of that type the manager holds, or null. */
    static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        // Scans every fragment and keeps overwriting found, so the last instance wins. It returns
        // null when none matches or the manager is empty.
        T found = null;
        for (Fragment fragment : manager.getFragments())
            if (type.isInstance(fragment)) found = type.cast(fragment);
        return found;
    }

    /** Opens the item's reparation states and waits for them. */
    static RecyclerView states(BottomSheetStraighteningPainting sheet, int position) {
        item(sheet, position, R.id.ibtn_show_item).performClick();
        Backend.await(() -> fragment(sheet.getChildFragmentManager(), DialogServiceReparationState.class) != null);
        RecyclerView states = fragment(sheet.getChildFragmentManager(), DialogServiceReparationState.class).getDialog().findViewById(R.id.rv_items);
        // Every item is expected to offer exactly four states, and all four holders must exist.
        Backend.await(() -> states.getAdapter().getItemCount() == 4 && states.findViewHolderForAdapterPosition(3) != null);
        return states;
    }

    /** Turns the state at that position on or off, and waits until the dialog has read the states again. */
    static void state(RecyclerView states, int position, boolean on) {
        // A one-element array lets the anonymous observer count onChanged calls from inside a
        // lambda-visible variable.
        int[] reads = {0};
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reads[0]++;
            }
        };
        // Registered before the switch flips, so a re-read that happens during setChecked is still
        // counted.
        states.getAdapter().registerAdapterDataObserver(observer);
        ((SwitchCompat) states.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.sw_item)).setChecked(on);
        // When on is false the condition is already true, so turning a state off does not wait for
        // a re-read. Callers await the outcome themselves, such as a confirmation dialog or one
        // fewer link.
        Backend.await(() -> reads[0] > 0 || !on);
        // Removed afterwards so observers do not pile up across calls on the same adapter.
        states.getAdapter().unregisterAdapterDataObserver(observer);
        Backend.settle();
    }

    /** The order's line for that catalogue item, or null. */
    static JsonObject line(int orderId, int serviceItemId) {
        // Reads seeded order lines through Seed.rows and matches service_item_id. It is null when
        // the item is not on the order.
        return Seed.rows("order_service_items", "order_id", orderId).stream().filter(l -> l.get("service_item_id").getAsInt() == serviceItemId).findFirst().orElse(null);
    }

    /** The names of the states linked to the order's line. */
    static List<String> linked(JsonObject line) {
        // Joins the line's state links to the reparation_states names and sorts them. States Sand
        // and Paint therefore read as "[Paint, Sand]" whatever order they were linked in.
        return Backend.server().rows("order_reparation_states").stream().filter(l -> l.get("order_service_item_id").getAsInt() == line.get("id").getAsInt())
                .map(l -> Seed.row("reparation_states", l.get("reparation_state_id").getAsInt()).get("name").getAsString()).sorted().collect(java.util.stream.Collectors.toList());
    }

    /** Subtotal, tax and total of the observations tab, once loaded. */
    static List<String> totals(StraighteningPaintingActivity screen) {
        TextView total = screen.findViewById(R.id.tv_total);
        // A non-empty total marks the tab as loaded. The subtotal and tax are read only after it.
        Backend.await(() -> total.getText().length() > 0);
        return List.of(((TextView) screen.findViewById(R.id.tv_subtotal)).getText().toString(),
                ((TextView) screen.findViewById(R.id.tv_sales_tax)).getText().toString(), total.getText().toString());
    }

    @Test
    public void aPartsItemsTakeStatesAndAPriceTheTabTotalsThemAndTheWizardGoesOn() {
        // Step 10 on order 2 makes the wizard start the bodywork screen.
        Seed.row("orders", 2).addProperty("current_step", 10);
        CarCareActivity wizard = Robolectric.buildActivity(CarCareActivity.class, open("demo@demo-shop.example", "1002", CarCareActivity.class)).setup().get();
        StraighteningPaintingActivity screen = Robolectric.buildActivity(StraighteningPaintingActivity.class, Seed.started(wizard, StraighteningPaintingActivity.class)).setup().get();
        // The wizard finishes once it has started the bodywork screen.
        assertTrue(wizard.isFinishing());

        BottomSheetStraighteningPainting sheet = sheet(screen, 1, 2);
        // Row 0 of the frame part is the item named Frame scratches, catalogue item 8 below.
        assertEquals("Frame scratches", ((TextView) item(sheet, 0, R.id.tv_part_car)).getText().toString());
        RecyclerView states = states(sheet, 0);
        // Position 2 links Paint and position 0 links Sand, as the sorted names below show.
        state(states, 2, true);
        assertEquals("[Paint]", linked(line(2, 8)).toString());
        state(states, 0, true);
        assertEquals("[Paint, Sand]", linked(line(2, 8)).toString());
        state(states, 0, false);
        // Turning a state off does not wait inside state, so the test awaits the link count
        // dropping to 1.
        Backend.await(() -> linked(line(2, 8)).size() == 1);
        assertEquals("[Paint]", linked(line(2, 8)).toString());
        // OK closes the state dialog so the price button below can be used.
        fragment(sheet.getChildFragmentManager(), DialogServiceReparationState.class).getDialog().findViewById(R.id.ibtn_ok).performClick();
        Backend.settle();

        // The item is a repair now: it takes a price.
        item(sheet, 0, R.id.ibtn_price).performClick();
        Backend.await(() -> fragment(sheet.getChildFragmentManager(), DialogChooseServicePrice.class) != null);
        DialogChooseServicePrice price = fragment(sheet.getChildFragmentManager(), DialogChooseServicePrice.class);
        RecyclerView prices = price.getDialog().findViewById(R.id.rv_list);
        Backend.await(() -> prices.findViewHolderForAdapterPosition(0) != null);
        ((SwitchCompat) prices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sw_price)).setChecked(true);
        price.getDialog().findViewById(R.id.ibtn_save).performClick();
        // Saving stores price id 6 on the line.
        Backend.await(() -> line(2, 8).get("price_id").getAsInt() == 6);
        Backend.settle();
        sheet.dismiss();

        // The observations tab totals the order's bodywork when it is shown again.
        ViewPager tabs = screen.findViewById(R.id.container);
        // Moving to tab 2 and back to tab 0 makes the observations tab show again, which triggers
        // the totals reload this test checks.
        tabs.setCurrentItem(2, false);
        Backend.settle();
        tabs.setCurrentItem(0, false);
        // 20,000 subtotal plus 2,600 tax gives the 22,600 total.
        assertEquals("[₡ 20,000.00, ₡ 2,600.00, ₡ 22,600.00]", totals(screen).toString());

        screen.findViewById(R.id.fab_next).performClick();
        Intent next = Seed.started(screen, CarCareActivity.class);
        // The screen sends the wizard on at step 5.
        assertEquals(5, next.getIntExtra("step", 0));
        // Still the order's own reception: the next steps go on recording where it is.
        assertTrue(next.getBooleanExtra("isUpdateCurrentStep", false));
    }

    /** Puts the catalogue item on the order as a repair at that price, with those states chosen. */
    static JsonObject chosen(int orderId, int serviceItemId, double price, int... states) {
        // The catalogue row supplies service_id, name and apply_iva. Price, quantity 1, repair
        // flag, status 1 and empty notes are set here.
        JsonObject catalogue = Seed.row("service_items", serviceItemId);
        JsonObject line = new JsonObject();
        // Ids are derived from the catalogue item, so item 8 gets line id 908. The workshop test
        // reads mechanics and products under that id.
        line.addProperty("id", 900 + serviceItemId);
        line.addProperty("order_id", orderId);
        line.addProperty("service_item_id", serviceItemId);
        line.addProperty("service_id", catalogue.get("service_id").getAsInt());
        line.addProperty("name", catalogue.get("name").getAsString());
        line.addProperty("price", price);
        line.addProperty("quantity", 1.0);
        line.addProperty("apply_iva", catalogue.get("apply_iva").getAsInt());
        line.addProperty("is_repair", true);
        line.addProperty("status", 1);
        line.addProperty("notes", "");
        // Written straight to the test server's rows, bypassing the app.
        Backend.server().rows("order_service_items").add(line);
        for (int state : states) {
            JsonObject link = new JsonObject();
            // Each link id is 900 + item * 10 + state, so item 8 with state 3 gets 983. Its
            // order_service_item_id repeats the line id.
            link.addProperty("id", 900 + serviceItemId * 10 + state);
            link.addProperty("order_service_item_id", 900 + serviceItemId);
            link.addProperty("reparation_state_id", state);
            Backend.server().rows("order_reparation_states").add(link);
        }
        return line;
    }

    @Test
    public void anUntaxedItemCountsWholeAndTurningItsLastStateOffTakesItOffTheOrderOnceConfirmed() {
        Seed.row("orders", 2).addProperty("current_step", 10);
        // Item 9 on order 2 at 15,000 with state 2 linked.
        chosen(2, 9, 15000, 2);
        CarCareActivity wizard = Robolectric.buildActivity(CarCareActivity.class, open("demo@demo-shop.example", "1002", CarCareActivity.class)).setup().get();
        StraighteningPaintingActivity screen = Robolectric.buildActivity(StraighteningPaintingActivity.class, Seed.started(wizard, StraighteningPaintingActivity.class)).setup().get();
        // No tax is shown for this item, so the whole 15,000 is both subtotal and total.
        assertEquals("[₡ 15,000.00, ₡ 0.00, ₡ 15,000.00]", totals(screen).toString());

        BottomSheetStraighteningPainting sheet = sheet(screen, 1, 2);
        RecyclerView chips = (RecyclerView) item(sheet, 1, R.id.rv_reparation_states);
        // The item's row shows one chip, for its one linked state.
        assertEquals(1, chips.getAdapter().getItemCount());
        RecyclerView states = states(sheet, 1);
        // Position 1 is the item's only linked state. Switching it off raises a confirmation
        // dialog.
        state(states, 1, false);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining keeps the state: its link stays, and the switch is turned back on.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Backend.settle();
        assertEquals("[Straighten]", linked(line(2, 9)).toString());
        // The switch must be on again before it can be turned off a second time.
        Backend.await(() -> ((SwitchCompat) states.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sw_item)).isChecked());
        state(states, 1, false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(() -> line(2, 9) == null);
        assertTrue(Backend.server().rows("order_reparation_states").isEmpty());
    }

    @Test
    public void theObservationsTabLeftBeforeItsTotalsArriveClosesQuietly() {
        // The foreman without workshop prices: the totals would show as lines.
        JsonObject foreman = Seed.row("roles", 2);
        // Copies every permission of role 2 except seepricesworkshop, then replaces the array. The
        // logged-in user of this role therefore lacks that permission.
        JsonArray permissions = new JsonArray();
        foreman.getAsJsonArray("permissions").forEach(p -> {
            if (!p.getAsString().equals("seepricesworkshop")) permissions.add(p);
        });
        foreman.add("permissions", permissions);
        Seed.row("orders", 2).addProperty("current_step", 10);
        // A different account from the other tests, one that holds the edited role.
        CarCareActivity wizard = Robolectric.buildActivity(CarCareActivity.class, open("demo.jefe.taller@demo-shop.example", "1002", CarCareActivity.class)).setup().get();
        Intent bodywork = Seed.started(wizard, StraighteningPaintingActivity.class);
        // The screen is left before its answers: the server holds them while the test holds its rows.
        synchronized (Backend.server()) {
            Robolectric.buildActivity(StraighteningPaintingActivity.class, bodywork).setup().pause().stop().destroy();
        }
        // The answers are delivered after destruction. The test passes as long as settling them
        // raises nothing.
        Backend.settle();
    }
}
