/*
 * Tests the mechanics screen of order 1001. mechanicOfOrder opens it from the options sheet
 * through an ActivityController kept in a field, waits for the single mechanic, taps them and
 * waits for their one item. mechanics() and items() look inside the lay_fr_mechanics and
 * lay_fr_task containers. back() hands a child activity's result to the screen and then pauses and
 * resumes it, as a return from that child would. The tests finish an item's status, choose and
 * store the labour payment, and check that a role without editpaymentoflabortomechanics sees the
 * amounts read-only.
 */
package com.teltevo.tallerbike.orders;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonPrimitive;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.CarCareMainActivity;
import com.teltevo.tallerbike.activity.ChangeServiceStatusActivity;
import com.teltevo.tallerbike.activity.MechanicActivity;
import com.teltevo.tallerbike.activity.MechanicPaymentActivity;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mechanics of an order (from the options sheet), their items, status and labour payment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MechanicTest {

    @Rule
    public final Seed seed = new Seed();

    /**
     * Holds the controller so back() can pause and resume the same MechanicActivity; each
     * mechanicOfOrder call replaces it.
     */
    private ActivityController<MechanicActivity> controller;

    /** Opens the mechanics of order 1001 from its options sheet and picks the only one, Demo Mechanic. */
    MechanicActivity mechanicOfOrder(String email) {
        CarCareMainActivity orders = OrderListTest.openOrders(email);
        OptionsTest.choose(OptionsTest.sheet(orders, orders.findViewById(R.id.rv_list), "1001"), "Mechanics");
        controller = Robolectric.buildActivity(MechanicActivity.class, Seed.started(orders, MechanicActivity.class)).setup();
        MechanicActivity screen = controller.get();
        // While the mechanics fragment loads, its list or adapter may not exist yet, so each is
        // checked before the count and the first holder.
        Backend.await(() -> mechanics(screen) != null && mechanics(screen).getAdapter() != null && mechanics(screen).getAdapter().getItemCount() == 1
                && mechanics(screen).findViewHolderForAdapterPosition(0) != null);
        RecyclerView mechanics = mechanics(screen);
        assertEquals("Demo Mechanic", ((TextView) mechanics.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString());
        // Tapping the mechanic brings in the task container with that mechanic's items.
        mechanics.findViewHolderForAdapterPosition(0).itemView.performClick();
        Backend.await(() -> items(screen) != null && items(screen).getAdapter().getItemCount() == 1 && items(screen).findViewHolderForAdapterPosition(0) != null);
        return screen;
    }

    static RecyclerView mechanics(MechanicActivity screen) {
        return screen.findViewById(R.id.lay_fr_mechanics).findViewById(R.id.rv_list);
    }

    static RecyclerView items(MechanicActivity screen) {
        View task = screen.findViewById(R.id.lay_fr_task);
        // Returns null while lay_fr_task is not in the layout, which the waits above rely on.
        return task == null ? null : task.findViewById(R.id.rv_list);
    }

    static View item(MechanicActivity screen, int id) {
        // Only the first item's views are looked up, because mechanicOfOrder waits for exactly
        // one.
        return items(screen).findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    void back(MechanicActivity screen, Intent started, Activity other) {
        // Robolectric does not deliver a finished child's result, so the child's code and intent
        // are passed to receiveResult. Pausing and then resuming runs the screen's return
        // lifecycle.
        shadowOf(screen).receiveResult(started, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        controller.pause().resume();
        Backend.settle();
    }

    @Test
    public void aMechanicsItemIsFinishedFromTheirList() {
        MechanicActivity screen = mechanicOfOrder("demo@demo-shop.example");
        assertEquals(List.of("Replace brake pads"), WorkshopTest.names(items(screen)));
        assertTrue(screen.getTitle().toString().contains("Demo Mechanic"));

        item(screen, R.id.ibtn_status).performClick();
        Intent status = Seed.started(screen, ChangeServiceStatusActivity.class);
        ChangeServiceStatusActivity change = Robolectric.buildActivity(ChangeServiceStatusActivity.class, status).setup().get();
        RecyclerView rows = change.findViewById(R.id.rv_list);
        Backend.await(() -> rows.findViewHolderForAdapterPosition(0) != null);
        // The item starts with sw_working on, and switching sw_finalized on must store status 3 on
        // order_mechanics row 1.
        assertTrue(((SwitchCompat) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sw_working)).isChecked());
        ((SwitchCompat) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sw_finalized)).setChecked(true);
        Backend.await(() -> Seed.row("order_mechanics", 1).get("status").getAsInt() == 3);
        Backend.settle();
        change.onBackPressed();
        back(screen, status, change);
        // After the return, the status button must show ic_service_item_end, checked through the
        // resource id its drawable was created from.
        Backend.await(() -> shadowOf(((ImageButton) item(screen, R.id.ibtn_status)).getDrawable()).getCreatedFromResId() == R.drawable.ic_service_item_end);
    }

    @Test
    public void theLabourPaymentIsChosenStoredAndItsSumReturned() {
        MechanicActivity screen = mechanicOfOrder("demo@demo-shop.example");
        item(screen, R.id.ibtn_payment).performClick();
        Intent started = Seed.started(screen, MechanicPaymentActivity.class);
        MechanicPaymentActivity payment = Robolectric.buildActivity(MechanicPaymentActivity.class, started).setup().get();
        // A subtotal of 4,000.00 plus a tax of 520.00 (13% of 4,000) gives the 4,520.00 total.
        assertTrue(((TextView) payment.findViewById(R.id.tv_sut_total)).getText().toString().endsWith("4,000.00"));
        assertTrue(((TextView) payment.findViewById(R.id.tv_tax)).getText().toString().endsWith("520.00"));
        assertTrue(((TextView) payment.findViewById(R.id.tv_total)).getText().toString().endsWith("4,520.00"));
        RecyclerView rows = payment.findViewById(R.id.rv_list);
        Backend.await(() -> rows.findViewHolderForAdapterPosition(0) != null);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        // The row's payment starts at 1,500.00.
        assertTrue(((EditText) row.findViewById(R.id.txt_payment)).getText().toString().endsWith("1,500.00"));
        BetterSpinner cost = row.findViewById(R.id.sp_cost);
        assertEquals(2, cost.getAdapter().getCount());
        // The cost spinner offers two entries, and picking position 1 must make the mechanic
        // payment 2,500.00.
        cost.getOnItemClickListener().onItemClick(null, null, 1, 1);
        assertTrue(((TextView) payment.findViewById(R.id.tv_mechanic_payment)).getText().toString().endsWith("2,500.00"));

        // Pressing home stores payment 2500.0 on order_mechanics row 1. The result must carry
        // position 0 and a ServiceItem whose mechanic payment is 2500.0.
        shadowOf(payment).clickMenuItem(android.R.id.home);
        Backend.await(() -> Seed.row("order_mechanics", 1).get("payment").getAsDouble() == 2500.0);
        Backend.settle();
        Intent result = shadowOf(payment).getResultIntent();
        assertEquals(0, result.getIntExtra("position", -1));
        assertEquals(2500.0, ((ServiceItem) result.getSerializableExtra("item")).getMechanic_payment(), 0.001);
    }

    @Test
    public void withoutEditPaymentTheAmountsAreOnlyShown() {
        // The permission is removed from role 2 before mechanicOfOrder logs in, so the next
        // session reads the role without it.
        Seed.row("roles", 2).getAsJsonArray("permissions").remove(new JsonPrimitive("editpaymentoflabortomechanics"));
        MechanicActivity screen = mechanicOfOrder("demo.jefe.taller@demo-shop.example");
        item(screen, R.id.ibtn_payment).performClick();
        MechanicPaymentActivity payment = Robolectric.buildActivity(MechanicPaymentActivity.class, Seed.started(screen, MechanicPaymentActivity.class)).setup().get();
        RecyclerView rows = payment.findViewById(R.id.rv_list);
        Backend.await(() -> rows.findViewHolderForAdapterPosition(0) != null);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        // Without the permission, the amount field is not focusable and the cost spinner is
        // disabled.
        assertFalse(row.findViewById(R.id.txt_payment).isFocusable());
        assertFalse(row.findViewById(R.id.sp_cost).isEnabled());
    }
}
