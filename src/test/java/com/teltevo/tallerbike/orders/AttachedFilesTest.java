/*
 * Drives an order's documents screen end to end. The orders list opens order 1001's options sheet,
 * and "Attach documents" starts AttachedFileActivity, which documents() builds from the started
 * intent. The test picks a gallery image through DialogChoosePhoto and feeds a file back as the
 * ACTION_PICK result. It then checks the server's documents row, the upload key and the address
 * the first thumbnail opens. Finally it reopens the screen to see the stored image listed again,
 * and image() reads that address from the "view_photo" dialog's arguments.
 */
package com.teltevo.tallerbike.orders;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.AttachedFileActivity;
import com.teltevo.tallerbike.activity.CarCareMainActivity;
import com.teltevo.tallerbike.dialog.DialogChoosePhoto;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The documents attached to an order (from its options sheet): listed, and a gallery image uploaded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AttachedFilesTest {

    /**
     * Seed is a JUnit rule, so it wraps each test in this class.
     */
    @Rule
    public final Seed seed = new Seed();

    static AttachedFileActivity documents(CarCareMainActivity orders) {
        // Robolectric records started activities without launching them, so the screen is built
        // here from the intent the orders activity started.
        Intent open = Seed.started(orders, AttachedFileActivity.class);
        AttachedFileActivity opened = Robolectric.buildActivity(AttachedFileActivity.class, open).setup().get();
        // Backend.settle runs before the caller inspects the list, giving the screen's first load
        // its turn.
        Backend.settle();
        return opened;
    }

    /** The address the first image opens at when tapped. */
    static String image(AttachedFileActivity screen) {
        RecyclerView list = screen.findViewById(R.id.rv_photos);
        Backend.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Tapping the first item shows a DialogFragment tagged "view_photo", whose arguments carry
        // the image address under "photo_url".
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Backend.await(() -> screen.getSupportFragmentManager().findFragmentByTag("view_photo") != null);
        Fragment shown = screen.getSupportFragmentManager().findFragmentByTag("view_photo");
        ((DialogFragment) shown).dismiss();
        // The dialog is dismissed before its arguments are read, so the screen is left without it
        // once the address is returned.
        return shown.getArguments().getString("photo_url");
    }

    @Test
    public void aGalleryImageIsUploadedAndListedWithTheOthers() throws IOException {
        CarCareMainActivity orders = OrderListTest.openOrders("demo@demo-shop.example");
        OptionsTest.choose(OptionsTest.sheet(orders, orders.findViewById(R.id.rv_list), "1001"), "Attach documents");
        AttachedFileActivity screen = documents(orders);
        RecyclerView list = screen.findViewById(R.id.rv_photos);
        // ly_message shows for an empty list, so waiting for it confirms no document was listed
        // before the upload; it must be hidden once one is.
        Backend.await(() -> screen.findViewById(R.id.ly_message).isShown());

        screen.findViewById(R.id.fab).performClick();
        Backend.await(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogChoosePhoto));
        ((DialogChoosePhoto) screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DialogChoosePhoto).findFirst().get())
                .getDialog().findViewById(R.id.btn_gallery).performClick();
        // The gallery button starts an ACTION_PICK intent, and the result handed back points at
        // the invoice.jpg file from Backend.picture as a file Uri.
        Intent pick = Seed.started(screen, Intent.ACTION_PICK);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Backend.picture("invoice.jpg"))));
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The upload runs on AsyncTask's shared pool, so the wait needs every submitted task
        // completed and the list holding exactly one item.
        Backend.await(() -> pool.getCompletedTaskCount() == pool.getTaskCount() && list.getAdapter().getItemCount() == 1);
        assertFalse(screen.findViewById(R.id.ly_message).isShown());
        assertEquals(1, Seed.rows("documents", "owner_id", 1).size());
        // The image column of the single documents row for owner 1 is the stored name, e.g. the
        // thumbnail must open baseUrl + "upload/receip_image/" + that name, and the server's
        // uploads map holds the same path.
        String stored = Seed.rows("documents", "owner_id", 1).get(0).get("image").getAsString();
        assertEquals(Backend.baseUrl() + "upload/receip_image/" + stored, image(screen));
        assertTrue(Backend.server().uploads.containsKey("upload/receip_image/" + stored));

        // Opened again, the stored one is listed at the same address.
        OptionsTest.choose(OptionsTest.sheet(orders, orders.findViewById(R.id.rv_list), "1001"), "Attach documents");
        // A fresh activity shows that the listed image comes from the server rather than from the
        // first screen's state.
        AttachedFileActivity again = documents(orders);
        RecyclerView listed = again.findViewById(R.id.rv_photos);
        Backend.await(() -> listed.getAdapter().getItemCount() == 1);
        assertEquals(Backend.baseUrl() + "upload/receip_image/" + stored, image(again));
    }
}
