/*
 * Covers the client side of the app: sign-up, login on the guide's login page, remembered
 * passwords, password recovery, and the list of workshops with the details each workshop's own API
 * returns. clientLogin reaches the login page by pressing Skip on page 0, which lands on page 7,
 * and then moving back to page 6. fill() types the four sign-up fields and submits them. The tests
 * share data through Backend.server() rows and the signed-in user kept by GlobalContext. The two
 * tests that add workshops remove them in a finally block so later tests see the original table.
 */
package com.teltevo.tallerbike.activity;

import android.app.Activity;
import android.app.Dialog;
import com.sun.net.httpserver.HttpServer;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import org.robolectric.shadows.ShadowDialog;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapterClient;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.fragment.userGuide.LastUserGuideFragment;
import com.teltevo.tallerbike.fragment.userGuide.LoginFragment;
import com.teltevo.tallerbike.model.company.User;
import com.teltevo.tallerbike.utility.PreferenceUtil;
import com.teltevo.tallerbike.utility.Utility;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Client mode: sign-up, login on the guide's last page, and browsing the workshops of the user's country. */
@RunWith(RobolectricTestRunner.class)
public class ClientModeTest {

    /**
     * The application context, used to resolve the expected error strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pointAtStubServer() {
        Backend.outsideServices();
    }

    /**
     * Returns null when no activity was started, so assertEquals against a class name fails with a
     * readable message instead of a NullPointerException.
     */
    private static String started(Intent next) {
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The launcher with nothing stored shows the guide; "Skip" goes to the licence page, the last; the client login is the page before. */
    private static LoginFragment clientLogin(UserGuideActivity guide) {
        ViewPager pager = guide.findViewById(R.id.vp_content);
        Fragment first = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        first.getView().findViewById(R.id.btn_skip).performClick();
        Backend.settle();
        assertEquals(7, pager.getCurrentItem());
        assertTrue(pager.getAdapter().instantiateItem(pager, 7) instanceof LastUserGuideFragment);
        // settle() lets page 6's fragment create its view before the caller looks up fields in it.
        pager.setCurrentItem(6);
        Backend.settle();
        return (LoginFragment) pager.getAdapter().instantiateItem(pager, 6);
    }

    /**
     * Every call overwrites all four fields and then submits, so each case in the test starts from
     * its own values rather than from the previous entry.
     */
    private static void fill(Activity form, String name, String email, String password, String again) {
        ((TextView) form.findViewById(R.id.txt_name)).setText(name);
        ((TextView) form.findViewById(R.id.txt_email)).setText(email);
        ((TextView) form.findViewById(R.id.txt_password_a)).setText(password);
        ((TextView) form.findViewById(R.id.txt_password_b)).setText(again);
        form.findViewById(R.id.btn_accept).performClick();
    }

    /**
     * Returns null when the field has no error, which assertNull relies on.
     */
    private static CharSequence error(Activity form, int id) {
        return ((TextView) form.findViewById(id)).getError();
    }

    @Test
    public void signUpStoresTheCustomerLogsInAndOpensTheClientScreen() {
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        LoginFragment login = clientLogin(guide);
        login.getView().findViewById(R.id.btn_add_customer).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(AddCustomerActivity.class.getName(), started(next));

        AddCustomerActivity form = Robolectric.buildActivity(AddCustomerActivity.class, next).setup().get();
        BetterSpinner country = form.findViewById(R.id.sp_country);
        List<JsonObject> countries = Backend.server().rows("countries");
        // The dropdown counts as loaded once its adapter holds as many entries as the server's
        // countries table.
        Backend.await(() -> country.getAdapter().getCount() == countries.size());
        assertEquals("Honduras", country.getAdapter().getItem(1).toString());
        country.showDropDown();
        Backend.settle();
        // Clicks the second entry, shown above to be Honduras; its id, 79, is later asserted in
        // the stored row and on the user.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        assertEquals("Honduras", country.getText().toString());

        // None of the four invalid submissions below may add a client_users row; the count is
        // rechecked after settle().
        int before = Backend.server().rows("client_users").size();
        // Cases in order: an e-mail without "@" gets the required message, a name of a single
        // space counts as empty, a five-character password marks both password fields, and
        // mismatched passwords mark only the second one.
        fill(form, "Nora Nueva", "nora.client.example", "Nora-2024", "Nora-2024");
        assertEquals(app.getString(R.string.required_field), error(form, R.id.txt_email));
        fill(form, " ", "nora@client.example", "Nora-2024", "Nora-2024");
        assertEquals(app.getString(R.string.required_field), error(form, R.id.txt_name));
        fill(form, "Nora Nueva", "nora@client.example", "Nora1", "Nora1");
        assertEquals(app.getString(R.string.characters_minimum), error(form, R.id.txt_password_a));
        assertEquals(app.getString(R.string.characters_minimum), error(form, R.id.txt_password_b));
        fill(form, "Nora Nueva", "nora@client.example", "Nora-2024", "Nora-2025");
        assertNull(error(form, R.id.txt_password_a));
        assertEquals(app.getString(R.string.passwords_do_not_match), error(form, R.id.txt_password_b));
        Backend.settle();
        assertEquals(before, Backend.server().rows("client_users").size());

        // The e-mail has spaces around it; the stored row and the user both hold the trimmed
        // value, so the input must be trimmed before it is sent.
        fill(form, "Nora Nueva", " nora@client.example ", "Nora-2024", "Nora-2024");
        // The user appearing in GlobalContext marks the end of sign-up followed by login.
        Backend.await(() -> GlobalContext.getInstance().getUser_2() != null);
        JsonObject stored = Backend.server().rows("client_users").get(before);
        assertEquals("Nora Nueva", stored.get("name").getAsString());
        assertEquals("nora@client.example", stored.get("email").getAsString());
        assertEquals("Nora-2024", stored.get("password").getAsString());
        assertEquals(79, stored.get("country_id").getAsInt());

        User user = GlobalContext.getInstance().getUser_2();
        assertEquals("nora@client.example", user.getEmail());
        assertEquals(79, user.getCountry_id());
        // The client must keep the token the server stored for this row.
        assertEquals(stored.get("token").getAsString(), user.getToken());
        assertEquals(MainClientActivity.class.getName(), started(shadowOf(form).getNextStartedActivity()));
    }

    @Test
    public void clientLoginRefusesAWrongPasswordThenOpensTheClientScreenAtEveryStart() {
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        LoginFragment login = clientLogin(guide);
        EditText email = login.getView().findViewById(R.id.email);
        EditText password = login.getView().findViewById(R.id.password);

        email.setText("carla@client.example");
        password.setText("Client-2025");
        login.getView().findViewById(R.id.btn_sign_in).performClick();
        // A wrong password must show the incorrect-data message, store no user and leave the guide
        // open.
        Backend.await(() -> Backend.shows(guide.getWindow().getDecorView(), app.getString(R.string.error_incorrect_data)));
        assertNull(GlobalContext.getInstance().getUser_2());
        assertFalse(guide.isFinishing());

        password.setText("Client-2024");
        login.getView().findViewById(R.id.btn_sign_in).performClick();
        // Awaited because the guide finishes only when the login answer arrives.
        Backend.await(guide::isFinishing);
        assertEquals(MainClientActivity.class.getName(), started(shadowOf(guide).getNextStartedActivity()));
        assertEquals("TOKEN-CLIENT-CARLA", GlobalContext.getInstance().getUser_2().getToken());

        // With the client user kept, a new guide must finish during setup and forward to the
        // client screen, so a later start skips the login.
        Backend.restart();
        UserGuideActivity router = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        assertTrue(router.isFinishing());
        assertEquals(MainClientActivity.class.getName(), started(shadowOf(router).getNextStartedActivity()));
        assertEquals("carla@client.example", GlobalContext.getInstance().getUser_2().getEmail());
    }

    @Test
    public void theClientLoginFillsARememberedPasswordAndKeepsTheOtherRememberedAccounts() {
        // The "remember_password" preference holds a JSON object whose "result" array lists e-mail
        // and password pairs; one pair is seeded here.
        PreferenceUtil.saveStringToPreferences("remember_password",
                "{\"result\":[{\"email\":\"hugo@client.example\",\"password\":\"Client-2024\"}]}");
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        LoginFragment login = clientLogin(guide);
        EditText email = login.getView().findViewById(R.id.email);
        EditText password = login.getView().findViewById(R.id.password);
        email.setText("hugo@client.example");
        // Typing a remembered e-mail must fill in its password.
        assertEquals("Client-2024", password.getText().toString());

        email.setText("carla@client.example");
        password.setText("Client-2024");
        login.getView().findViewById(R.id.btn_sign_in).performClick();
        Backend.await(guide::isFinishing);
        List<String> remembered = new ArrayList<>();
        // After a second account signs in, the seeded account stays first and the new one is
        // appended rather than replacing it.
        for (User user : Utility.GET_USERS_DEMO()) remembered.add(user.getEmail());
        assertEquals(Arrays.asList("hugo@client.example", "carla@client.example"), remembered);
    }

    @Test
    public void aLoginAnsweredAfterTheGuideIsClosedOpensNothing() {
        ActivityController<UserGuideActivity> controller = Robolectric.buildActivity(UserGuideActivity.class).setup();
        LoginFragment login = clientLogin(controller.get());
        ((EditText) login.getView().findViewById(R.id.email)).setText("carla@client.example");
        ((EditText) login.getView().findViewById(R.id.password)).setText("Client-2024");
        login.getView().findViewById(R.id.btn_sign_in).performClick();
        // The guide is destroyed while the login request is pending; settle() then lets the answer
        // arrive, and the destroyed guide must not start anything.
        controller.pause().stop().destroy();
        Backend.settle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void recoverPasswordWithoutALicenceAnswersThatTheMailCouldNotBeSent() {
        // With ApiAdapter's service set to null, the recovery request must end in an error message
        // instead of a confirmation.
        ApiAdapter.setApiService(null);
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        LoginFragment login = clientLogin(guide);
        ((EditText) login.getView().findViewById(R.id.email)).setText("hugo@client.example");
        login.getView().findViewById(R.id.btn_recover_password).performClick();
        Backend.settle();
        // The first click opens the recovery dialog; comparing against this dialog detects the
        // message dialog that its own button produces.
        Dialog recover = ShadowDialog.getLatestDialog();
        recover.findViewById(R.id.btn_recover_password).performClick();
        Backend.await(() -> ShadowDialog.getLatestDialog() != recover);
        assertTrue(Backend.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.tried_again_or_later)));
        // The recovery dialog stays open under the message, so the user can try again.
        assertTrue(recover.isShowing());
    }

