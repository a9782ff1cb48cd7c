/*
 * Tests the review form under Robolectric in three cases: a new review made for a picked client, a
 * pending review filled in and sent to inspection, and a review in process whose details are
 * edited. Screens are started for results, so each test takes the recorded intent, builds the next
 * screen itself, and hands results back with receiveResult where the flow needs them. The stored
 * reviews rows are checked after each save, and the table is restored in finally.
 */
package com.teltevo.tallerbike.reviews;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.AddReviewActivity;
import com.teltevo.tallerbike.activity.ClientActivity;
import com.teltevo.tallerbike.activity.ReviewMainActivity;
import com.teltevo.tallerbike.activity.ReviewServiceActivity;
import com.teltevo.tallerbike.model.review.Review;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import static com.teltevo.tallerbike.reviews.ReviewListTest.PENDING;
import static com.teltevo.tallerbike.reviews.ReviewListTest.WORKING;
import static com.teltevo.tallerbike.reviews.ReviewListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new review for a chosen client, and the form that fills a pending review. */
@RunWith(RobolectricTestRunner.class)
public class NewReviewTest {

    @Test
    public void aChosenClientGetsANewReviewThatOpens() {
        Runnable restore = Backend.keep("reviews");
        try {
            ReviewMainActivity reviews = ReviewListTest.openReviews("demo.mecanico@demo-shop.example");
            rows(reviews, PENDING);
            reviews.findViewById(R.id.add_review).performClick();
            // peek reads the recorded request without taking it off Robolectric's queue of started
            // activities.
            ShadowActivity.IntentForResult chooser = shadowOf(reviews).peekNextStartedActivityForResult();
            assertEquals(ClientActivity.class.getName(), chooser.intent.getComponent().getClassName());
            assertEquals(50, chooser.requestCode);
            assertTrue(chooser.intent.getBooleanExtra("is_for_result", false));
            ReviewListTest.pickClient(reviews, "Diego Mora");

            // Picking the client creates review number 5 for them, stored with client 4, status 1
            // and creator 3.
            Backend.await(() -> ReviewListTest.row("reviews", "review_number", 5) != null);
            JsonObject stored = ReviewListTest.row("reviews", "review_number", 5);
            assertEquals(4, stored.get("client_id").getAsInt());
            assertEquals(1, stored.get("status_id").getAsInt());
            assertEquals(3, stored.get("created_by").getAsInt());
            // The pending rows begin with the review number, so the new review heads the tab.
            Backend.await(() -> rows(reviews, PENDING).get(0).startsWith("5 "));
            // The new review then opens its form with request code 1, and the form shows the
            // chosen client's name.
            ShadowActivity.IntentForResult form = ReviewListTest.forResult(reviews, AddReviewActivity.class);
            assertEquals(1, form.requestCode);
            AddReviewActivity add = Robolectric.buildActivity(AddReviewActivity.class, form.intent).setup().get();
            Backend.await(() -> "Diego Mora".contentEquals(((TextView) add.findViewById(R.id.tv_client)).getText()));
        } finally {
            restore.run();
        }
    }

