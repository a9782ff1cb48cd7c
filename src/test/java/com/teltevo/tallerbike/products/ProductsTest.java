/*
 * Robolectric tests for the product catalogue and for AddProductActivity, the three-step form used
 * both to add and to edit products: details with cost, utility and taxes, then photos, then a
 * barcode. openCatalogue logs in and goes through the navigation menu, row, pick, type and text
 * read and set views, and galleryPhoto runs the pick-and-crop flow. The class has no Seed rule, so
 * tests that add or change server rows undo them in finally blocks, directly or with the Runnable
 * from Backend.keep. That keeps the 20-product first page other tests wait for.
 */
package com.teltevo.tallerbike.products;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.google.gson.JsonObject;
import com.teltevo.tallerbike.activity.AddProductActivity;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.dialog.DialogChoosePhoto;
import com.weiwangcn.betterspinner.library.BetterSpinner;
import com.teltevo.tallerbike.activity.ProductActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

import static com.teltevo.tallerbike.orders.Seed.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product catalogue: browsing, search, adding, editing and deleting products. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    /**
     * Opens the catalogue through the drawer's products item; Backend.next returns the activity
     * the main screen started.
     */
    static ProductActivity openCatalogue() {
        MainActivity main = Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_products, 0);
        return Backend.next(main, ProductActivity.class);
    }

    /** The row the catalogue's own adapter binds for a position. */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Creates and binds a new holder through the adapter, so any position can be read,
        // including ones the RecyclerView has not laid out.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    static int color(int id) {
        // Resolves a colour resource to the int that getCurrentTextColor returns.
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    @Test
    public void catalogueLoadsPagesOf20AndSearches() {
        ProductActivity products = openCatalogue();
        RecyclerView list = products.findViewById(R.id.rv_list);
        Backend.await(() -> list.getAdapter().getItemCount() == 20);
        // Sorted by name; the inactive product is not listed.
        TextView stock = row(list, 0).itemView.findViewById(R.id.tv_inventory);
        assertEquals("Bar end plugs", ((TextView) row(list, 0).itemView.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(color(R.color.green_500), stock.getCurrentTextColor());
        // Scrolling to the last row of the first page loads the next page, bringing the total to
        // 22.
        list.scrollToPosition(19);
        Backend.await(() -> list.getAdapter().getItemCount() == 22);

        SearchView search = search(products);
        // Submitting "tub" replaces the list with its 2 matches; clearing the query without
        // submitting brings back the first page of 20.
        search.setQuery("tub", true);
        Backend.await(() -> list.getAdapter().getItemCount() == 2);
        // "Inner tube 29" is out of stock: red.
        TextView name = row(list, 0).itemView.findViewById(R.id.tv_name);
        assertEquals("Inner tube 29", name.getText().toString());
        assertEquals(color(R.color.red_500), ((TextView) row(list, 0).itemView.findViewById(R.id.tv_inventory)).getCurrentTextColor());
        assertEquals("Tubeless sealant", ((TextView) row(list, 1).itemView.findViewById(R.id.tv_name)).getText().toString());
        search.setQuery("", false);
        Backend.await(() -> list.getAdapter().getItemCount() == 20);
    }

    static void pick(BetterSpinner spinner, int position) {
        // Calls the spinner's item listener directly with a null parent and view and the position
        // as id, so the listener under test must read only the position.
        spinner.getOnItemClickListener().onItemClick(null, null, position, position);
    }

    /** Picks a picture from the gallery for the photo slot at the position and accepts the square crop. */
    static void galleryPhoto(AddProductActivity add, RecyclerView photos, int position) throws IOException {
        // The camera button opens DialogChoosePhoto; its gallery button starts an ACTION_PICK
        // intent, whose result is answered with a local test picture.
        photos.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ibtn_camera).performClick();
        Backend.dialog(add, DialogChoosePhoto.class).getDialog().findViewById(R.id.btn_gallery).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Backend.picture("gallery.jpg"))));
        // settle lets the result be handled before the crop confirmation, the latest AlertDialog,
        // is accepted.
        Backend.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picture is encoded on AsyncTask's pool.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Backend.await(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void addAProductInThreeStepsWithTaxAndPhoto() throws IOException {
        ProductActivity products = openCatalogue();
        RecyclerView list = products.findViewById(R.id.rv_list);
        Backend.await(() -> list.getAdapter().getItemCount() == 20);
        products.findViewById(R.id.fab).performClick();
        AddProductActivity add = Backend.next(products, AddProductActivity.class);
        BetterSpinner category = add.findViewById(R.id.sp_category);
        // Waits for 4 categories and for the loading dialog to have been shown and closed.
        Backend.await(() -> category.getAdapter().getCount() == 4 && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());

        // Name, cost and price are required before the next step, also when its label is tapped.
        ((ViewGroup) add.findViewById(R.id.step_view)).getChildAt(1).performClick();
        // Tapping the second step label with the form empty keeps the first step; with only a name
        // the next button stays disabled.
        assertFalse(add.findViewById(R.id.ly_photos).isShown());
        type(add, R.id.txt_name, "Chain guide");
        assertFalse(add.findViewById(R.id.btn_next).isEnabled());
        type(add, R.id.txt_cost, "10000");
        type(add, R.id.txt_utility, "50");
        // Sale price is cost × (1 + utility%): 10000 × 1.5 = 15000, shown as "15,000.00".
        assertEquals("15,000.00", text(add, R.id.txt_sale_price));
        assertTrue(add.findViewById(R.id.btn_next).isEnabled());
        // Category position 2 is stored as category_id 3 below.
        pick(category, 2);
        pick(add.findViewById(R.id.sp_unit_measurement), 0);
        // With the tax on and a 13% row, the price includes it; a typed price works the utility back.
        ((SwitchCompat) add.findViewById(R.id.sw_apply_tax)).setChecked(true);
        // btn_add_tax adds a tax row; its first tax and first rate give the 13% percent stored
        // later.
        add.findViewById(R.id.btn_add_tax).performClick();
        RecyclerView taxes = add.findViewById(R.id.rv_list_tax);
        Backend.await(() -> taxes.findViewHolderForAdapterPosition(0) != null);
        pick(taxes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sp_tax), 0);
        pick(taxes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sp_rate), 0);
        // With tax, 15000 × 1.13 = 16950. A typed price works back: 22600 / 1.13 = 20000 before
        // tax, a 100% utility on the 10000 cost.
        assertEquals("16,950.00", text(add, R.id.txt_sale_price));
        type(add, R.id.txt_sale_price, "22600");
        assertEquals("100.00", text(add, R.id.txt_utility));

        add.findViewById(R.id.btn_next).performClick();
        assertTrue(add.findViewById(R.id.ly_photos).isShown());
        assertFalse(add.findViewById(R.id.txt_name).isShown());
        RecyclerView photos = add.findViewById(R.id.rv_photos);
        Backend.await(() -> photos.findViewHolderForAdapterPosition(0) != null);
        galleryPhoto(add, photos, 0);
        // Adding a picture appends a new empty slot, so one photo gives two slots.
        Backend.await(() -> photos.getAdapter().getItemCount() == 2);

        add.findViewById(R.id.btn_next).performClick();
        // The third step asks for the barcode; next there saves the product and finishes the
        // screen.
        assertTrue(add.findViewById(R.id.txt_barcode).isShown());
        type(add, R.id.txt_barcode, "7509999000017");
        add.findViewById(R.id.btn_next).performClick();
        Backend.await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // The product is found by name since the server assigns its id; id is read before the try
        // so finally can remove the tax and photo rows.
        JsonObject stored = Backend.server().rows("products").stream().filter(p -> p.get("name").getAsString().equals("Chain guide")).findFirst().get();
        int id = stored.get("id").getAsInt();
        try {
            assertEquals(22600.0, stored.get("price").getAsDouble(), 0.001);
            assertEquals(10000.0, stored.get("cost").getAsDouble(), 0.001);
            assertEquals(1, stored.get("apply_iva").getAsInt());
            assertEquals(3, stored.get("category_id").getAsInt());
            assertEquals("7509999000017", stored.get("bar_code").getAsString());
            assertEquals(1, rows("product_taxes", "product_id", id).size());
            assertEquals(13.0, rows("product_taxes", "product_id", id).get(0).get("percent").getAsDouble(), 0.001);
            assertEquals(1, rows("product_photos", "product_id", id).size());
            // The only photo is marked main.
            assertEquals(1, rows("product_photos", "product_id", id).get(0).get("main").getAsInt());

            // The form's result is handed back to the catalogue by hand, which puts the new
            // product at position 0 of 21 rows.
            shadowOf(products).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
            assertEquals(21, list.getAdapter().getItemCount());
            assertEquals("Chain guide", ((TextView) row(list, 0).itemView.findViewById(R.id.tv_name)).getText().toString());
        } finally {
            // Removing the product and its tax and photo rows gives the first page 20 products
            // again for other tests.
            Backend.server().rows("products").remove(stored);
            Backend.server().rows("product_taxes").removeIf(r -> r.get("product_id").getAsInt() == id);
            Backend.server().rows("product_photos").removeIf(r -> r.get("product_id").getAsInt() == id);
        }
    }

    @Test
    public void theScreenTurningOnThePhotoStepKeepsThatStepAndOneEmptySlot() {
        ProductActivity products = openCatalogue();
        RecyclerView list = products.findViewById(R.id.rv_list);
        Backend.await(() -> list.getAdapter().getItemCount() == 20);
        products.findViewById(R.id.fab).performClick();
        // Built through an ActivityController from the intent the catalogue started, so the same
        // form can be recreated below.
        ActivityController<AddProductActivity> opened = Robolectric.buildActivity(AddProductActivity.class, shadowOf(products).getNextStartedActivity()).setup();
        Backend.settle();
        AddProductActivity add = opened.get();
        type(add, R.id.txt_name, "Chain guide");
        type(add, R.id.txt_cost, "10000");
        type(add, R.id.txt_utility, "50");
        add.findViewById(R.id.btn_next).performClick();
        assertTrue(add.findViewById(R.id.ly_photos).isShown());

        // The screen turns: the form is made anew from its saved state, still on the photo step.
        AddProductActivity turned = opened.recreate().get();
        Backend.settle();
        assertTrue(turned.findViewById(R.id.ly_photos).isShown());
        // After recreation the photo list holds only the single empty slot.
        assertEquals(1, ((RecyclerView) turned.findViewById(R.id.rv_photos)).getAdapter().getItemCount());
    }

    static SearchView search(ProductActivity products) {
        // The search field is the action view of the toolbar's search item.
        return (SearchView) ((Toolbar) products.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
    }

    static RecyclerView searchCatalogue(ProductActivity products, String query, int expected) {
        RecyclerView list = products.findViewById(R.id.rv_list);
        Backend.await(() -> list.getAdapter().getItemCount() == 20);
        search(products).setQuery(query, true);
        // Also waits for row 0's holder, so callers can use findViewHolderForAdapterPosition(0)
        // right away.
        Backend.await(() -> list.getAdapter().getItemCount() == expected && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    @Test
    public void editAProductsPriceTaxAndMainPhoto() {
        // The Runnable from keep is run in finally to put the three tables back, even when an
        // assertion fails.
        Runnable restore = Backend.keep("products", "product_taxes", "product_photos");
        try {
            ProductActivity products = openCatalogue();
            RecyclerView list = searchCatalogue(products, "11 speed", 1);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            AddProductActivity edit = Backend.next(products, AddProductActivity.class);
            RecyclerView taxes = edit.findViewById(R.id.rv_list_tax);
            // Waits for the stored tax row to be bound and the loading dialog to close.
            Backend.await(() -> taxes.findViewHolderForAdapterPosition(0) != null && !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Chain 11 speed", text(edit, R.id.txt_name));
            assertEquals("General 13%", ((TextView) taxes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sp_rate)).getText().toString());
            // The reduced rate reprices the product from its pre-tax price.
            pick(taxes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sp_rate), 1);
            // The new rate is applied to the pre-tax price: 18000 × 1.04 = 18720; it is stored
            // with percent 4 and tax_rate_id 2.
            assertEquals("18,720.00", text(edit, R.id.txt_sale_price));
            // A typed price overrides the computed one, and 19500 is what is stored.
            type(edit, R.id.txt_sale_price, "19500");

            edit.findViewById(R.id.btn_next).performClick();
            RecyclerView photos = edit.findViewById(R.id.rv_photos);
            Backend.await(() -> photos.findViewHolderForAdapterPosition(1) != null);
            ((SwitchCompat) photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sw_is_default)).setChecked(true);
            // Making photo 3 main is written at once and clears main on photo 2.
            Backend.await(() -> rows("product_photos", "id", 3).get(0).get("main").getAsInt() == 1
                    && rows("product_photos", "id", 2).get(0).get("main").getAsInt() == 0);
            // Two more taps: from photos to the barcode step, then save.
            edit.findViewById(R.id.btn_next).performClick();
            edit.findViewById(R.id.btn_next).performClick();
            Backend.await(edit::isFinishing);

            JsonObject stored = rows("products", "id", 2).get(0);
            assertEquals(19500.0, stored.get("price").getAsDouble(), 0.001);
            assertEquals(1, rows("product_taxes", "product_id", 2).size());
            assertEquals(2, rows("product_taxes", "product_id", 2).get(0).get("tax_rate_id").getAsInt());
            assertEquals(4.0, rows("product_taxes", "product_id", 2).get(0).get("percent").getAsDouble(), 0.001);
            shadowOf(products).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
            assertEquals(1, list.getAdapter().getItemCount());
            // The row's total ends with the new price after any prefix.
            assertTrue(((TextView) row(list, 0).itemView.findViewById(R.id.tv_total)).getText().toString().endsWith("19,500.00"));
        } finally {
            restore.run();
        }
    }

    @Test
    public void deleteAProductAfterConfirming() {
        ProductActivity products = openCatalogue();
        RecyclerView list = searchCatalogue(products, "saddle", 1);
        try {
            ((Toolbar) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.toolbarCard)).getMenu().performIdentifierAction(R.id.item_delete, 0);
            androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Backend.await(() -> list.getAdapter().getItemCount() == 0);
            // Deleting only deactivates: product 10 keeps its row with is_active 0 and no longer
            // comes up in a search.
            assertEquals(0, rows("products", "id", 10).get(0).get("is_active").getAsInt());
            search(products).setQuery("saddle", true);
            Backend.await(() -> !products.findViewById(R.id.anim_loading).isShown());
            assertEquals(0, list.getAdapter().getItemCount());
        } finally {
            // Restores is_active so product 10 is listed again for other tests.
            rows("products", "id", 10).get(0).addProperty("is_active", 1);
        }
    }

    @Test
    public void withoutPermissionsAMechanicOnlyBrowses() {
        MainActivity main = Backend.logIn("demo.mecanico@demo-shop.example", "DEMO_PASSWORD");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_products, 0);
        ProductActivity products = Backend.next(main, ProductActivity.class);
        // This user gets no add button.
        assertFalse(products.findViewById(R.id.fab).isShown());
        RecyclerView list = searchCatalogue(products, "saddle", 1);
        ((Toolbar) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.toolbarCard)).getMenu().performIdentifierAction(R.id.item_delete, 0);
        // The delete is refused with the permission message, and the product stays active.
        Backend.await(() -> Backend.shows(products.getWindow().getDecorView(), products.getString(R.string.currently_you_do_not_have_permission_to_perform_this_action)));
        assertEquals(1, rows("products", "id", 10).get(0).get("is_active").getAsInt());
    }
}
