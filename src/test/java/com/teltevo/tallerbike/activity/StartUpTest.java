/*
 * Covers a fresh start. It checks which screen the guide activity routes to for each stored
 * licence, paging through the onboarding guide and its last-page buttons, and the licence server
 * refusing both a typed serial and the demo serial. Routing is driven by Backend.licensed followed
 * by Backend.restart before the guide is built. The refusal tests count licence_requests rows
 * first, so they check only the request they caused.
 */
package com.teltevo.tallerbike.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.fragment.userGuide.LastUserGuideFragment;
import com.teltevo.tallerbike.fragment.userGuide.LoginFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.relex.circleindicator.CircleIndicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up: routing, the onboarding guide, registering a licence serial and the demo. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /**
     * Application context, used to resolve expected strings and read shared preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void pointAtStubServer() {
        Backend.outsideServices();
    }

    /**
     * Consumes the next started intent and returns its class name, or null if none was started.
     */
    private static String startedClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void routingFollowsWhatIsStored() {
        // With nothing stored, the guide stays open and starts no activity.
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        assertFalse(guide.isFinishing());
        assertEquals(null, startedClass(guide));

        // Each licence is stored and followed by restart before the guide is built, since routing
        // is decided while setup() creates it.
        Backend.licensed("ABC-123-XYZ");
        Backend.restart();
        UserGuideActivity toLogin = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        assertTrue(toLogin.isFinishing());
        assertEquals(LoginActivity.class.getName(), startedClass(toLogin));

        // This serial sends the guide to SubscribeActivity instead of login.
        Backend.licensed("777-777-777");
        Backend.restart();
        UserGuideActivity toSubscribe = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        assertEquals(SubscribeActivity.class.getName(), startedClass(toSubscribe));
    }

    @Test
    public void guidePagesThroughAndSkipsToTheLastPage() {
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_content);
        // Eight pages, with one indicator dot per page.
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(8, ((CircleIndicator) guide.findViewById(R.id.indicator)).getChildCount());

        // The welcome title is the app name formatted into the template and shown upper-cased; the
        // first page also uses the bike message and splash image.
        String welcome = String.format(context.getString(R.string.user_guide_welcome_title), context.getString(R.string.app_name)).toUpperCase();
        Fragment first = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        assertEquals(welcome, ((TextView) first.getView().findViewById(R.id.tv_title)).getText().toString());
        assertEquals(context.getString(R.string.user_guide_welcome_message_bike), ((TextView) first.getView().findViewById(R.id.tv_message)).getText().toString());
        assertEquals(R.drawable.splash_bike, shadowOf(((ImageView) first.getView().findViewById(R.id.img_splash)).getDrawable()).getCreatedFromResId());

        // settle lets the page change finish before page 5's fragment view is read.
        pager.setCurrentItem(5);
        Backend.settle();
        Fragment sixth = (Fragment) pager.getAdapter().instantiateItem(pager, 5);
        assertEquals(context.getString(R.string.user_guide_kanban_title).toUpperCase(), ((TextView) sixth.getView().findViewById(R.id.tv_title)).getText().toString());

        // Skip on page 5 jumps to index 7, the last page, passing the login fragment held at index
        // 6.
        sixth.getView().findViewById(R.id.btn_skip).performClick();
        Backend.settle();
        assertEquals(7, pager.getCurrentItem());
        Fragment last = (Fragment) pager.getAdapter().instantiateItem(pager, 7);
        assertTrue(last instanceof LastUserGuideFragment);
        assertTrue(pager.getAdapter().instantiateItem(pager, 6) instanceof LoginFragment);
        // Each last-page button starts one activity, checked in click order because startedClass
        // consumes each intent.
        last.getView().findViewById(R.id.btn_register).performClick();
        assertEquals(RegisterLicenseActivity.class.getName(), startedClass(guide));
        last.getView().findViewById(R.id.btn_help).performClick();
        assertEquals(HelpUserActivity.class.getName(), startedClass(guide));
        last.getView().findViewById(R.id.btn_to_buy).performClick();
        assertEquals(PayPalActivity.class.getName(), startedClass(guide));
    }

    @Test
    public void registeringASerialIsNormalisedAndRefusedByTheLicenceServer() {
        RegisterLicenseActivity register = Robolectric.buildActivity(RegisterLicenseActivity.class).setup().get();
        EditText serial = register.findViewById(R.id.txt_client_id);
        // An empty serial is flagged as a required field.
        register.findViewById(R.id.btn_start).performClick();
        assertEquals(context.getString(R.string.required_field), serial.getError().toString());

        int asked = Backend.server().rows("licence_requests").size();
        // The serial is trimmed, upper-cased, and its space and underscore become dashes: " abc
        // 123_xyz " is sent as ABC-123-XYZ.
        serial.setText(" abc 123_xyz ");
        register.findViewById(R.id.btn_start).performClick();
        String error = context.getString(R.string.error_client_id);
        // The server refuses it: the error is shown, the activity stays open and no api_url is
        // stored.
        Backend.await(() -> Backend.shows(register.getWindow().getDecorView(), error));

        assertEquals(asked + 1, Backend.server().rows("licence_requests").size());
        assertEquals("ABC-123-XYZ", Backend.server().rows("licence_requests").get(asked).get("serial").getAsString());
        assertFalse(register.isFinishing());
        assertEquals("", context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("api_url", ""));
    }

    @Test
    public void startingTheDemoIsRefusedByTheLicenceServer() {
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_content);
        // Jump to the last page, which holds the demo button.
        pager.setCurrentItem(7);
        Backend.settle();
        Fragment last = (Fragment) pager.getAdapter().instantiateItem(pager, 7);
        int asked = Backend.server().rows("licence_requests").size();

        // The demo button sends the fixed serial DEMO-SERIAL-B; when it is refused, the guide
        // stays open and starts nothing.
        last.getView().findViewById(R.id.btn_start_demo).performClick();
        String error = context.getString(R.string.error_client_id);
        Backend.await(() -> Backend.shows(guide.getWindow().getDecorView(), error));

        assertEquals("DEMO-SERIAL-B", Backend.server().rows("licence_requests").get(asked).get("serial").getAsString());
        assertFalse(guide.isFinishing());
        assertEquals(null, startedClass(guide));
    }
}
