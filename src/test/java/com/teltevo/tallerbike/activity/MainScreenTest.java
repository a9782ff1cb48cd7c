/*
 * Checks the main screen after Backend.logIn signs in a stub-server user. It covers the session
 * data loaded into GlobalContext, the drawer items that user's permissions allow, logout, changing
 * the user's own password, restoring a stored session and number format on restart, and the
 * notification list. State is shared through GlobalContext, shared preferences and the stub
 * server's rows. The password test puts the edited user row back in a finally block, so other
 * tests can still log in with DEMO_PASSWORD. Each test logs in as a specific demo user, so the
 * permission-dependent checks face a known set of rights.
 */
package com.teltevo.tallerbike.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.model.CashAdmin;
import com.teltevo.tallerbike.model.company.Company;
import com.teltevo.tallerbike.serializer.DateSerializer;
import com.teltevo.tallerbike.model.company.User;
import com.teltevo.tallerbike.utility.PatternFormatUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: the session it loads, its navigation, logout, and the own profile's password. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Used to resolve expected strings from resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mainScreenLoadsTheSessionAndLogoutClearsIt() {
        // This user's permissions include seerepairorders but not seedashboard, and the drawer
        // header shows the loaded company's name.
        MainActivity main = Backend.logIn("demo.mecanico@demo-shop.example", "DEMO_PASSWORD");
        assertEquals("Demo Bike Shop", GlobalContext.getInstance().getCompany().getName());
        assertTrue(GlobalContext.getInstance().getPermissions().stream().anyMatch(p -> p.getSlug().equals("seerepairorders")));
        assertFalse(GlobalContext.getInstance().getPermissions().stream().anyMatch(p -> p.getSlug().equals("seedashboard")));
        assertEquals("Demo Bike Shop", ((TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.tv_company_name)).getText().toString());

        NavigationView nav = main.findViewById(R.id.nav_view);
        // A mechanic: orders and services, but no customers, control panel or dashboard.
        assertTrue(nav.getMenu().findItem(R.id.item_orders).isVisible());
        assertTrue(nav.getMenu().findItem(R.id.item_setting).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.item_clients).isVisible());
        // isShown also requires every ancestor to be visible, so this holds however the header
        // button is hidden.
        assertFalse(nav.getHeaderView(0).findViewById(R.id.btn_settings).isShown());
        // No fragment is placed in the content frame when the screen opens.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.fl_content));
        // Logout starts the guide at NUM_FRAGMENTS, clears the user, main company and cash session
        // from GlobalContext, and finishes the activity.
        nav.getMenu().performIdentifierAction(R.id.item_logout, 0);
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(UserGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(UserGuideActivity.NUM_FRAGMENTS, guide.getIntExtra("position", 0));
        assertNull(GlobalContext.getInstance().getUser_2());
        assertNull(GlobalContext.getInstance().getCompanyMain());
        assertNull(GlobalContext.getInstance().getCashAdmin());
        assertTrue(main.isFinishing());
    }

    @Test
    public void changeOwnPasswordFromTheProfile() {
        MainActivity main = Backend.logIn("demo.recepcion@demo-shop.example", "DEMO_PASSWORD");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_profile, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();

        // The dialog is looked up after settle so its fragment transaction has committed under the
        // "DialogChangePassword" tag.
        profile.findViewById(R.id.btn_change_password).performClick();
        Backend.settle();
        DialogFragment dialog = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("DialogChangePassword");
        EditText first = dialog.getDialog().findViewById(R.id.txt_password_a);
        EditText second = dialog.getDialog().findViewById(R.id.txt_password_b);

        // Different entries flag the second field; equal but three-character entries flag the
        // first with the minimum-length error, so the match check and the length check are tested
        // separately.
        first.setText("new-pass-1");
        second.setText("new-pass-2");
        dialog.getDialog().findViewById(R.id.btn_change_password).performClick();
        assertEquals(app.getString(R.string.passwords_do_not_match), second.getError().toString());
        first.setText("abc");
        second.setText("abc");
        dialog.getDialog().findViewById(R.id.btn_change_password).performClick();
        assertEquals(app.getString(R.string.characters_minimum), first.getError().toString());

        first.setText("new-pass-1");
        second.setText("new-pass-1");
        dialog.getDialog().findViewById(R.id.btn_change_password).performClick();
        // Only when both fields match and are long enough does the request go out and the success
        // message appear.
        Backend.await(() -> Backend.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.password_changed_correctly)));

        // Signing in again with the new password proves the server row changed; the finally block
        // puts DEMO_PASSWORD back on every row with that e-mail.
        GlobalContext.getInstance().logout();
        try {
            Backend.logIn("demo.recepcion@demo-shop.example", "new-pass-1");
            User user = GlobalContext.getInstance().getUser_2();
            assertEquals("demo.recepcion@demo-shop.example", user.getEmail());
        } finally {
            Backend.server().rows("users").stream()
                    .filter(u -> u.get("email").getAsString().equals("demo.recepcion@demo-shop.example"))
                    .forEach(u -> u.addProperty("password", "DEMO_PASSWORD"));
        }
    }

    @Test
    public void aRestartRestoresTodaysCashSessionAndTheCompanysNumberFormat() {
        Backend.licensed("ABC-123-XYZ");
        // User 5 and company 2 come straight from the stub rows; the company's currency format
        // uses a comma as decimal mark, and the restart must bring that format back.
        JsonObject user = Backend.server().rows("users").stream().filter(u -> u.get("id").getAsInt() == 5).findFirst().get();
        JsonObject company = Backend.server().rows("companies").stream().filter(c -> c.get("id").getAsInt() == 2).findFirst().get();
        assertEquals(",", company.getAsJsonObject("currency_format").get("decimal").getAsString());
        // Writing the user and company into preferences recreates a stored session without going
        // through login.
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putString("user", user.toString())
                // As the app stores a company it received: read with the API's Gson, written plainly.
                .putString("company_id", new Gson().toJson(new GsonBuilder().registerTypeAdapter(Date.class, new DateSerializer())
                        .create().fromJson(company, Company.class))).commit();
        // Dated now, this cash session counts as today's.
        CashAdmin cash = new Gson().fromJson("{\"id\":3,\"name\":\"Cash 1\"}", CashAdmin.class);
        cash.setDate(new Date());
        GlobalContext.getInstance().setCashAdmin(cash);
        // Another company's format is in force before the restart.
        PatternFormatUtility.setDecimalFormatNumber("###,##0.00", ",", ".");

        // After restart the stored company's format wins over the one set above: 1234.5 prints as
        // 1.234,50, with dot grouping and comma decimal, while the rounded float stays 1234.5, and
        // cash session 3 is restored.
        Backend.restart();
        assertEquals("1.234,50", PatternFormatUtility.NUMBER_FORMAT(1234.5f));
        assertEquals(1234.5f, PatternFormatUtility.NUMBER_FORMAT_ROUND(1234.5f), 0.001);
        assertEquals(3, GlobalContext.getInstance().getCashAdmin().getId());

        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        // The same session redated a month back is not restored by the next restart.
        cash.setDate(monthAgo.getTime());
        GlobalContext.getInstance().setCashAdmin(cash);
        Backend.restart();
        assertNull(GlobalContext.getInstance().getCashAdmin());
    }

    @Test
    public void vendorNotificationsAreListedFromTheMainScreen() {
        MainActivity main = Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
        // The notification item is in the options menu, so it is clicked through the shadow rather
        // than the drawer.
        shadowOf(main).clickMenuItem(R.id.item_notification);
        Backend.await(() -> main.getSupportFragmentManager().findFragmentByTag("DialogNotification") != null);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DialogNotification");
        RecyclerView list = dialog.getDialog().findViewById(R.id.rv_list);
        // Waits for both stub notifications to load; measuring and laying out the list gives the
        // RecyclerView a size, so it binds rows whose text can then be found.
        Backend.await(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertTrue(Backend.shows(list, "Version 1.0"));
    }
}
