/*
 * Drives the long-press options sheet of an order in the order list under Robolectric, against the
 * rows the Seed rule provides. The sheet helper searches for an order, long-presses its only row
 * and returns the sheet fragment. The entries and choose helpers read and tap the sheet's grid by
 * label, and confirm presses the positive button of the latest AndroidX alert dialog. The tests
 * check the intent each entry starts, that the damages edit reaches the orders row, that calling
 * the customer asks for CALL_PHONE before any call is dialed, and that a cancelled order leaves
 * the list.
 */
package com.teltevo.tallerbike.orders;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.AttachedFileActivity;
import com.teltevo.tallerbike.activity.CarCareActivity;
import com.teltevo.tallerbike.activity.CarCareMainActivity;
import com.teltevo.tallerbike.activity.HistoryActivity;
import com.teltevo.tallerbike.activity.MechanicActivity;
import com.teltevo.tallerbike.activity.OrderDetailActivity;
import com.teltevo.tallerbike.bottomsheet.BottomSheetOrderOptions;
import com.teltevo.tallerbike.dialog.DialogPhones;
import com.teltevo.tallerbike.model.order.RepairOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The options sheet of an order in the order list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OptionsTest {

    /**
     * JUnit applies this rule around each test, and the tests read and change rows through
     * Seed.row while it is in effect.
     */
    @Rule
    public final Seed seed = new Seed();

    /** Long press on the row of that order (the list shows it alone after a search), and the sheet it opens. */
    static BottomSheetOrderOptions sheet(FragmentActivity screen, RecyclerView list, String number) {
        // Only the order list screen is searched here. For any other FragmentActivity, the list
        // must already show this order alone, or the following condition is never met.
        if (screen instanceof CarCareMainActivity) OrderListTest.search((CarCareMainActivity) screen, number);
        // Both parts of the condition are needed: the long click below dereferences the holder at
        // position 0, which is null until that row is laid out.
        Backend.await(() -> OrderListTest.numbers(list).equals(List.of(number)) && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // The sheet may not be attached at the moment of the long click, so it is looked up only
        // after a BottomSheetOrderOptions appears. The first match is the one returned.
        Backend.await(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BottomSheetOrderOptions));
        return (BottomSheetOrderOptions) screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BottomSheetOrderOptions).findFirst().get();
    }

    /**
     * Builds and binds a detached holder for every adapter position instead of reading laid-out
     * children, so labels of items off screen are included too. View type 0 is used for every
     * position.
     */
    static List<String> entries(BottomSheetOrderOptions sheet) {
        RecyclerView grid = sheet.getDialog().findViewById(R.id.rv_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
            grid.getAdapter().bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    static void choose(BottomSheetOrderOptions sheet, String entry) {
        RecyclerView grid = sheet.getDialog().findViewById(R.id.rv_list);
        // An unknown label gives index -1, for which no holder is ever found, so a misspelt entry
        // stalls in the wait instead of tapping a wrong item.
        int position = entries(sheet).indexOf(entry);
        Backend.await(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Settles after the click, before the caller inspects the started intent or dialog.
        Backend.settle();
    }

    /**
     * The cast only holds when the latest dialog is the AndroidX AlertDialog; a framework dialog
     * here would throw ClassCastException.
     */
    static void confirm() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.settle();
    }

    /**
     * Order 1001, opened with the demo account, must show exactly these fourteen entries in this
     * order, so adding, removing or renaming one breaks the string comparison.
     */
    @Test
    public void theSheetOpensHistoriesMechanicsSummaryDetailsAndFilesAndEditsDamages() {
        CarCareMainActivity orders = OrderListTest.openOrders("demo@demo-shop.example");
        RecyclerView list = orders.findViewById(R.id.rv_list);
        BottomSheetOrderOptions sheet = sheet(orders, list, "1001");
        assertEquals("[Bicycle history, Customer history, Cancel order, Call customer, Mechanics, Summary, Update damages, Edit services, "
                + "Bicycle details, Order products, Share order PDF, Share quote, Share pre-invoice, Attach documents]", entries(sheet).toString());

        // The same sheet object is reused for every entry below, so each of these entries must
        // leave the sheet open. Each intent is read right after its choose, so it belongs to the
        // entry just tapped.
        choose(sheet, "Bicycle history");
        Intent bike = Seed.started(orders, HistoryActivity.class);
        // Both history entries start HistoryActivity with id 1 and differ only in action_type, 4
        // for the bicycle and 5 for the customer.
        assertEquals(4, bike.getIntExtra("action_type", 0));
        assertEquals(1, bike.getIntExtra("id", 0));
        choose(sheet, "Customer history");
        Intent client = Seed.started(orders, HistoryActivity.class);
        assertEquals(5, client.getIntExtra("action_type", 0));
        assertEquals(1, client.getIntExtra("id", 0));
        choose(sheet, "Mechanics");
        Intent mechanics = Seed.started(orders, MechanicActivity.class);
        // order_id 1 is the row id behind order number 1001, the same row the damages check below
        // reads as orders row 1.
        assertEquals(1, mechanics.getIntExtra("order_id", 0));
        assertEquals(1, mechanics.getIntExtra("task_type", 0));
        choose(sheet, "Summary");
        // Summary and Attach documents pass the whole RepairOrder as an extra, not an id, so the
        // number is read from that object.
        assertEquals(1001, ((RepairOrder) Seed.started(orders, OrderDetailActivity.class).getSerializableExtra("order")).getOrder_number());
        choose(sheet, "Attach documents");
        assertEquals(1001, ((RepairOrder) Seed.started(orders, AttachedFileActivity.class).getSerializableExtra("order")).getOrder_number());
        choose(sheet, "Bicycle details");
        Intent details = Seed.started(orders, CarCareActivity.class);
        // Bicycle details opens the reception wizard at step 2 with isUpdateCurrentStep false. A
        // plain click on the row in OrderListTest opens the same activity with it true.
        assertEquals(2, details.getIntExtra("step", 0));
        assertFalse(details.getBooleanExtra("isUpdateCurrentStep", true));

        // Update damages edits in the sheet's own dialog, prefilled with the stored text. The wait
        // on orders row 1 shows that the OK button sends the new text to the server.
        choose(sheet, "Update damages");
        EditText damages = sheet.getDialog().findViewById(R.id.txt_observations);
        assertEquals("Rear brake rubs", damages.getText().toString());
        damages.setText("Rear brake rubs, bent derailleur hanger");
        sheet.getDialog().findViewById(R.id.ibtn_ok).performClick();
        Backend.await(() -> Seed.row("orders", 1).get("damages").getAsString().equals("Rear brake rubs, bent derailleur hanger"));
        Backend.settle();
    }

    @Test
    public void theClientIsCalledFromItsPhonesOnceThePermissionIsGiven() {
        // The telephony feature is declared before the screen opens, so any check for it made by
        // the app passes under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        CarCareMainActivity orders = OrderListTest.openOrders("demo@demo-shop.example");
        BottomSheetOrderOptions sheet = sheet(orders, orders.findViewById(R.id.rv_list), "1001");
        choose(sheet, "Call customer");
        // The phone list is a child fragment of the sheet, not of the activity, so it is searched
        // for in the sheet's child fragment manager.
        Backend.await(() -> sheet.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogPhones));
        DialogPhones phones = (DialogPhones) sheet.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof DialogPhones).findFirst().get();
        RecyclerView numbers = phones.getDialog().findViewById(R.id.rv_list);
        // The customer has two numbers. The second row is the one tapped both times below.
        Backend.await(() -> numbers.getChildCount() == 2);
        // Without the permission the tap asks for it and dials nothing.
        numbers.getChildAt(1).findViewById(R.id.btn_phone).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(orders).getLastRequestedPermission().requestedPermissions[0]);
        // Drains every intent started so far and checks that none is a call. This also empties the
        // queue, so the later lookup only sees intents from the tap made after the grant.
        for (Intent started; (started = shadowOf(orders).getNextStartedActivity()) != null; )
            assertNotEquals(Intent.ACTION_CALL, started.getAction());
        // The grant goes through the application's shadow, and the same row is tapped again rather
        // than delivering a permission result to the activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        numbers.getChildAt(1).findViewById(R.id.btn_phone).performClick();
        Intent call = Seed.started(orders, Intent.ACTION_CALL);
        // The call must carry exactly the tel: URI of the second row's number.
        assertEquals(Uri.parse("tel:+50622221001"), call.getData());
    }

    @Test
    public void aCancelledOrderLeavesTheList() {
        CarCareMainActivity orders = OrderListTest.openOrders("demo@demo-shop.example");
        RecyclerView list = orders.findViewById(R.id.rv_list);
        // Order 1003 is searched for, so it is the only row shown. After confirmation, orders row
        // 3 must have status_id 3 and the list must be empty, which shows the cancelled order was
        // dropped rather than kept as a row.
        choose(sheet(orders, list, "1003"), "Cancel order");
        confirm();
        Backend.await(() -> Seed.row("orders", 3).get("status_id").getAsInt() == 3 && list.getAdapter().getItemCount() == 0);
        Backend.settle();
        // The snackbar is laid out on a later frame.
        Backend.await(() -> Backend.shows(orders.getWindow().getDecorView(), orders.getString(R.string.order_update_success)));
    }
}
