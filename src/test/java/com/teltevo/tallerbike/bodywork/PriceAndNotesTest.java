/*
 * Tests the notes and price dialogs of a bodywork item in two settings. On an order reached
 * through the reception wizard, a saved note is stored on the order's line and a closed dialog
 * leaves that note as it was. On an order reached from the order history, saving a note closes the
 * dialog without storing it, and the price dialog hides its save button. The order line comes from
 * ReceptionBodyworkTest.chosen, and that class's sheet, item, fragment and line helpers drive the
 * screens and read the stored rows.
 */
package com.teltevo.tallerbike.bodywork;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.CarCareActivity;
import com.teltevo.tallerbike.activity.CarRepairActivity;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.activity.OrderHistoryActivity;
import com.teltevo.tallerbike.bottomsheet.BottomSheetOrderOptions;
import com.google.android.material.navigation.NavigationView;
import com.teltevo.tallerbike.activity.StraighteningPaintingActivity;
import com.teltevo.tallerbike.bottomsheet.BottomSheetStraighteningPainting;
import com.teltevo.tallerbike.dialog.DialogChooseServicePrice;
import com.teltevo.tallerbike.dialog.straighteningPainting.DialogServiceNotes;
import com.teltevo.tallerbike.orders.Seed;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.teltevo.tallerbike.bodywork.ReceptionBodyworkTest.chosen;
import static com.teltevo.tallerbike.bodywork.ReceptionBodyworkTest.fragment;
import static com.teltevo.tallerbike.bodywork.ReceptionBodyworkTest.item;
import static com.teltevo.tallerbike.bodywork.ReceptionBodyworkTest.line;
import static com.teltevo.tallerbike.bodywork.ReceptionBodyworkTest.sheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The notes and price of a bodywork item on an order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PriceAndNotesTest {

    /**
     * Every test method runs under this Seed rule. It is named with the order_reparation_states
     * table, which chosen writes its state links into.
     */
    @Rule
    public final Seed seed = new Seed("order_reparation_states");

    /** Opens the item's notes, types them and presses the button. */
    static DialogServiceNotes notes(BottomSheetStraighteningPainting sheet, String text, int button) {
        // The notes button is always taken from row 0 of the sheet, so callers must pass a sheet
        // whose first row is the item under test.
        item(sheet, 0, R.id.ibtn_service_notes).performClick();
        Backend.await(() -> fragment(sheet.getChildFragmentManager(), DialogServiceNotes.class) != null);
        // fragment returns the last DialogServiceNotes in the sheet's child manager. On a second
        // call the newer dialog is therefore picked, even if an earlier one is still listed.
        DialogServiceNotes notes = fragment(sheet.getChildFragmentManager(), DialogServiceNotes.class);
        ((EditText) notes.getDialog().findViewById(R.id.tv_notes)).setText(text);
        // The button is ibtn_save or ibtn_close. The dialog is returned so callers can check
        // afterwards whether it was dismissed.
        notes.getDialog().findViewById(button).performClick();
        Backend.settle();
        return notes;
    }

    @Test
    public void notesAreStoredAndClosingStoresNothing() {
        // Step 10 is set on order 2 so that opening the order in the wizard starts the bodywork
        // screen, whose intent is read below.
        Seed.row("orders", 2).addProperty("current_step", 10);
        // Seeds catalogue item 10 on order 2 as a repair at 33,900, with state 3 linked. The line
        // id is 900 + 10 = 910.
        chosen(2, 10, 33900, 3);
        CarCareActivity wizard = Robolectric.buildActivity(CarCareActivity.class,
                ReceptionBodyworkTest.open("demo.recepcion@demo-shop.example", "1002", CarCareActivity.class)).setup().get();
        // The bodywork screen is built from the intent the wizard started, not launched directly.
        StraighteningPaintingActivity screen = Robolectric.buildActivity(StraighteningPaintingActivity.class, Seed.started(wizard, StraighteningPaintingActivity.class)).setup().get();
        // Part 0 lists exactly one item here, the seeded one.
        BottomSheetStraighteningPainting sheet = sheet(screen, 0, 1);

        notes(sheet, "Chipped paint on the crown", R.id.ibtn_save);
        // The note must be stored verbatim on the line of order 2 for item 10.
        Backend.await(() -> line(2, 10).get("notes").getAsString().equals("Chipped paint on the crown"));
        Backend.settle();
        // The notes icon turning to the green drawable shows that the sheet reloaded the note.
        Backend.await(() -> shadowOf(((ImageButton) item(sheet, 0, R.id.ibtn_service_notes)).getDrawable()).getCreatedFromResId() == R.drawable.ic_note_green);
        notes(sheet, "Never mind", R.id.ibtn_close);
        // The text typed before closing is dropped, and the earlier note stays stored.
        assertEquals("Chipped paint on the crown", line(2, 10).get("notes").getAsString());
    }

    @Test
    public void onAFinishedOrderNotesAndPriceAreOnlyShown() {
        // Item 8 on order 5 at 22,600 with state 3, which gives line id 908.
        chosen(5, 8, 22600, 3);
        MainActivity main = Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_order_history, 0);
        OrderHistoryActivity history = Backend.next(main, OrderHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.rv_list);
        // The history must list exactly one order, and its first holder must exist before the long
        // click.
        Backend.await(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Backend.await(() -> fragment(history.getSupportFragmentManager(), BottomSheetOrderOptions.class) != null);
        RecyclerView options = fragment(history.getSupportFragmentManager(), BottomSheetOrderOptions.class).getDialog().findViewById(R.id.rv_list);
        Backend.await(() -> options.findViewHolderForAdapterPosition(options.getAdapter().getItemCount() - 1) != null);
        // Its last entry edits the services.
        options.findViewHolderForAdapterPosition(options.getAdapter().getItemCount() - 1).itemView.performClick();
        CarRepairActivity workshop = Robolectric.buildActivity(CarRepairActivity.class, Seed.started(history, CarRepairActivity.class)).setup().get();
        RecyclerView services = workshop.findViewById(R.id.rv_list);
        // The workshop lists six services. Position 1 is the one whose click starts the bodywork
        // screen.
        Backend.await(() -> services.getAdapter().getItemCount() == 6 && services.findViewHolderForAdapterPosition(1) != null);
        services.findViewHolderForAdapterPosition(1).itemView.performClick();
        StraighteningPaintingActivity screen = Robolectric.buildActivity(StraighteningPaintingActivity.class, Seed.started(workshop, StraighteningPaintingActivity.class)).setup().get();
        // Part 1 must list two items; row 0 is the one the notes and price buttons below act on.
        BottomSheetStraighteningPainting sheet = sheet(screen, 1, 2);

        DialogServiceNotes notes = notes(sheet, "Late note", R.id.ibtn_save);
        // A null dialog means the save press dismissed it.
        assertNull(notes.getDialog());
        // Still the empty notes chosen seeded, so the typed text was not stored.
        assertEquals("", line(5, 8).get("notes").getAsString());

        item(sheet, 0, R.id.ibtn_price).performClick();
        Backend.await(() -> fragment(sheet.getChildFragmentManager(), DialogChooseServicePrice.class) != null);
        View save = fragment(sheet.getChildFragmentManager(), DialogChooseServicePrice.class).getDialog().findViewById(R.id.ibtn_save);
        // A hidden save button leaves the price dialog read-only on this order.
        assertFalse(save.isShown());
    }
}
