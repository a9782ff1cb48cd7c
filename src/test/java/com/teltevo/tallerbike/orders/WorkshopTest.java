/*
 * Drives an order's workshop screen against the stub server: the service list, the items of the
 * shown service, notes, repair price, observation, mechanics, status, parts, search, default
 * mechanic and photos. workshop() opens an order from the list, keeps its ActivityController in a
 * static field and waits for items. open() switches services, item() and dialog() reach into rows
 * and dialogs, and back() hands a child screen's result to the workshop and then pauses and
 * resumes it. Child screens are built by hand from the intents the workshop starts. The tests
 * check the live server rows, and the Seed rule puts them back.
 */
package com.teltevo.tallerbike.orders;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.CarRepairActivity;
import com.teltevo.tallerbike.activity.ChangeServiceStatusActivity;
import com.teltevo.tallerbike.activity.ChooseProductsActivity;
import com.teltevo.tallerbike.activity.ChoosePhotosActivity;
import com.teltevo.tallerbike.dialog.DialogChooseMechanics;
import com.teltevo.tallerbike.dialog.DialogChooseServicePrice;
import com.teltevo.tallerbike.dialog.straighteningPainting.DialogServiceNotes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The workshop screen of an order: its services, the items' jobs, notes, mechanics, status, search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class WorkshopTest {

    /**
     * "mechanics" is added to Seed's own list because one test adds mechanic rows.
     */
    @Rule
    public final Seed seed = new Seed("mechanics");

    /** The workshop opened last (to pause and resume it). */
    static ActivityController<CarRepairActivity> controller;

    /** Hands a screen's result back to the workshop, which then comes to the front again. */
    static void back(CarRepairActivity workshop, Intent started, Activity screen) {
        // Passes on the result code and intent the child screen set, so the child must have set
        // them before this call.
        shadowOf(workshop).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Gives the workshop the lifecycle calls it would get on coming back to the front, which
        // the result alone doesn't. This uses the controller of the last workshop() call, so it
        // only fits the workshop opened most recently.
        controller.pause().resume();
        Backend.settle();
    }

    /** Opens the order (in the workshop) from the order list, as the user does. */
    static CarRepairActivity workshop(String email, String number) {
        // OrderListTest.opened gives the CarRepairActivity intent the list started for that order
        // number.
        Intent open = OrderListTest.opened(OrderListTest.openOrders(email), number, CarRepairActivity.class);
        controller = Robolectric.buildActivity(CarRepairActivity.class, open).setup();
        CarRepairActivity workshop = controller.get();
        // items() is null until the content fragment is attached, so the wait checks for null
        // before counting.
        Backend.await(() -> items(workshop) != null && items(workshop).getAdapter().getItemCount() > 0);
        Backend.settle();
        return workshop;
    }

    static RecyclerView services(CarRepairActivity workshop) {
        return workshop.findViewById(R.id.rv_list);
    }

    /** The item list of the service shown (null before it is there). */
    static RecyclerView items(CarRepairActivity workshop) {
        // The activity also has an rv_list for the services. Searching only under lay_content
        // finds the items list and not the services list that services() gets.
        View content = workshop.findViewById(R.id.lay_content);
        return content == null ? null : content.findViewById(R.id.rv_list);
    }

    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is bound into a new holder instead of being read from visible rows, so
            // rows off screen are named too. Every row type must have a tv_name TextView.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** Shows the service at that row and waits for its items. */
    static void open(CarRepairActivity workshop, int row, int count) {
        Fragment before = workshop.getSupportFragmentManager().findFragmentById(R.id.lay_content);
        // The holder is null if the row isn't laid out; the tall h1600dp screen leaves room for
        // the rows.
        services(workshop).findViewHolderForAdapterPosition(row).itemView.performClick();
        // Waiting for a new fragment instance keeps the previous service's items from being taken
        // for the new ones. The check on the last position means every row can then be reached
        // through item(). With count 3, for example, it waits until position 2 has a holder.
        Backend.await(() -> workshop.getSupportFragmentManager().findFragmentById(R.id.lay_content) != before
                && items(workshop).getAdapter().getItemCount() == count && items(workshop).findViewHolderForAdapterPosition(count - 1) != null);
    }

    static View item(CarRepairActivity workshop, int position, int id) {
        return items(workshop).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static <T extends DialogFragment> T dialog(CarRepairActivity workshop, Class<T> type) {
        Fragment items = workshop.getSupportFragmentManager().findFragmentById(R.id.lay_content);
        // The item fragment's child fragments are searched before the activity's own fragments.
        // The first instance of the type wins, and null comes back when there is none, so callers
        // wait until the result is not null.
        for (FragmentManagerOf manager : new FragmentManagerOf[]{() -> items.getChildFragmentManager().getFragments(), () -> workshop.getSupportFragmentManager().getFragments()})
            for (Fragment fragment : manager.fragments())
                if (type.isInstance(fragment)) return type.cast(fragment);
        return null;
    }

    /**
     * Lets both fragment lists be walked by the same loop.
     */
    interface FragmentManagerOf {
        List<Fragment> fragments();
    }

    @Test
    public void itemsJobsPriceAndNotesAreStoredAndShownAgain() {
        CarRepairActivity workshop = workshop("demo@demo-shop.example", "1001");
        // The company has the painting module: summary, straightening, then the services.
        assertEquals("[Summary, Straightening and painting, Brakes, Drivetrain, Safety review, Comfort review]", names(services(workshop)).toString());
        assertEquals("[Replace brake pads, Replace chain, Check tyres]", names(items(workshop)).toString());

        // Notes on the chain (a Drivetrain item) go to this order's line.
        item(workshop, 1, R.id.ibtn_service_notes).performClick();
        Backend.await(() -> dialog(workshop, DialogServiceNotes.class) != null);
        DialogServiceNotes notes = dialog(workshop, DialogServiceNotes.class);
        ((EditText) notes.getDialog().findViewById(R.id.tv_notes)).setText("Chain stretched");
        notes.getDialog().findViewById(R.id.ibtn_save).performClick();
        Backend.await(() -> Seed.row("order_service_items", 2).get("notes").getAsString().equals("Chain stretched"));
        Backend.settle();

        // Row 2 is Brakes, after Summary and Straightening and painting, and it lists 3 items.
        open(workshop, 2, 3);
        assertEquals("[Adjust brakes, Replace brake pads, Bleed hydraulic brakes]", names(items(workshop)).toString());
        ((SwitchCompat) item(workshop, 0, R.id.sw_repair)).setChecked(true);
        // A new repair asks for its price (once the workshop has the new item).
        Backend.await(() -> dialog(workshop, DialogChooseServicePrice.class) != null);
        // This is the live row of the new repair line. The later wait on price_id reads this same
        // object, so it relies on the server changing the row in place.
        JsonObject line = Seed.rows("order_service_items", "order_id", 1).stream().filter(l -> l.get("service_item_id").getAsInt() == 1).findFirst().get();
        assertTrue(line.get("is_repair").getAsBoolean());
        DialogChooseServicePrice price = dialog(workshop, DialogChooseServicePrice.class);
        RecyclerView prices = price.getDialog().findViewById(R.id.rv_list);
        // Position 1 is the second price offered, which the save must store as price_id 2.
        Backend.await(() -> prices.findViewHolderForAdapterPosition(1) != null);
        ((SwitchCompat) prices.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sw_price)).setChecked(true);
        price.getDialog().findViewById(R.id.ibtn_save).performClick();
        Backend.await(() -> line.get("price_id").getAsInt() == 2);
        Backend.settle();

        // The observation switch takes the repair off; the review switch is kept with it.
        ((SwitchCompat) item(workshop, 2, R.id.sw_observation)).setChecked(true);
        // Waits for exactly one line of service item 3 and for the switch to be enabled again,
        // which the test takes as the server having answered.
        Backend.await(() -> Seed.rows("order_service_items", "service_item_id", 3).size() == 1 && item(workshop, 2, R.id.sw_observation).isEnabled());
        Backend.settle();
        // Switching the job off takes the item off the order.
        ((SwitchCompat) item(workshop, 2, R.id.sw_observation)).setChecked(false);
        Backend.await(() -> Seed.rows("order_service_items", "service_item_id", 3).isEmpty());
        Backend.settle();

        // Reopened, the workshop shows what was stored.
        workshop.finish();
        // Builds a new controller, so back() now works with this workshop.
        CarRepairActivity again = workshop("demo@demo-shop.example", "1001");
        // The first service's list now includes Adjust brakes from the stored repair. It has no
        // Bleed hydraulic brakes, because that line was removed when the job was switched off.
        assertEquals("[Adjust brakes, Replace brake pads, Replace chain, Check tyres]", names(items(again)).toString());
        open(again, 2, 3);
        assertTrue(((SwitchCompat) item(again, 0, R.id.sw_repair)).isChecked());
        assertFalse(((SwitchCompat) item(again, 2, R.id.sw_observation)).isChecked());
        assertTrue(item(again, 0, R.id.ibtn_service_notes).isShown());
    }

    @Test
    public void mechanicsStatusAndPartsOfAnItem() {
        CarRepairActivity workshop = workshop("demo@demo-shop.example", "1001");
        // The chain has no mechanic yet: Marta takes it.
        item(workshop, 1, R.id.ibtn_mechanics).performClick();
        Backend.await(() -> dialog(workshop, DialogChooseMechanics.class) != null);
        DialogChooseMechanics chooser = dialog(workshop, DialogChooseMechanics.class);
        RecyclerView mechanics = chooser.getDialog().findViewById(R.id.rv_list);
        // Three mechanics are listed, and the third, at position 2, is the one switched on.
        Backend.await(() -> mechanics.getAdapter().getItemCount() == 3 && mechanics.findViewHolderForAdapterPosition(2) != null);
        SwitchCompat marta = mechanics.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.sw_mechanic);
        assertEquals("Marta Solano", marta.getText().toString());
        marta.setChecked(true);
        Backend.await(() -> Seed.rows("order_mechanics", "order_service_item_id", 2).size() == 1);
        Backend.settle();
        // Position 2 of the chooser is mechanic id 3 in the seed rows.
        assertEquals(3, Seed.rows("order_mechanics", "order_service_item_id", 2).get(0).get("mechanic_id").getAsInt());
        chooser.getDialog().findViewById(R.id.ibtn_save).performClick();
        Backend.settle();

        // Her status: working, with the time she typed; the item shows as being worked on.
        item(workshop, 1, R.id.ibtn_status).performClick();
        Intent status = Seed.started(workshop, ChangeServiceStatusActivity.class);
        ChangeServiceStatusActivity change = Robolectric.buildActivity(ChangeServiceStatusActivity.class, status).setup().get();
        RecyclerView rows = change.findViewById(R.id.rv_list);
        Backend.await(() -> rows.getAdapter().getItemCount() == 1 && rows.findViewHolderForAdapterPosition(0) != null);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        // A newly linked mechanic starts as pending.
        assertTrue(((SwitchCompat) row.findViewById(R.id.sw_pending)).isChecked());
        ((SwitchCompat) row.findViewById(R.id.sw_working)).setChecked(true);
        JsonObject link = Seed.rows("order_mechanics", "order_service_item_id", 2).get(0);
        // Status 2 is the working state the switch stores, and the chronometer starts at 0:00.
        Backend.await(() -> link.get("status").getAsInt() == 2 && ((TextView) row.findViewById(R.id.tv_chronometer)).getText().toString().equals("0:00"));
        Backend.settle();
        ((EditText) row.findViewById(R.id.txt_hours)).setText("1");
        ((EditText) row.findViewById(R.id.txt_minutes)).setText("15");
        // Going back stores the typed time. The test waits on the minutes and then checks the
        // hours, 1 h 15 min in all.
        change.onBackPressed();
        Backend.await(() -> link.get("minutes").getAsInt() == 15);
        Backend.settle();
        assertEquals(1, link.get("hours").getAsInt());
        back(workshop, status, change);
        // After the status screen's result comes back, the item's status icon is the working
        // drawable.
        Backend.await(() -> shadowOf(((ImageButton) item(workshop, 1, R.id.ibtn_status)).getDrawable()).getCreatedFromResId() == R.drawable.ic_service_item_working);

        // Parts for the chain, chosen in the product list.
        item(workshop, 1, R.id.ibtn_products).performClick();
        Intent parts = Seed.started(workshop, ChooseProductsActivity.class);
        assertEquals(1, parts.getIntExtra("order_id", 0));
        ChooseProductsActivity choose = Robolectric.buildActivity(ChooseProductsActivity.class, parts).setup().get();
        RecyclerView products = choose.findViewById(R.id.rv_list);
        Backend.await(() -> products.findViewHolderForAdapterPosition(0) != null);
        ((SwitchCompat) products.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sw_product)).setChecked(true);
        choose.onBackPressed();
        // The chosen product is linked to the chain's line, id 2.
        Backend.await(() -> Seed.rows("order_products", "order_service_item_id", 2).size() == 1);
        Backend.settle();
        back(workshop, parts, choose);
        // The line's total_products count is 1 after one part was added.
        assertEquals(1, Seed.row("order_service_items", 2).get("total_products").getAsInt());
    }

    @Test
    public void aStatusAnsweredAfterItsRowIsScrolledAwayStaysWithItsMechanic() {
        // Twelve mechanics on the chain: more rows than the status screen shows at once.
        for (int id = 1; id <= 12; id++) {
            // Mechanic 2 serves as a template. Ids 1 to 3 already exist, so only ids 4 to 12 are
            // added as mechanics.
            JsonObject mechanic = Seed.row("mechanics", 2).deepCopy();
            mechanic.addProperty("id", id);
            if (id > 3) Backend.server().rows("mechanics").add(mechanic);
            JsonObject link = Seed.row("order_mechanics", 1).deepCopy();
            link.addProperty("id", 100 + id);
            link.addProperty("order_service_item_id", 2);
            link.addProperty("mechanic_id", id);
            link.addProperty("status", 1);
            Backend.server().rows("order_mechanics").add(link);
        }
        CarRepairActivity workshop = workshop("demo@demo-shop.example", "1001");
        item(workshop, 1, R.id.ibtn_status).performClick();
        ChangeServiceStatusActivity change = Robolectric.buildActivity(ChangeServiceStatusActivity.class, Seed.started(workshop, ChangeServiceStatusActivity.class)).setup().get();
        RecyclerView rows = change.findViewById(R.id.rv_list);
        // Twelve rows don't fit on screen at once, so the first row's view can be reused by the
        // time it is scrolled to the end.
        Backend.await(() -> rows.getAdapter().getItemCount() == 12 && rows.findViewHolderForAdapterPosition(0) != null);
        // The first mechanic starts working; the list goes to its end before the server answers.
        synchronized (Backend.server()) {
            ((SwitchCompat) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sw_working)).setChecked(true);
            // The switch and the scroll both happen inside a block synchronized on the server
            // object, as the comment above describes, so the list has scrolled before the answer
            // is handled.
            rows.scrollToPosition(11);
            Backend.await(() -> rows.findViewHolderForAdapterPosition(11) != null);
        }
        Backend.settle();
        // Link 101 belongs to mechanic 1. Its status 2 shows that the answer went to the mechanic
        // who was switched, not to whatever row reused its view.
        assertEquals(2, Seed.row("order_mechanics", 101).get("status").getAsInt());
        rows.scrollToPosition(0);
        Backend.await(() -> rows.findViewHolderForAdapterPosition(0) != null);
        // Scrolled back, the first row shows its started chronometer again.
        assertEquals("0:00", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_chronometer)).getText().toString());
    }

    @Test
    public void searchFindsItemsAndClearingBringsTheListBack() {
        CarRepairActivity workshop = workshop("demo@demo-shop.example", "1001");
        SearchView search = (SearchView) ((Toolbar) workshop.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // The query is submitted, and the list then holds matching items from several services,
        // including Check brakes.
        search.setQuery("brake", true);
        Backend.await(() -> names(items(workshop)).equals(List.of("Adjust brakes", "Replace brake pads", "Bleed hydraulic brakes", "Check brakes")));
        // An empty query, not submitted, brings back the first service's three items.
        search.setQuery("", false);
        Backend.await(() -> names(items(workshop)).equals(List.of("Replace brake pads", "Replace chain", "Check tyres")));
    }

    @Test
    public void aNewRepairTakesTheOrdersDefaultMechanic() {
        CarRepairActivity workshop = workshop("demo@demo-shop.example", "1001");
        shadowOf(workshop).clickMenuItem(R.id.item_mechanic_default);
        Backend.await(() -> dialog(workshop, DialogChooseMechanics.class) != null);
        RecyclerView mechanics = dialog(workshop, DialogChooseMechanics.class).getDialog().findViewById(R.id.rv_list);
        // Position 1 of the chooser is mechanic id 2, which must be stored on the order as
        // mechanic_default_id.
        Backend.await(() -> mechanics.getAdapter().getItemCount() == 3 && mechanics.findViewHolderForAdapterPosition(1) != null);
        ((SwitchCompat) mechanics.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sw_mechanic)).setChecked(true);
        Backend.await(() -> Seed.row("orders", 1).get("mechanic_default_id").getAsInt() == 2);
        Backend.settle();

        open(workshop, 2, 3);
        ((SwitchCompat) item(workshop, 0, R.id.sw_repair)).setChecked(true);
        // The filter on order_id 1 is there because lines of service item 1 may also exist in
        // other orders.
        Backend.await(() -> Seed.rows("order_service_items", "service_item_id", 1).stream().anyMatch(l -> l.get("order_id").getAsInt() == 1));
        Backend.settle();
        int line = Seed.rows("order_service_items", "service_item_id", 1).stream().filter(l -> l.get("order_id").getAsInt() == 1).findFirst().get().get("id").getAsInt();
        // The new repair line's first mechanic link is the order's default mechanic, id 2.
        assertEquals(2, Seed.rows("order_mechanics", "order_service_item_id", line).get(0).get("mechanic_id").getAsInt());
        Backend.await(() -> shadowOf(((ImageButton) item(workshop, 0, R.id.ibtn_mechanics)).getDrawable()).getCreatedFromResId() == R.drawable.ic_mechanic_green);
    }

    @Test
    public void theBikesPhotosOpenFromTheWorkshopMenu() {
        JsonObject photo = new JsonObject();
        photo.addProperty("id", 99);
        photo.addProperty("order_id", 1);
        photo.addProperty("is_enable", 1);
        photo.addProperty("file", "order_1_photo.jpg");
        // The photo row is added before the workshop opens, and the wait below reads this same
        // object as it changes.
        Backend.server().rows("order_photos").add(photo);
        CarRepairActivity workshop = workshop("demo@demo-shop.example", "1001");
        shadowOf(workshop).clickMenuItem(R.id.item_add_image_vehicle);
        ChoosePhotosActivity photos = Robolectric.buildActivity(ChoosePhotosActivity.class, Seed.started(workshop, ChoosePhotosActivity.class)).setup().get();
        RecyclerView list = photos.findViewById(R.id.rv_list);
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        ((SwitchCompat) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sw_is_photo_enable)).setChecked(false);
        // Switching the photo off stores is_enable 0 on the live row.
        Backend.await(() -> photo.get("is_enable").getAsInt() == 0);
        Backend.settle();
    }

    @Test
    public void anItemWithoutMechanicsOffersTheChooserFromItsStatus() {
        CarRepairActivity workshop = workshop("demo@demo-shop.example", "1001");
        item(workshop, 1, R.id.ibtn_status).performClick();
        Intent status = Seed.started(workshop, ChangeServiceStatusActivity.class);
        ChangeServiceStatusActivity change = Robolectric.buildActivity(ChangeServiceStatusActivity.class, status).setup().get();
        Backend.await(() -> change.findViewById(R.id.ly_container).isShown());
        change.findViewById(R.id.btn_add_mechanic).performClick();
        // getByteExtra only returns the extra if it was put as a byte. Otherwise it gives the
        // default 0, so the test also checks the extra's type. The screen itself doesn't call
        // setResult.
        assertEquals(7, shadowOf(change).getResultIntent().getByteExtra("OPTION", (byte) 0));
        back(workshop, status, change);
        // The result with OPTION 7 makes the workshop open the mechanics chooser.
        Backend.await(() -> dialog(workshop, DialogChooseMechanics.class) != null);
    }
}
