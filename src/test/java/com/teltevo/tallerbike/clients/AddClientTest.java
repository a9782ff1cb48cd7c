/*
 * Robolectric tests for the client form (AddClientActivity), opened either from the client list or
 * directly by an intent, checking what each save leaves in the row lists that Backend.server()
 * exposes. The static helpers type and pick fill text fields and BetterSpinner drop-downs, and
 * InsuranceTest reuses them. Each test that can add clients records the row count first and trims
 * the list back to it in a finally block, so the five-client count that other tests wait for still
 * holds. When the list starts the form, the test builds the form from that recorded intent, then
 * hands the form's result code and intent back to the list to check how the list reacts.
 */
package com.teltevo.tallerbike.clients;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.AddClientActivity;
import com.teltevo.tallerbike.activity.ClientActivity;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.DialogChoosePhoto;
import com.teltevo.tallerbike.dialog.permission.DialogWriteStorage;
import com.teltevo.tallerbike.model.client.Client;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import de.hdodenhof.circleimageview.CircleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating and editing a client (AddClientActivity), as the client list opens it. */
@RunWith(RobolectricTestRunner.class)
public class AddClientTest {

    /**
     * Used to look up the strings the form is expected to show, and as the context of intents
     * built by hand.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets the text directly, with no focus change or key events, so only listeners that react to
     * text changes see it.
     */
    static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Opens the drop-down and taps the entry showing that text, once the list holds it. */
    static void pick(Activity form, int id, String text) {
        BetterSpinner spinner = form.findViewById(id);
        // Waits until the spinner's adapter holds the entry, because a spinner's options may not
        // be there yet when the form opens.
        Backend.await(() -> index(spinner, text) >= 0);
        // The drop-down must be shown and settled first, so that getLatestListPopupWindow returns
        // this spinner's popup rather than an older one.
        spinner.showDropDown();
        Backend.settle();
        // The position is looked up again just before the click, in case the adapter changed while
        // the popup opened.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(index(spinner, text));
        Backend.settle();
    }

