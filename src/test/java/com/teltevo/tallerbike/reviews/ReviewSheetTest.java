/*
 * Exercises the review bottom sheet's actions, using ReviewListTest's helpers to open the list,
 * long-press a row and choose an action by its string resource. Each test that writes data passes
 * the collections it changes to Backend.keep and runs the returned Runnable in finally. The checks
 * cover a review moving between its status tab and the cancelled tab, the call and e-mail intents,
 * and turning a review into an order or a proforma. Each outcome is checked both in the stored
 * rows and in the intent that opens the next screen.
 */
package com.teltevo.tallerbike.reviews;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.widget.SearchView;

import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.CarCareActivity;
import com.teltevo.tallerbike.activity.GenerateProformActivity;
import com.teltevo.tallerbike.activity.ReviewMainActivity;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.orders.Seed;
import com.google.gson.JsonObject;
import com.teltevo.tallerbike.bottomsheet.BottomSheetReview;
import com.teltevo.tallerbike.model.proforma.Proforma;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.teltevo.tallerbike.reviews.ReviewListTest.CANCELLED;
import static com.teltevo.tallerbike.reviews.ReviewListTest.PENDING;
import static com.teltevo.tallerbike.reviews.ReviewListTest.WORKING;
import static com.teltevo.tallerbike.reviews.ReviewListTest.actions;
import static com.teltevo.tallerbike.reviews.ReviewListTest.choose;
import static com.teltevo.tallerbike.reviews.ReviewListTest.row;
import static com.teltevo.tallerbike.reviews.ReviewListTest.rows;
import static com.teltevo.tallerbike.reviews.ReviewListTest.sheet;
import static com.teltevo.tallerbike.reviews.ReviewListTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The review sheet: cancel and reactivate, call and e-mail the client. */
@RunWith(RobolectricTestRunner.class)
public class ReviewSheetTest {

    @Test
    public void aCancelledReviewLeavesItsTabAndComesBackWhenReactivated() {
        Runnable restore = Backend.keep("reviews");
        try {
            ReviewMainActivity reviews = ReviewListTest.openReviews("demo@demo-shop.example");
            // A long press on the in-process row opens the sheet for review 2.
            tap(reviews, WORKING, 0, true);
            choose(sheet(reviews), reviews.getString(R.string.cancel_review));
            // Waits for the filtered tab to lose the row before reading the stored data.
            Backend.await(() -> rows(reviews, WORKING).isEmpty());
            assertEquals(0, row("reviews", "id", 2).get("is_active").getAsInt());
            // Cancelling clears is_active but keeps status_id at 2. That kept status is what sends
            // the review back to the in-process tab on reactivation.
            assertEquals(2, row("reviews", "id", 2).get("status_id").getAsInt());
            // The cancelled tab now lists the review cancelled earlier in the fixture, then the
            // one just cancelled.
            assertEquals(Arrays.asList("4 Bruno Castillo Pending", "2 Elena Vargas In process"), rows(reviews, CANCELLED));

            // Back from the cancelled tab to the tab of its status.
            tap(reviews, CANCELLED, 1, false);
            BottomSheetReview sheet = sheet(reviews);
            assertEquals(Collections.singletonList(reviews.getString(R.string.activate_review)), actions(sheet));
            choose(sheet, reviews.getString(R.string.activate_review));
            // Reactivation shrinks the cancelled tab back to one row. The review reappears only in
            // the tab of its kept status, and the pending tab is unchanged.
            Backend.await(() -> rows(reviews, CANCELLED).size() == 1);
            assertEquals(Collections.singletonList("4 Bruno Castillo Pending"), rows(reviews, CANCELLED));
            assertEquals(1, row("reviews", "id", 2).get("is_active").getAsInt());
            assertEquals(Collections.singletonList("2 Elena Vargas In process"), rows(reviews, WORKING));
            assertEquals(Collections.singletonList("1 Ana Rojas Pending"), rows(reviews, PENDING));
        } finally {
            restore.run();
        }
    }

