/*
 * Tests the details tab of order 1001's bodywork screen. The screen is reached the way a user
 * reaches it: from the workshop screen's service list into the bodywork screen, which is then
 * moved to its third page. The first test reads the order's items, client name and email, then
 * checks the intent each contact, PDF and drawing button starts. The second test checks that the
 * share PDF button starts the same PDF screen as the view PDF button.
 */
package com.teltevo.tallerbike.bodywork;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.CarRepairActivity;
import com.teltevo.tallerbike.activity.StraighteningPaintingActivity;
import com.teltevo.tallerbike.activity.ViewPdfActivity;
import com.teltevo.tallerbike.dialog.ViewPhotoDialog;
import com.teltevo.tallerbike.fragment.straighteningPainting.RepairOrderFragment;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.orders.Seed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.teltevo.tallerbike.bodywork.ReceptionBodyworkTest.chosen;
import static com.teltevo.tallerbike.bodywork.ReceptionBodyworkTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The details tab of the bodywork screen: the order's client, bicycle and items, and where its buttons lead. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DetailsTabTest {

    /**
     * Seeds the order_reparation_states table in addition to the seed's defaults.
     */
    @Rule
    public final Seed seed = new Seed("order_reparation_states");

    /** The details tab of order 1001's bodywork, opened from its workshop. */
    private static RepairOrderFragment details() {
        chosen(1, 8, 22600, 3);
        // Gives order 1 a stored drawing, which the part repair button later opens from the upload
        // path.
        Seed.row("orders", 1).addProperty("straightening_painting_url", "order_1_seed.png");
        // `open` returns the intent that starts the workshop screen for order 1001 after the demo
        // user logs in.
        Intent workshop = ReceptionBodyworkTest.open("demo@demo-shop.example", "1001", CarRepairActivity.class);
        CarRepairActivity repair = Robolectric.buildActivity(CarRepairActivity.class, workshop).setup().get();
        RecyclerView services = repair.findViewById(R.id.rv_list);
        // Waits until all 6 services are loaded and the row at position 1 has a view holder;
        // clicking before then would fail with a null holder.
        Backend.await(() -> services.getAdapter().getItemCount() == 6 && services.findViewHolderForAdapterPosition(1) != null);
        // The second service opens the bodywork screen; its intent is then used to build that
        // screen.
        services.findViewHolderForAdapterPosition(1).itemView.performClick();
        StraighteningPaintingActivity screen = Robolectric.buildActivity(StraighteningPaintingActivity.class,
                Seed.started(repair, StraighteningPaintingActivity.class)).setup().get();
        ((ViewPager) screen.findViewById(R.id.container)).setCurrentItem(2, false);
        return fragment(screen.getSupportFragmentManager(), RepairOrderFragment.class);
    }

    @Test
    public void theOrdersDetailsContactTheClientAndOpenItsPdfAndDamageDrawing() {
        RepairOrderFragment details = details();
        StraighteningPaintingActivity screen = (StraighteningPaintingActivity) details.requireActivity();
        View tab = details.getView();
        RecyclerView items = tab.findViewById(R.id.rv_obs);
        // Waits for the 4 observation items before reading them.
        Backend.await(() -> items.getAdapter().getItemCount() == 4);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Binds a fresh holder for each position rather than reading laid-out rows, so all
            // four names are read whether or not their rows are on screen.
            RecyclerView.ViewHolder row = items.getAdapter().createViewHolder(items, 0);
            items.getAdapter().bindViewHolder(row, i);
            names.add(((TextView) row.itemView.findViewById(R.id.tv_observation)).getText().toString());
        }
        assertEquals("[Replace brake pads, Replace chain, Check tyres, Frame scratches]", names.toString());
        assertEquals("Ana Rojas", ((TextView) tab.findViewById(R.id.tv_client_name)).getText().toString());
        assertEquals("ana.rojas@example.com", ((TextView) tab.findViewById(R.id.btn_email)).getText().toString());

        // The call permission is granted first; the test then expects the call button to start
        // ACTION_CALL with the client's number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tab.findViewById(R.id.btn_call).performClick();
        assertEquals("tel:+506 8888 1001", Seed.started(screen, Intent.ACTION_CALL).getDataString());
        tab.findViewById(R.id.btn_whatsapp).performClick();
        // The message button is expected to start a send intent aimed at one package.
        assertEquals("com.whatsapp", Seed.started(screen, Intent.ACTION_SEND).getPackage());
        tab.findViewById(R.id.btn_email).performClick();
        // Email goes through a chooser, so the mail intent is read from the chooser's
        // EXTRA_INTENT.
        Intent mail = Seed.started(screen, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ana.rojas@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        tab.findViewById(R.id.btn_view_pdf).performClick();
        Intent pdf = Seed.started(screen, ViewPdfActivity.class);
        // The PDF screen gets order id 1 and OPTION 2 from the view PDF button.
        assertEquals(1, pdf.getIntExtra("order_id", 0));
        assertEquals(2, pdf.getByteExtra("OPTION", (byte) 0));
        tab.findViewById(R.id.btn_order_proforma).performClick();
        Intent share = Seed.started(screen, ViewPdfActivity.class);
        // The proforma button uses OPTION 6 and passes the whole order as a serializable extra
        // rather than an id.
        assertEquals(6, share.getByteExtra("OPTION", (byte) 0));
        assertEquals(1, ((RepairOrder) share.getSerializableExtra("order")).getId());

        tab.findViewById(R.id.btn_part_repair).performClick();
        // The drawing opens in a dialog owned by the details fragment, so it is looked up in the
        // fragment's child manager.
        Backend.await(() -> fragment(details.getChildFragmentManager(), ViewPhotoDialog.class) != null);
        // The URL is the backend base, the upload folder with 1200 and the file name stored on
        // order 1.
        assertEquals(Backend.baseUrl() + "upload/straightening_painting/1200/order_1_seed.png",
                fragment(details.getChildFragmentManager(), ViewPhotoDialog.class).getArguments().getString("photo_url"));
    }

    @Test
    public void theSharePdfButtonOpensTheOrdersPdf() {
        // Builds the same tab as the test above.
        RepairOrderFragment details = details();
        details.requireView().findViewById(R.id.btn_share_pdf).performClick();
        Intent pdf = Seed.started(details.requireActivity(), ViewPdfActivity.class);
        assertEquals(1, pdf.getIntExtra("order_id", 0));
        // Same OPTION 2 and order id 1 as the view PDF button above.
        assertEquals(2, pdf.getByteExtra("OPTION", (byte) 0));
    }
}
