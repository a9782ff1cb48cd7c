/*
 * Follows the reception user's own signature from the profile screen to the signature pad. Saving
 * with nothing drawn is refused, a drawing is stored as a user_signatures row and an upload, a
 * second drawing replaces both, and reopening loads it back into the pad. The table is emptied in
 * the finally block.
 */
package com.teltevo.tallerbike.settings;

import android.Manifest;
import android.app.Application;
import android.view.View;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.activity.ProfileActivity;
import com.teltevo.tallerbike.activity.SignatureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's own signature, opened from the profile. */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static SignatureActivity open(ProfileActivity profile) {
        profile.findViewById(R.id.btn_signature).performClick();
        SignatureActivity screen = Backend.next(profile, SignatureActivity.class);
        // The screen hides its progress bar once loading is done, so the pad holds any stored
        // signature by the time it is returned.
        Backend.await(() -> screen.findViewById(R.id.pw_loading).getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void theOwnSignatureIsAddedThenReplacedAndShownAgain() {
        List<JsonObject> signatures = Backend.server().rows("user_signatures");
        try {
            // Write access to external storage is granted before the screen is used, so the saves
            // run with that permission held.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            MainActivity main = Backend.logIn("demo.recepcion@demo-shop.example", "DEMO_PASSWORD");
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_profile, 0);
            ProfileActivity profile = Backend.next(main, ProfileActivity.class);
            SignatureActivity screen = open(profile);
            SignaturePad pad = screen.findViewById(R.id.signature_pad);
            assertTrue(pad.isEmpty());

            // Nothing drawn: nothing is sent.
            shadowOf(screen).clickMenuItem(R.id.item_save);
            Backend.await(() -> Backend.shows(screen.getWindow().getDecorView(), app.getString(R.string.signature_require)));
            assertTrue(signatures.isEmpty());

            Backend.sign(pad, 40);
            shadowOf(screen).clickMenuItem(R.id.item_save);
            Backend.await(() -> signatures.size() == 1);
            Backend.settle();
            // The row belongs to the logged-in user, whose id is 4 on this server.
            assertEquals(4, signatures.get(0).get("user_id").getAsInt());
            String first = signatures.get(0).get("path_signature").getAsString();

            // The next save replaces the stored image.
            Backend.sign(pad, 80);
            shadowOf(screen).clickMenuItem(R.id.item_save);
            // Each save stores the image under a new path, so the changed path marks the second
            // save as done.
            Backend.await(() -> !signatures.get(0).get("path_signature").getAsString().equals(first));
            Backend.settle();
            // There is still one row, so the second save replaced the row rather than adding one,
            // and the first image is gone from the uploads.
            assertEquals(1, signatures.size());
            assertFalse(Backend.server().uploads.containsKey("upload/signature/" + first));

            SignatureActivity again = open(profile);
            SignaturePad shown = again.findViewById(R.id.signature_pad);
            // The pad fills only after the stored image has loaded, so this waits for that load.
            Backend.await(() -> !shown.isEmpty());
            assertNotEquals(null, Backend.server().uploads.get("upload/signature/" + signatures.get(0).get("path_signature").getAsString()));
        } finally {
            signatures.clear();
        }
    }
}
