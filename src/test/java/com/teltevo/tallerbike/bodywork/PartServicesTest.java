/*
 * Tests the part services reached from the settings' painting card: each bicycle part in the list
 * either opens its existing service or starts a new one. A new service saved for the rear part is
 * stored on the fake server with that part's value and service type. The saved result is then fed
 * back to the parts screen, which reloads, and the rear part then opens the stored service. The
 * helper `loaded` waits out the loading dialog, and `tap` clicks a row and returns the intent it
 * starts.
 */
package com.teltevo.tallerbike.bodywork;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.activity.ServiceItemActivity;
import com.teltevo.tallerbike.activity.SettingsActivity;
import com.teltevo.tallerbike.activity.StraighteningPaintingActivity;
import com.teltevo.tallerbike.model.service.Service;
import com.teltevo.tallerbike.orders.Seed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The bodywork services of the bicycle's parts, from the settings' painting card. */
@RunWith(RobolectricTestRunner.class)
public class PartServicesTest {

    /**
     * Seeds the services table in addition to the seed's defaults.
     */
    @Rule
    public final Seed seed = new Seed("services");

    /** The parts screen waiting for the services it loads. */
    static StraighteningPaintingActivity loaded(StraighteningPaintingActivity parts) {
        // The parts count as loaded once the latest dialog, the loading one, is no longer showing.
        Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return parts;
    }

    /** Taps the part (0 front, 1 frame, 2 rear) and gives the service screen it starts. */
    static Intent tap(StraighteningPaintingActivity parts, int part) {
        RecyclerView list = parts.findViewById(R.id.rv_items);
        // Assumes the row at that position already has a view holder, which holds once `loaded`
        // has returned.
        list.findViewHolderForAdapterPosition(part).itemView.performClick();
        return Seed.started(parts, ServiceItemActivity.class);
    }

    @Test
    public void eachPartOpensItsServiceAndOneMadeForAPartIsOpenedAfterwards() {
        MainActivity main = Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_setting, 0);
        SettingsActivity hub = Backend.next(main, SettingsActivity.class);
        hub.findViewById(R.id.cv_painting_service).performClick();
        StraighteningPaintingActivity parts = loaded(Backend.next(hub, StraighteningPaintingActivity.class));

        Intent frame = tap(parts, 1);
        // A part with a service opens it with OPTION 2 and the service as the item extra.
        assertEquals(2, frame.getIntExtra("OPTION", 0));
        assertEquals("Frame", ((Service) frame.getSerializableExtra("item")).getName());

        // The rear has no service yet: one is made for it.
        Intent rear = tap(parts, 2);
        // A part with no service yet starts the screen with OPTION 1 and no item.
        assertEquals(1, rear.getIntExtra("OPTION", 0));
        ServiceItemActivity made = Robolectric.buildActivity(ServiceItemActivity.class, rear).setup().get();
        Backend.settle();
        ((EditText) made.findViewById(R.id.txt_name)).setText("Rear triangle");
        // Saving finishes the screen; the new row is then found on the server by its name.
        shadowOf(made).clickMenuItem(R.id.item_save);
        Backend.await(made::isFinishing);
        JsonObject stored = Backend.server().rows("services").stream().filter(s -> s.get("name").getAsString().equals("Rear triangle")).findFirst().get();
        // The new service takes the rear part's value and service type 2.
        assertEquals("bike_back", stored.get("value").getAsString());
        assertEquals(2, stored.get("service_type_id").getAsInt());

        // Back on the parts, the list is loaded again: the rear now opens its service.
        shadowOf(parts).receiveResult(rear, shadowOf(made).getResultCode(), shadowOf(made).getResultIntent());
        loaded(parts);
        Intent again = tap(parts, 2);
        assertEquals(2, again.getIntExtra("OPTION", 0));
        // The rear part now opens the service just stored, matched by its server id.
        assertEquals(stored.get("id").getAsInt(), ((Service) again.getSerializableExtra("item")).getId());
    }
}
