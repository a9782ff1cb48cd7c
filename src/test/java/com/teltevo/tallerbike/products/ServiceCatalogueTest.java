/*
 * Robolectric tests of the repair-service catalogue screen, run against the backend stub that the
 * Seed rule fills with five tables for each test. repairServices logs in and opens
 * ServiceActivity. The small helpers find a bound row, fire a row's card menu item, confirm the
 * latest dialog, and hand a finished child screen's result back to its parent. Each test follows
 * the same order: drive a view, wait on the list or the stub with Backend.await, then check the
 * rows the stub stored through Backend.server() or Seed.rows.
 */
package com.teltevo.tallerbike.products;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.orders.Seed;
import com.teltevo.tallerbike.activity.ServiceActivity;
import com.teltevo.tallerbike.activity.ServiceItemActivity;
import com.teltevo.tallerbike.activity.ServiceItemFormActivity;
import com.teltevo.tallerbike.adapter.setting.AdapterServiceItemSwipeAndDrag;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import static com.teltevo.tallerbike.products.ProductsTest.pick;
import static com.teltevo.tallerbike.orders.Seed.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The repair service catalogue of the settings: services, their items, prices and taxes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ServiceCatalogueTest {

    /**
     * The rule is given the names of the tables the stub serves in these tests.
     */
    @Rule
    public final Seed seed = new Seed("services", "service_titles", "service_items", "service_item_prices", "service_item_taxes");

    /** The settings' repair services card opens this screen with these extras. */
    static ServiceActivity repairServices() {
        // Logging in comes before the activity is built, so the screen's first load runs under
        // this session.
        Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
        // Service type 1 selects the repair services; the first test checks that a service added
        // here is stored with service_type_id 1.
        Intent intent = new Intent().setClassName("com.teltevo.tallerbike", ServiceActivity.class.getName())
                .putExtra("service_type", 1).putExtra("title", R.string.admin_repair_services);
        // setup() runs the activity through create, start and resume, so the list starts loading
        // before this returns.
        ServiceActivity services = Robolectric.buildActivity(ServiceActivity.class, intent).setup().get();
        RecyclerView list = services.findViewById(R.id.rv_items);
        // Waits for both seeded services and for row 1 to be laid out, so callers can read either
        // row without waiting again.
        Backend.await(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        Backend.settle();
        return services;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that has not been laid out yet,
     * so this waits for a holder first; the tall screen from the Config qualifier keeps the rows
     * the tests use on screen.
     */
    static View row(Activity activity, int list, int position) {
        RecyclerView rv = activity.findViewById(list);
        Backend.await(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the text of the TextView with that id inside the bound row at that position.
     */
    static String name(Activity activity, int list, int position, int id) {
        return ((TextView) row(activity, list, position).findViewById(id)).getText().toString();
    }

    /**
     * Runs the item on the row card's own toolbar menu as if the user had chosen it, with no
     * flags.
     */
    static void menu(View row, int item) {
        ((Toolbar) row.findViewById(R.id.toolbarCard)).getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Only valid after an AlertDialog has been shown; it presses the positive button of the most
     * recent one.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Saves the service screen and hands its result back to the list, which reloads. */
    static void saveService(ServiceActivity services, ServiceItemActivity service) {
        // Robolectric does not route results between activities, so once the child is finishing,
        // its result code and intent are handed to the list by hand.
        shadowOf(service).clickMenuItem(R.id.item_save);
        Backend.await(service::isFinishing);
        shadowOf(services).receiveResult(service.getIntent(), shadowOf(service).getResultCode(), shadowOf(service).getResultIntent());
    }

    @Test
    public void servicesAreAddedRenamedReorderedAndDeleted() {
        // The screen opens with the two seeded services loaded.
        ServiceActivity services = repairServices();
        assertEquals(services.getString(R.string.admin_repair_services), services.getTitle().toString());
        RecyclerView list = services.findViewById(R.id.rv_items);

        // The floating button opens an empty service form.
        services.findViewById(R.id.fab).performClick();
        ServiceItemActivity added = Backend.next(services, ServiceItemActivity.class);
        ((EditText) added.findViewById(R.id.txt_name)).setText("Wheels");
        saveService(services, added);
        // Three rows: the two seeded services plus "Wheels".
        Backend.await(() -> list.getAdapter().getItemCount() == 3);
        // The stored row is found by name; its id is used at the end to check the deletion.
        JsonObject wheels = Backend.server().rows("services").stream().filter(s -> s.get("name").getAsString().equals("Wheels")).findFirst().get();
        // The type comes from the "service_type" extra passed by repairServices.
        assertEquals(1, wheels.get("service_type_id").getAsInt());

        // Position 2 is the service just added, after the two seeded ones.
        row(services, R.id.rv_items, 2).performClick();
        ServiceItemActivity renamed = Backend.next(services, ServiceItemActivity.class);
        // The form opens filled in with the stored name.
        assertEquals("Wheels", ((EditText) renamed.findViewById(R.id.txt_name)).getText().toString());
        ((EditText) renamed.findViewById(R.id.txt_name)).setText("Wheel building");
        saveService(services, renamed);
        Backend.await(() -> name(services, R.id.rv_items, 2, R.id.tv_name).equals("Wheel building"));
        // The row object fetched before the rename is checked again, so this expects the stub to
        // update stored rows in place.
        assertEquals("Wheel building", wheels.get("name").getAsString());

        // The brakes' last item is dragged to the top.
        menu(row(services, R.id.rv_items, 0), R.id.item_drag);
        // The drag item on row 0 opens a dialog listing that service's items in their current
        // order.
        AlertDialog order = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView items = order.findViewById(R.id.rv_items);
        Backend.await(() -> items.getAdapter().getItemCount() == 3);
        ((AdapterServiceItemSwipeAndDrag) items.getAdapter()).onViewMoved(2, 0);
        order.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait is on item 3 because it is the one whose order number changes to 0.
        Backend.await(() -> rows("service_items", "id", 3).get(0).get("order_number").getAsInt() == 0);
        Backend.settle();
        assertEquals(1, rows("service_items", "id", 1).get(0).get("order_number").getAsInt());
        assertEquals(2, rows("service_items", "id", 2).get(0).get("order_number").getAsInt());

        // Row 2 is the renamed service; deleting it asks for confirmation first.
        menu(row(services, R.id.rv_items, 2), R.id.item_delete);
        confirm();
        Backend.await(() -> list.getAdapter().getItemCount() == 2);
        // No row with the added service's id is left in the stub.
        assertTrue(rows("services", "id", wheels.get("id").getAsInt()).isEmpty());
    }

    @Test
    public void anItemIsAddedAndItsPricesAndTaxesEdited() {
        ServiceActivity services = repairServices();
        // Row 0 is the brakes service, which has three items.
        row(services, R.id.rv_items, 0).performClick();
        ServiceItemActivity brakes = Backend.next(services, ServiceItemActivity.class);
        RecyclerView items = brakes.findViewById(R.id.rv_items);
        Backend.await(() -> items.getAdapter().getItemCount() == 3);

        // Adding an item opens a form whose price list starts with a single blank row.
        brakes.findViewById(R.id.btn_add_item).performClick();
        ServiceItemFormActivity form = Backend.next(brakes, ServiceItemFormActivity.class);
        RecyclerView prices = form.findViewById(R.id.rv_prices);
        Backend.await(() -> prices.getAdapter().getItemCount() == 1);
        ((EditText) form.findViewById(R.id.txt_name)).setText("Replace brake cable");
        // Adding a tax adds a tax row; its first tax and first rate are picked, giving the 13%
        // checked below.
        form.findViewById(R.id.btn_add_tax).performClick();
        View tax = row(form, R.id.rv_iva, 0);
        pick(tax.findViewById(R.id.sp_tax), 0);
        pick(tax.findViewById(R.id.sp_rate), 0);
        // A pre-tax price gives the price with the 13% tax and opens a new blank row.
        ((EditText) row(form, R.id.rv_prices, 0).findViewById(R.id.txt_sut_total)).setText("3000");
        assertEquals("3,390.00", ((EditText) row(form, R.id.rv_prices, 0).findViewById(R.id.txt_price)).getText().toString());
        ((EditText) row(form, R.id.rv_prices, 0).findViewById(R.id.txt_workforce)).setText("1200");
        // Filling the row adds a second, blank price row, but only one price is stored after
        // saving.
        Backend.await(() -> prices.getAdapter().getItemCount() == 2);
        shadowOf(form).clickMenuItem(R.id.item_save);
        Backend.await(form::isFinishing);
        JsonObject item = Backend.server().rows("service_items").stream().filter(i -> i.get("name").getAsString().equals("Replace brake cable")).findFirst().get();
        int id = item.get("id").getAsInt();
        // The new item belongs to the service opened from row 0, whose id the assertion expects to
        // be 5.
        assertEquals(5, item.get("service_id").getAsInt());
        assertEquals(1, rows("service_item_prices", "service_item_id", id).size());
        JsonObject price = rows("service_item_prices", "service_item_id", id).get(0);
        assertEquals(3390.0, price.get("price").getAsDouble(), 0.001);
        assertEquals(3000.0, price.get("sut_total").getAsDouble(), 0.001);
        assertEquals(1200.0, price.get("cost").getAsDouble(), 0.001);
        assertEquals(13.0, rows("service_item_taxes", "service_item_id", id).get(0).get("percent").getAsDouble(), 0.001);
        // After its result is handed back, the brakes screen lists the new item at position 3,
        // after the three existing items.
        shadowOf(brakes).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("Replace brake cable", name(brakes, R.id.rv_items, 3, R.id.txt_name));

        // "Adjust brakes": its second price goes, the reduced rate reprices the first.
        row(brakes, R.id.rv_items, 0).performClick();
        // Row 0 of the item list opens the form for "Adjust brakes", loaded with three price rows.
        ServiceItemFormActivity adjust = Backend.next(brakes, ServiceItemFormActivity.class);
        RecyclerView adjustPrices = adjust.findViewById(R.id.rv_prices);
        Backend.await(() -> adjustPrices.getAdapter().getItemCount() == 3);
        // Deleting a price row removes stored price 2 at once, before the form is saved.
        row(adjust, R.id.rv_prices, 1).findViewById(R.id.btni_delete).performClick();
        Backend.await(() -> adjustPrices.getAdapter().getItemCount() == 2);
        assertTrue(rows("service_item_prices", "id", 2).isEmpty());
        // Choosing the second rate changes the item's tax to rate 2 at 4%, and saving reprices the
        // remaining price to 5200.
        pick(row(adjust, R.id.rv_iva, 0).findViewById(R.id.sp_rate), 1);
        shadowOf(adjust).clickMenuItem(R.id.item_save);
        Backend.await(adjust::isFinishing);
        assertEquals(5200.0, rows("service_item_prices", "id", 1).get(0).get("price").getAsDouble(), 0.001);
        assertEquals(2, rows("service_item_taxes", "id", 1).get(0).get("tax_rate_id").getAsInt());
        assertEquals(4.0, rows("service_item_taxes", "id", 1).get(0).get("percent").getAsDouble(), 0.001);
    }
}
