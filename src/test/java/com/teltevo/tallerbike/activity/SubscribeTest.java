/*
 * Walks the subscribe screen end to end behind a serial that routes there. It covers form
 * validation, a stored subscription and its confirmation, the switch to role buttons, logging in
 * as each role, and the back button wiping stored state. The screen has two panels, the form and
 * the role list. After subscribing, a new instance built from the same intent opens straight on
 * the role list. Role logins click buttons on one activity instance in a loop, checking the
 * started intent and the GlobalContext user each time.
 */
package com.teltevo.tallerbike.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.Countries;
import com.teltevo.tallerbike.model.company.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Subscribing for demo access and entering the demo as a role (behind a demo serial). */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

    /**
     * Application context, used for strings and shared preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns and consumes the next started intent, so each call sees a newer one.
     */
    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void subscribeThenEnterTheDemoAsEachRoleAndBackResets() {
        Backend.licensed("777-777-777");
        Backend.restart();
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        Intent toSubscribe = started(guide);
        assertEquals(SubscribeActivity.class.getName(), toSubscribe.getComponent().getClassName());

        SubscribeActivity subscribe = Robolectric.buildActivity(SubscribeActivity.class, toSubscribe).setup().get();
        // The two panels: the form starts visible and the role list gone.
        View form = subscribe.findViewById(R.id.ly_subscribe);
        View roles = subscribe.findViewById(R.id.ly_users);
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals(View.GONE, roles.getVisibility());

        // Empty form: every required field is marked and no request starts.
        EditText name = subscribe.findViewById(R.id.txt_name);
        EditText lastName = subscribe.findViewById(R.id.txt_last_name);
        EditText email = subscribe.findViewById(R.id.txt_email);
        EditText phone = subscribe.findViewById(R.id.txt_phone);
        // Counted first so the checks concern only the rows this test adds.
        int stored = Backend.server().rows("subscriptions").size();
        subscribe.findViewById(R.id.btn_subscribe).performClick();
        Backend.settle();
        String required = context.getString(R.string.required_field);
        for (EditText field : new EditText[]{name, lastName, email, phone})
            assertEquals(required, String.valueOf(field.getError()));
        // A failed validation opens no dialog and stores no row.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(stored, Backend.server().rows("subscriptions").size());

        // Filled form: the vendor stores it, the confirmation opens and its button swaps the panels.
        name.setText("Ana");
        lastName.setText("Mora");
        email.setText("ana.mora@example.com");
        phone.setText("88887777");
        // The default country code shown is the dial code of entry 229 in Countries with a + in
        // front; the stored phone joins it to the typed number with no space.
        String dialCode = "+" + Countries.COUNTRIES.get(229).getDialCode();
        assertEquals(dialCode, ((TextView) subscribe.findViewById(R.id.tv_country_code)).getText().toString());
        subscribe.findViewById(R.id.btn_subscribe).performClick();
        // Waits until the confirmation AlertDialog appears, which follows the server storing the
        // subscription.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        List<JsonObject> rows = Backend.server().rows("subscriptions");
        assertEquals(stored + 1, rows.size());
        JsonObject row = rows.get(stored);
        assertEquals("ana.mora@example.com", row.get("email").getAsString());
        // For example, the row holds the dial code followed by 88887777, and the name Ana and Mora
        // joined with one space.
        assertEquals(dialCode + "88887777", row.get("phone").getAsString());
        assertEquals("Ana Mora", row.get("name").getAsString());
        assertEquals(14, row.get("product_id").getAsInt());
        // Subscribing stores is_active = 1 in preferences.
        assertEquals(1, context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt("is_active", 0));

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Backend.shows(confirm.getWindow().getDecorView(), context.getString(R.string.confirmation_email_title_subscribe)));
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The panel swap happens after the positive button is pressed, once 1100 ms of main-looper
        // time has run, and then the form is gone and the roles show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.GONE, form.getVisibility());
        assertEquals(View.VISIBLE, roles.getVisibility());

        // Each role button logs in as that role's demo user and opens MainActivity.
        int[] buttons = {R.id.btn_demo, R.id.btn_foreman, R.id.btn_mechanic, R.id.btn_resection};
        // users[i] is the account expected for buttons[i], so the two arrays must stay in the same
        // order.
        String[] users = {"demo@demo-shop.example", "demo.jefe.taller@demo-shop.example",
                "demo.mecanico@demo-shop.example", "demo.recepcion@demo-shop.example"};
        for (int i = 0; i < buttons.length; i++) {
            String user = users[i];
            subscribe.findViewById(buttons[i]).performClick();
            // peekNextStartedActivity waits without consuming, so started() still reads the
            // MainActivity intent below.
            Backend.await(() -> shadowOf(subscribe).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), started(subscribe).getComponent().getClassName());
            User loggedIn = GlobalContext.getInstance().getUser_2();
            assertEquals(user, loggedIn.getEmail());
            assertTrue(subscribe.isFinishing());
        }

        // Coming back subscribed shows the role buttons at once; back wipes all but is_active.
        SubscribeActivity again = Robolectric.buildActivity(SubscribeActivity.class, toSubscribe).setup().get();
        // The new instance shows the role buttons at once.
        assertEquals(View.GONE, again.findViewById(R.id.ly_subscribe).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.ly_users).getVisibility());
        // Back clears every preference except is_active = 1, drops the session user and returns to
        // the guide at NUM_FRAGMENTS; the -1 default makes a missing extra fail the check.
        again.onBackPressed();
        Backend.settle();
        assertEquals(Collections.singletonMap("is_active", 1),
                context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getAll());
        assertNull(GlobalContext.getInstance().getUser_2());
        Intent toGuide = started(again);
        assertEquals(UserGuideActivity.class.getName(), toGuide.getComponent().getClassName());
        assertEquals(UserGuideActivity.NUM_FRAGMENTS, toGuide.getIntExtra("position", -1));
        assertTrue(again.isFinishing());
    }
}