    @Test
    public void fillingAPendingReviewStoresItAndOpensItsInspection() {
        Runnable restore = Backend.keep("reviews");
        try {
            ReviewMainActivity reviews = ReviewListTest.openReviews("demo@demo-shop.example");
            ReviewListTest.tap(reviews, PENDING, 0, false);
            ShadowActivity.IntentForResult form = ReviewListTest.forResult(reviews, AddReviewActivity.class);
            AddReviewActivity add = Robolectric.buildActivity(AddReviewActivity.class, form.intent).setup().get();
            Spinner pack = add.findViewById(R.id.sp_package);
            // The package spinner is waited for until it has its two entries, the review's own
            // package being selected.
            Backend.await(() -> pack.getCount() == 2);
            assertEquals("Basic review", pack.getSelectedItem());
            assertEquals("Ana Rojas", ((TextView) add.findViewById(R.id.tv_client)).getText().toString());

            ((EditText) add.findViewById(R.id.txt_kilometers)).setText("350");
            ((SwitchCompat) add.findViewById(R.id.sw_km_miles)).setChecked(true);
            ((SeekBar) add.findViewById(R.id.sb_fuel)).setProgress(40);
            ((EditText) add.findViewById(R.id.txt_observation)).setText("Front brake rubs");
            // Save stores the fields: kilometers 350, the checked switch as is_miles 1, fuel level
            // 40 from the seek bar, and the observation. The status moves to 2, which ends the
            // wait.
            shadowOf(add).clickMenuItem(R.id.item_save);
            Backend.await(() -> ReviewListTest.row("reviews", "id", 1).get("status_id").getAsInt() == 2);
            Backend.settle();

            JsonObject stored = ReviewListTest.row("reviews", "id", 1);
            assertEquals(350, stored.get("kilometers").getAsInt());
            assertEquals(1, stored.get("is_miles").getAsInt());
            assertEquals(40, stored.get("fuel_level").getAsInt());
            assertEquals("Front brake rubs", stored.get("observation").getAsString());
            assertEquals(2, stored.get("status_id").getAsInt());

            // The inspection opens from the form; its answer goes back through the form to the
            // list, which moves the review to the working tab.
            ShadowActivity.IntentForResult inspect = ReviewListTest.forResult(add, ReviewServiceActivity.class);
            // is_from_add marks the inspection as opened from the form.
            assertTrue(inspect.intent.getBooleanExtra("is_from_add", false));
            ReviewServiceActivity service = Robolectric.buildActivity(ReviewServiceActivity.class, inspect.intent).setup().get();
            Backend.settle();
            // Back ends the inspection. Robolectric does not pass results between activities, so
            // receiveResult hands the inspection's result to the form and then the form's own
            // result to the list.
            service.onBackPressed();
            shadowOf(add).receiveResult(inspect.intent, shadowOf(service).getResultCode(), shadowOf(service).getResultIntent());
            // The form finishes as soon as the inspection's answer reaches it.
            assertTrue(add.isFinishing());
            shadowOf(reviews).receiveResult(form.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
            // The review leaves the pending tab and heads the working tab as in process.
            Backend.await(() -> rows(reviews, PENDING).isEmpty());
            assertEquals("1 Ana Rojas In process", rows(reviews, WORKING).get(0));
        } finally {
            restore.run();
        }
    }

    @Test
    public void editingTheDetailsOfAReviewInProcessStoresThemAndGoesBack() {
        Runnable restore = Backend.keep("reviews");
        try {
            ReviewMainActivity reviews = ReviewListTest.openReviews("demo@demo-shop.example");
            // Tapping with true opens the row's sheet, and its details option opens the form with
            // request code 5.
            ReviewListTest.tap(reviews, WORKING, 0, true);
            ReviewListTest.choose(ReviewListTest.sheet(reviews), reviews.getString(R.string.details_bicycle));
            ShadowActivity.IntentForResult form = ReviewListTest.forResult(reviews, AddReviewActivity.class);
            assertEquals(5, form.requestCode);
            AddReviewActivity add = Robolectric.buildActivity(AddReviewActivity.class, form.intent).setup().get();
            EditText kilometers = add.findViewById(R.id.txt_kilometers);
            // The form loads the stored kilometers and the miles switch, and the edit below
            // changes both.
            Backend.await(() -> "1200".equals(kilometers.getText().toString()));
            assertTrue(((SwitchCompat) add.findViewById(R.id.sw_km_miles)).isChecked());
            kilometers.setText("1250");
            ((SwitchCompat) add.findViewById(R.id.sw_km_miles)).setChecked(false);
            shadowOf(add).clickMenuItem(R.id.item_save);
            // Save finishes the form. The loop then drains every started intent and checks that
            // none is the inspection, unlike when a pending review is filled.
            Backend.await(add::isFinishing);
            for (Intent started; (started = shadowOf(add).getNextStartedActivity()) != null; )
                assertFalse(String.valueOf(started.getComponent()).contains("ReviewServiceActivity"));
            JsonObject stored = ReviewListTest.row("reviews", "id", 2);
            assertEquals(1250, stored.get("kilometers").getAsInt());
            assertEquals(0, stored.get("is_miles").getAsInt());
            // After an edit the status stays at 2.
            assertEquals(2, stored.get("status_id").getAsInt());
            shadowOf(reviews).receiveResult(form.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
            // After the result the working tab holds just this review, still in process.
            assertEquals(Collections.singletonList("2 Elena Vargas In process"), rows(reviews, WORKING));
        } finally {
            restore.run();
        }
    }
}
