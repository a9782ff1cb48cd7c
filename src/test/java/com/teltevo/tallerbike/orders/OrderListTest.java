/*
 * Covers the active-order list reached from the main screen's drawer, and provides the helpers the
 * other tests in this package use to log in, open the list, search it, read its order numbers and
 * open an order by number. Tests first change the server's rows, by adding copies of an order or
 * dropping a role permission, then open the list and check paging, search, which order
 * GlobalContext holds as current, what a user without full rights sees, and creating a new order
 * from a picked client. Each opened screen is checked through the intent it was started with, and
 * is built with Robolectric only when its own content matters.
 */
package com.teltevo.tallerbike.orders;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.CarCareActivity;
import com.teltevo.tallerbike.activity.CarCareMainActivity;
import com.teltevo.tallerbike.activity.CarRepairActivity;
import com.teltevo.tallerbike.activity.ClientActivity;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.application.GlobalContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The active orders from the main screen's drawer: pages, search, the user's own orders, opening an order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OrderListTest {

    /**
     * Each test runs inside its own Seed rule, and rows are edited in place before the list first
     * loads them.
     */
    @Rule
    public final Seed seed = new Seed();

    public static CarCareMainActivity openOrders(String email) {
        // Every account logs in with the same fixed password constant, and the drawer is then used
        // to open the list.
        return openOrders(Backend.logIn(email, "DEMO_PASSWORD"));
    }

    public static CarCareMainActivity openOrders(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Fails at once if the drawer hides the orders item for this user. The item is then
        // triggered as a menu action, not a tap on a view.
        assertTrue(nav.getMenu().findItem(R.id.item_orders).isVisible());
        nav.getMenu().performIdentifierAction(R.id.item_orders, 0);
        CarCareMainActivity orders = Backend.next(main, CarCareMainActivity.class);
        // The first page is in before anything else is asked (a later answer would replace a search's).
        RecyclerView list = orders.findViewById(R.id.rv_list);
        Backend.await(() -> list.getAdapter().getItemCount() > 0 && !orders.findViewById(R.id.pw_loading).isShown());
        return orders;
    }

    /** Adds that many copies of order 1002 at reception, numbered from 2000. */
    static void receptionOrders(int count) {
        // Each copy keeps every other field of row 2, the row for order 1002. With count 12, ids
        // run from 100 to 111 and numbers from 2000 to 2011. deepCopy keeps edits to a copy from
        // reaching row 2.
        for (int i = 0; i < count; i++) {
            JsonObject copy = Seed.row("orders", 2).deepCopy();
            copy.addProperty("id", 100 + i);
            copy.addProperty("order_number", 2000 + i);
            // The copies are added straight to the server's rows, so this must run before the list
            // is opened to appear in its first page.
            Backend.server().rows("orders").add(copy);
        }
    }

    /** The order numbers the list holds, in order (rows laid out as shown, the others bound apart). */
    static List<String> numbers(RecyclerView list) {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A row already laid out is read from its live holder. Any other position gets a
            // freshly bound detached holder of view type 0, so the result covers the whole
            // adapter, not only the rows on screen.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                holder = list.getAdapter().createViewHolder(list, 0);
                list.getAdapter().bindViewHolder(holder, i);
            }
            numbers.add(((TextView) holder.itemView.findViewById(R.id.tv_order_id)).getText().toString());
        }
        return numbers;
    }

    static void search(CarCareMainActivity orders, String keyword) {
        ((SearchView) orders.findViewById(R.id.sv_search)).setQuery(keyword, true);
    }

    /** Finds the order by its number and opens it, as the user does; gives the intent of the screen it opens at. */
    public static Intent opened(CarCareMainActivity orders, String number, Class<?> type) {
        RecyclerView list = orders.findViewById(R.id.rv_list);
        search(orders, number);
        // Requiring the list to equal exactly this one number, with a laid-out row, keeps a stale
        // page or another matching order from being clicked.
        Backend.await(() -> numbers(list).equals(List.of(number)) && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Returns the intent of the given activity class started by the click, and leaves that
        // activity unbuilt. Callers build it with Robolectric when they need it.
        return Seed.started(orders, type);
    }

    @Test
    public void activeOrdersComeInPagesOfFifteenAndOpenAtTheirStep() {
        // Twelve copies and the four seeded active orders 1001 to 1004 make 16. The first page
        // holds 15, led by 2011, and scrolling to position 14 brings in the sixteenth. Rows 12 to
        // 15 are then 1004 down to 1001, so the list is in descending number order here.
        receptionOrders(12);
        CarCareMainActivity orders = openOrders("demo@demo-shop.example");
        RecyclerView list = orders.findViewById(R.id.rv_list);
        Backend.await(() -> list.getAdapter().getItemCount() == 15);
        assertEquals("2011", numbers(list).get(0));
        list.scrollToPosition(14);
        Backend.await(() -> list.getAdapter().getItemCount() == 16);
        assertEquals("[1004, 1003, 1002, 1001]", numbers(list).subList(12, 16).toString());

        search(orders, "1001");
        Backend.await(() -> numbers(list).equals(List.of("1001")));
        // Clicking 1001 opens the workshop screen at step 7 and makes the order with id 1 the
        // current order in GlobalContext.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent workshop = Seed.started(orders, CarRepairActivity.class);
        assertEquals(7, workshop.getIntExtra("step", -1));
        assertEquals(1, GlobalContext.getInstance().getCurrent_order().getId());

        search(orders, "Bruno");
        // The client's name matches the twelve copies and order 1002 they came from, 13 rows.
        // Given the descending order, 1002 is last, at position 12.
        Backend.await(() -> list.getAdapter().getItemCount() == 13);
        // Scrolls first because findViewHolderForAdapterPosition returns null for a row that is
        // not laid out.
        list.scrollToPosition(12);
        Backend.await(() -> list.findViewHolderForAdapterPosition(12) != null);
        list.findViewHolderForAdapterPosition(12).itemView.performClick();
        Intent reception = Seed.started(orders, CarCareActivity.class);
        // Unlike 1001, this order opens the reception wizard at step 2 with isUpdateCurrentStep
        // true.
        assertEquals(2, reception.getIntExtra("step", -1));
        assertTrue(reception.getBooleanExtra("isUpdateCurrentStep", false));
        assertEquals("Bruno Castillo", GlobalContext.getInstance().getCurrent_order().getClient().getName());
    }

    @Test
    public void withoutSeeRepairOrdersAUserListsOnlyTheOrdersTheyWorkOn() {
        // The permissions array is changed in place before login. If "seerepairorders" were
        // missing, remove would do nothing and the assertion below would see every order.
        JsonArray permissions = Seed.row("roles", 3).getAsJsonArray("permissions");
        permissions.remove(new com.google.gson.JsonPrimitive("seerepairorders"));
        CarCareMainActivity orders = openOrders("demo.mecanico@demo-shop.example");
        RecyclerView list = orders.findViewById(R.id.rv_list);
        Backend.await(() -> list.getAdapter().getItemCount() > 0);
        // The mechanic works on an item of order 1001 only.
        assertEquals(List.of("1001"), numbers(list));
    }

    @Test
    public void theAddButtonPicksAClientCreatesTheOrderWithAnEmptyBikeAndOpensTheReception() {
        CarCareMainActivity orders = openOrders("demo.recepcion@demo-shop.example");
        Button add = orders.findViewById(R.id.btn_add);
        // The reception account's add button carries the bicycle order label.
        assertEquals("New bicycle repair order", add.getText().toString());
        add.performClick();
        // The client picker is started for a result. Robolectric does not run it on its own, so it
        // is built by hand and its result is fed back with receiveResult.
        Intent pick = Seed.started(orders, ClientActivity.class);
        assertTrue(pick.getBooleanExtra("is_for_result", false));
        ClientActivity clients = Robolectric.buildActivity(ClientActivity.class, pick).setup().get();
        RecyclerView found = clients.findViewById(R.id.rv_list);
        // Five clients are listed, and the one at position 1 is picked, which leads to client_id 2
        // below.
        Backend.await(() -> found.getAdapter().getItemCount() == 5 && found.findViewHolderForAdapterPosition(1) != null);
        found.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(orders).receiveResult(pick, Activity.RESULT_OK, shadowOf(clients).getResultIntent());

        Intent reception = Seed.started(orders, CarCareActivity.class);
        // The new order opens the wizard at step 0. On the server it is row 7 with number 1007,
        // client 2, created_by 4, and a new vehicle whose plaque is the empty string.
        assertEquals(0, reception.getIntExtra("step", -1));
        JsonObject order = Seed.row("orders", 7);
        assertEquals(1007, order.get("order_number").getAsInt());
        assertEquals(2, order.get("client_id").getAsInt());
        assertEquals(4, order.get("created_by").getAsInt());
        JsonObject bike = Seed.row("vehicles", order.get("vehicle_id").getAsInt());
        assertEquals("", bike.get("plaque").getAsString());
        assertEquals("Bruno Castillo", GlobalContext.getInstance().getCurrent_order().getClient_name());
        // Building the wizard from that intent shows the new number in its title.
        CarCareActivity wizard = Robolectric.buildActivity(CarCareActivity.class, reception).setup().get();
        assertEquals("Bicycle reception: 1007", wizard.getTitle().toString());
    }
}
