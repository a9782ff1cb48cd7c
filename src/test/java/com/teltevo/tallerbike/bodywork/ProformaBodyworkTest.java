/*
 * Tests bodywork edited from a proforma. The path runs from the proforma list to its editor and
 * then to the bodywork screen. Closing an item's reparation-state dialog puts the item on the
 * proforma as a line, with the states marked selected and later a preset price. The helpers share
 * two static fields: bodywork records the editor in editorShown so a test can hand it the bodywork
 * screen's result, and states records the open state list in shownStates so toggle can reach it
 * from inside the change callback. One test covers a tax-exempt client and the removal of the line
 * when its last state is switched off.
 */
package com.teltevo.tallerbike.bodywork;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.GenerateProformActivity;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.activity.ProformaMainActivity;
import com.teltevo.tallerbike.activity.StraighteningPaintingActivity;
import com.teltevo.tallerbike.bottomsheet.BottomSheetStraighteningPainting;
import com.teltevo.tallerbike.dialog.straighteningPainting.DialogChooseServicePriceProforma;
import com.teltevo.tallerbike.dialog.straighteningPainting.DialogServiceReparationStateProformaStraightening;
import com.teltevo.tallerbike.fragment.proforma.ListProformaByStatusFragment;
import com.teltevo.tallerbike.model.proforma.Proforma;
import com.teltevo.tallerbike.orders.Seed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.stream.Collectors;

