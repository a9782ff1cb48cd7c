/*
 * Follows a purchase from the guide's last page to the buy screen, then through the three-step
 * registration form that stores the purchase on the server. openBuyFromGuide reaches the buy
 * screen by clicking the buy button on page 7 and building the activity from the intent that click
 * recorded. A swappable PaymentGateway decides whether paying succeeds. The setup saves the
 * default gateway and the teardown puts it back, so a test that installs the paid gateway cannot
 * leak it into later tests. The count of "purchases" rows is read before and after each step to
 * show whether anything was stored.
 */
package com.teltevo.tallerbike.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.config.Countries;
import com.teltevo.tallerbike.dialog.DialogPurchaseRegistration;
import com.teltevo.tallerbike.fragment.userGuide.LastUserGuideFragment;
import com.teltevo.tallerbike.model.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubs.payment.PaymentGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying a licence (guide → PayPalActivity) and registering the purchase with the vendor. */
@RunWith(RobolectricTestRunner.class)
public class BuyLicenceTest {

    /**
     * The id the paid gateway reports; it must arrive unchanged in the Purchase extra, on the
     * receipt and in the stored row.
     */
    private static final String TRANSACTION = "PAY-7XK2-0042";

    private final Context context = RuntimeEnvironment.getApplication();
    private PaymentGateway defaultGateway;
    /**
     * Holds one "description amount" entry per charge. The first test compares its toString with a
     * single expected entry, so an extra or missing charge fails.
     */
    private final List<String> charged = new ArrayList<>();

    /** Test-only gateway: the payment service answering paid with a transaction id. */
    private final PaymentGateway paid = new PaymentGateway() {
        @Override
        public void pay(String description, double amount, Result result) {
            // amount is a double, so a price of 120 is appended as "120.0".
            charged.add(description + " " + amount);
            result.onPaid(TRANSACTION);
        }
    };

    @Before
    public void pointAtStubServer() {
        Backend.outsideServices();
        // Saved before any test replaces it; restoreGateway runs after every test, failing ones
        // included.
        defaultGateway = PaymentGateway.get();
    }

    @After
    public void restoreGateway() {
        PaymentGateway.set(defaultGateway);
    }

