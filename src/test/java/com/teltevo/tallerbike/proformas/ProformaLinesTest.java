/*
 * Tests how lines are put on proforma 1 and taken off it: from the catalogue chooser, typed into a
 * form, or added as a package. Each change is checked on the proforma_items rows and on the
 * editor's totals. The chooser is reached with choose and left with leave, which hands its result
 * back to the editor by hand as Robolectric requires; the package screen is handled the same way
 * inline. The helpers lines and line read stored rows, count reads the size of a form spinner, and
 * name reads a row's title. The editor helpers come from ProformaEditorTest and the row helper
 * from ProformaListTest.
 */
package com.teltevo.tallerbike.proformas;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.orders.Seed;
import com.teltevo.tallerbike.activity.ChooseProformaItemActivity;
import com.teltevo.tallerbike.activity.GenerateProformActivity;
import com.teltevo.tallerbike.activity.PackageActivity;
import com.teltevo.tallerbike.dialog.DialogAddProduct;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.stream.Collectors;

import static com.teltevo.tallerbike.proformas.ProformaEditorTest.dialog;
import static com.teltevo.tallerbike.proformas.ProformaEditorTest.edit;
import static com.teltevo.tallerbike.proformas.ProformaEditorTest.money;
import static com.teltevo.tallerbike.proformas.ProformaEditorTest.text;
import static com.teltevo.tallerbike.proformas.ProformaListTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lines of a proforma: chosen from the catalogue, typed in, or a package. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ProformaLinesTest {

    /**
     * The rule is built with the names of the tables whose rows these tests read.
     */
    @Rule
    public final Seed seed = new Seed("proformas", "proforma_items", "proforma_packages");

    static List<JsonObject> lines(int proformaId) {
        // Collectors.toList builds a new list, so each call sees the rows as they are at that
        // moment; a list kept from an earlier call does not follow later changes.
        return Backend.server().rows("proforma_items").stream().filter(l -> l.get("proforma_id").getAsInt() == proformaId)
                .collect(Collectors.toList());
    }

    static JsonObject line(String name) {
        // Returns null rather than throwing when no line has that name, so a removed line can be
        // asserted as null.
        return lines(1).stream().filter(l -> l.get("name").getAsString().equals(name)).findFirst().orElse(null);
    }

    static int count(View form, int spinner) {
        android.widget.ListAdapter adapter = ((android.widget.AutoCompleteTextView) form.findViewById(spinner)).getAdapter();
        // -1 means the spinner has no adapter yet; this keeps the await from hitting null while
        // the form loads, and tells loading apart from an empty list.
        return adapter == null ? -1 : adapter.getCount();
    }

    static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_name)).getText().toString();
    }

    /** The line chooser as the editor's button opens it, once its services and first page are in. */
    static ChooseProformaItemActivity choose(GenerateProformActivity editor) {
        // The chooser is started for a result; Backend.next builds it, and the caller later
        // returns that result through leave.
        editor.findViewById(R.id.btn_choose_items).performClick();
        ChooseProformaItemActivity choose = Backend.next(editor, ChooseProformaItemActivity.class);
        RecyclerView services = choose.findViewById(R.id.rv_list_service);
        RecyclerView items = choose.findViewById(R.id.rv_list);
        // 8 services and a first page of 25 items; rows read before this point would come from
        // empty adapters.
        Backend.await(() -> services.getAdapter().getItemCount() == 8 && items.getAdapter().getItemCount() == 25);
        return choose;
    }

    /**
     * The first back shows the save action, the second stores the changes and leaves with the result.
     * Where the action showed already, the first back stores them and the second leaves at once, so
     * the result is handed on once the stores are answered.
     */
    static void leave(GenerateProformActivity editor, ChooseProformaItemActivity choose) {
        // The request is read while the chooser's start is still queued, so the result can be
        // handed to the editor at the end.
        ShadowActivity.IntentForResult request = shadowOf(editor).peekNextStartedActivityForResult();
        choose.onBackPressed();
        // Shows that the first back left the chooser open with its save item visible.
        assertTrue(shadowOf(choose).getOptionsMenu().findItem(R.id.item_save).isVisible());
        choose.onBackPressed();
        // The chooser finishes only after its stores, so the result is handed over only once it
        // has finished.
        Backend.await(choose::isFinishing);
        Backend.settle();
        shadowOf(editor).receiveResult(request.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
    }

    @Test
    public void linesAreChosenBySearchAndServiceThenStoredOnLeaving() {
        GenerateProformActivity editor = edit(1);
        ChooseProformaItemActivity choose = choose(editor);
        RecyclerView items = choose.findViewById(R.id.rv_list);
        // The lines on the proforma come first.
        assertEquals("Chain 11 speed", name(items, 0));
        assertEquals("Replace brake pads", name(items, 1));

        SearchView search = (SearchView) shadowOf(choose).getOptionsMenu().findItem(R.id.search).getActionView();
        // The query is submitted, and three catalogue items match "chain".
        search.setQuery("chain", true);
        Backend.await(() -> items.getAdapter().getItemCount() == 3);
        // Row 0 is still the proforma's own Chain 11 speed, whose quantity is set to 3 next and
        // checked after leaving.
        assertEquals("Chain lube 120 ml", name(items, 1));
        ((EditText) row(items, 0).findViewById(R.id.txt_quantity)).setText("3");

        // A line typed in, without tax.
        choose.findViewById(R.id.fab).performClick();
        Backend.await(() -> dialog(choose, DialogAddProduct.class) != null);
        DialogFragment add = dialog(choose, DialogAddProduct.class);
        View form = add.getDialog().getWindow().getDecorView();
        // Its unit types, taxes and tax rates are in before it is filled.
        Backend.await(() -> count(form, R.id.sp_unit_type) == 4 && count(form, R.id.sp_tax) == 2 && count(form, R.id.sp_tax_rate) == 3);
        ((EditText) form.findViewById(R.id.txt_product)).setText("Handlebar tape");
        ((EditText) form.findViewById(R.id.txt_quantity)).setText("1");
        ((EditText) form.findViewById(R.id.txt_price_sub_total)).setText("1500");
        // The tax spinner is left unset, so the stored line gets apply_iva 0; in the chooser it is
        // then listed first.
        form.findViewById(R.id.ibtn_save).performClick();
        // Waits until the dialog is removed before reading the stored rows.
        Backend.await(() -> !add.isAdded());
        assertEquals(0, line("Handlebar tape").get("apply_iva").getAsInt());
        assertEquals("Handlebar tape", name(items, 0));
        leave(editor, choose);
        // The quantity typed earlier is stored only when the chooser is left.
        assertEquals(3.0, line("Chain 11 speed").get("quantity").getAsDouble(), 0.001);

        // The brake services: one more, one less.
        ChooseProformaItemActivity again = choose(editor);
        RecyclerView services = again.findViewById(R.id.rv_list_service);
        RecyclerView brakes = again.findViewById(R.id.rv_list);
        // Service row 2 narrows the list to the brake lines: first the service already on the
        // proforma, then Adjust brakes.
        row(services, 2).performClick();
        Backend.await(() -> brakes.getAdapter().getItemCount() == 3);
        assertEquals("Replace brake pads", name(brakes, 0));
        assertEquals("Adjust brakes", name(brakes, 1));
        // Adjust brakes is added, and the pad replacement is taken off together with its Brake
        // pads (pair).
        row(brakes, 1).findViewById(R.id.img_add).performClick();
        row(brakes, 0).findViewById(R.id.img_delete).performClick();
        leave(editor, again);
        assertEquals(null, line("Replace brake pads"));
        assertEquals(null, line("Brake pads (pair)"));
        // 5650 is the taxed price of a service with a net of 5000 at 13 %.
        assertEquals(5650.0, line("Adjust brakes").get("price").getAsDouble(), 0.001);

        // Net 5000 + 54000 + 1500, tax 650 + 7020.
        Backend.await(() -> text(editor, R.id.txt_total).equals(money(68170)));
        assertEquals(money(60500), text(editor, R.id.txt_subtotal));
        // The stored total follows the one on the screen.
        Backend.await(() -> ProformaListTest.stored(1).get("total").getAsDouble() == 68170.0);
        Backend.settle();
    }

    @Test
    public void aPackageIsAddedAndTakenOut() {
        GenerateProformActivity editor = edit(1);
        editor.findViewById(R.id.btn_add_package).performClick();
        // Read before Backend.next so that the package result can be returned to this request.
        ShadowActivity.IntentForResult request = shadowOf(editor).peekNextStartedActivityForResult();
        PackageActivity packages = Backend.next(editor, PackageActivity.class);
        RecyclerView offered = packages.findViewById(R.id.rv_list);
        Backend.await(() -> offered.getAdapter().getItemCount() == 2);
        row(offered, 0).performClick();
        // The chosen package leaves the offer, so one of the two remains.
        Backend.await(() -> offered.getAdapter().getItemCount() == 1);
        packages.onBackPressed();
        // Back alone ends the package screen; its result is handed to the editor by hand.
        shadowOf(editor).receiveResult(request.intent, shadowOf(packages).getResultCode(), shadowOf(packages).getResultIntent());
        RecyclerView list = editor.findViewById(R.id.rv_list_package);
        Backend.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Brake overhaul", name(list, 0));
        // The package adds two lines to the three already on proforma 1.
        assertEquals(5, lines(1).size());

        // The package's own menu, not that of a line inside it.
        android.view.ViewGroup pack = (android.view.ViewGroup) row(list, 0);
        // Only the row's direct children are searched, because a nested line row can hold a
        // toolbar with the same id.
        for (int i = 0; i < pack.getChildCount(); i++)
            if (pack.getChildAt(i).getId() == R.id.toolbarCard)
                ((Toolbar) pack.getChildAt(i)).getMenu().performIdentifierAction(R.id.item_delete, 0);
        Backend.await(() -> list.getAdapter().getItemCount() == 0);
        // Deleting the package takes off its two lines and removes the stored package row.
        assertEquals(3, lines(1).size());
        assertTrue(Backend.server().rows("proforma_packages").isEmpty());
    }
}