    /**
     * Scans the adapter in order and compares each item's toString with the exact text, returning
     * the first match. It returns -1 when there is no match, which is what the await in pick keeps
     * testing for.
     */
    private static int index(BetterSpinner spinner, String text) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (spinner.getAdapter().getItem(i).toString().equals(text)) return i;
        return -1;
    }

    @Test
    public void createAClientWithCataloguesPhonesAndAPhoto() throws IOException {
        // The test reads this list again after every save, so its size shows whether the form sent
        // a client or not.
        List<JsonObject> rows = Backend.server().rows("clients");
        // New clients are appended at index before, which is where the assertions read the stored
        // row and where the finally block trims from.
        int before = rows.size();
        try {
        // Signs in with an account that sees all five seeded clients and the add button.
        ClientActivity clients = ClientListTest.openClients("demo.jefe.taller@demo-shop.example");
        RecyclerView list = ClientListTest.list(clients);
        Backend.await(() -> list.getAdapter().getItemCount() == 5);
        clients.findViewById(R.id.fab_add_client).performClick();
        // The add button starts the form for a result; request keeps that intent so the form's
        // result can be delivered back to the list later.
        ShadowActivity.IntentForResult request = shadowOf(clients).getNextStartedActivityForResult();
        // setup() drives the form through create, start and resume, so its options menu exists
        // before clickMenuItem is used.
        AddClientActivity form = Robolectric.buildActivity(AddClientActivity.class, request.intent).setup().get();

        // A missing name is refused on the form; nothing is sent.
        shadowOf(form).clickMenuItem(R.id.item_save);
        Backend.settle();
        assertEquals(app.getString(R.string.name_required), ((EditText) form.findViewById(R.id.txt_name)).getError().toString());
        // The missing name stops the save before anything reaches the server, so the row count is
        // unchanged.
        assertEquals(before, rows.size());

        // An e-mail that is no e-mail, or that another client uses, is refused.
        type(form, R.id.txt_name, "Gabriela Núñez");
        type(form, R.id.txt_email, "gabriela.mail.example");
        shadowOf(form).clickMenuItem(R.id.item_save);
        // The e-mail error is awaited rather than checked right away, because the code only checks
        // it after the save has run.
        Backend.await(() -> ((EditText) form.findViewById(R.id.txt_email)).getError() != null);
        assertEquals(app.getString(R.string.error_invalid_email), ((EditText) form.findViewById(R.id.txt_email)).getError().toString());
        // The address is typed in upper case and is still refused as already in use, while the row
        // count stays the same.
        type(form, R.id.txt_email, "ANA.ROJAS@example.com");
        shadowOf(form).clickMenuItem(R.id.item_save);
        Backend.await(() -> Backend.shows(form.getWindow().getDecorView(), app.getString(R.string.is_email)));
        assertEquals(before, rows.size());

        type(form, R.id.txt_email, "gabriela@mail.example");
        type(form, R.id.txt_identification, "7-7777-7777");
        // The picks go country, province, canton, district, and each one waits in pick for its
        // entry to appear before tapping it.
        pick(form, R.id.sp_civil_status, "Married");
        pick(form, R.id.sp_zone, "North");
        pick(form, R.id.sp_id_type, "Physical ID");
        pick(form, R.id.sp_country, "Costa Rica");
        pick(form, R.id.sp_province, "San José");
        pick(form, R.id.sp_canton, "Escazú");
        pick(form, R.id.sp_district, "San Rafael");

        // Phones are added and removed.
        RecyclerView phones = form.findViewById(R.id.rv_list_phone);
        // Three numbers are added through the save-phone button; the middle one (8877 0002) is
        // then deleted, which leaves 8877 0001 and 2288 0003 as the two stored phones checked
        // later.
        for (String number : new String[]{"8877 0001", "8877 0002", "2288 0003"}) {
            type(form, R.id.txt_phone, number);
            form.findViewById(R.id.ibtn_save_phone).performClick();
        }
        Backend.await(() -> phones.getChildCount() == 3);
        phones.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ibtn_delete).performClick();
        assertEquals(2, phones.getAdapter().getItemCount());

        // A photo from the gallery, cropped.
        form.findViewById(R.id.cimg_photo).performClick();
        Backend.settle();
        // The photo chooser is expected to be the only fragment, at index 0.
        DialogChoosePhoto choose = (DialogChoosePhoto) form.getSupportFragmentManager().getFragments().get(0);
        choose.getDialog().findViewById(R.id.btn_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
        // The picked image comes back as a file URI to a test picture, and the form answers by
        // showing a crop dialog, whose positive button accepts the crop.
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Backend.picture("gallery.jpg"))));
        AlertDialog crop = (AlertDialog) ShadowDialog.getLatestDialog();
        crop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        shadowOf(form).clickMenuItem(R.id.item_save);
        // The form finishing shows that the save completed.
        Backend.await(form::isFinishing);
        assertEquals(before + 1, rows.size());
        JsonObject stored = rows.get(before);
        assertEquals("Gabriela Núñez", stored.get("name").getAsString());
        // company_id is never typed on the form, yet the row stores 1.
        assertEquals(1, stored.get("company_id").getAsInt());
        // The picked civil status and district are stored as numeric ids, while zone and canton
        // are stored as their text.
        assertEquals(2, stored.get("id_civil_status").getAsInt());
        assertEquals("North", stored.get("zone").getAsString());
        assertEquals(10202, stored.get("district_id").getAsInt());
        assertEquals("Escazú", stored.get("canton").getAsString());
        // The electronic-invoice flag is never touched here, so true is the value the form sends
        // by default.
        assertTrue(stored.get("is_electronic_invoice").getAsBoolean());
        assertEquals(2, stored.getAsJsonArray("phones").size());
        assertEquals("2288 0003", stored.getAsJsonArray("phones").get(1).getAsJsonObject().get("number").getAsString());
        String photo = stored.get("photo_url").getAsString();
        Bitmap sent;
        // The stored photo_url is only a file name; the test downloads it from the server's
        // customer upload path to see the bitmap that was sent.
        try (InputStream in = new URL(Backend.baseUrl() + "upload/customer/250/" + photo).openStream()) {
            sent = BitmapFactory.decodeStream(in);
        }
        // Equal width and height show that the cropped, square image is what was uploaded.
        assertEquals(sent.getWidth(), sent.getHeight());

        // The list shows the new client on top, its photo loaded, and keeps the first one.
        shadowOf(clients).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        Backend.await(() -> list.getAdapter().getItemCount() == 6);
        List<String> names = ClientListTest.names(clients);
        assertEquals("Gabriela Núñez", names.get(0));
        assertEquals("Ana Rojas", names.get(1));
        CircleImageView image = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cimg_photo);
        // The row's image counts as loaded once it has a bitmap as wide as the uploaded one.
        Backend.await(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == sent.getWidth());
        } finally {
            while (rows.size() > before) rows.remove(before);
        }
    }

    @Test
    public void anOldClientIsSavedWithEditcustomerButANewOneNeedsAddcustomer() {
        // The role at index 3 is the one the reception account uses. Its permissions are swapped
        // for a deep copy before addcustomer is removed, so the original array stays whole and can
        // be put back in the finally block.
        JsonObject reception = Backend.server().rows("roles").get(3);
        JsonArray granted = reception.getAsJsonArray("permissions");
        reception.add("permissions", granted.deepCopy());
        reception.getAsJsonArray("permissions").remove(new JsonPrimitive("addcustomer"));
        List<JsonObject> rows = Backend.server().rows("clients");
        // The deep copy of the first client lets the finally block undo the edits this test saves
        // into that row.
        JsonObject ana = rows.get(0).deepCopy();
        int before = rows.size();
        try {
            ClientActivity clients = ClientListTest.openClients("demo.recepcion@demo-shop.example");
            RecyclerView list = ClientListTest.list(clients);
            Backend.await(() -> list.getAdapter().getItemCount() == 5);
            // Without addcustomer, the list hides the add button.
            assertFalse(clients.findViewById(R.id.fab_add_client).isShown());
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            ShadowActivity.IntentForResult request = shadowOf(clients).getNextStartedActivityForResult();
            AddClientActivity form = Robolectric.buildActivity(AddClientActivity.class, request.intent).setup().get();
            assertEquals("Ana Rojas", ((EditText) form.findViewById(R.id.txt_name)).getText().toString());
            // The district spinner shows the stored district's name as its text.
            assertEquals("Carmen", ((BetterSpinner) form.findViewById(R.id.sp_district)).getText().toString());
            assertEquals(2, ((RecyclerView) form.findViewById(R.id.rv_list_phone)).getAdapter().getItemCount());
            type(form, R.id.txt_address, "Barrio Escalante");
            pick(form, R.id.sp_district, "Merced");
            shadowOf(form).clickMenuItem(R.id.item_save);
            Backend.await(form::isFinishing);
            JsonObject stored = rows.get(0);
            assertEquals("Barrio Escalante", stored.get("address").getAsString());
            assertEquals("Merced", stored.get("district").getAsString());
            // credit_limit is never shown on the form, yet the edit keeps its value of 150000.
            assertEquals(150000.0, stored.get("credit_limit").getAsDouble(), 0.001);
            assertEquals(2, stored.getAsJsonArray("phones").size());
            shadowOf(clients).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
            Backend.settle();
            // Saving an edit does not add a row, so the list stays at five.
            assertEquals(5, list.getAdapter().getItemCount());

            // A new client, as the quote and order screens open the form, is not saved.
            Intent add = new Intent(app, AddClientActivity.class).putExtra("action_type", 1)
                    .putExtra("item", new Client()).putExtra("group_position", 0);
            AddClientActivity blank = Robolectric.buildActivity(AddClientActivity.class, add).setup().get();
            type(blank, R.id.txt_name, "Iris Sin Permiso");
            shadowOf(blank).clickMenuItem(R.id.item_save);
            Backend.settle();
            assertTrue(blank.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(blank).getResultCode());
            assertEquals(before, rows.size());
        } finally {
            reception.add("permissions", granted);
            rows.set(0, ana);
            while (rows.size() > before) rows.remove(before);
        }
    }

    @Test
    public void theCameraAsksForItsPermissionsFirstThenItsPictureIsCropped() throws IOException {
        // On a device the external storage stays where the app found it when Config was loaded.
        ShadowEnvironment.setExternalStorageDirectory(new File(Config.IMG_DIR).getParentFile().getParentFile().toPath());
        Backend.logIn("demo.recepcion@demo-shop.example", "DEMO_PASSWORD");
        Intent add = new Intent(app, AddClientActivity.class).putExtra("action_type", 1)
                .putExtra("item", new Client()).putExtra("group_position", 0);
        AddClientActivity form = Robolectric.buildActivity(AddClientActivity.class, add).setup().get();
        Backend.settle();
        form.findViewById(R.id.cimg_photo).performClick();
        Backend.settle();
        ((DialogChoosePhoto) form.getSupportFragmentManager().getFragments().get(0)).getDialog().findViewById(R.id.btn_camera).performClick();
        Backend.settle();
        // The first camera tap asks for WRITE_EXTERNAL_STORAGE and also shows the
        // DialogWriteStorage explanation; its positive button asks again, with request code 0.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(form).getLastRequestedPermission().requestedPermissions[0]);
        DialogWriteStorage explain = (DialogWriteStorage) form.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogWriteStorage).findFirst().get();
        ((androidx.appcompat.app.AlertDialog) explain.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        // Clearing the started activities makes the next getNextStartedActivityForResult return
        // the camera intent rather than an earlier one.
        shadowOf(form).clearNextStartedActivities();
        // Granted: the camera opens on a file of the app's provider, and its picture goes to the crop.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The permissions are granted on the application first, so checks made inside the form
        // pass, and then the grant callback is called directly.
        form.onRequestPermissionsResult(0, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI belongs to the app's FileProvider authority.
        assertEquals("com.teltevo.tallerbike.provider", output.getAuthority());
        // The camera writes the picture where the provider's "external" path points.
        assertTrue(Backend.picture("camera.jpg").renameTo(new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external/", ""))));
        // The result carries no data, so the form has to find the picture at the output URI it
        // chose.
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        AlertDialog crop = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(crop.isShowing());
        crop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A drawable on the photo view shows the crop was accepted and applied.
        Backend.await(() -> ((CircleImageView) form.findViewById(R.id.cimg_photo)).getDrawable() != null);
    }
}