    private PayPalActivity openBuyFromGuide() {
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_content);
        // Index 7 must hold LastUserGuideFragment, which is checked below; settle() lets the pager
        // finish creating that page before its view is used.
        pager.setCurrentItem(7);
        Backend.settle();
        Fragment last = (Fragment) pager.getAdapter().instantiateItem(pager, 7);
        assertTrue(last instanceof LastUserGuideFragment);
        last.getView().findViewById(R.id.btn_to_buy).performClick();
        // Pops the intent the click recorded; the buy activity is built from this same intent so
        // it receives whatever extras the guide put in.
        Intent toBuy = shadowOf(guide).getNextStartedActivity();
        assertEquals(PayPalActivity.class.getName(), toBuy.getComponent().getClassName());
        return Robolectric.buildActivity(PayPalActivity.class, toBuy).setup().get();
    }

    @Test
    public void buyingALicenceRegistersOnlyAPaidCharge() {
        PayPalActivity buy = openBuyFromGuide();
        View screen = buy.getWindow().getDecorView();
        assertTrue(Backend.shows(screen, "License, one year"));
        assertTrue(Backend.shows(screen, "$ 120.00"));

        // The default payment service answers unpaid: the user is told and nothing goes on.
        int stored = Backend.server().rows("purchases").size();
        buy.findViewById(R.id.btn_pay).performClick();
        // Waits until the not-completed message is on screen; after that, no activity may have
        // been started and the screen must still be open.
        Backend.await(() -> Backend.shows(screen, context.getString(R.string.payment_not_completed)));
        assertNull(shadowOf(buy).getNextStartedActivity());
        assertEquals(stored, Backend.server().rows("purchases").size());
        assertFalse(buy.isFinishing());

        // Paid: the plan's amount is charged and the Purchase goes to the registration.
        PaymentGateway.set(paid);
        buy.findViewById(R.id.btn_pay).performClick();
        assertEquals("[License, one year 120.0]", charged.toString());
        // The registration is started for a result; the second test feeds that result back to the
        // buy screen.
        ShadowActivity.IntentForResult toRegister = shadowOf(buy).getNextStartedActivityForResult();
        assertEquals(PurchaseRegistrationActivity.class.getName(), toRegister.intent.getComponent().getClassName());
        // The Purchase travels as a Serializable extra under the key "item".
        Purchase purchase = (Purchase) toRegister.intent.getSerializableExtra("item");
        assertEquals(TRANSACTION, purchase.getTransaction_id());
        assertEquals("License, one year", purchase.getDescription());
        assertEquals("TallerBike", purchase.getProduct_name());
        assertEquals(120.0, purchase.getSub_total(), 0);
        assertEquals(0.0, purchase.getDiscount(), 0);
        assertEquals(120.0, purchase.getAmount(), 0);
        // Paying alone stores nothing; the row is written only when the registration is submitted.
        assertEquals(stored, Backend.server().rows("purchases").size());
    }

    @Test
    public void registeringThePurchaseChecksEachStepAndStoresItWithTheVendor() {
        // Installed before the screen opens, so the very first pay click succeeds.
        PaymentGateway.set(paid);
        PayPalActivity buy = openBuyFromGuide();
        buy.findViewById(R.id.btn_pay).performClick();
        ShadowActivity.IntentForResult toRegister = shadowOf(buy).getNextStartedActivityForResult();
        PurchaseRegistrationActivity register = Robolectric.buildActivity(PurchaseRegistrationActivity.class, toRegister.intent).setup().get();
        View screen = register.getWindow().getDecorView();

        // The receipt.
        assertTrue(Backend.shows(screen, "Address: " + Config.ADDRESS_DESIGN_SOFT));
        // Today's date in yyyy-MM-dd with Locale.US, so the digits are ASCII whatever the default
        // locale is.
        assertTrue(Backend.shows(screen, "Date: " + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())));
        assertTrue(Backend.shows(screen, "PayPal ID: " + TRANSACTION));
        assertEquals("License, one year", ((TextView) register.findViewById(R.id.tv_plan)).getText().toString());
        assertEquals("TallerBike", ((TextView) register.findViewById(R.id.tv_product)).getText().toString());
        // The receipt prints amounts in the double's default form, "$ 120.0", while the buy screen
        // showed "$ 120.00".
        assertEquals("$ 120.0", ((TextView) register.findViewById(R.id.tv_sub_total)).getText().toString());
        assertEquals("$ 0.0", ((TextView) register.findViewById(R.id.tv_discount)).getText().toString());
        assertEquals("$ 120.0", ((TextView) register.findViewById(R.id.tv_amount)).getText().toString());

        // The form has three layouts shown one at a time; btn_register moves to the next step and
        // submits from the last one.
        View company = register.findViewById(R.id.ly_company);
        View address = register.findViewById(R.id.ly_address);
        View contact = register.findViewById(R.id.ly_contact);
        View next = register.findViewById(R.id.btn_register);
        String required = context.getString(R.string.required_field);

        // Company step: the name is required.
        next.performClick();
        assertEquals(View.VISIBLE, company.getVisibility());
        EditText companyName = register.findViewById(R.id.txt_company_name);
        next.performClick();
        // String.valueOf turns a missing (null) error into "null", so the comparison fails instead
        // of throwing.
        assertEquals(required, String.valueOf(companyName.getError()));
        assertEquals(View.VISIBLE, company.getVisibility());
        companyName.setText("Bicis Mora S.A.");
        ((EditText) register.findViewById(R.id.txt_tradename)).setText("Bicis Mora");
        next.performClick();
        assertEquals(View.GONE, company.getVisibility());
        assertEquals(View.VISIBLE, address.getVisibility());

        // Address step: country and city are required; the spinner fills the country.
        EditText country = register.findViewById(R.id.tv_country);
        EditText city = register.findViewById(R.id.txt_city);
        // Clearing the country makes both required errors appear on one click, and the step must
        // stay on screen.
        country.setText("");
        next.performClick();
        assertEquals(required, String.valueOf(country.getError()));
        assertEquals(required, String.valueOf(city.getError()));
        assertEquals(View.VISIBLE, address.getVisibility());
        ((Spinner) register.findViewById(R.id.sp_country)).setSelection(52);
        Backend.await(() -> country.getText().length() > 0);
        assertEquals(Countries.COUNTRIES.get(52).getName(), country.getText().toString());
        city.setText("Heredia");
        next.performClick();
        assertEquals(View.VISIBLE, contact.getVisibility());

        // Contact step: e-mail, phone and manager are checked; nothing is sent until they pass.
        EditText email = register.findViewById(R.id.txt_email);
        EditText phone = register.findViewById(R.id.txt_phone);
        EditText manager = register.findViewById(R.id.txt_managers_name);
        // Counted before the invalid submit, so the comparison below proves nothing was sent while
        // any field failed.
        int stored = Backend.server().rows("purchases").size();
        // An address with no domain part must fail the e-mail check, and the empty phone and
        // manager fields must show the required error.
        email.setText("ana.mora");
        next.performClick();
        // settle() runs any pending work, so a request the click might have queued would reach the
        // server before the count is compared.
        Backend.settle();
        assertEquals(context.getString(R.string.error_invalid_email), String.valueOf(email.getError()));
        assertEquals(required, String.valueOf(phone.getError()));
        assertEquals(required, String.valueOf(manager.getError()));
        assertEquals(stored, Backend.server().rows("purchases").size());

        email.setText("ana.mora@example.com");
        phone.setText("+506 8888 7777");
        manager.setText("Ana Mora");
        next.performClick();
        // The confirmation dialog marks the end of the submit, so the rows are read only after it
        // appears.
        Backend.await(() -> register.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DialogPurchaseRegistration));

        List<JsonObject> rows = Backend.server().rows("purchases");
        assertEquals(stored + 1, rows.size());
        // The new row is appended after the existing ones, so its index equals the earlier count.
        JsonObject row = rows.get(stored);
        assertEquals(TRANSACTION, row.get("transaction_id").getAsString());
        assertEquals("License, one year", row.get("description").getAsString());
        assertEquals(120.0, row.get("amount").getAsDouble(), 0);
        assertEquals("Bicis Mora S.A.", row.get("company_name").getAsString());
        assertEquals("Bicis Mora", row.get("tradename").getAsString());
        assertEquals(Countries.COUNTRIES.get(52).getName(), row.get("country").getAsString());
        assertEquals("Heredia", row.get("city").getAsString());
        assertEquals("ana.mora@example.com", row.get("email").getAsString());
        assertEquals("+506 8888 7777", row.get("phone").getAsString());
        assertEquals("Ana Mora", row.get("managers_name").getAsString());
        assertEquals(2, row.get("is_paid").getAsInt());

        // The confirmation names the manager and the e-mail; OK returns RESULT_OK to the buy screen.
        DialogFragment dialog = (DialogFragment) register.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogPurchaseRegistration).findFirst().get();
        View dialogView = dialog.getDialog().getWindow().getDecorView();
        assertTrue(Backend.shows(dialogView, "Thank you, Ana Mora! Your purchase has been registered."));
        assertTrue(Backend.shows(dialogView, "We will send the details of your license to ana.mora@example.com."));
        // OK must set RESULT_OK and finish the registration screen.
        dialogView.findViewById(R.id.btn_ok).performClick();
        Backend.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(register.isFinishing());

        // Delivers the registration's result to the buy activity; on RESULT_OK it must finish too,
        // so the user does not return to the buy screen.
        shadowOf(buy).receiveResult(toRegister.intent, Activity.RESULT_OK, null);
        assertTrue(buy.isFinishing());
    }
}
