/*
 * Robolectric tests for ClientActivity, both as the browse screen opened from the main screen's
 * drawer and as a picker started for a result by other screens. openClients and picker are the two
 * ways in: one signs in and taps the drawer item, the other starts the activity with the given
 * extras. list, names and picked read back what the screen shows or returns, and the other test
 * classes share them too. Tests that add server rows remove them again in a finally block.
 */
package com.teltevo.tallerbike.clients;

import android.app.Application;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.AddClientActivity;
import com.teltevo.tallerbike.activity.ClientActivity;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.model.client.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The client list from the main screen: browse, search, page, open a client. */
@RunWith(RobolectricTestRunner.class)
public class ClientListTest {

    /**
     * Used to resolve the card colors compared against the rows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The drawer item is asserted visible before it is tapped, so an account without access to
     * clients fails here rather than later.
     */
    static ClientActivity openClients(String email) {
        MainActivity main = Backend.logIn(email, "DEMO_PASSWORD");
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.item_clients).isVisible());
        nav.getMenu().performIdentifierAction(R.id.item_clients, 0);
        return Backend.next(main, ClientActivity.class);
    }

    static RecyclerView list(ClientActivity clients) {
        return clients.findViewById(R.id.rv_list);
    }

    /** The names the list holds, in order (the rows are bound as they are laid out). */
    static List<String> names(ClientActivity clients) {
        List<String> names = new ArrayList<>();
        RecyclerView list = list(clients);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            names.add(((android.widget.TextView) holder.itemView.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void browseSearchPageAndOpenAClient() {
        List<JsonObject> rows = Backend.server().rows("clients");
        List<JsonObject> added = new ArrayList<>();
        // Adds 55 rows with ids 1001 to 1055 and names Zeta Rider 01 to 55. With pages of 25 rows
        // this gives pages of 25, 25 and 5, so the last page is only partly full.
        for (int i = 1; i <= 55; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("id", 1000 + i);
            row.addProperty("company_id", 1);
            row.addProperty("name", String.format("Zeta Rider %02d", i));
            added.add(row);
        }
        rows.addAll(added);
        try {
            ClientActivity clients = openClients("demo@demo-shop.example");
            RecyclerView list = list(clients);
            // The first page holds 25 clients.
            Backend.await(() -> list.getAdapter().getItemCount() == 25);
            assertEquals("Ana Rojas", names(clients).get(0));
            // A regular client's card is green, another's keeps its stripe.
            assertEquals(app.getColor(R.color.green_50), ((CardView) list.getChildAt(0)).getCardBackgroundColor().getDefaultColor());
            assertEquals(app.getColor(R.color.white), ((CardView) list.getChildAt(1)).getCardBackgroundColor().getDefaultColor());
            // A client's photo comes from the server; one without shows the avatar.
            list.scrollToPosition(2);
            Backend.await(() -> list.findViewHolderForAdapterPosition(2) != null);
            ImageView photo = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cimg_photo);
            Backend.await(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64);
            ImageView avatar = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cimg_photo);
            assertEquals(R.drawable.ic_avatar_male, shadowOf(avatar.getDrawable()).getCreatedFromResId());

            // A search narrows the list; scrolling brings its next pages, each once and in order.
            SearchView search = (SearchView) ((Toolbar) clients.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
            // Submitting the query leaves only the Zeta rows, with a first page of 25.
            search.setQuery("zeta", true);
            Backend.await(() -> names(clients).get(0).equals("Zeta Rider 01"));
            assertEquals(25, list.getAdapter().getItemCount());
            // Each pass scrolls far down to reach the end and waits for the loading view to hide.
            // The extra settles give a duplicate page load time to show up. The expected counts
            // are min(50, 55) = 50 and then min(75, 55) = 55.
            for (int shown = 50; shown <= 75; shown += 25) {
                list.scrollBy(0, 100000);
                Backend.await(() -> clients.findViewById(R.id.pw_loading).getVisibility() == View.GONE);
                for (int i = 0; i < 5; i++) Backend.settle();
                assertEquals(Math.min(shown, 55), list.getAdapter().getItemCount());
            }
            List<String> expected = new ArrayList<>();
            added.forEach(row -> expected.add(row.get("name").getAsString()));
            // Comparing all 55 names in order shows that no page was loaded twice or skipped.
            assertEquals(expected, names(clients));

            // A tap on a row opens the client for editing; the browse list has no edit button.
            list.scrollToPosition(0);
            Backend.await(() -> list.findViewHolderForAdapterPosition(0) != null);
            assertFalse(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ibtn_edit).isShown());
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent edit = shadowOf(clients).getNextStartedActivityForResult().intent;
            assertEquals(AddClientActivity.class.getName(), edit.getComponent().getClassName());
            // action_type 2 is what the list sends when it opens a client for editing.
            assertEquals(2, edit.getIntExtra("action_type", 0));
            assertEquals("Zeta Rider 01", ((Client) edit.getSerializableExtra("item")).getName());
        } finally {
            // Gson's JsonObject compares by content, so the added rows are removed by value.
            rows.removeAll(added);
        }
    }

    /** ClientActivity started for a result with the extras its callers pass. */
    static ClientActivity picker(Bundle extras) {
        // Signs in and builds the activity straight from the extras, without going through the
        // drawer.
        Backend.logIn("demo.recepcion@demo-shop.example", "DEMO_PASSWORD");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientActivity.class).putExtras(extras);
        ClientActivity opened = Robolectric.buildActivity(ClientActivity.class, intent).setup().get();
        Backend.settle();
        return opened;
    }

    /**
     * The returned client is null when the picker was skipped.
     */
    static Client picked(ClientActivity picker) {
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return (Client) shadowOf(picker).getResultIntent().getSerializableExtra("item");
    }

    @Test
    public void pickerListsTheClientsOfAPlaqueSeesMoreAndReturnsTheTappedOne() {
        // An order for client 2 with plaque BICI-77. Given that plaque, the picker lists only that
        // order's client.
        JsonObject order = new JsonObject();
        order.addProperty("id", 9001);
        order.addProperty("client_id", 2);
        order.addProperty("plaque", "BICI-77");
        Backend.server().rows("orders").add(order);
        try {
            // As the order list's "choose client" starts it.
            Bundle extras = new Bundle();
            extras.putBoolean("is_for_result", true);
            extras.putString("plaque", "BICI-77");
            ClientActivity clients = picker(extras);
            RecyclerView list = list(clients);
            Backend.await(() -> list.getAdapter().getItemCount() == 1);
            assertEquals("[Bruno Castillo]", names(clients).toString());
            // The picker shows the menu and the per-row edit button, but not the add button.
            assertTrue(clients.findViewById(R.id.menu_fab).isShown());
            assertFalse(clients.findViewById(R.id.fab_add_client).isShown());
            assertTrue(list.getChildAt(0).findViewById(R.id.ibtn_edit).isShown());

            // See more lists all five clients and hides its own card.
            clients.findViewById(R.id.tv_see_more_client).performClick();
            Backend.await(() -> list.getAdapter().getItemCount() == 5);
            assertFalse(clients.findViewById(R.id.cv_see_more_client).isShown());
            list.scrollToPosition(4);
            Backend.await(() -> list.findViewHolderForAdapterPosition(4) != null);
            list.findViewHolderForAdapterPosition(4).itemView.performClick();
            assertEquals("Elena Vargas", picked(clients).getName());
        } finally {
            Backend.server().rows("orders").remove(order);
        }
    }

    @Test
    public void pickerSkipsOrReturnsTheClientJustCreated() {
        // With an empty plaque, all five clients are listed.
        Bundle extras = new Bundle();
        extras.putBoolean("is_for_result", true);
        extras.putString("plaque", "");
        ClientActivity clients = picker(extras);
        Backend.await(() -> list(clients).getAdapter().getItemCount() == 5);
        ((FloatingActionsMenu) clients.findViewById(R.id.menu_fab)).expand();
        clients.findViewById(R.id.fab_skip_client).performClick();
        assertNull(picked(clients));

        // As the appointment form starts it: no skip, one add button; a plaque with no client lists them all.
        extras.putBoolean("is_select_from_schedule", true);
        extras.putBoolean("hidden_skip_client", true);
        extras.putString("plaque", "NONE-1");
        extras.putString("name", "");
        List<JsonObject> rows = Backend.server().rows("clients");
        int before = rows.size();
        try {
            ClientActivity schedule = picker(extras);
            Backend.await(() -> list(schedule).getAdapter().getItemCount() == 5);
            assertFalse(schedule.findViewById(R.id.fab_skip_client).isShown());
            assertFalse(schedule.findViewById(R.id.menu_fab).isShown());
            schedule.findViewById(R.id.fab_add_client).performClick();
            ShadowActivity.IntentForResult request = shadowOf(schedule).getNextStartedActivityForResult();
            // The add button asks the form for a new client (action_type 1).
            assertEquals(1, request.intent.getIntExtra("action_type", 0));
            AddClientActivity form = Robolectric.buildActivity(AddClientActivity.class, request.intent).setup().get();
            Backend.settle();
            ((EditText) form.findViewById(R.id.txt_name)).setText("Hugo Paz");
            shadowOf(form).clickMenuItem(R.id.item_save);
            Backend.await(form::isFinishing);
            shadowOf(schedule).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
            Client created = picked(schedule);
            assertEquals("Hugo Paz", created.getName());
            // The picker returns the created client with the id of the row the server appended.
            assertEquals(rows.get(before).get("id").getAsInt(), created.getId());
        } finally {
            while (rows.size() > before) rows.remove(before);
        }
    }
}
