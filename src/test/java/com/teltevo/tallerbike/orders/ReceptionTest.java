package com.teltevo.tallerbike.orders;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.CarCareActivity;
import com.teltevo.tallerbike.activity.CarCareMainActivity;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The reception wizard of a bicycle order: each step stores its part on the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ReceptionTest {

    @Rule
    public final Seed seed = new Seed();

    /** Opens the order from the order list as the user does: it opens at its current step. */
    static CarCareActivity reception(String email, String number) {
        CarCareMainActivity orders = OrderListTest.openOrders(email);
        RecyclerView list = orders.findViewById(R.id.rv_list);
        OrderListTest.search(orders, number);
        Backend.await(() -> OrderListTest.numbers(list).equals(List.of(number)));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = Seed.started(orders, CarCareActivity.class);
        CarCareActivity wizard = Robolectric.buildActivity(CarCareActivity.class, open).setup().get();
        Backend.await(() -> ((RecyclerView) wizard.findViewById(R.id.rv_list)).getAdapter().getItemCount() > 0);
        return wizard;
    }

    /** The step names in order, the selected one in brackets. */
    static List<String> steps(CarCareActivity wizard) {
        RecyclerView steps = wizard.findViewById(R.id.rv_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < steps.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = steps.getAdapter().createViewHolder(steps, 0);
            steps.getAdapter().bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    static RecyclerView list(CarCareActivity wizard) {
        return wizard.findViewById(R.id.lay_content).findViewById(R.id.rv_list);
    }

    static void next(CarCareActivity wizard) {
        wizard.findViewById(R.id.fab_next).performClick();
        Backend.await(() -> true);
    }

    /** A new order at the first step, with a bike that has nothing yet; the bodywork steps are off. */
    static void newOrder() {
        JsonObject bike = new JsonObject();
        bike.addProperty("id", 50);
        bike.addProperty("company_id", 1);
        bike.addProperty("plaque", "");
        Backend.server().rows("vehicles").add(bike);
        JsonObject order = Seed.row("orders", 2).deepCopy();
        order.addProperty("id", 50);
        order.addProperty("order_number", 1050);
        order.addProperty("vehicle_id", 50);
        order.addProperty("current_step", 0);
        Backend.server().rows("orders").add(order);
        for (int step : new int[]{9, 10}) {
            JsonObject off = new JsonObject();
            off.addProperty("company_id", 1);
            off.addProperty("step_id", step);
            off.addProperty("is_carwash", 0);
            off.addProperty("show_step", 0);
            Backend.server().rows("repair_order_steps").add(off);
        }
    }

    @Test
    public void historyClientStyleAndBikeDetailsAreStored() {
        newOrder();
        CarCareActivity wizard = reception("demo.recepcion@demo-shop.example", "1050");
        assertEquals("[Bicycle history, Select the customer, Choose the style, Bicycle details, Choose the parts of the bicycle, Photos, Damages to repair, Customer signature]",
                steps(wizard).toString());
        // History: the orders of this bike.
        Backend.await(() -> list(wizard).getAdapter().getItemCount() == 1);

        next(wizard);
        Backend.await(() -> list(wizard).getAdapter().getItemCount() == 5 && list(wizard).findViewHolderForAdapterPosition(4) != null);
        list(wizard).findViewHolderForAdapterPosition(4).itemView.performClick();
        Backend.await(() -> Seed.row("orders", 50).get("client_id").getAsInt() == 5);

        // Style: picking one goes on to the details and stores it on the bike.
        Backend.await(() -> list(wizard).getAdapter().getItemCount() == 4 && list(wizard).findViewHolderForAdapterPosition(1) != null);
        list(wizard).findViewHolderForAdapterPosition(1).itemView.performClick();
        Backend.await(() -> Seed.row("vehicles", 50).has("style_id") && Seed.row("vehicles", 50).get("style_id").getAsInt() == 2);

        BetterSpinner brand = wizard.findViewById(R.id.sp_brand);
        Backend.await(() -> brand.getAdapter() != null && brand.getAdapter().getCount() == 5);
        brand.getOnItemClickListener().onItemClick(null, null, 0, 0);
        BetterSpinner model = wizard.findViewById(R.id.sp_model);
        Backend.await(() -> model.getAdapter().getCount() == 2);
        model.getOnItemClickListener().onItemClick(null, null, 1, 1);
        wizard.findViewById(R.id.btn_choose_color).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(() -> true);
        ((EditText) wizard.findViewById(R.id.txt_chassis)).setText("WTU-777");
        next(wizard);
        Backend.await(() -> Seed.row("vehicles", 50).has("chassis"));
        JsonObject bike = Seed.row("vehicles", 50);
        assertEquals(1, bike.get("brand_id").getAsInt());
        assertEquals(2, bike.get("model_id").getAsInt());
        assertNotEquals(0, bike.get("color").getAsInt());
        assertEquals("WTU-777", bike.get("chassis").getAsString());
        assertEquals(2, Seed.row("orders", 50).get("current_step").getAsInt());
    }
}
