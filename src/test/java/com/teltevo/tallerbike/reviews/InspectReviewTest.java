/*
 * Runs the inspection of a review in process under Robolectric. openInspection() taps the first
 * working review in the list and builds the inspection screen from the intent recorded for a
 * result. texts() reads every row of a list by binding fresh holders, item() waits for a laid-out
 * row, dialog() finds the open dialog, and record() finds an item in the server's
 * review_service_items rows. Each test checks those stored rows after each action on the screen
 * and restores the tables it touches in finally.
 */
package com.teltevo.tallerbike.reviews;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.ReviewMainActivity;
import com.teltevo.tallerbike.activity.ReviewServiceActivity;
import com.teltevo.tallerbike.activity.ViewPdfActivity;
import com.teltevo.tallerbike.model.review.Review;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.teltevo.tallerbike.reviews.ReviewListTest.WORKING;
import static com.teltevo.tallerbike.reviews.ReviewListTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The inspection of a review in process: each item's state, notes, price and removal, then the end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class InspectReviewTest {

    /**
     * The screen is started for a result, so its intent is taken with forResult and built with
     * setup(). The wait ends once the first item row is bound, and a settle follows so the test
     * starts acting on a settled screen.
     */
    static ReviewServiceActivity openInspection(String email) {
        ReviewMainActivity reviews = ReviewListTest.openReviews(email);
        ReviewListTest.tap(reviews, WORKING, 0, false);
        ShadowActivity.IntentForResult request = ReviewListTest.forResult(reviews, ReviewServiceActivity.class);
        ReviewServiceActivity service = Robolectric.buildActivity(ReviewServiceActivity.class, request.intent).setup().get();
        RecyclerView items = service.findViewById(R.id.rv_sub_service);
        Backend.await(() -> items.getAdapter().getItemCount() > 0 && items.findViewHolderForAdapterPosition(0) != null);
        Backend.settle();
        return service;
    }

    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A holder is created and bound for each position instead of being read from the
            // layout, so rows that are off screen are read too; view type 0 is passed for every
            // row.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    static View item(ReviewServiceActivity service, int position) {
        RecyclerView items = service.findViewById(R.id.rv_sub_service);
        // Clicks need the real laid-out holder, unlike texts(), so this waits until the row is on
        // screen.
        Backend.await(() -> items.findViewHolderForAdapterPosition(position) != null);
        return items.findViewHolderForAdapterPosition(position).itemView;
    }

    static Dialog dialog(ReviewServiceActivity service) {
        // Settles first so a dialog fragment shown by the last click is in the fragment manager.
        // The first one that has a dialog is returned, or null if none does.
        Backend.settle();
        for (Fragment f : service.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) return ((DialogFragment) f).getDialog();
        return null;
    }

    /** The stored record of a review's service item, or null. */
    static JsonObject record(int review, int item) {
        // Scans the rows on every call. It returns null both before an item's record exists and
        // after the record is removed, and the waits below rely on both cases.
        for (JsonObject row : Backend.server().rows("review_service_items"))
            if (row.get("review_id").getAsInt() == review && row.get("service_item_id").getAsInt() == item) return row;
        return null;
    }

    @Test
    public void itemsAreMarkedNotedPricedAndRemovedThenTheReviewEnds() {
        // The three tables the inspection writes are restored in finally, even after a failed
        // assertion.
        Runnable restore = Backend.keep("reviews", "review_service_items", "review_service_titles");
        try {
            ReviewServiceActivity service = openInspection("demo@demo-shop.example");
            assertEquals(Arrays.asList("Safety review", "Comfort review"), texts(service.findViewById(R.id.rv_service), R.id.tv_name));
            assertEquals(Arrays.asList("Check brakes", "Check tyres"), texts(service.findViewById(R.id.rv_sub_service), R.id.tv_name));
            // Check brakes starts with its bad switch on; its record (2, 5) is the one deleted
            // further down.
            assertTrue(((android.widget.Checkable) item(service, 0).findViewById(R.id.sw_review_bad)).isChecked());

            // Check tyres: regular, with a note and a price.
            item(service, 1).findViewById(R.id.sw_review_regular).performClick();
            // The regular switch creates the tyre item's record, so the wait is for the record to
            // exist; regular is stored as status 2.
            Backend.await(() -> record(2, 6) != null);
            assertEquals(2, record(2, 6).get("status_id").getAsInt());
            item(service, 1).findViewById(R.id.ibtn_notes).performClick();
            Dialog notes = dialog(service);
            ((TextView) notes.findViewById(R.id.tv_notes)).setText("Rear tyre cracked");
            notes.findViewById(R.id.ibtn_save).performClick();
            // The note is checked on the stored record, not on the screen.
            Backend.await(() -> "Rear tyre cracked".equals(record(2, 6).get("observation").getAsString()));
            Backend.settle();
            item(service, 1).findViewById(R.id.ibtn_price).performClick();
            Dialog price = dialog(service);
            ((TextView) price.findViewById(R.id.tv_price_service)).setText("3390");
            price.findViewById(R.id.ibtn_save).performClick();
            // 3390 typed as text is stored as the number 3390.0.
            Backend.await(() -> record(2, 6).get("price").getAsDouble() == 3390.0);
            Backend.settle();
            // Saving the note and the price leaves the status set by the switch at 2.
            assertEquals(2, record(2, 6).get("status_id").getAsInt());

            // Check brakes: its record is removed from the card's menu.
            ((Toolbar) item(service, 0).findViewById(R.id.toolbarCard)).getMenu().performIdentifierAction(R.id.item_delete, 0);
            // Deleting removes the stored record, and then the row's bad switch goes off.
            Backend.await(() -> record(2, 5) == null);
            Backend.await(() -> !((android.widget.Checkable) item(service, 0).findViewById(R.id.sw_review_bad)).isChecked());

            // The service's title and the review's observations.
            BetterSpinner title = service.findViewById(R.id.sp_service_title);
            ListAdapter titles = title.getAdapter();
            // Entry 1 of the title spinner is the one picked below.
            assertEquals("Rear", titles.getItem(1).toString());
            title.showDropDown();
            title.getOnItemClickListener().onItemClick(null, null, 1, 1);
            Backend.await(() -> row("review_service_titles", "service_id", 3) != null);
            // Picking it stores a review_service_titles row for service 3 that points at title 2.
            assertEquals(2, row("review_service_titles", "service_id", 3).get("service_title_id").getAsInt());
            service.findViewById(R.id.fab_notes).performClick();
            Dialog observation = dialog(service);
            // The observations dialog opens filled with the review's stored observation.
            assertEquals("Creaks when pedalling", ((TextView) observation.findViewById(R.id.tv_notes)).getText().toString());
            ((TextView) observation.findViewById(R.id.tv_notes)).setText("Creaks; chain dry");
            observation.findViewById(R.id.ibtn_save).performClick();
            Backend.await(() -> "Creaks; chain dry".equals(row("reviews", "id", 2).get("observation").getAsString()));
            Backend.settle();

            // Ending stores status 3, opens the review's PDF and answers the list.
            service.findViewById(R.id.fab_pdf).performClick();
            // fab_pdf ends the review: the screen finishes, review 2 is stored with status 3, the
            // PDF viewer is started with OPTION 8, and the result intent carries review 2 back to
            // the list.
            Backend.await(service::isFinishing);
            assertEquals(3, row("reviews", "id", 2).get("status_id").getAsInt());
            Intent pdf = shadowOf(service).getNextStartedActivity();
            assertEquals(ViewPdfActivity.class.getName(), pdf.getComponent().getClassName());
            assertEquals(8, pdf.getByteExtra("OPTION", (byte) 0));
            assertEquals(2, ((Review) shadowOf(service).getResultIntent().getSerializableExtra("review_order")).getId());
        } finally {
            restore.run();
        }
    }

    @Test
    public void withoutThePricePermissionNoPriceAndAPackageKeepsItsOwnItems() {
        // Only the reviews table changes in this test, so only it is kept and restored.
        Runnable restore = Backend.keep("reviews");
        try {
            // The package id is set on review 2 before the screen opens, so the inspection lists
            // only that package's one service and one item.
            row("reviews", "id", 2).addProperty("review_package_id", 1);
            ReviewServiceActivity service = openInspection("demo.mecanico@demo-shop.example");
            assertEquals(Arrays.asList("Safety review"), texts(service.findViewById(R.id.rv_service), R.id.tv_name));
            assertEquals(Arrays.asList("Check brakes"), texts(service.findViewById(R.id.rv_sub_service), R.id.tv_name));
            // Logged in as the mechanic account, the price button on the item is GONE.
            assertEquals(View.GONE, item(service, 0).findViewById(R.id.ibtn_price).getVisibility());

            // The repair view lists the workshop's repair services and their items.
            shadowOf(service).clickMenuItem(R.id.item_see_repair);
            RecyclerView services = service.findViewById(R.id.rv_service);
            // The repair view replaces the contents of both lists, and the waits re-read them
            // through texts() until the new rows are bound.
            Backend.await(() -> texts(services, R.id.tv_name).equals(Arrays.asList("Brakes", "Drivetrain")));
            Backend.await(() -> texts(service.findViewById(R.id.rv_sub_service), R.id.tv_name).size() == 3);
            assertEquals("Adjust brakes", texts(service.findViewById(R.id.rv_sub_service), R.id.tv_name).get(0));
        } finally {
            restore.run();
        }
    }
}
