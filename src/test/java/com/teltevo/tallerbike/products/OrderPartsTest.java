/*
 * Robolectric tests for the screens that attach parts and a price to one service item of repair
 * order 1. withOrder logs in, fetches order 1 through the app's API client and makes it the
 * current order, and every test calls it first. chooseParts and choosePrice then open the parts
 * screen or the price dialog with the item built by orderItem. The tests drive views through part
 * and price, then check the server's rows through Seed.rows after Backend.await and
 * Backend.settle. Order status, client exemption and the logged-in user select the case under
 * test.
 */
package com.teltevo.tallerbike.products;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.orders.Seed;
import com.teltevo.tallerbike.activity.ChooseProductsActivity;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.activity.RequestProductsActivity;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.dialog.DialogAddProduct;
import com.teltevo.tallerbike.dialog.DialogChooseServicePrice;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.service.ServiceItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.ThreadPoolExecutor;

import static com.teltevo.tallerbike.products.ProductsTest.pick;
import static com.teltevo.tallerbike.orders.Seed.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Parts and price of a service item on a repair order (order 1, its "Replace brake pads" item),
 * started with the extras the workshop screens pass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OrderPartsTest {

    @Rule
    public final Seed seed = new Seed();

    /** Logs in and makes order 1 (with the given status) the current order, loaded as the order screens load it. */
    static MainActivity withOrder(String email, int status) {
        MainActivity main = Backend.logIn(email, "DEMO_PASSWORD");
        RepairOrder order;
        try {
            // The call runs synchronously with execute(); an IOException is rethrown below as an
            // AssertionError, so the test fails where the fetch failed rather than later on a null
            // order.
            order = ApiAdapter.getApi().getRepairOrder(com.teltevo.tallerbike.config.Config.getToken(), 1, 1, 0).execute().body();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // The status is set on the fetched object before it becomes current: status 1 leaves the
        // parts editable, and status 2 gives the read-only rows checked in
        // aFinalizedOrdersPartsAreReadOnly.
        order.setStatus_id(status);
        GlobalContext.getInstance().setCurrent_order(order);
        return main;
    }

    /** The order's service item as the workshop hands it on: catalogue id, order item id, counts. */
    static ServiceItem orderItem() {
        // deepCopy leaves the seed row itself unchanged while its ids are rewritten below.
        JsonObject row = rows("order_service_items", "id", 1).get(0).deepCopy();
        // The order of these two lines matters: the row's own id is saved as order_item_id before
        // id is overwritten with service_item_id; swapped, both would hold the catalogue id. If
        // service_item_id were 7, a row with id 1 would become order_item_id 1, id 7.
        row.addProperty("order_item_id", row.get("id").getAsInt());
        row.addProperty("id", row.get("service_item_id").getAsInt());
        return new Gson().fromJson(row, ServiceItem.class);
    }

    /**
     * Opens the parts screen with the item, a child_position and order 1, then waits for a first
     * page of 20 rows with position 1 already bound, so part can reach rows 0 and 1.
     */
    static ChooseProductsActivity chooseParts() {
        // child_position 4 comes back unchanged as the result's "position" extra, as the first
        // test checks.
        Intent intent = new Intent().putExtra("item", orderItem()).putExtra("child_position", 4).putExtra("order_id", 1);
        intent.setClassName("com.teltevo.tallerbike", ChooseProductsActivity.class.getName());
        ChooseProductsActivity choose = Robolectric.buildActivity(ChooseProductsActivity.class, intent).setup().get();
        RecyclerView list = choose.findViewById(R.id.rv_list);
        // Both conditions are needed: the count can reach 20 before the rows are laid out, and
        // part reads views only from bound holders.
        Backend.await(() -> list.getAdapter().getItemCount() == 20 && list.findViewHolderForAdapterPosition(1) != null);
        Backend.settle();
        return choose;
    }

    /**
     * Only rows the RecyclerView has laid out have a holder; for any other position
     * findViewHolderForAdapterPosition returns null and this throws. The class's h1600dp qualifier
     * makes the screen tall enough to hold the top rows.
     */
    static View part(ChooseProductsActivity choose, int position, int id) {
        return ((RecyclerView) choose.findViewById(R.id.rv_list)).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static String name(ChooseProductsActivity choose, int position) {
        return ((TextView) part(choose, position, R.id.tv_name)).getText().toString();
    }

    @Test
    public void partsSwitchedOnChangedAndOffReachTheOrderWhenLeaving() {
        withOrder("demo@demo-shop.example", 1);
        ChooseProductsActivity choose = chooseParts();
        // The part already on the order comes first, selected; then the catalogue.
        assertEquals("Brake pads (pair)", name(choose, 0));
        assertTrue(((SwitchCompat) part(choose, 0, R.id.sw_product)).isChecked());
        assertEquals("Bar end plugs", name(choose, 1));
        ((EditText) part(choose, 0, R.id.txt_quantity)).setText("2");
        ((SwitchCompat) part(choose, 1, R.id.sw_product)).setChecked(true);
        // A part switched on starts at quantity 1, shown with two decimals.
        assertEquals("1.00", ((EditText) part(choose, 1, R.id.txt_quantity)).getText().toString());
        // Leaving the screen is what saves: the result carries the number of selected parts, 2
        // (the existing pair plus the plugs), and the position 4 passed in.
        choose.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals(2, shadowOf(choose).getResultIntent().getIntExtra("total", -1));
        assertEquals(4, shadowOf(choose).getResultIntent().getIntExtra("position", -1));
        // The server rows are written after the result is set, so they are awaited: item 1 ends
        // with two order_products, row id 1 with its quantity raised to 2 and a new line for
        // product 21 with quantity 1.
        Backend.await(() -> rows("order_products", "order_service_item_id", 1).size() == 2);
        Backend.settle();
        assertEquals(2.0, rows("order_products", "id", 1).get(0).get("quantity").getAsDouble(), 0.001);
        JsonObject added = rows("order_products", "product_id", 21).get(0);
        assertEquals(1.0, added.get("quantity").getAsDouble(), 0.001);
        // total_products on the service item follows the number of its parts: 2 here, 0 after both
        // are switched off below.
        assertEquals(2, rows("order_service_items", "id", 1).get(0).get("total_products").getAsInt());

        // Next time both are on top, selected; switched off, they leave the order.
        ChooseProductsActivity again = chooseParts();
        assertEquals("Bar end plugs", name(again, 1));
        // The quantity saved as 2 comes back formatted as "2.00".
        assertEquals("2.00", ((EditText) part(again, 0, R.id.txt_quantity)).getText().toString());
        ((SwitchCompat) part(again, 0, R.id.sw_product)).setChecked(false);
        ((SwitchCompat) part(again, 1, R.id.sw_product)).setChecked(false);
        again.onBackPressed();
        // With nothing selected the total is 0, and item 1's order_products rows are deleted
        // rather than kept at zero quantity.
        assertEquals(0, shadowOf(again).getResultIntent().getIntExtra("total", -1));
        Backend.await(() -> rows("order_products", "order_service_item_id", 1).isEmpty());
        Backend.settle();
        assertEquals(0, rows("order_service_items", "id", 1).get(0).get("total_products").getAsInt());
    }

    @Test
    public void aFinalizedOrdersPartsAreReadOnly() {
        // Status 2 makes the current order read-only on this screen.
        withOrder("demo@demo-shop.example", 2);
        ChooseProductsActivity choose = chooseParts();
        // Row 0 is the part already on the order; its switch, quantity and price can't be changed,
        // and its row menu is INVISIBLE, hidden but still taking its space.
        assertFalse(part(choose, 0, R.id.sw_product).isClickable());
        assertFalse(part(choose, 0, R.id.txt_quantity).isEnabled());
        assertFalse(part(choose, 0, R.id.txt_price).isEnabled());
        assertEquals(View.INVISIBLE, part(choose, 0, R.id.toolbarCard).getVisibility());
    }

    @Test
    public void anExemptClientsPartsArePricedWithoutTax() {
        withOrder("demo@demo-shop.example", 1);
        // Exemption is set on the current order's client before the screen opens, so the rows are
        // bound with it.
        GlobalContext.getInstance().getCurrent_order().getClient().setIs_exempt(1);
        ChooseProductsActivity choose = chooseParts();
        assertEquals("Brake pads (pair)", name(choose, 0));
        // The pair's price is shown with a thousands separator and two decimals; the tax label
        // becomes the exempt text and the tax switch is not shown.
        assertEquals("5,000.00", ((EditText) part(choose, 0, R.id.txt_price)).getText().toString());
        assertEquals(choose.getString(R.string.exempt_iva), ((TextView) part(choose, 0, R.id.tv_apply_iva)).getText().toString());
        assertFalse(part(choose, 0, R.id.sw_apply_iva).isShown());
    }

    @Test
    public void aQuickPartIsStoredOnTheItemAndShownSelectedOnTop() {
        withOrder("demo@demo-shop.example", 1);
        ChooseProductsActivity choose = chooseParts();
        // The floating button opens DialogAddProduct for a part that is not in the catalogue.
        choose.findViewById(R.id.fab).performClick();
        DialogFragment dialog = Backend.dialog(choose, DialogAddProduct.class);
        View view = dialog.getDialog().getWindow().getDecorView();
        // The three spinners fill separately; sp_tax's adapter is checked for null before its
        // count because it can still be unset when the other two are filled.
        Backend.await(() -> ((com.weiwangcn.betterspinner.library.BetterSpinner) view.findViewById(R.id.sp_unit_type)).getAdapter().getCount() == 4
                && ((com.weiwangcn.betterspinner.library.BetterSpinner) view.findViewById(R.id.sp_tax_rate)).getAdapter().getCount() == 3
                && ((com.weiwangcn.betterspinner.library.BetterSpinner) view.findViewById(R.id.sp_tax)).getAdapter() != null
                && ((com.weiwangcn.betterspinner.library.BetterSpinner) view.findViewById(R.id.sp_tax)).getAdapter().getCount() == 2);
        // Name, price and quantity are required; with the tax on, a tax and a rate too.
        ((SwitchCompat) view.findViewById(R.id.sw_apply_iva)).setChecked(true);
        // Saving with the tax switched on and the form empty leaves the dialog open with errors on
        // the name and on the tax spinner.
        view.findViewById(R.id.ibtn_save).performClick();
        assertNotNull(((EditText) view.findViewById(R.id.txt_product)).getError());
        assertNotNull(((TextView) view.findViewById(R.id.sp_tax)).getError());
        ((EditText) view.findViewById(R.id.txt_product)).setText("Brake hose");
        // pick calls each spinner's listener directly; tax rate position 0 is the 13% rate stored
        // below, and unit type position 2 is stored as product_unit_type_id 3.
        pick(view.findViewById(R.id.sp_tax), 0);
        pick(view.findViewById(R.id.sp_tax_rate), 0);
        pick(view.findViewById(R.id.sp_unit_type), 2);
        ((EditText) view.findViewById(R.id.txt_quantity)).setText("2");
        ((EditText) view.findViewById(R.id.txt_price_sub_total)).setText("2000");
        // The price with tax is worked out from the pre-tax subtotal: 2000 × 1.13 = 2260, shown as
        // "2,260.00".
        assertEquals("2,260.00", ((EditText) view.findViewById(R.id.txt_price)).getText().toString());
        view.findViewById(R.id.ibtn_save).performClick();
        Backend.await(() -> !dialog.isAdded());

        // A quick part is tied to no catalogue product, so its line has product_id 0, its own
        // name, the taxed unit price 2260 and order service item 1.
        JsonObject line = rows("order_products", "product_id", 0).get(0);
        assertEquals("Brake hose", line.get("name").getAsString());
        assertEquals(2260.0, line.get("price").getAsDouble(), 0.001);
        assertEquals(2.0, line.get("quantity").getAsDouble(), 0.001);
        assertEquals(3, line.get("product_unit_type_id").getAsInt());
        assertEquals(13.0, line.getAsJsonArray("tax_list").get(0).getAsJsonObject().get("percent").getAsDouble(), 0.001);
        assertEquals(1, line.get("order_service_item_id").getAsInt());
        // The list reloads with the new part at position 0, so the wait checks both for a bound
        // holder and for the name there.
        Backend.await(() -> ((RecyclerView) choose.findViewById(R.id.rv_list)).findViewHolderForAdapterPosition(0) != null
                && name(choose, 0).equals("Brake hose"));
        assertTrue(((SwitchCompat) part(choose, 0, R.id.sw_product)).isChecked());
        choose.onBackPressed();
        // Total 2 counts the part already on the item plus the quick part.
        assertEquals(2, shadowOf(choose).getResultIntent().getIntExtra("total", -1));
    }

    /**
     * Opens DialogChooseServicePrice for the item with position 3; the listener stores each price
     * at the position it reports, so the array passed in needs length 4 or more.
     */
    static DialogFragment choosePrice(MainActivity main, Double[] chosen) {
        DialogChooseServicePrice dialog = DialogChooseServicePrice.newInstance(orderItem(), 3);
        dialog.setDialogDismissListener((position, price) -> chosen[position] = price);
        dialog.show(main.getSupportFragmentManager(), "price");
        // getDialog is null until the fragment has built its dialog; the wait ends once it exists
        // and its loading indicator is hidden.
        Backend.await(() -> dialog.getDialog() != null && !dialog.getDialog().findViewById(R.id.pw_loading).isShown());
        return dialog;
    }

    /**
     * Price rows bind only after the list loads, so the holder is awaited before the view inside
     * it is returned.
     */
    static View price(DialogFragment dialog, int position, int id) {
        RecyclerView list = dialog.getDialog().findViewById(R.id.rv_list);
        Backend.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void theOrderItemTakesAListedOrAnotherPrice() {
        MainActivity main = withOrder("demo@demo-shop.example", 1);
        // Index 3 is the position given to newInstance, where the listener writes the chosen
        // price.
        Double[] chosen = new Double[4];
        DialogFragment dialog = choosePrice(main, chosen);
        // The item's listed prices, the one in use checked, and "other".
        assertTrue(((SwitchCompat) price(dialog, 0, R.id.sw_price)).isChecked());
        // Three rows: the item's two listed prices and the "other" row.
        assertEquals(3, ((RecyclerView) dialog.getDialog().findViewById(R.id.rv_list)).getAdapter().getItemCount());
        ((SwitchCompat) price(dialog, 1, R.id.sw_price)).setChecked(true);
        // The switches act as one choice: turning row 1 on turns row 0 off.
        assertFalse(((SwitchCompat) price(dialog, 0, R.id.sw_price)).isChecked());
        EditText quantity = dialog.getDialog().findViewById(R.id.tv_quantity);
        // A quantity of 0 is refused on save with the quantity error.
        quantity.setText("0");
        dialog.getDialog().findViewById(R.id.ibtn_save).performClick();
        assertEquals(main.getString(R.string.quantity_error), quantity.getError().toString());
        quantity.setText("2");
        // The total is price times quantity: 9040 × 2 = 18080, shown as "18,080.00" after any
        // prefix.
        assertTrue(((TextView) dialog.getDialog().findViewById(R.id.tv_total)).getText().toString().endsWith("18,080.00"));
        dialog.getDialog().findViewById(R.id.ibtn_save).performClick();
        // The save is awaited on price_id 4, row 1's price; the stored price 9040, quantity 2 and
        // the value sent to the listener are then checked.
        Backend.await(() -> rows("order_service_items", "id", 1).get(0).get("price_id").getAsInt() == 4);
        Backend.settle();
        assertEquals(9040.0, chosen[3], 0.001);
        JsonObject item = rows("order_service_items", "id", 1).get(0);
        assertEquals(9040.0, item.get("price").getAsDouble(), 0.001);
        assertEquals(2.0, item.get("quantity").getAsDouble(), 0.001);

        DialogFragment other = choosePrice(main, chosen);
        // The saved choice is now the checked row.
        assertTrue(((SwitchCompat) price(other, 1, R.id.sw_price)).isChecked());
        ((SwitchCompat) price(other, 2, R.id.sw_price)).setChecked(true);
        ((EditText) price(other, 2, R.id.txt_price)).setText("7345");
        other.getDialog().findViewById(R.id.ibtn_save).performClick();
        Backend.await(() -> rows("order_service_items", "id", 1).get(0).get("price_id").getAsInt() == -1);
        Backend.settle();
        assertEquals(7345.0, rows("order_service_items", "id", 1).get(0).get("price").getAsDouble(), 0.001);
        assertEquals(7345.0, chosen[3], 0.001);
    }

    @Test
    public void onlyWithPermissionIsAnotherPriceOffered() {
        // This user sees the price dialog without the "other" row.
        MainActivity main = withOrder("demo.mecanico@demo-shop.example", 1);
        DialogFragment dialog = choosePrice(main, new Double[4]);
        // Called only to wait until row 1 is bound, so the count below is read after the list has
        // loaded.
        price(dialog, 1, R.id.sw_price);
        assertEquals(2, ((RecyclerView) dialog.getDialog().findViewById(R.id.rv_list)).getAdapter().getItemCount());
    }

    @Test
    public void aPartRequestChecksTheOrdersClientAndVehicle() {
        withOrder("demo@demo-shop.example", 1);
        RepairOrder order = GlobalContext.getInstance().getCurrent_order();
        // The phone and the client's email are changed on the current order only, so the screen
        // opens with values its checks refuse.
        order.setClient_phone("8888");
        order.getClient().setEmail("");
        RequestProductsActivity request = Robolectric.buildActivity(RequestProductsActivity.class).setup().get();
        // The plate header and client name come from the current order set by withOrder.
        assertEquals("BK-1001", ((TextView) request.findViewById(R.id.tv_plaque_requet_header)).getText().toString());
        assertEquals("Ana Rojas", ((TextView) request.findViewById(R.id.txt_client_name)).getText().toString());
        request.findViewById(R.id.btn_request_product).performClick();
        // The first tap fails on both fields, each showing its own error text.
        assertEquals(request.getString(R.string.email_client_required), ((TextView) request.findViewById(R.id.txt_email_client)).getError().toString());
        assertEquals(request.getString(R.string.cell_phone_required), ((TextView) request.findViewById(R.id.txt_cell_phone)).getError().toString());

        // With the order's full data the request passes; no endpoint takes it, so nothing is stored.
        ((TextView) request.findViewById(R.id.txt_email_client)).setText("ana.rojas@example.com");
        ((TextView) request.findViewById(R.id.txt_cell_phone)).setText("+506 8888 1001");
        ((TextView) request.findViewById(R.id.txt_email_client)).setError(null);
        ((TextView) request.findViewById(R.id.txt_cell_phone)).setError(null);
        ((EditText) request.findViewById(R.id.txt_business_name)).setText("Bike Parts Ltd");
        request.findViewById(R.id.btn_request_product).performClick();
        // The request runs on AsyncTask's pool; completed and scheduled task counts are equal once
        // none is queued or running.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Backend.await(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
        assertNull(((TextView) request.findViewById(R.id.txt_email_client)).getError());
        // Passing the checks leaves the screen open.
        assertFalse(request.isFinishing());
    }
}