    /**
     * The workshops' own APIs answer only after the list has been scrolled and its rows recycled, the
     * first rows' workshops before the others: each answer goes to the workshop that asked, and one
     * with no result keeps its own address.
     */
    @Test
    public void aScrollBeforeTheWorkshopsAnswerGivesEachWorkshopItsOwnAnswer() throws Exception {
        // answerUpTo gates the local server, and a request for workshop n blocks until answerUpTo
        // is at least n; answered counts the responses that have been sent.
        AtomicInteger answerUpTo = new AtomicInteger();
        AtomicInteger answered = new AtomicInteger();
        // Port 0 lets the system choose a free loopback port; a backlog of 0 means the system
        // default.
        HttpServer late = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        late.createContext("/", exchange -> {
            // The workshop number is the first path segment of its api_path. For example,
            // "/3/api/v1/..." splits into "", "3", ..., so index 1 is "3".
            String workshop = exchange.getRequestURI().getPath().split("/")[1];
            try {
                while (Integer.parseInt(workshop) > answerUpTo.get()) Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
            // Workshop 20 answers with an empty result array; every other workshop answers with a
            // logo URL and the address "Late answer n".
            String result = workshop.equals("20") ? ""
                    : "{\"photo_url\":\"file:///logo-" + workshop + ".png\",\"address\":\"Late answer " + workshop + "\"}";
            byte[] body = ("{\"result\":[" + result + "],\"total_items\":1}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            answered.incrementAndGet();
        });
        // The default HttpServer executor runs handlers one at a time on its dispatcher thread. A
        // cached pool lets many requests block at the same time without holding up the others.
        late.setExecutor(Executors.newCachedThreadPool());
        late.start();
        List<JsonObject> workshops = Backend.server().rows("workshops");
        List<JsonObject> added = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            JsonObject workshop = new JsonObject();
            workshop.addProperty("id", 200 + i);
            workshop.addProperty("name", "Taller Lento " + i);
            workshop.addProperty("country_id", 79);
            workshop.addProperty("address", "Own address " + i);
            workshop.addProperty("api_path", "http://127.0.0.1:" + late.getAddress().getPort() + "/" + i + "/api/v1/");
            added.add(workshop);
        }
        // Inserted at the front, so the 20 slow workshops fill the whole first page of 15 and the
        // start of the second.
        workshops.addAll(0, added);
        try {
            // Signs in straight through the client API and stores the user, without going through
            // the login screen.
            GlobalContext.getInstance().setUser(ApiAdapterClient.getApi().login("hugo@client.example", "Client-2024").execute().body());
            CompanyActivity companies = Robolectric.buildActivity(CompanyActivity.class).setup().get();
            RecyclerView list = companies.findViewById(R.id.rv_items);
            Backend.await(() -> list.getAdapter().getItemCount() == 15);
            // measure(0, 0) passes UNSPECIFIED specs; the 300-pixel-high layout binds only a few
            // rows, and firstRows records how many.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 300);
            int firstRows = list.getChildCount();
            // Scrolling to 14 rebinds those same row views to later workshops while the first
            // workshops' requests are still blocked.
            list.scrollToPosition(14);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 300);
            // The first rows' workshops answer while those rows show others; then the rows go back.
            answerUpTo.set(firstRows);
            Backend.await(() -> answered.get() >= firstRows);
            // Runs the queued main-thread work, so the late answers are handled before the list
            // scrolls back.
            shadowOf(Looper.getMainLooper()).idle();
            list.scrollToPosition(0);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 300);
            shadowOf(Looper.getMainLooper()).idle();
            // Releases all the rest, then keeps laying out the list until scrolling has loaded the
            // second page and the count passes 20.
            answerUpTo.set(20);
            Backend.await(() -> {
                list.measure(0, 0);
                list.layout(0, 0, 1000, 300);
                return list.getAdapter().getItemCount() > 20;
            });
            // Each visible row of a slow workshop must show its own workshop's answer; rows of
            // other workshops are skipped, and workshop 20's empty answer must leave its own
            // address.
            for (int shown = 0; shown < 20; shown++) {
                list.scrollToPosition(shown);
                list.measure(0, 0);
                list.layout(0, 0, 1000, 300);
                Backend.settle();
                for (int row = 0; row < list.getChildCount(); row++) {
                    View view = list.getChildAt(row);
                    String number = ((TextView) view.findViewById(R.id.tv_name)).getText().toString().replace("Taller Lento ", "");
                    if (!number.matches("\\d+")) continue;
                    String address = ((TextView) view.findViewById(R.id.tv_address)).getText().toString();
                    assertEquals(number.equals("20") ? "Own address 20" : "Late answer " + number, address);
                }
            }
        } finally {
            // Releases any blocked handler before stopping the server, then removes the added rows
            // so other tests see the original table.
            answerUpTo.set(20);
            late.stop(0);
            workshops.removeAll(added);
        }
    }

    @Test
    public void workshopsOfTheUsersCountryShowTheirOwnAddressAndLogoutReturnsToTheLogin() throws Exception {
        // Hugo (Honduras) is signed in; the router opens the client screen.
        GlobalContext.getInstance().setUser(ApiAdapterClient.getApi().login("hugo@client.example", "Client-2024").execute().body());
        // After Backend.restart(), a new guide must forward the signed-in client straight to the
        // client screen.
        Backend.restart();
        UserGuideActivity router = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(MainClientActivity.class.getName(), started(next));
        MainClientActivity main = Robolectric.buildActivity(MainClientActivity.class, next).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);

        // The company item in the drawer header opens the workshop list.
        drawer.getHeaderView(0).findViewById(R.id.ly_company).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(CompanyActivity.class.getName(), started(next));
        // 16 workshops in Honduras: the list comes in two pages of 15.
        List<JsonObject> workshops = Backend.server().rows("workshops");
        List<JsonObject> added = new ArrayList<>();
        for (int i = 1; i <= 14; i++) {
            JsonObject workshop = new JsonObject();
            workshop.addProperty("id", 100 + i);
            workshop.addProperty("name", "Taller Hondureño " + i);
            workshop.addProperty("country_id", 79);
            workshop.addProperty("address", "Calle " + i);
            added.add(workshop);
        }
        // Appended at the end, so they take the later positions and the last one falls on the
        // second page.
        workshops.addAll(added);
        try {
            CompanyActivity companies = Robolectric.buildActivity(CompanyActivity.class, next).setup().get();
            RecyclerView list = companies.findViewById(R.id.rv_items);
            Backend.await(() -> list.getAdapter().getItemCount() == 15);
            Backend.await(() -> {
                list.measure(0, 0);
                // The 2000-pixel-high layout binds more rows; the wait lasts until addresses from
                // the workshops' own APIs are displayed.
                list.layout(0, 0, 1000, 2000);
                return Backend.shows(list, "Barrio Guamilito, San Pedro Sula") && Backend.shows(list, "Colonia Palmira, Tegucigalpa");
            });
            assertTrue(Backend.shows(list, "Ciclo Taller Norte"));
            // The logo that the workshop's own API names is loaded into its row.
            ImageView logo = list.getChildAt(0).findViewById(R.id.img_logo);
            // no_image is the placeholder, so the wait ends once the row's bitmap comes from
            // something other than that resource.
            Backend.await(() -> logo.getDrawable() instanceof BitmapDrawable
                    && shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.no_image);
            assertFalse(Backend.shows(list, "Demo Bike Shop"));

            // Scrolling to the last item of page one must load the next page, bringing the count
            // to 16.
            list.scrollToPosition(14);
            Backend.await(() -> {
                list.measure(0, 0);
                list.layout(0, 0, 1000, 2000);
                return list.getAdapter().getItemCount() == 16;
            });
            list.scrollToPosition(15);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            assertTrue(Backend.shows(list, "Taller Hondureño 14"));
        } finally {
            workshops.removeAll(added);
        }

        // Logout must clear the user, finish the client screen and reopen the guide with position
        // NUM_FRAGMENTS. getIntExtra's default of 0 makes a missing extra fail the check.
        drawer.getHeaderView(0).findViewById(R.id.ly_logout).performClick();
        assertNull(GlobalContext.getInstance().getUser_2());
        assertTrue(main.isFinishing());
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserGuideActivity.class.getName(), started(next));
        assertEquals(UserGuideActivity.NUM_FRAGMENTS, next.getIntExtra("position", 0));
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, next).setup().get();
        assertFalse(guide.isFinishing());
        ViewPager pager = guide.findViewById(R.id.vp_content);
        // Opened with that position, the guide must show the last page, 7, instead of starting the
        // guide again.
        assertEquals(7, pager.getCurrentItem());
        assertTrue(pager.getAdapter().instantiateItem(pager, 7) instanceof LastUserGuideFragment);
    }
}
