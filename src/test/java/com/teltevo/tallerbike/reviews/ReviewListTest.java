/*
 * Drives the review list screen under Robolectric against the test Backend: log in, open reviews
 * from the navigation drawer, then read and tap the rows of its four status tabs. The helpers
 * build on each other. openReviews returns the activity. tab shows a ViewPager page and waits for
 * its fragment's list to finish loading. rows binds detached holders to read each row's text, and
 * tap clicks a real on-screen row. sheet, actions and choose find and work the bottom sheet that a
 * long press or a cancelled row opens. forResult, row and pickClient are shared with the other
 * test classes for screens started for a result, stored rows and picking a client.
 */
package com.teltevo.tallerbike.reviews;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.AddReviewActivity;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.activity.ReviewMainActivity;
import com.teltevo.tallerbike.activity.ReviewServiceActivity;
import com.teltevo.tallerbike.activity.ViewPdfActivity;
import com.teltevo.tallerbike.bottomsheet.BottomSheetReview;
import com.teltevo.tallerbike.model.review.Review;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The review list from the main screen: its four tabs, the search and what a tap opens. */
@RunWith(RobolectricTestRunner.class)
public class ReviewListTest {

    /**
     * Tab indices in ViewPager order. list() matches a fragment whose "status" argument equals the
     * index plus one, so PENDING (0) pairs with status 1 and CANCELLED (3) with status 4.
     */
    static final int PENDING = 0, WORKING = 1, ENDED = 2, CANCELLED = 3;