import static com.teltevo.tallerbike.bodywork.ReceptionBodyworkTest.fragment;
import static com.teltevo.tallerbike.bodywork.ReceptionBodyworkTest.item;
import static com.teltevo.tallerbike.bodywork.ReceptionBodyworkTest.sheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Bodywork on a proforma (quote): reparation states and prices become its lines. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ProformaBodyworkTest {

    /**
     * The rule names the two proforma tables the tests read lines from.
     */
    @Rule
    public final Seed seed = new Seed("proformas", "proforma_items");

    /** The bodywork screen the editor of the proforma (at that row of the active ones) opens. */
    static StraighteningPaintingActivity bodywork(int row) {
        MainActivity main = Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_proformas, 0);
        ProformaMainActivity quotes = Backend.next(main, ProformaMainActivity.class);
        ((ViewPager) quotes.findViewById(R.id.vp_container)).setCurrentItem(0);
        // The condition requires a ListProformaByStatusFragment with a created view, so getView
        // below does not return null.
        Backend.await(() -> fragment(quotes.getSupportFragmentManager(), ListProformaByStatusFragment.class) != null
                && fragment(quotes.getSupportFragmentManager(), ListProformaByStatusFragment.class).getView() != null);
        // Several list fragments can be held at once, and fragment would give only the last. So
        // the active list is picked by its status_id argument equal to Proforma.STATUS_ACTIVE.
        RecyclerView list = quotes.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ListProformaByStatusFragment
                && f.getArguments().getInt("status_id") == Proforma.STATUS_ACTIVE).findFirst().get().getView().findViewById(R.id.rv_list);
        // Exactly two active proformas are expected, so row must be 0 or 1, and its holder must
        // exist before the edit button is clicked.
        Backend.await(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ibtn_edit).performClick();
        GenerateProformActivity editor = Robolectric.buildActivity(GenerateProformActivity.class, Seed.started(quotes, GenerateProformActivity.class)).setup().get();
        // A non-empty total shows the editor has loaded the proforma before its bodywork button is
        // tapped.
        Backend.await(() -> ((TextView) editor.findViewById(R.id.txt_total)).getText().length() > 0);
        editor.findViewById(R.id.btn_straightening_painting).performClick();
        // Kept for the test that saves the bodywork screen and delivers its result to this editor.
        // Each call overwrites it.
        editorShown = editor;
        StraighteningPaintingActivity opened = Robolectric.buildActivity(StraighteningPaintingActivity.class, Seed.started(editor, StraighteningPaintingActivity.class)).setup().get();
        Backend.settle();
        return opened;
    }

    /**
     * Holds the editor from the latest bodywork call. It stays null until that helper has run.
     */
    static GenerateProformActivity editorShown;

    /** The proforma's line for the service item, or null. */
    static JsonObject line(int proformaId, int serviceItemId) {
        // The has check skips lines without a service_id, which would otherwise fail getAsInt. The
        // result is null when no line matches, and the tests await that to see a line removed.
        return Backend.server().rows("proforma_items").stream().filter(l -> l.get("proforma_id").getAsInt() == proformaId
                && l.has("service_id") && l.get("service_id").getAsInt() == serviceItemId).findFirst().orElse(null);
    }

    /** Opens the row's states, lets the switches be changed, then closes them with OK. */
    static void states(BottomSheetStraighteningPainting sheet, int count, Runnable change) {
        // Always row 0 of the sheet.
        item(sheet, 0, R.id.ibtn_show_item).performClick();
        Backend.await(() -> fragment(sheet.getChildFragmentManager(), DialogServiceReparationStateProformaStraightening.class) != null);
        DialogServiceReparationStateProformaStraightening dialog = fragment(sheet.getChildFragmentManager(), DialogServiceReparationStateProformaStraightening.class);
        RecyclerView states = dialog.getDialog().findViewById(R.id.rv_items);
        // For count 0 the condition holds once the adapter is empty, because no holder is needed.
        // Otherwise the holder at count - 1 must be laid out so toggle can reach every position.
        Backend.await(() -> states.getAdapter().getItemCount() == count && (count == 0 || states.findViewHolderForAdapterPosition(count - 1) != null));
        // Set before change runs, because toggle reads this field. The order of these two lines
        // matters.
        shownStates = states;
        change.run();
        // OK is pressed only after change has finished, including any dialog it answered.
        dialog.getDialog().findViewById(R.id.ibtn_ok).performClick();
        Backend.settle();
    }

    /**
     * The state list of the dialog open in the latest states call, shared with toggle.
     */
    static RecyclerView shownStates;

    /**
     * Valid only while a states call runs its change callback, and for positions below the count
     * it waited for.
     */
    static void toggle(int position, boolean on) {
        ((SwitchCompat) shownStates.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.sw_item)).setChecked(on);
    }

    /** The names of the states the line keeps chosen. */
    static String chosen(JsonObject line) {
        // Keeps states whose is_select is 1 and joins their names as List.toString. For example,
        // one selected state named Paint gives "[Paint]", and none gives "[]".
        return java.util.stream.StreamSupport.stream(line.getAsJsonArray("reparation_states").spliterator(), false).map(JsonElement::getAsJsonObject)
                .filter(s -> s.get("is_select").getAsInt() == 1).map(s -> s.get("name").getAsString()).collect(Collectors.toList()).toString();
    }

    /** Opens the row's price dialog, taps the preset price shown first, and closes with that button. */
    static String price(BottomSheetStraighteningPainting sheet, int button) {
        item(sheet, 0, R.id.ibtn_price).performClick();
        Backend.await(() -> fragment(sheet.getChildFragmentManager(), DialogChooseServicePriceProforma.class) != null);
        DialogChooseServicePriceProforma dialog = fragment(sheet.getChildFragmentManager(), DialogChooseServicePriceProforma.class);
        RecyclerView prices = dialog.getDialog().findViewById(R.id.rv_list);
        // Only the first preset is needed, so the wait is for holder 0 alone.
        Backend.await(() -> prices.findViewHolderForAdapterPosition(0) != null);
        View first = prices.findViewHolderForAdapterPosition(0).itemView;
        // The text is read before the click, so it is the price the dialog offered, whatever is
        // stored afterwards.
        String shown = ((TextView) first.findViewById(R.id.tv_price)).getText().toString();
        first.performClick();
        // The button is ibtn_cancel or ibtn_save, pressed after the preset was tapped.
        dialog.getDialog().findViewById(button).performClick();
        Backend.settle();
        return shown;
    }

    @Test
    public void statesAndAPriceBecomeALineOfTheQuote() {
        // Row 1 is the proforma whose lines the test reads under id 1.
        StraighteningPaintingActivity screen = bodywork(1);
        BottomSheetStraighteningPainting sheet = sheet(screen, 1, 2);
        // Not on the quote yet: closing its (empty) states puts it there.
        states(sheet, 0, () -> { });
        // The price button only shows once the item has become a line of proforma 1.
        Backend.await(() -> line(1, 8) != null && item(sheet, 0, R.id.ibtn_price).isShown());
        // Now four states are listed. Switching position 2 on marks Paint selected.
        states(sheet, 4, () -> toggle(2, true));
        Backend.await(() -> line(1, 8).has("reparation_states") && chosen(line(1, 8)).equals("[Paint]"));
        Backend.settle();

        // A preset price, first cancelled, then saved.
        price(sheet, R.id.ibtn_cancel);
        Backend.settle();
        // Cancelling after tapping a preset leaves the line's price at 0.
        assertEquals(0.0, line(1, 8).get("price").getAsDouble(), 0.001);
        price(sheet, R.id.ibtn_save);
        // Saving stores the first preset, 22,600, as the price.
        Backend.await(() -> line(1, 8).get("price").getAsDouble() == 22600.0);
        Backend.settle();
        // The stored total is 20,000, which is 2,600 below the price.
        assertEquals(20000.0, line(1, 8).get("total").getAsDouble(), 0.001);

        // Saved, the editor lists it among the painting lines.
        shadowOf(screen).clickMenuItem(R.id.item_save);
        // The bodywork screen's result is handed back to the editor under the intent it started,
        // taken from Robolectric's queue, with the screen's result code and no data.
        shadowOf(editorShown).receiveResult(shadowOf(editorShown).getNextStartedActivityForResult().intent, shadowOf(screen).getResultCode(), null);
        RecyclerView painting = editorShown.findViewById(R.id.rv_list_paiting);
        // The saved item appears as the editor's one painting line.
        Backend.await(() -> painting.getAdapter().getItemCount() == 1);
    }

    @Test
    public void anExemptClientGetsNetPricesAndTheLastStateOffTakesTheLineOff() {
        // Proforma 2 gets client 3 before it is opened, and bodywork(0) opens that proforma.
        Seed.row("proformas", 2).addProperty("client_id", 3);
        StraighteningPaintingActivity screen = bodywork(0);
        BottomSheetStraighteningPainting sheet = sheet(screen, 1, 2);
        states(sheet, 0, () -> { });
        Backend.await(() -> item(sheet, 0, R.id.ibtn_price).isShown());
        // Position 3 is Polish.
        states(sheet, 4, () -> toggle(3, true));
        Backend.await(() -> chosen(line(2, 8)).equals("[Polish]"));
        // For this client the first preset shows 20,000, where the other test saved 22,600 for the
        // same item.
        assertEquals("₡ 20,000.00", price(sheet, R.id.ibtn_save));
        Backend.await(() -> line(2, 8).get("price").getAsDouble() == 20000.0);
        Backend.settle();
        // The line is stored with apply_iva 0.
        assertEquals(0, line(2, 8).get("apply_iva").getAsInt());

        // The confirmation raised by switching the last state off is accepted inside the callback,
        // before states presses OK.
        states(sheet, 4, () -> {
            toggle(3, false);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Backend.settle();
        });
        // The removal is seen as line returning null.
        Backend.await(() -> line(2, 8) == null);
        assertNull(line(2, 8));
    }
}
