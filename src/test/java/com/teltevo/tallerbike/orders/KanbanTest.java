package com.teltevo.tallerbike.orders;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.CarCareActivity;
import com.teltevo.tallerbike.activity.CarCareMainActivity;
import com.teltevo.tallerbike.dialog.DialogMarketing;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The orders as a kanban board: columns from the server, a card dragged to another column, a column's pages, the trial limit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1600dp-h1000dp")
public class KanbanTest {

    @Rule
    public final Seed seed = new Seed();

    static RecyclerView columns(CarCareMainActivity orders) {
        return orders.findViewById(R.id.rv_pager_recycler_view);
    }

    static View column(CarCareMainActivity orders, int position) {
        return columns(orders).findViewHolderForAdapterPosition(position).itemView;
    }

    static RecyclerView cards(CarCareMainActivity orders, int position) {
        return column(orders, position).findViewById(R.id.rv_items);
    }

    /** How many cards a column holds (-1 while it or its cards are not laid out). */
    static int count(CarCareMainActivity orders, int position) {
        RecyclerView.ViewHolder holder = columns(orders).findViewHolderForAdapterPosition(position);
        RecyclerView cards = holder == null ? null : holder.itemView.findViewById(R.id.rv_items);
        return cards == null || cards.getChildCount() != cards.getAdapter().getItemCount() ? -1 : cards.getChildCount();
    }

    /** Title, then the order numbers of each column (sorted: where a dropped card lands depends on the finger). */
    static List<String> board(CarCareMainActivity orders) {
        List<String> board = new ArrayList<>();
        for (int i = 0; i < columns(orders).getAdapter().getItemCount(); i++) {
            StringBuilder column = new StringBuilder(((TextView) column(orders, i).findViewById(R.id.tv_title)).getText());
            RecyclerView cards = cards(orders, i);
            List<String> numbers = new ArrayList<>();
            for (int j = 0; j < cards.getAdapter().getItemCount(); j++)
                numbers.add(((TextView) cards.getLayoutManager().findViewByPosition(j).findViewById(R.id.tv_order_id)).getText().toString());
            numbers.stream().sorted().forEach(n -> column.append(" ").append(n));
            board.add(column.toString());
        }
        return board;
    }

    private static void touch(View layout, int action, View over) {
        int[] at = new int[2];
        over.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + over.getWidth() / 2f, at[1] + 20, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void boardColumnsComeFromTheServerAndACardMovesUntilReload() {
        CarCareMainActivity orders = OrderListTest.openOrders("demo@demo-shop.example");
        orders.findViewById(R.id.img_grid).performClick();
        Backend.await(() -> count(orders, 0) == 1 && count(orders, 1) == 1 && count(orders, 2) == 1 && count(orders, 3) == 1 && count(orders, 4) == 1);
        assertEquals("[Reception 1002, Authorized 1003, In progress 1001, Finished 1004, Cancelled 1006]", board(orders).toString());
        assertFalse(orders.findViewById(R.id.tv_kanban).isShown());

        // Long press on the reception card, drag it over the authorized column and let go.
        View card = cards(orders, 0).getChildAt(0);
        assertTrue(card.performLongClick());
        View layout = orders.findViewById(R.id.layout_main);
        touch(layout, MotionEvent.ACTION_DOWN, card);
        touch(layout, MotionEvent.ACTION_MOVE, card);
        touch(layout, MotionEvent.ACTION_MOVE, cards(orders, 1));
        touch(layout, MotionEvent.ACTION_UP, cards(orders, 1));
        assertEquals("[Reception, Authorized 1002 1003, In progress 1001, Finished 1004, Cancelled 1006]", board(orders).toString());
        assertEquals("2", ((TextView) column(orders, 1).findViewById(R.id.tv_total_items)).getText().toString());

        // A card opens its order as the list does; nothing stored the move.
        RecyclerView authorized = cards(orders, 1);
        for (int j = 0; j < 2; j++) {
            View moved = authorized.getLayoutManager().findViewByPosition(j);
            if (((TextView) moved.findViewById(R.id.tv_order_id)).getText().toString().equals("1002")) moved.performClick();
        }
        assertEquals(2, Seed.started(orders, CarCareActivity.class).getIntExtra("step", -1));
        orders.findViewById(R.id.img_list).performClick();
        orders.findViewById(R.id.img_grid).performClick();
        Backend.await(() -> count(orders, 0) == 1 && count(orders, 1) == 1);
    }

    @Test
    public void withoutTheKanbanPlanTheBoardOpensTenTimes() {
        CarCareMainActivity orders = OrderListTest.openOrders("demo.recepcion@demo-shop.example");
        TextView left = orders.findViewById(R.id.tv_kanban);
        assertEquals("10", left.getText().toString());
        for (int i = 1; i <= 10; i++) {
            orders.findViewById(R.id.img_grid).performClick();
            assertEquals(String.valueOf(10 - i), left.getText().toString());
            // Reception has no cancelworkshoporder: no cancelled column.
            if (i == 1) assertEquals(4, columns(orders).getAdapter().getItemCount());
            orders.findViewById(R.id.img_list).performClick();
        }
        orders.findViewById(R.id.img_grid).performClick();
        Backend.await(() -> orders.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogMarketing));
        assertEquals(View.VISIBLE, orders.findViewById(R.id.rv_list).getVisibility());
        assertEquals("0", left.getText().toString());
    }

    @Test
    @Config(qualifiers = "w400dp-h1000dp")
    public void aColumnScrolledAwayAndBackLoadsEachPageOnce() {
        // 45 orders at reception: three pages of the column.
        OrderListTest.receptionOrders(44);
        CarCareMainActivity orders = OrderListTest.openOrders("demo@demo-shop.example");
        orders.findViewById(R.id.img_grid).performClick();
        Backend.await(() -> columns(orders).findViewHolderForAdapterPosition(0) != null && cards(orders, 0).getAdapter().getItemCount() == 20);
        Backend.settle();

        // The narrow board shows two columns: scrolled to its end and back, the reception column is bound again.
        columns(orders).scrollBy(900, 0);
        Backend.settle();
        columns(orders).scrollBy(-900, 0);
        // It asks for its first page again, not for a next one (whose loading dialog would show).
        Dialog loading = ShadowDialog.getLatestDialog();
        assertFalse("a next page was asked for", loading != null && loading.isShowing());
        Backend.settle();

        // Scrolled to its end, the column loads its next pages: each order shows once.
        RecyclerView reception = cards(orders, 0);
        reception.scrollToPosition(19);
        Backend.await(() -> reception.getAdapter().getItemCount() >= 40);
        reception.scrollToPosition(39);
        Backend.await(() -> reception.getAdapter().getItemCount() >= 45);
        List<String> numbers = OrderListTest.numbers(reception);
        assertEquals(numbers.toString(), 45, new HashSet<>(numbers).size());
        assertEquals(numbers.toString(), 45, numbers.size());
    }
}
