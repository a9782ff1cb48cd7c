package com.teltevo.tallerbike.clients;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.dialog.client.DialogAddClient;
import com.teltevo.tallerbike.model.client.Client;
import com.teltevo.tallerbike.utility.PatternFormatUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A client shown read-only (DialogAddClient in mode 3), with its phones, shown as
 * the order history, quote list, order options and suppliers show them, with a client the server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewClientTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private Client cooperative;

    @Before
    public void logIn() {
        main = Backend.logIn("demo.recepcion@demo-shop.example", "DEMO_PASSWORD");
        cooperative = new Gson().fromJson(Backend.server().rows("clients").get(2), Client.class);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
    }

    @Test
    public void viewAClientAndCallOneOfItsPhones() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        DialogAddClient.newInstance(3, cooperative, 0).show(main.getSupportFragmentManager(), "view_client");
        Backend.await(() -> main.getSupportFragmentManager().findFragmentByTag("view_client") != null);
        DialogAddClient view = (DialogAddClient) main.getSupportFragmentManager().findFragmentByTag("view_client");
        EditText name = view.getDialog().findViewById(R.id.txt_name);
        assertEquals("Cooperativa Ciclista del Valle", name.getText().toString());
        assertFalse(name.isEnabled());
        assertEquals("compras@coop-ciclista.example", ((EditText) view.getDialog().findViewById(R.id.txt_email)).getText().toString());
        assertEquals(PatternFormatUtility.CURRENCY_FORMAT(500000.0), ((EditText) view.getDialog().findViewById(R.id.txt_credit_limit)).getText().toString());
        assertTrue(((SwitchCompat) view.getDialog().findViewById(R.id.sw_exempt_customer)).isChecked());
        assertFalse(view.getDialog().findViewById(R.id.txt_phone).isShown());
        ImageView photo = view.getDialog().findViewById(R.id.cimg_photo);
        Backend.await(() -> photo.getDrawable() instanceof BitmapDrawable);

        RecyclerView phones = view.getDialog().findViewById(R.id.rv_list_phone);
        Backend.await(() -> phones.getChildCount() == 1);
        assertEquals("+506 2433 3333", ((TextView) phones.getChildAt(0).findViewById(R.id.btn_phone)).getText().toString());
        assertFalse(phones.getChildAt(0).findViewById(R.id.ibtn_delete).isShown());
        phones.getChildAt(0).findViewById(R.id.ibtn_call).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:50624333333"), call.getData());
    }
}
