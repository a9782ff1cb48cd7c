/*
 * Tests the workshop side of a bodywork item on order 1001, the line that
 * ReceptionBodyworkTest.chosen seeds with id 908. From the workshop's service list it opens the
 * bodywork screen. It then assigns a mechanic in a dialog, and sets the status, a product and a
 * labour payment, each in a separate activity. For each of those activities, answered hands its
 * result back to the bodywork screen and resumes it, after which the item's row shows the matching
 * icon. Finally the workshop receives the bodywork screen's result and its summary must list four
 * items.
 */
package com.teltevo.tallerbike.bodywork;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.CarRepairActivity;
import com.teltevo.tallerbike.activity.ChangeServiceStatusActivity;
import com.teltevo.tallerbike.activity.ChooseProductsActivity;
import com.teltevo.tallerbike.activity.MechanicPaymentActivity;
import com.teltevo.tallerbike.activity.StraighteningPaintingActivity;
import com.teltevo.tallerbike.bottomsheet.BottomSheetStraighteningPainting;
import com.teltevo.tallerbike.dialog.DialogChooseMechanics;
import com.teltevo.tallerbike.orders.Seed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.teltevo.tallerbike.bodywork.ReceptionBodyworkTest.chosen;
import static com.teltevo.tallerbike.bodywork.ReceptionBodyworkTest.fragment;
import static com.teltevo.tallerbike.bodywork.ReceptionBodyworkTest.item;
import static com.teltevo.tallerbike.bodywork.ReceptionBodyworkTest.sheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bodywork on an order in the workshop: its items' mechanics, status, parts and labour payment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class WorkshopBodyworkTest {

    /**
     * Each test runs under this rule, named with the table the seeded state link goes into.
     */
    @Rule
    public final Seed seed = new Seed("order_reparation_states");

    /** Runs the action on the screen the bodywork screen started, answers it with what the screen returns, and resumes the bodywork screen. */
    static <T extends android.app.Activity> T answered(ActivityController<StraighteningPaintingActivity> screen, Intent started, T child, Runnable use) {
        // use must make the child set its result, for example by going back, before the result is
        // read.
        use.run();
        // The child's result code and intent are delivered under the intent the bodywork screen
        // started.
        shadowOf(screen.get()).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Pausing and resuming runs the screen's resume path, so the sheet's icons below can
        // reflect the change.
        screen.pause().resume();
        Backend.settle();
        return child;
    }

    @Test
    public void aBodyworkItemTakesMechanicsStatusPartsAndPaymentAndTheWorkshopListsIt() {
        // Item 8 on order 1 at 22,600 with state 3, which gives line id 908.
        chosen(1, 8, 22600, 3);
        ActivityController<CarRepairActivity> workshop = Robolectric.buildActivity(CarRepairActivity.class,
                ReceptionBodyworkTest.open("demo@demo-shop.example", "1001", CarRepairActivity.class)).setup();
        RecyclerView services = workshop.get().findViewById(R.id.rv_list);
        // Six services are listed; position 1 starts the bodywork screen.
        Backend.await(() -> services.getAdapter().getItemCount() == 6 && services.findViewHolderForAdapterPosition(1) != null);
        services.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The started intent is kept because the workshop later receives the bodywork result under
        // it.
        Intent bodywork = Seed.started(workshop.get(), StraighteningPaintingActivity.class);
        ActivityController<StraighteningPaintingActivity> screen = Robolectric.buildActivity(StraighteningPaintingActivity.class, bodywork).setup();
        assertEquals("Order # 1001", ((TextView) screen.get().findViewById(R.id.tv_order_id)).getText().toString());

        BottomSheetStraighteningPainting sheet = sheet(screen.get(), 1, 2);
        item(sheet, 0, R.id.ibtn_mechanics).performClick();
        Backend.await(() -> fragment(sheet.getChildFragmentManager(), DialogChooseMechanics.class) != null);
        DialogChooseMechanics chooser = fragment(sheet.getChildFragmentManager(), DialogChooseMechanics.class);
        RecyclerView mechanics = chooser.getDialog().findViewById(R.id.rv_list);
        // Three mechanics are listed, and the third one is switched on.
        Backend.await(() -> mechanics.getAdapter().getItemCount() == 3 && mechanics.findViewHolderForAdapterPosition(2) != null);
        ((SwitchCompat) mechanics.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.sw_mechanic)).setChecked(true);
        Backend.await(() -> Seed.rows("order_mechanics", "order_service_item_id", 908).size() == 1);
        Backend.settle();
        chooser.getDialog().findViewById(R.id.ibtn_save).performClick();
        Backend.settle();

        item(sheet, 0, R.id.ibtn_status).performClick();
        Intent status = Seed.started(screen.get(), ChangeServiceStatusActivity.class);
        ChangeServiceStatusActivity change = Robolectric.buildActivity(ChangeServiceStatusActivity.class, status).setup().get();
        RecyclerView rows = change.findViewById(R.id.rv_list);
        Backend.await(() -> rows.findViewHolderForAdapterPosition(0) != null);
        ((SwitchCompat) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sw_working)).setChecked(true);
        // Switching on working stores status 2 on that mechanic's row.
        Backend.await(() -> Seed.rows("order_mechanics", "order_service_item_id", 908).get(0).get("status").getAsInt() == 2);
        Backend.settle();
        answered(screen, status, change, change::onBackPressed);
        // The status icon must change to the working drawable after the result is handed back.
        Backend.await(() -> shadowOf(((ImageButton) item(sheet, 0, R.id.ibtn_status)).getDrawable()).getCreatedFromResId() == R.drawable.ic_service_item_working);

        item(sheet, 0, R.id.ibtn_products).performClick();
        Intent parts = Seed.started(screen.get(), ChooseProductsActivity.class);
        ChooseProductsActivity choose = Robolectric.buildActivity(ChooseProductsActivity.class, parts).setup().get();
        RecyclerView products = choose.findViewById(R.id.rv_list);
        Backend.await(() -> products.findViewHolderForAdapterPosition(0) != null);
        ((SwitchCompat) products.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sw_product)).setChecked(true);
        answered(screen, parts, choose, choose::onBackPressed);
        Backend.await(() -> shadowOf(((ImageButton) item(sheet, 0, R.id.ibtn_products)).getDrawable()).getCreatedFromResId() == R.drawable.ic_wrench_green);
        assertEquals(1, Seed.rows("order_products", "order_service_item_id", 908).size());

        item(sheet, 0, R.id.ibtn_payment).performClick();
        Intent pay = Seed.started(screen.get(), MechanicPaymentActivity.class);
        MechanicPaymentActivity payment = Robolectric.buildActivity(MechanicPaymentActivity.class, pay).setup().get();
        RecyclerView payments = payment.findViewById(R.id.rv_list);
        Backend.await(() -> payments.findViewHolderForAdapterPosition(0) != null);
        View row = payments.findViewHolderForAdapterPosition(0).itemView;
        ((TextView) row.findViewById(R.id.txt_payment)).setText("5000");
        // The payment screen is left through its home menu item, not back.
        answered(screen, pay, payment, () -> shadowOf(payment).clickMenuItem(android.R.id.home));
        Backend.await(() -> Seed.rows("order_mechanics", "order_service_item_id", 908).get(0).get("payment").getAsDouble() == 5000.0);
        Backend.settle();
        assertEquals(R.drawable.ic_payment_green, shadowOf(((ImageButton) item(sheet, 0, R.id.ibtn_payment)).getDrawable()).getCreatedFromResId());

        // Back in the workshop, the summary lists the bodywork item with the others.
        sheet.dismiss();
        // Going back sets the screen's result code, which is then delivered to the workshop under
        // the original intent.
        screen.get().onBackPressed();
        shadowOf(workshop.get()).receiveResult(bodywork, shadowOf(screen.get()).getResultCode(), null);
        RecyclerView items = workshop.get().findViewById(R.id.lay_content).findViewById(R.id.rv_list);
        // The summary inside lay_content lists four items, including the bodywork one.
        Backend.await(() -> items.getAdapter().getItemCount() == 4);
    }
}
