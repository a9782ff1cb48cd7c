/*
 * Robolectric tests for package screens: review packages built from review service items, and
 * packages added to a proforma in one tap. packageName drives the DialogPackage used both to
 * create and to rename a package, while count and the helpers from ServiceCatalogueTest read the
 * lists and open row menus. Each test changes server rows through the screens and reads them back
 * through Backend.server() and Seed.rows. Created packages are looked up by name because the
 * server assigns their ids.
 */
package com.teltevo.tallerbike.products;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.orders.Seed;
import com.teltevo.tallerbike.activity.PackageActivity;
import com.teltevo.tallerbike.activity.ServiceActivity;
import com.teltevo.tallerbike.activity.ServiceItemPackageActivity;
import com.teltevo.tallerbike.activity.ServicePackageActivity;
import com.teltevo.tallerbike.dialog.DialogPackage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.teltevo.tallerbike.orders.Seed.rows;
import static com.teltevo.tallerbike.products.ServiceCatalogueTest.menu;
import static com.teltevo.tallerbike.products.ServiceCatalogueTest.name;
import static com.teltevo.tallerbike.products.ServiceCatalogueTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Review packages of the review services, and the packages a proforma takes in one tap. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class PackagesTest {

    /**
     * The rule is given the package and proforma tables these tests change.
     */
    @Rule
    public final Seed seed = new Seed("review_packages", "review_package_items", "packages", "proforma_items", "proforma_packages");

    /**
     * Reads the adapter's size rather than the laid-out rows, so items off screen are counted too.
     */
    static int count(Activity activity, int list) {
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    /** Types a name into the package name dialog and saves it. */
    static void packageName(Activity activity, String name) {
        // Cast because Backend.dialog takes a FragmentActivity, while both package screens are
        // passed here as Activity.
        DialogFragment dialog = Backend.dialog((androidx.fragment.app.FragmentActivity) activity, DialogPackage.class);
        // The dialog's views exist only once its dialog is built, so the name field is not looked
        // up before.
        Backend.await(() -> dialog.getDialog() != null);
        ((EditText) dialog.getDialog().findViewById(R.id.txt_name)).setText(name);
        dialog.getDialog().findViewById(R.id.ibtn_save).performClick();
        // The dialog leaving its fragment manager marks the save as finished.
        Backend.await(() -> !dialog.isAdded());
    }

    @Test
    public void reviewPackagesAreCreatedRenamedFilledAndDeleted() {
        Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
        // The extras are those of the review services list, whose menu leads to its packages.
        Intent intent = new Intent().setClassName("com.teltevo.tallerbike", ServiceActivity.class.getName())
                .putExtra("service_type", 3).putExtra("title", R.string.admin_services_review);
        ServiceActivity reviews = Robolectric.buildActivity(ServiceActivity.class, intent).setup().get();
        shadowOf(reviews).clickMenuItem(R.id.item_package);
        ServicePackageActivity packages = Backend.next(reviews, ServicePackageActivity.class);
        // One review package exists before the test adds its own.
        Backend.await(() -> count(packages, R.id.rv_items) == 1);

        packages.findViewById(R.id.fab).performClick();
        packageName(packages, "Full review");
        Backend.await(() -> count(packages, R.id.rv_items) == 2);
        // full is the object held in the server's list, so the rename and id are later read
        // straight from it; the new package is stored with company_id 1.
        JsonObject full = Backend.server().rows("review_packages").stream().filter(p -> p.get("name").getAsString().equals("Full review")).findFirst().get();
        assertEquals(1, full.get("company_id").getAsInt());

        // The new package is at row 0, so the rename goes to it.
        menu(row(packages, R.id.rv_items, 0), R.id.item_edit_name);
        packageName(packages, "Complete review");
        Backend.await(() -> full.get("name").getAsString().equals("Complete review"));
        Backend.settle();
        assertEquals("Complete review", name(packages, R.id.rv_items, 0, R.id.tv_name));

        // Its items: none yet; every review service item is offered.
        row(packages, R.id.rv_items, 0).performClick();
        ServiceItemPackageActivity items = Backend.next(packages, ServiceItemPackageActivity.class);
        // rv_available lists the 3 review service items and rv_items the package's items; each tap
        // moves one across and writes or deletes a review_package_items row.
        Backend.await(() -> count(items, R.id.rv_available) == 3 && !items.findViewById(R.id.pw_loading).isShown());
        assertEquals(0, count(items, R.id.rv_items));
        assertEquals("Check tyres", name(items, R.id.rv_available, 1, R.id.tv_name));
        assertEquals("Safety review", name(items, R.id.rv_available, 1, R.id.tv_service_name));
        row(items, R.id.rv_available, 1).performClick();
        Backend.await(() -> count(items, R.id.rv_items) == 1 && !items.findViewById(R.id.pw_loading).isShown());
        row(items, R.id.rv_available, 0).performClick();
        Backend.await(() -> count(items, R.id.rv_items) == 2 && !items.findViewById(R.id.pw_loading).isShown());
        int id = full.get("id").getAsInt();
        assertEquals(2, rows("review_package_items", "review_package_id", id).size());
        // Tapping an item already in the package removes it; the one left has service_item_id 5.
        row(items, R.id.rv_items, 0).performClick();
        Backend.await(() -> count(items, R.id.rv_items) == 1 && !items.findViewById(R.id.pw_loading).isShown());
        assertEquals(1, rows("review_package_items", "review_package_id", id).size());
        assertEquals(5, rows("review_package_items", "review_package_id", id).get(0).get("service_item_id").getAsInt());

        // Deleting the package also removes its items' rows.
        menu(row(packages, R.id.rv_items, 0), R.id.item_delete);
        Backend.await(() -> count(packages, R.id.rv_items) == 1);
        assertTrue(rows("review_packages", "id", id).isEmpty());
        assertTrue(rows("review_package_items", "review_package_id", id).isEmpty());
    }

    @Test
    public void proformaPackagesAreManagedAndOneIsAddedToTheProforma() {
        Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
        // The proforma editor opens this screen for proforma 1.
        Intent intent = new Intent().setClassName("com.teltevo.tallerbike", PackageActivity.class.getName()).putExtra("proforma_id", 1);
        PackageActivity packages = Robolectric.buildActivity(PackageActivity.class, intent).setup().get();
        // Proforma 1 starts with two packages offered.
        Backend.await(() -> count(packages, R.id.rv_list) == 2);

        packages.findViewById(R.id.fab).performClick();
        packageName(packages, "Spring service");
        Backend.await(() -> count(packages, R.id.rv_list) == 3);
        JsonObject spring = Backend.server().rows("packages").stream().filter(p -> p.get("name").getAsString().equals("Spring service")).findFirst().get();
        // The new package is the third row, index 2, used for both its rename and its delete.
        int index = 2;
        assertEquals("Spring service", name(packages, R.id.rv_list, index, R.id.tv_name));
        menu(row(packages, R.id.rv_list, index), R.id.item_edit_name);
        packageName(packages, "Spring tune-up");
        // spring is the server's own row object, so the rename is seen on it.
        Backend.await(() -> spring.get("name").getAsString().equals("Spring tune-up"));
        Backend.settle();
        menu(row(packages, R.id.rv_list, index), R.id.item_delete);
        Backend.await(() -> count(packages, R.id.rv_list) == 2);
        assertTrue(rows("packages", "id", spring.get("id").getAsInt()).isEmpty());

        // A tap puts "Brake overhaul" and its lines into the proforma.
        assertEquals("Brake overhaul", name(packages, R.id.rv_list, 0, R.id.tv_name));
        // The tap adds the package's lines to proforma 1 and takes the package off this list,
        // leaving 1 row.
        row(packages, R.id.rv_list, 0).performClick();
        Backend.await(() -> count(packages, R.id.rv_list) == 1);
        // The new proforma lines are tagged with package_id 1, the tapped package: brake pads at
        // quantity 2 and one more line.
        List<JsonObject> lines = rows("proforma_items", "package_id", 1);
        assertEquals(2, lines.size());
        assertEquals("Brake pads (pair)", lines.get(0).get("name").getAsString());
        assertEquals(2.0, lines.get(0).get("quantity").getAsDouble(), 0.001);
        // Leaving after adding returns RESULT_OK.
        packages.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(packages).getResultCode());

        // The package is not offered again for that proforma.
        PackageActivity again = Robolectric.buildActivity(PackageActivity.class, intent).setup().get();
        // Opened again with the same intent, the screen lists only "Winter tune-up", since the
        // package already added is not offered for proforma 1.
        Backend.await(() -> count(again, R.id.rv_list) == 1);
        assertEquals("Winter tune-up", name(again, R.id.rv_list, 0, R.id.tv_name));
    }
}
