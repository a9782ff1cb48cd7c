/*
 * Drives an order's summary screen, reached from the order list's options sheet, and checks its
 * lists, its money totals and the quote and review it attaches against the stub server's rows.
 * summary() adds one photo row and its upload, opens the list, picks "Summary" on order 1001's
 * sheet, builds the detail activity from the intent the list started, and waits for every list to
 * fill. Each test calls summary() first. count() and text() read the built views. The Seed rule
 * puts the rows back after each test, so the added photo and the stored quote and review ids are
 * reset.
 */
package com.teltevo.tallerbike.orders;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.CarCareMainActivity;
import com.teltevo.tallerbike.activity.OrderDetailActivity;
import com.teltevo.tallerbike.activity.ProformaMainActivity;
import com.teltevo.tallerbike.activity.ReviewMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The summary of an order (from its options sheet): parts, items, products, photos, totals; quote and review attached. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class SummaryTest {

    /**
     * No extra collections are needed: "orders" and "order_photos" are in Seed's own list, so the
     * photo added here and the authorized ids the test stores are put back.
     */
    @Rule
    public final Seed seed = new Seed();

    /**
     * Order number 1001 must be order id 1, because the photo row is tied to order_id 1 and the
     * wait counts that photo. The wait ends only when the lists hold 1 product, 2 repair items, 2
     * assets and 1 photo, so these counts must match the seed rows plus the photo added here.
     */
    public static OrderDetailActivity summary(String email) {
        JsonObject photo = new JsonObject();
        photo.addProperty("id", 99);
        photo.addProperty("order_id", 1);
        photo.addProperty("is_enable", 1);
        photo.addProperty("file", "order_1_photo.jpg");
        Backend.server().rows("order_photos").add(photo);
        // The key is "upload/order_photos/" followed by the row's file name, so the photo row
        // points at stored bytes.
        Backend.server().uploads.put("upload/order_photos/order_1_photo.jpg", new byte[]{1});
        CarCareMainActivity orders = OrderListTest.openOrders(email);
        OptionsTest.choose(OptionsTest.sheet(orders, orders.findViewById(R.id.rv_list), "1001"), "Summary");
        // The list only records the started intent and Robolectric doesn't launch it, so the
        // detail activity is built from that intent here.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, Seed.started(orders, OrderDetailActivity.class)).setup().get();
        Backend.await(() -> count(detail, R.id.rv_order_product) == 1 && count(detail, R.id.rv_sub_service_repair) == 2
                && count(detail, R.id.rv_asset) == 2 && count(detail, R.id.rv_photos) == 1);
        // Lets calls still in flight finish after the lists fill, so they don't change the screen
        // while the test reads it.
        Backend.settle();
        return detail;
    }

    static int count(Activity screen, int list) {
        return ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theSummaryTotalsTheOrderAndStoresTheAttachedQuoteAndReview() {
        OrderDetailActivity detail = summary("demo@demo-shop.example");
        assertEquals("Ana Rojas", text(detail, R.id.tv_client_name));
        assertEquals("Trek", text(detail, R.id.tv_vehicle_brand));
        assertEquals(1, count(detail, R.id.rv_sub_service_review));
        // Repairs 4,000 + 3,000 and the pads 5,000 before tax; 13% on all of it.
        assertEquals("₡ 7,000.00", text(detail, R.id.tv_total_repair));
        assertEquals("₡ 5,000.00", text(detail, R.id.tv_total_product));
        assertEquals("₡ 12,000.00", text(detail, R.id.tv_sub_total));
        // 13% of 12,000 is 1,560, and 12,000 + 1,560 gives the 13,560 total.
        assertEquals("₡ 1,560.00", text(detail, R.id.tv_total_tax));
        assertEquals("₡ 13,560.00", text(detail, R.id.tv_total));

        detail.findViewById(R.id.btn_attach_quote).performClick();
        Intent quotes = Seed.started(detail, ProformaMainActivity.class);
        assertEquals(1, quotes.getIntExtra("OPTION", 0));
        // Returns quote id 9 to the detail screen as if it had been picked on the quote list,
        // which is never built here.
        shadowOf(detail).receiveResult(quotes, Activity.RESULT_OK, new Intent().putExtra("proforma_id", 9));
        // The save is asynchronous, so the test waits on the live orders row. It lets the
        // remaining calls settle before waiting for the button text to end in "#9".
        Backend.await(() -> Seed.row("orders", 1).get("authorized_proform_id").getAsInt() == 9);
        Backend.settle();
        Backend.await(() -> text(detail, R.id.btn_authorized_contribution).endsWith("#9"));

        detail.findViewById(R.id.btn_attached_revision).performClick();
        Intent reviews = Seed.started(detail, ReviewMainActivity.class);
        shadowOf(detail).receiveResult(reviews, Activity.RESULT_OK, new Intent().putExtra("review_id", 4));
        Backend.await(() -> Seed.row("orders", 1).get("authorized_review_id").getAsInt() == 4);
        Backend.settle();
    }

    @Test
    public void withoutSeePricesTheAmountsAreHidden() {
        // With the other account the amounts show the R.string.lines text in place of money, for
        // the order total and the repair total alike.
        OrderDetailActivity detail = summary("demo.mecanico@demo-shop.example");
        assertEquals(detail.getString(R.string.lines), text(detail, R.id.tv_total));
        assertEquals(detail.getString(R.string.lines), text(detail, R.id.tv_total_repair));
    }
}