    @Test
    public void theClientIsCalledOrMailedFromTheSheet() {
        // The shadow package manager reports telephony and grants CALL_PHONE, so the sheet's call
        // path has both available in the test.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        ReviewMainActivity reviews = ReviewListTest.openReviews("demo@demo-shop.example");
        tap(reviews, PENDING, 0, true);
        choose(sheet(reviews), reviews.getString(R.string.call_client));
        // The call is a direct ACTION_CALL to the client's phone number.
        Intent call = shadowOf(reviews).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+506 8888 1001", call.getDataString());
        // The sheet closed after the previous choice, so a second long press reopens it.
        tap(reviews, PENDING, 0, true);
        choose(sheet(reviews), reviews.getString(R.string.send_email));
        // The e-mail is started inside a chooser; the send intent itself is the chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(reviews).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"ana.rojas@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void aReviewBecomesAnOrderInItsOwnUnitAndTheReceptionOpensOnIt() {
        Runnable restore = Backend.keep("orders", "order_service_items", "vehicles");
        try {
            ReviewMainActivity reviews = ReviewListTest.openReviews("demo@demo-shop.example");
            tap(reviews, WORKING, 0, true);
            // Converts the in-process review 2 into an order; Seed.started then gives the intent
            // that opened the reception screen.
            choose(sheet(reviews), reviews.getString(R.string.to_order));
            Intent reception = Seed.started(reviews, CarCareActivity.class);
            // The new order is found by its "from_review_order_id". Its client, vehicle,
            // kilometres and miles flag are those the fixture holds for review 2.
            JsonObject order = Seed.rows("orders", "from_review_order_id", 2).get(0);
            assertEquals(5, order.get("client_id").getAsInt());
            assertEquals(3, order.get("vehicle_id").getAsInt());
            assertEquals(1200, order.get("kilometers").getAsInt());
            assertEquals(1, order.get("is_miles").getAsInt());
            // The review's item becomes one order line that keeps its name and notes and is
            // flagged is_review.
            List<JsonObject> lines = Seed.rows("order_service_items", "order_id", order.get("id").getAsInt());
            assertEquals(1, lines.size());
            assertEquals("Check brakes", lines.get(0).get("name").getAsString());
            assertEquals("Worn pads", lines.get(0).get("notes").getAsString());
            assertTrue(lines.get(0).get("is_review").getAsBoolean());
            // The new order becomes the current one in GlobalContext. Reception opens at step 1 in
            // update mode, and the review list finishes.
            assertEquals(order.get("id").getAsInt(), GlobalContext.getInstance().getCurrent_order().getId());
            assertTrue(reception.getBooleanExtra("isUpdateCurrentStep", false));
            assertEquals(1, reception.getIntExtra("step", 0));
            assertTrue(reviews.isFinishing());
        } finally {
            restore.run();
        }
    }

    @Test
    public void afterASearchACancelledReviewStillLeavesItsTab() {
        Runnable restore = Backend.keep("reviews");
        try {
            ReviewMainActivity reviews = ReviewListTest.openReviews("demo@demo-shop.example");
            ((SearchView) reviews.findViewById(R.id.tv_search)).setQuery("elena", true);
            Backend.await(() -> rows(reviews, PENDING).isEmpty());
            // Settles after the filter applies so the long press hits the filtered list.
            Backend.settle();
            tap(reviews, WORKING, 0, true);
            choose(sheet(reviews), reviews.getString(R.string.cancel_review));
            // Waits for the stored flag, then settles, then waits for the filtered tab to drop the
            // row. The refresh after cancelling must respect the active search.
            Backend.await(() -> row("reviews", "id", 2).get("is_active").getAsInt() == 0);
            Backend.settle();
            Backend.await(() -> rows(reviews, WORKING).isEmpty());
        } finally {
            restore.run();
        }
    }

    @Test
    public void aReviewBecomesAProformaOfItsPricedItemsThatTheEditorOpens() {
        Runnable restore = Backend.keep("proformas", "proforma_items");
        try {
            ReviewMainActivity reviews = ReviewListTest.openReviews("demo@demo-shop.example");
            tap(reviews, WORKING, 0, true);
            // Converts the in-process review into a proforma.
            choose(sheet(reviews), reviews.getString(R.string.to_proforma));
            // The editor receives the created Proforma as the serializable "item" extra. Its id
            // links the intent to the stored row and lines.
            Intent editor = Seed.started(reviews, GenerateProformActivity.class);
            Proforma proforma = (Proforma) editor.getSerializableExtra("item");
            JsonObject stored = row("proformas", "id", proforma.getId());
            assertEquals(5, stored.get("client_id").getAsInt());
            assertEquals(2, stored.get("review_order_id").getAsInt());
            // The stored proforma is compared to the fixture's client, the review id and a total
            // of 4520 within 0.001.
            assertEquals(4520.0, stored.get("total").getAsDouble(), 0.001);
            List<JsonObject> lines = Seed.rows("proforma_items", "proforma_id", proforma.getId());
            // Exactly one line is created, with the review's item name and service id 5.
            assertEquals(1, lines.size());
            assertEquals("Check brakes", lines.get(0).get("name").getAsString());
            assertEquals(5, lines.get(0).get("service_id").getAsInt());
            assertTrue(reviews.isFinishing());
        } finally {
            restore.run();
        }
    }
}
