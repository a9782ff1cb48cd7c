/*
 * Exercises the printer screens reached from the drawer's settings button: the list, the add and
 * edit form, and each card's menu. Results are checked against the backend's printers rows, the
 * session's printer and the saved preferences. Helpers set up a paired Bluetooth device on
 * Robolectric's adapter, open the list through the settings hub, and drive BetterSpinner choices
 * and card menus. The list starts with two seeded printers, so a new one gets id 3, and the test
 * pauses and resumes the list to see changes.
 */
package com.teltevo.tallerbike.billing;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.AddPrinterActivity;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.activity.PrinterListActivity;
import com.teltevo.tallerbike.activity.SettingsActivity;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.dialog.DialogBluetoothDevice;
import com.teltevo.tallerbike.orders.Seed;
import com.teltevo.tallerbike.utility.PreferenceUtil;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's printers from the control panel: list, add, edit, choose the one in use, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PrintersTest {

    /**
     * The rule names the only table these tests write.
     */
    @Rule
    public final Seed seed = new Seed("printers");

    /** A paired Bluetooth printer on Robolectric's adapter, with the rights to reach it. */
    static BluetoothDevice pairedPrinter(String address, String name) {
        // Both Bluetooth permissions are granted before the app reads bonded devices or their
        // names.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // The bonded set is replaced, so this device is the only one offered.
        shadowOf(adapter).setBondedDevices(Set.of(device));
        return device;
    }

    static ActivityController<PrinterListActivity> printerList() {
        // Each list is reached from a fresh login as the demo user.
        MainActivity main = Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.btn_settings).performClick();
        // Backend.next returns the activity the drawer button started.
        SettingsActivity hub = Backend.next(main, SettingsActivity.class);
        hub.findViewById(R.id.cv_printer).performClick();
        // The list is built from the intent the settings hub started.
        return Robolectric.buildActivity(PrinterListActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
    }

    private static void pick(BetterSpinner spinner, int position) {
        // Waits for the adapter to be filled, since the position must be below its count.
        Backend.await(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        // The choice is made by calling the spinner's item-click listener directly, with the
        // position passed as the id too.
        spinner.getOnItemClickListener().onItemClick(null, null, position, position);
    }

    private static TextView name(RecyclerView list, int position) {
        // Each card holds its own tv_name, so the lookup goes through the card at that position.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_name);
    }

    private static void menu(RecyclerView list, int position, int item) {
        // The card menu sits on the card's own toolbar; performIdentifierAction runs the item as
        // if the user chose it.
        Toolbar toolbar = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.toolbarCard);
        toolbar.getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void aBluetoothPrinterIsAddedChosenEditedAndDeleted() {
        // One paired device is all the search dialog can list.
        pairedPrinter("00:11:22:33:44:55", "Pocket RPP02");
        ActivityController<PrinterListActivity> controller = printerList();
        PrinterListActivity printers = controller.get();
        RecyclerView list = printers.findViewById(R.id.rv_list);
        // The two seeded printers, the first shown by its name.
        Backend.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Label printer", name(list, 0).getText().toString());

        printers.findViewById(R.id.fab_add).performClick();
        AddPrinterActivity add = Backend.next(printers, AddPrinterActivity.class);
        ((EditText) add.findViewById(R.id.txt_name)).setText("Pocket printer");
        pick(add.findViewById(R.id.sp_type), 0);
        // Brand position 2 is stored below as brand 2.
        pick(add.findViewById(R.id.sp_brand), 2);
        pick(add.findViewById(R.id.sp_size), 0);
        pick(add.findViewById(R.id.sp_template), 0);
        add.findViewById(R.id.btn_search_bluetooth).performClick();
        // The device search opens as a dialog fragment on the form.
        Backend.await(() -> add.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogBluetoothDevice));
        DialogFragment devices = (DialogFragment) add.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogBluetoothDevice).findFirst().get();
        RecyclerView found = devices.getDialog().findViewById(R.id.rv_list);
        Backend.await(() -> found.findViewHolderForAdapterPosition(0) != null);
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The chosen device shows as its name and address on two lines.
        assertEquals("Pocket RPP02\n00:11:22:33:44:55", ((TextView) add.findViewById(R.id.tv_bluetooth_device)).getText().toString());
        shadowOf(add).clickMenuItem(R.id.item_save);
        // The form finishes once saving is done.
        Backend.await(add::isFinishing);
        // Third row after the two seeded, stored for user 1 with the picked brand and the device
        // address.
        JsonObject stored = Seed.row("printers", 3);
        assertEquals("Pocket printer", stored.get("name").getAsString());
        assertEquals(1, stored.get("user_id").getAsInt());
        assertEquals(2, stored.get("bluetooth_printer_brand").getAsInt());
        assertEquals("00:11:22:33:44:55", stored.get("bluetooth_printer_address").getAsString());
        assertEquals("ticket", stored.get("slug").getAsString());

        // Back on the list, the new printer is chosen: the server keeps it and so does the session.
        controller.pause().resume();
        // The new printer is third in the reloaded list.
        Backend.await(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        menu(list, 2, R.id.item_select);
        // Choosing it sets the session's printer, the server's in_use flag and the saved
        // preference, which holds the device address.
        Backend.await(() -> GlobalContext.getInstance().getPrinterDevice() != null && GlobalContext.getInstance().getPrinterDevice().getId() == 3);
        assertEquals(1, Seed.row("printers", 3).get("in_use").getAsInt());
        assertTrue(PreferenceUtil.readStringFromPreferences("printerDevice").contains("00:11:22:33:44:55"));

        // A tap edits it; the printer in use is fetched again for the session.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The tap starts the editor; the test builds it from that intent.
        Intent edit = shadowOf(printers).getNextStartedActivity();
        AddPrinterActivity editor = Robolectric.buildActivity(AddPrinterActivity.class, edit).setup().get();
        // Lets the editor load the printer before its name is read.
        Backend.settle();
        assertEquals("Pocket printer", ((EditText) editor.findViewById(R.id.txt_name)).getText().toString());
        ((EditText) editor.findViewById(R.id.txt_name)).setText("Van printer");
        shadowOf(editor).clickMenuItem(R.id.item_save);
        Backend.await(editor::isFinishing);
        // Saving the printer in use refreshes the session's copy, so the new name shows there
        // without another selection.
        assertEquals("Van printer", GlobalContext.getInstance().getPrinterDevice().getName());
        controller.pause().resume();
        // The card shows the new name only after the list reloads.
        Backend.await(() -> "Van printer".equals(name(list, 2).getText().toString()));

        // Delete from the card menu removes both the list entry and the server row.
        menu(list, 2, R.id.item_delete);
        Backend.await(() -> list.getAdapter().getItemCount() == 2);
        assertNull(Seed.row("printers", 3));
    }

    /**
     * Saving with required fields empty leaves the form open and the server unchanged.
     */
    @Test
    public void aPrinterWithoutNameOrAddressIsNotSaved() {
        ActivityController<PrinterListActivity> controller = printerList();
        controller.get().findViewById(R.id.fab_add).performClick();
        AddPrinterActivity add = Backend.next(controller.get(), AddPrinterActivity.class);
        shadowOf(add).clickMenuItem(R.id.item_save);
        // With the name empty, the required-field error lands on it.
        assertEquals(add.getString(R.string.required_field), ((EditText) add.findViewById(R.id.txt_name)).getError().toString());

        ((EditText) add.findViewById(R.id.txt_name)).setText("Back office");
        // Type position 1 shows the IP field, unlike the Bluetooth choice at position 0 above.
        pick(add.findViewById(R.id.sp_type), 1);
        EditText ip = add.findViewById(R.id.txt_ip);
        assertEquals(android.view.View.VISIBLE, ip.getVisibility());
        shadowOf(add).clickMenuItem(R.id.item_save);
        // The name is filled now, so the error moves to the empty IP.
        assertEquals(add.getString(R.string.required_field), ip.getError().toString());
        // Neither save reached the server: only the two seeded printers remain.
        assertEquals(2, Backend.server().rows("printers").size());
    }
}