    /**
     * Logs in with the shared demo password and asserts that the reviews menu item is visible for
     * that account. It then fires the item and returns the activity Backend.next builds from what
     * MainActivity started, so an account whose menu hides reviews fails here.
     */
    static ReviewMainActivity openReviews(String email) {
        MainActivity main = Backend.logIn(email, "DEMO_PASSWORD");
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.item_reviews).isVisible());
        nav.getMenu().performIdentifierAction(R.id.item_reviews, 0);
        return Backend.next(main, ReviewMainActivity.class);
    }

    /** The list of one tab, once shown and loaded. */
    static RecyclerView tab(ReviewMainActivity reviews, int tab) {
        ((ViewPager) reviews.findViewById(R.id.vp_container)).setCurrentItem(tab, false);
        // Right after setCurrentItem the page's fragment may not yet exist or have a view, so this
        // waits until list() finds it with a root view. list() is called twice because the first
        // call can still return null.
        Backend.await(() -> list(reviews, tab) != null && list(reviews, tab).getRootView() != null);
        RecyclerView list = list(reviews, tab);
        // Waits for the loading indicator beside the list to stop being visible, so the adapter
        // holds loaded data rather than its initial empty state. An empty tab still passes once
        // loading has ended.
        Backend.await(() -> ((android.view.View) list.getParent()).findViewById(R.id.pw_loading).getVisibility() != android.view.View.VISIBLE);
        return list;
    }

    /**
     * Scans every fragment of the activity's manager and skips those without a view. It returns
     * null when none matches yet, which tab() reads as not ready. Each fragment that has a view
     * must carry arguments with "status", or getInt is called on null arguments.
     */
    private static RecyclerView list(ReviewMainActivity reviews, int tab) {
        for (Fragment f : reviews.getSupportFragmentManager().getFragments())
            if (f.getView() != null && f.getArguments().getInt("status") == tab + 1)
                return f.getView().findViewById(R.id.rv_list);
        return null;
    }

    /** A tab's rows as "number client status". */
    static List<String> rows(ReviewMainActivity reviews, int tab) {
        RecyclerView list = tab(reviews, tab);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A fresh holder is created for each position and bound off screen. Every adapter item
            // is read even if it is not laid out, and view type 0 is used for all rows.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            // Joins number, client and status with single spaces, e.g. "1 <client name> Pending".
            // A multi-word client name stays in the middle, so comparisons are on the whole
            // string.
            rows.add(((TextView) holder.itemView.findViewById(R.id.tv_review_id)).getText() + " "
                    + ((TextView) holder.itemView.findViewById(R.id.tv_client)).getText() + " "
                    + ((TextView) holder.itemView.findViewById(R.id.tv_status)).getText());
        }
        return rows;
    }

    /** Taps (or long-presses) a tab's row as the user does. */
    static void tap(ReviewMainActivity reviews, int tab, int row, boolean longPress) {
        RecyclerView list = tab(reviews, tab);
        // Unlike rows(), a tap must reach the holder actually laid out, because the click listener
        // lives on that item view. Scrolling makes the layout create it, and the wait below covers
        // the asynchronous layout.
        list.scrollToPosition(row);
        Backend.await(() -> list.findViewHolderForAdapterPosition(row) != null);
        if (longPress) list.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        else list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Lets the work triggered by the click finish before callers look for started activities
        // or the sheet.
        Backend.settle();
    }

    /**
     * The sheet is a child fragment of one of the top-level fragments, so the search goes one
     * level down. It returns the first BottomSheetReview found, or null when no sheet is attached.
     */
    static BottomSheetReview sheet(ReviewMainActivity reviews) {
        for (Fragment f : reviews.getSupportFragmentManager().getFragments())
            for (Fragment child : f.getChildFragmentManager().getFragments())
                if (child instanceof BottomSheetReview) return (BottomSheetReview) child;
        return null;
    }

    /** The names of the sheet's actions, in order. */
    static List<String> actions(BottomSheetReview sheet) {
        // Reads the sheet's action list with detached holders, as rows() does, so every action
        // name is returned in adapter order.
        RecyclerView list = sheet.getDialog().findViewById(R.id.rv_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** Runs the sheet's action of that name. */
    static void choose(BottomSheetReview sheet, String action) {
        RecyclerView list = sheet.getDialog().findViewById(R.id.rv_list);
        // Finds the action by its shown text; a duplicate name resolves to the first. The
        // assertion message is the action name, so a missing action fails naming it.
        int index = actions(sheet).indexOf(action);
        assertTrue(action, index >= 0);
        // Unlike actions(), the click needs the real laid-out holder at that index, so this waits
        // for it.
        Backend.await(() -> list.findViewHolderForAdapterPosition(index) != null);
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        Backend.settle();
    }

    /** Waits until a screen was started for a result with that class, and gives its request (others started are dropped). */
    public static ShadowActivity.IntentForResult forResult(android.app.Activity from, Class<?> type) {
        // A one-element array so the polling lambda can hand back the match.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        Backend.await(() -> {
            // Each poll drains the shadow's queue of activities started for a result. Every popped
            // entry is gone, including those of other classes and intents without a component. If
            // several match, the last one wins.
            for (ShadowActivity.IntentForResult next; (next = shadowOf(from).getNextStartedActivityForResult()) != null; )
                if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(type.getName())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /** The stored row whose field has that value, or null. */
    public static com.google.gson.JsonObject row(String collection, String field, Object value) {
        // Compares as strings so a number passed in matches a stored number, e.g. value 1 becomes
        // "1". Returns the first matching row of the collection.
        for (com.google.gson.JsonObject row : Backend.server().rows(collection))
            if (row.has(field) && row.get(field).getAsString().equals(String.valueOf(value))) return row;
        return null;
    }

    /** Picks the client of that name in the client list the activity started for a result, and hands the result back. */
    public static void pickClient(android.app.Activity from, String name) {
        // Takes the ClientActivity request the caller made and builds that activity from the same
        // intent, as the system would.
        ShadowActivity.IntentForResult request = forResult(from, com.teltevo.tallerbike.activity.ClientActivity.class);
        com.teltevo.tallerbike.activity.ClientActivity clients = org.robolectric.Robolectric
                .buildActivity(com.teltevo.tallerbike.activity.ClientActivity.class, request.intent).setup().get();
        RecyclerView list = clients.findViewById(R.id.rv_list);
        // Waits until the client list has loaded and laid out at least its first row before
        // scanning.
        Backend.await(() -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null);
        // Scrolls to each row in turn so it is laid out, and clicks the first one Backend.shows
        // reports as showing the name. If no row matches, nothing is clicked and the isFinishing
        // assertion below fails.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int row = i;
            list.scrollToPosition(row);
            Backend.await(() -> list.findViewHolderForAdapterPosition(row) != null);
            if (Backend.shows(list.findViewHolderForAdapterPosition(row).itemView, name)) {
                list.findViewHolderForAdapterPosition(row).itemView.performClick();
                break;
            }
        }
        // The client screen must finish on the click, which is when its result code and intent are
        // set.
        assertTrue(clients.isFinishing());
        // Delivers the client screen's result back to the caller against the original request
        // intent, then settles so the caller finishes handling it.
        shadowOf(from).receiveResult(request.intent, shadowOf(clients).getResultCode(), shadowOf(clients).getResultIntent());
        Backend.settle();
    }

    /**
     * The fixture holds one review per tab, so each tab is compared to a single row.
     */
    @Test
    public void tabsSearchAndWhatATapOpens() {
        ReviewMainActivity reviews = openReviews("demo@demo-shop.example");
        assertEquals(Collections.singletonList("1 Ana Rojas Pending"), rows(reviews, PENDING));
        assertEquals(Collections.singletonList("2 Elena Vargas In process"), rows(reviews, WORKING));
        assertEquals(Collections.singletonList("3 Ana Rojas Ended"), rows(reviews, ENDED));
        assertEquals(Collections.singletonList("4 Bruno Castillo Pending"), rows(reviews, CANCELLED));

        // A search narrows every tab; clearing it brings all back.
        SearchView search = reviews.findViewById(R.id.tv_search);
        // A lowercase query matches a capitalised name. The WORKING tab empties asynchronously, so
        // the test waits on it before checking the other tabs.
        search.setQuery("ana", true);
        Backend.await(() -> rows(reviews, WORKING).isEmpty());
        assertEquals(Collections.singletonList("3 Ana Rojas Ended"), rows(reviews, ENDED));
        assertEquals(Collections.emptyList(), rows(reviews, CANCELLED));
        // Clearing the query without submitting still restores the rows; the wait confirms the
        // WORKING row is back.
        search.setQuery("", false);
        Backend.await(() -> rows(reviews, WORKING).size() == 1);

        // Pending opens the form, working the inspection, ended the PDF, cancelled the sheet.
        ShadowActivity shadow = shadowOf(reviews);
        // Each tab's tap starts a different screen. forResult pops the for-result queue, so the
        // next lookup only sees later requests.
        tap(reviews, PENDING, 0, false);
        ShadowActivity.IntentForResult form = forResult(reviews, AddReviewActivity.class);
        assertEquals(1, form.requestCode);
        assertEquals(1, ((Review) form.intent.getSerializableExtra("review_order")).getId());
        tap(reviews, WORKING, 0, false);
        ShadowActivity.IntentForResult service = forResult(reviews, ReviewServiceActivity.class);
        assertEquals(2, service.requestCode);
        assertEquals(2, ((Review) service.intent.getSerializableExtra("review_order")).getId());
        tap(reviews, ENDED, 0, false);
        // The PDF viewer is started with a plain startActivity, so it is read from the ordinary
        // started-activity queue rather than the for-result one.
        Intent pdf = shadow.getNextStartedActivity();
        assertEquals(ViewPdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(8, pdf.getByteExtra("OPTION", (byte) 0));
        assertEquals(3, ((Review) pdf.getSerializableExtra("review_order")).getId());
        // A cancelled review opens the sheet instead of a screen, and its only action is
        // reactivation.
        tap(reviews, CANCELLED, 0, false);
        assertEquals(Arrays.asList(reviews.getString(R.string.activate_review)), actions(sheet(reviews)));
    }

    @Test
    public void aReviewChosenFromTheOrderSummaryIsLinkedToTheOrder() {
        // Backend.keep gets the collections this test changes and returns a Runnable. It runs in
        // finally, so it runs even when an assertion fails.
        Runnable restore = Backend.keep("orders", "order_photos");
        try {
            com.teltevo.tallerbike.activity.OrderDetailActivity detail = com.teltevo.tallerbike.orders.SummaryTest.summary("demo@demo-shop.example");
            detail.findViewById(R.id.btn_attached_revision).performClick();
            // The summary's attach button starts the review list for a result; the request code is
            // asserted as it stands.
            ShadowActivity.IntentForResult request = forResult(detail, ReviewMainActivity.class);
            assertEquals(56, request.requestCode);
            // Built from the request intent, the review list acts as a picker. Tapping an ended
            // review finishes it with "review_id" in the result instead of opening the PDF.
            ReviewMainActivity reviews = org.robolectric.Robolectric.buildActivity(ReviewMainActivity.class, request.intent).setup().get();
            tap(reviews, ENDED, 0, false);
            assertTrue(reviews.isFinishing());
            assertEquals(3, shadowOf(reviews).getResultIntent().getIntExtra("review_id", 0));
            // Hands the picked review back to the order detail as its activity result.
            shadowOf(detail).receiveResult(request.intent, shadowOf(reviews).getResultCode(), shadowOf(reviews).getResultIntent());
            // First waits for the stored order to record the review, then settles and waits for
            // the detail's button text to end with that review's number.
            Backend.await(() -> row("orders", "id", 1).get("authorized_review_id").getAsInt() == 3);
            Backend.settle();
            Backend.await(() -> ((TextView) detail.findViewById(R.id.btn_authorized_review)).getText().toString().endsWith("#3"));
        } finally {
            restore.run();
        }
    }
}
