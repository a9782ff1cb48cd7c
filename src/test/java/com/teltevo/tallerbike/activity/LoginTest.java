/*
 * Drives the login screen with Robolectric against the stub server that Backend exposes. It checks
 * staff sign-in, password recovery, the update prompt, changing licence, the language menu and the
 * contact buttons. Every test reaches the screen through start(), which stores a licence, restarts
 * and follows the router's intent into LoginActivity. Tests share GlobalContext, shared
 * preferences and the stub server's rows, so the recovery test counts rows before acting and the
 * update test restores the row it edits in a finally block. Backend.await holds each assertion
 * that depends on a reply from the server.
 */
package com.teltevo.tallerbike.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.dialog.DialogUpdate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Staff login and what the login screen offers: recovery, update prompt, licence, language, contact. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The Robolectric application, used to resolve the expected strings so the assertions follow
     * the resources in force.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app started with a workshop licence stored: the router opens the login screen. */
    private LoginActivity start() {
        Backend.licensed("ABC-123-XYZ");
        // Restarting after storing the serial means the router built next sees it as it would at a
        // fresh launch.
        Backend.restart();
        UserGuideActivity router = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        // The router's own started intent is reused to build LoginActivity, so any extras it sets
        // reach the login screen as in a real launch.
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // settle lets work queued while the screen was created finish before a test touches its
        // views.
        Backend.settle();
        return login;
    }

    /**
     * Fills both fields and presses sign in; validation and the request are left to the activity,
     * so callers assert the outcome: field errors, a message, or a finished activity.
     */
    private static void signIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_sign_in).performClick();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call reads the next one in
     * order; null means the activity started nothing further.
     */
    private static String started(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Runs before each test, so Backend.outsideServices() is applied before any activity is built.
     */
    @Before
    public void pointAtStubServer() {
        Backend.outsideServices();
    }

    @Test
    public void staffLoginStoresAndRemembersTheUserAndOpensTheMainScreen() {
        LoginActivity login = start();
        EditText email = login.findViewById(R.id.email);
        EditText password = login.findViewById(R.id.password);

        // The address has no at sign and the screen's own check rejects the password, so both
        // fields carry their error messages.
        signIn(login, "admin.workshop.example", "1234");
        assertEquals(app.getString(R.string.error_invalid_email), email.getError().toString());
        assertEquals(app.getString(R.string.error_invalid_password), password.getError().toString());

        // A well-formed address with the wrong password gets the incorrect-data message on screen,
        // and no user is set in GlobalContext.
        signIn(login, "admin@workshop.example", "not-the-password");
        Backend.await(() -> Backend.shows(login.getWindow().getDecorView(), app.getString(R.string.error_incorrect_data)));
        assertNull(GlobalContext.getInstance().getUser_2());

        ((SwitchCompat) login.findViewById(R.id.sw_remember_password)).setChecked(true);
        // With remember switched on, a correct login finishes the screen, starts MainActivity and
        // stores the user; the rest of the test reads these stored credentials back.
        signIn(login, "admin@workshop.example", "Workshop-2024");
        Backend.await(login::isFinishing);
        assertEquals(MainActivity.class.getName(), started(login));
        assertEquals("admin@workshop.example", GlobalContext.getInstance().getUser_2().getEmail());

        // Restarted with the user stored, the login screen goes straight to the main screen.
        Backend.restart();
        // Built without an intent, so only the stored user decides the redirect.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), started(again));

        // Signed out, the remembered e-mail is offered and fills in its password.
        GlobalContext.getInstance().setUser(null);
        // Clearing only the session user leaves the remembered entry, which the e-mail field's
        // adapter offers; setText alone is enough to fill the password, with no dropdown pick
        // simulated.
        LoginActivity remembered = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AutoCompleteTextView offered = remembered.findViewById(R.id.email);
        assertEquals("admin@workshop.example", offered.getAdapter().getItem(0).toString());
        offered.setText("admin@workshop.example");
        assertEquals("Workshop-2024", ((EditText) remembered.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void recoverPasswordAnswersNotFoundOrSent() {
        LoginActivity login = start();
        // Counted first so the checks depend only on the rows this test adds, not on rows earlier
        // tests left.
        int before = Backend.server().rows("password_resets").size();

        ((EditText) login.findViewById(R.id.email)).setText("nobody@workshop.example");
        // The button opens a DialogFragment registered under an empty tag; the lookup comes after
        // settle so the fragment transaction has committed.
        login.findViewById(R.id.btn_recover_password).performClick();
        Backend.settle();
        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("");
        // The address typed on the login screen is carried into the dialog: an unknown one gets
        // the fail message formatted with that address, and no reset row is added.
        dialog.getDialog().findViewById(R.id.btn_recover_password).performClick();
        String notFound = String.format(app.getString(R.string.confirmation_email_fail_message), "nobody@workshop.example");
        Backend.await(() -> Backend.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), notFound));
        assertEquals(before, Backend.server().rows("password_resets").size());
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) dialog.getDialog().findViewById(R.id.tv_email)).setText("admin@workshop.example");
        // The same dialog with a known address appends exactly one reset row, at index before,
        // holding that address.
        dialog.getDialog().findViewById(R.id.btn_recover_password).performClick();
        String sent = String.format(app.getString(R.string.confirmation_email_message), "admin@workshop.example");
        Backend.await(() -> Backend.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sent));
        assertEquals(before + 1, Backend.server().rows("password_resets").size());
        assertEquals("admin@workshop.example", Backend.server().rows("password_resets").get(before).get("email").getAsString());
    }

    @Test
    public void aDisabledVersionShowsTheUpdatePrompt() {
        // The test edits this row in place, so the finally block sets is_active back to 1 whatever
        // the assertions do, and later tests see an active version.
        JsonObject current = Backend.server().rows("versions").get(0);
        assertEquals("1.0", current.get("version_name").getAsString());
        LoginActivity upToDate = start();
        Backend.settle();
        // While the version is active, no DialogUpdate fragment is registered.
        assertNull(upToDate.getSupportFragmentManager().findFragmentByTag("DialogUpdate"));

        // With the row inactive, a newly built login screen shows DialogUpdate, and isCancelable
        // false means back or an outside touch won't dismiss it.
        current.addProperty("is_active", 0);
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            Backend.await(() -> login.getSupportFragmentManager().findFragmentByTag("DialogUpdate") != null);
            DialogUpdate update = (DialogUpdate) login.getSupportFragmentManager().findFragmentByTag("DialogUpdate");
            assertFalse(update.isCancelable());
        } finally {
            current.addProperty("is_active", 1);
        }
    }

    @Test
    public void changeLicenceClearsItAndReturnsToTheGuide() {
        LoginActivity login = start();
        // Changing licence starts the guide at position NUM_FRAGMENTS, empties the stored serial
        // and the API URL, and sets the default-URL flag.
        login.findViewById(R.id.btn_change_license).performClick();
        Intent guide = shadowOf(login).getNextStartedActivity();
        assertEquals(UserGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(UserGuideActivity.NUM_FRAGMENTS, guide.getIntExtra("position", 0));
        assertEquals("", app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("serial", ""));
        assertEquals("", GlobalContext.getInstance().getApi_url_V1());
        assertTrue(GlobalContext.getInstance().is_default_url());
    }

    @Test
    public void languageIsStoredAndAppliedAndCacheCanBeDeleted() throws Exception {
        LoginActivity login = start();
        Toolbar toolbar = login.findViewById(R.id.toolbarCard);
        // Read before any switch, this is the reference that the final switch back to English must
        // reproduce.
        String english = app.getString(R.string.error_incorrect_data);

        // Choosing Spanish stores "es" under the "lenguage" key and reconfigures the activity, so
        // the same resource id now resolves to a different string.
        toolbar.getMenu().performIdentifierAction(R.id.item_spanish, 0);
        assertEquals("es", app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("lenguage", ""));
        assertEquals("es", login.getResources().getConfiguration().locale.getLanguage());
        assertFalse(english.equals(login.getString(R.string.error_incorrect_data)));

        // Chinese is applied as Locale.SIMPLIFIED_CHINESE, with a country as well as a language.
        toolbar.getMenu().performIdentifierAction(R.id.item_chinese, 0);
        assertEquals(Locale.SIMPLIFIED_CHINESE, login.getResources().getConfiguration().locale);
        toolbar.getMenu().performIdentifierAction(R.id.item_english, 0);
        assertEquals(english, login.getString(R.string.error_incorrect_data));

        // A file under the cache dir's pdf folder gives the delete-cache item something to remove;
        // createNewFile returning true confirms the file did not already exist.
        File cached = new File(login.getCacheDir(), "pdf/old.pdf");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        toolbar.getMenu().performIdentifierAction(R.id.item_delete_cache, 0);
        assertFalse(cached.exists());
    }

    @Test
    public void contactLinksOpenTheBrowserTheDialerAndHelp() {
        // Permission and telephony are granted before the screen is built, so the call button can
        // start ACTION_CALL.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        LoginActivity login = start();

        // The first contact button starts a VIEW intent on a web address.
        login.findViewById(R.id.ibtn_teltevo).performClick();
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://vendor.example/"), web.getData());

        login.findViewById(R.id.img_call).performClick();
        Intent call = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:55501234", call.getDataString());

        // Help starts HelpUserActivity; building it separately checks that its layout holds the
        // user-guide text view.
        login.findViewById(R.id.img_help).performClick();
        assertEquals(HelpUserActivity.class.getName(), started(login));
        assertNotNull(Robolectric.buildActivity(HelpUserActivity.class).setup().get().findViewById(R.id.tv_help_user_guide));
    }
}
