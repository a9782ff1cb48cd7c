/*
 * Walks a bicycle order through the reception wizard of CarCareActivity and checks, after each
 * step, what reached the stub server's rows. newOrder seeds vehicle 50 with no details and order
 * 1050, copied from order 1002 at step 0, and adds repair_order_steps rows with show_step 0 for
 * steps 9 and 10. Tests then move current_step or the client so the order opens where they need
 * it, and reach it through the order list with the reception helper. The other helpers read the
 * step names, reach the current step's content list, press next, answer dialogs and return a
 * gallery pick, and each test waits or settles before every assertion.
 */
package com.teltevo.tallerbike.orders;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.CarCareActivity;
import com.teltevo.tallerbike.activity.CarRepairActivity;
import com.teltevo.tallerbike.dialog.order.DialogOutOrder;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.teltevo.tallerbike.dialog.DialogChoosePhoto;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import com.teltevo.tallerbike.fragment.carcare.CarDetailsFragment;
import com.teltevo.tallerbike.fragment.carcare.ChooseAssetsFragment;
import com.teltevo.tallerbike.fragment.carcare.ChooseStyleFragment;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reception wizard of a bicycle order: each step stores its part on the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ReceptionTest {

    /**
     * Each test runs inside its own Seed rule, whose rows newOrder and the tests change before the
     * order is opened.
     */
    @Rule
    public final Seed seed = new Seed();

    /** Opens the order from the order list as the user does: it opens at its current step. */
    static CarCareActivity reception(String email, String number) {
        // Goes through the list search and click, so the wizard opens at whatever current_step the
        // row holds.
        Intent open = OrderListTest.opened(OrderListTest.openOrders(email), number, CarCareActivity.class);
        CarCareActivity wizard = Robolectric.buildActivity(CarCareActivity.class, open).setup().get();
        // The wait on the step list and the following settle give callers a wizard whose current
        // step is already on screen.
        Backend.await(() -> ((RecyclerView) wizard.findViewById(R.id.rv_list)).getAdapter().getItemCount() > 0);
        Backend.settle();
        return wizard;
    }

    /** The step names in order, the selected one in brackets. */
    static List<String> steps(CarCareActivity wizard) {
        RecyclerView steps = wizard.findViewById(R.id.rv_list);
        List<String> names = new ArrayList<>();
        // Each position is bound into a detached holder of view type 0, so every step name is read
        // even when off screen.
        for (int i = 0; i < steps.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = steps.getAdapter().createViewHolder(steps, 0);
            steps.getAdapter().bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    static RecyclerView list(CarCareActivity wizard) {
        // The wizard has two lists with this id. Searching inside lay_content gives the current
        // step's content, while wizard.findViewById gives the step list that steps reads.
        return wizard.findViewById(R.id.lay_content).findViewById(R.id.rv_list);
    }

    static void next(CarCareActivity wizard) {
        // Presses the floating next button and settles, so a refusal message or the following step
        // is in place before the caller checks.
        wizard.findViewById(R.id.fab_next).performClick();
        Backend.settle();
    }

    /** A new order at the first step, with a bike that has nothing yet; the bodywork steps are off. */
    static void newOrder() {
        // The bike row holds only id 50, company 1 and an empty plaque. Later assertions read
        // style_id, brand_id, model_id, color and chassis from vehicles row 50.
        JsonObject bike = new JsonObject();
        bike.addProperty("id", 50);
        bike.addProperty("company_id", 1);
        bike.addProperty("plaque", "");
        Backend.server().rows("vehicles").add(bike);
        // The deep copy leaves order 1002 untouched. Id, number, vehicle and step are overwritten,
        // and every other field, such as the client, is inherited.
        JsonObject order = Seed.row("orders", 2).deepCopy();
        order.addProperty("id", 50);
        order.addProperty("order_number", 1050);
        order.addProperty("vehicle_id", 50);
        order.addProperty("current_step", 0);
        Backend.server().rows("orders").add(order);
        // One row per step, each with company_id 1, is_carwash 0 and show_step 0.
        for (int step : new int[]{9, 10}) {
            JsonObject off = new JsonObject();
            off.addProperty("company_id", 1);
            off.addProperty("step_id", step);
            off.addProperty("is_carwash", 0);
            off.addProperty("show_step", 0);
            Backend.server().rows("repair_order_steps").add(off);
        }
    }

    @Test
    public void historyClientStyleAndBikeDetailsAreStored() {
        newOrder();
        CarCareActivity wizard = reception("demo.recepcion@demo-shop.example", "1050");
        // With these seeds the wizard lists exactly these eight step names, in this order.
        assertEquals("[Bicycle history, Select the customer, Choose the style, Bicycle details, Choose the parts of the bicycle, Photos, Damages to repair, Customer signature]",
                steps(wizard).toString());
        // History: the orders of this bike.
        Backend.await(() -> list(wizard).getAdapter().getItemCount() == 1);

        next(wizard);
        // The client step lists five clients, and the one at position 4 is picked, which the
        // server stores as client_id 5 on the order.
        Backend.await(() -> list(wizard).getAdapter().getItemCount() == 5 && list(wizard).findViewHolderForAdapterPosition(4) != null);
        list(wizard).findViewHolderForAdapterPosition(4).itemView.performClick();
        Backend.await(() -> Seed.row("orders", 50).get("client_id").getAsInt() == 5);
        Backend.settle();

        // Style: picking one goes on to the details and stores it on the bike.
        Backend.await(() -> list(wizard).getAdapter().getItemCount() == 4 && list(wizard).findViewHolderForAdapterPosition(1) != null);
        list(wizard).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The has check guards the get, because the new bike has no style_id until the pick is
        // stored. Position 1 of the four styles becomes style_id 2.
        Backend.await(() -> Seed.row("vehicles", 50).has("style_id") && Seed.row("vehicles", 50).get("style_id").getAsInt() == 2);
        Backend.settle();
        // The details are empty: the first "next" is refused and the details stay.
        Fragment details = wizard.getSupportFragmentManager().findFragmentById(R.id.lay_content);
        next(wizard);
        assertTrue(Backend.shows(wizard.getWindow().getDecorView(), wizard.getString(R.string.previos_steps_required)));
        assertEquals(details, wizard.getSupportFragmentManager().findFragmentById(R.id.lay_content));

        BetterSpinner brand = wizard.findViewById(R.id.sp_brand);
        // The listeners are called directly with null views. Brand position 0 then reloads the
        // model list to two entries, and model position 1 is picked. These are stored as brand_id
        // 1 and model_id 2.
        Backend.await(() -> brand.getAdapter() != null && brand.getAdapter().getCount() == 5);
        brand.getOnItemClickListener().onItemClick(null, null, 0, 0);
        BetterSpinner model = wizard.findViewById(R.id.sp_model);
        Backend.await(() -> model.getAdapter().getCount() == 2);
        model.getOnItemClickListener().onItemClick(null, null, 1, 1);
        wizard.findViewById(R.id.btn_choose_color).performClick();
        // The colour dialog is accepted as shown, so only a non-zero colour is asserted, not a
        // specific one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.settle();
        ((EditText) wizard.findViewById(R.id.txt_chassis)).setText("WTU-777");
        next(wizard);
        // The wait is on chassis, written when the details are saved. After that, current_step is
        // 2 and the parts fragment is shown.
        Backend.await(() -> Seed.row("vehicles", 50).has("chassis"));
        Backend.settle();
        JsonObject bike = Seed.row("vehicles", 50);
        assertEquals(1, bike.get("brand_id").getAsInt());
        assertEquals(2, bike.get("model_id").getAsInt());
        assertNotEquals(0, bike.get("color").getAsInt());
        assertEquals("WTU-777", bike.get("chassis").getAsString());
        assertEquals(2, Seed.row("orders", 50).get("current_step").getAsInt());
        assertTrue(wizard.getSupportFragmentManager().findFragmentById(R.id.lay_content) instanceof ChooseAssetsFragment);
    }

    @Test
    public void theStyleStepShowsItsStylesAgainAfterARotation() {
        newOrder();
        // The client is set and current_step is 1, so the order opens at the style step. style_id
        // 1 makes the later pick of position 1, style 2, a visible change.
        Seed.row("orders", 50).addProperty("client_id", 5);
        Seed.row("orders", 50).addProperty("current_step", 1);
        // The bike has a style already; the user changes it.
        Seed.row("vehicles", 50).addProperty("style_id", 1);
        Intent open = OrderListTest.opened(OrderListTest.openOrders("demo.recepcion@demo-shop.example"), "1050", CarCareActivity.class);
        // Built with an ActivityController instead of the reception helper because recreate needs
        // the controller.
        ActivityController<CarCareActivity> controller = Robolectric.buildActivity(CarCareActivity.class, open).setup();
        Backend.await(() -> list(controller.get()) != null && list(controller.get()).getAdapter().getItemCount() == 4);
        Backend.settle();

        // Turning the device rebuilds the wizard on the style step, which fetches its styles again.
        controller.recreate();
        // After recreate, controller.get returns the new activity, so the earlier instance must
        // not be used.
        CarCareActivity wizard = controller.get();
        assertTrue(wizard.getSupportFragmentManager().findFragmentById(R.id.lay_content) instanceof ChooseStyleFragment);
        Backend.await(() -> list(wizard).getAdapter().getItemCount() == 4 && list(wizard).findViewHolderForAdapterPosition(1) != null);
        Backend.settle();
        // A pick still goes on to the details and stores it on the bike.
        list(wizard).findViewHolderForAdapterPosition(1).itemView.performClick();
        Backend.await(() -> Seed.row("vehicles", 50).get("style_id").getAsInt() == 2);
        Backend.settle();
        assertTrue(wizard.getSupportFragmentManager().findFragmentById(R.id.lay_content) instanceof CarDetailsFragment);
    }

    /** The dialog fragment of that type the wizard's step shows, or null. */
    static <T extends Fragment> T dialog(Fragment step, Class<T> type) {
        // Only the step's child fragments are searched, and the first of the requested type is
        // returned.
        for (Fragment fragment : step.getChildFragmentManager().getFragments())
            if (type.isInstance(fragment)) return type.cast(fragment);
        return null;
    }

    /** Answers a gallery pick started by the step with a new picture file. */
    static void galleryPicture(CarCareActivity wizard) throws IOException {
        Intent pick = Seed.started(wizard, Intent.ACTION_PICK);
        // The ACTION_PICK intent is answered with a file URI from Backend.picture. The wait then
        // holds until the AsyncTask pool has completed as many tasks as it was given.
        shadowOf(wizard).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Backend.picture("gallery.jpg"))));
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Backend.await(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
    }

    static View row(CarCareActivity wizard, int position, int id) {
        // The row must be laid out, or findViewHolderForAdapterPosition returns null and this
        // throws.
        return list(wizard).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void partsPhotosAndDamagesAreStored() throws IOException {
        newOrder();
        // current_step 3 opens the order at the parts step.
        Seed.row("orders", 50).addProperty("current_step", 3);
        CarCareActivity wizard = reception("demo.recepcion@demo-shop.example", "1050");
        // Parts: the bell, in fair state, and the parts shown in the PDF.
        Backend.await(() -> list(wizard).getAdapter().getItemCount() == 5 && list(wizard).findViewHolderForAdapterPosition(4) != null);
        ((SwitchCompat) row(wizard, 1, R.id.sw_part)).setChecked(true);
        // Switching the part on creates one order_assets row. The wait also needs that switch to
        // be enabled again before the state switch of the same row is touched.
        Backend.await(() -> Seed.rows("order_assets", "order_id", 50).size() == 1 && row(wizard, 1, R.id.sw_part).isEnabled());
        Backend.settle();
        ((SwitchCompat) row(wizard, 1, R.id.sw_regular)).setChecked(true);
        // The state switch sets status_id 2 on that row, and the row at position 1 is asset 2.
        Backend.await(() -> Seed.rows("order_assets", "order_id", 50).get(0).get("status_id").getAsInt() == 2);
        Backend.settle();
        assertEquals(2, Seed.rows("order_assets", "order_id", 50).get(0).get("asset_id").getAsInt());
        ((SwitchCompat) wizard.findViewById(R.id.sw_is_assets_enable)).setChecked(true);

        // Photos: one from the gallery, shown in the PDF, then another deleted.
        next(wizard);
        // The show-in-PDF switch set before next is stored as is_assets_enable 1 on the order.
        Backend.await(() -> Seed.row("orders", 50).get("is_assets_enable").getAsInt() == 1);
        Backend.settle();
        Fragment photos = wizard.getSupportFragmentManager().findFragmentById(R.id.lay_content);
        // Two rounds of add, gallery and pick. count is copied into a local for the lambda, and
        // each round waits for its new row, with its delete button shown, before the next round.
        for (int i = 0; i < 2; i++) {
            wizard.findViewById(R.id.ibtn_add_photo).performClick();
            Backend.await(() -> dialog(photos, DialogChoosePhoto.class) != null);
            dialog(photos, DialogChoosePhoto.class).getDialog().findViewById(R.id.btn_gallery).performClick();
            galleryPicture(wizard);
            int count = i + 1;
            Backend.await(() -> Seed.rows("order_photos", "order_id", 50).size() == count && list(wizard).findViewHolderForAdapterPosition(count - 1) != null
                    && row(wizard, count - 1, R.id.ibtn_delete).isShown());
        }
        ((SwitchCompat) row(wizard, 0, R.id.sw_is_photo_enable)).setChecked(true);
        // The first photo's switch is stored as is_enable 1 on its order_photos row.
        Backend.await(() -> Seed.rows("order_photos", "order_id", 50).get(0).get("is_enable").getAsInt() == 1);
        Backend.settle();
        String second = Seed.rows("order_photos", "order_id", 50).get(1).get("file").getAsString();
        // Uploaded photos are keyed by upload/order_photos/200/ and the stored file name. The
        // second photo's key is present before its delete and gone after it.
        assertTrue(Backend.server().uploads.containsKey("upload/order_photos/200/" + second));
        row(wizard, 1, R.id.ibtn_delete).performClick();
        Backend.await(() -> Seed.rows("order_photos", "order_id", 50).size() == 1 && list(wizard).getAdapter().getItemCount() == 1);
        Backend.settle();
        assertFalse(Backend.server().uploads.containsKey("upload/order_photos/200/" + second));

        // The first next leaves the photos for the damages step, and the second stores the text on
        // order 50.
        next(wizard);
        ((EditText) wizard.findViewById(R.id.txt_damages)).setText("Bent rear wheel");
        next(wizard);
        Backend.await(() -> Seed.row("orders", 50).get("damages").getAsString().equals("Bent rear wheel"));
        Backend.settle();
    }

    static void answer(int button) {
        android.app.Dialog latest = ShadowDialog.getLatestDialog();
        // The latest dialog can be a framework AlertDialog or an AndroidX one, which do not share
        // a class, so each is cast to its own type. Any other dialog type throws
        // ClassCastException.
        if (latest instanceof AlertDialog) ((AlertDialog) latest).getButton(button).performClick();
        else ((androidx.appcompat.app.AlertDialog) latest).getButton(button).performClick();
        Backend.settle();
    }

    @Test
    public void theSignatureIsRequiredThenStoredTheOrderMailedAndTheWorkshopOpens() {
        // External storage is pointed two levels above Config.IMG_DIR, so that directory lies
        // inside it, and the write permission is granted before the wizard opens.
        ShadowEnvironment.setExternalStorageDirectory(new File(com.teltevo.tallerbike.config.Config.IMG_DIR).getParentFile().getParentFile().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        newOrder();
        Seed.row("orders", 50).addProperty("client_id", 5);
        // The client is set to 5 and the order opens at step 6.
        Seed.row("orders", 50).addProperty("current_step", 6);
        CarCareActivity wizard = reception("demo.recepcion@demo-shop.example", "1050");

        // Back asks first; "no" stays.
        wizard.onBackPressed();
        Backend.await(() -> wizard.getSupportFragmentManager().findFragmentByTag("") instanceof DialogOutOrder);
        DialogOutOrder leave = (DialogOutOrder) wizard.getSupportFragmentManager().findFragmentByTag("");
        // The leave dialog shows the order number, and its cancel button keeps the wizard running.
        assertEquals("Order # 1050", ((TextView) leave.getDialog().findViewById(R.id.tv_plaque)).getText().toString());
        leave.getDialog().findViewById(R.id.ibtn_cancel).performClick();
        Backend.settle();
        assertFalse(wizard.isFinishing());

        SignaturePad pad = wizard.findViewById(R.id.signature_pad);
        // Finishing with an empty pad shows the signature message and leaves current_step at 6 on
        // the server.
        wizard.findViewById(R.id.fab_finish).performClick();
        Backend.await(() -> Backend.shows(wizard.getWindow().getDecorView(), wizard.getString(R.string.write_client_signature)));
        assertEquals(6, Seed.row("orders", 50).get("current_step").getAsInt());

        Backend.sign(pad, 40);
        wizard.findViewById(R.id.fab_finish).performClick();
        // After signing, finish asks a question. That dialog is kept as ask so the next dialog can
        // be told apart from it by identity.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Yes stores one order_emails row with the client's address.
        Backend.await(() -> Seed.rows("order_emails", "order_id", 50).size() == 1);
        Backend.settle();
        assertEquals("elena.vargas@mail.example", Seed.rows("order_emails", "order_id", 50).get(0).get("email").getAsString());
        // Then it tells the mail went out.
        Backend.await(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        answer(AlertDialog.BUTTON_POSITIVE);
        // Accepting the second dialog starts the workshop screen and finishes the wizard. The
        // server then holds current_step 12 and a signature file name whose upload exists under
        // upload/signature/.
        Seed.started(wizard, CarRepairActivity.class);
        assertTrue(wizard.isFinishing());
        Backend.await(() -> Seed.row("orders", 50).get("current_step").getAsInt() == 12
                && !Seed.row("orders", 50).get("client_signature_photo").getAsString().isEmpty());
        assertTrue(Backend.server().uploads.containsKey("upload/signature/" + Seed.row("orders", 50).get("client_signature_photo").getAsString()));
    }

    @Test
    public void withoutRequiredSignatureTheReceptionEndsUnsigned() {
        newOrder();
        Seed.row("orders", 50).addProperty("client_id", 4);
        Seed.row("orders", 50).addProperty("current_step", 6);
        // The order is opened with the mechanic account and client 4. Finish alone starts the
        // workshop with no signature.
        CarCareActivity wizard = reception("demo.mecanico@demo-shop.example", "1050");
        wizard.findViewById(R.id.fab_finish).performClick();
        // Diego has no e-mail address: the workshop opens at once.
        Seed.started(wizard, CarRepairActivity.class);
        Backend.await(() -> Seed.row("orders", 50).get("current_step").getAsInt() == 12);
        Backend.settle();
        // The signature field stays the empty string and no mail row is stored.
        assertEquals("", Seed.row("orders", 50).get("client_signature_photo").getAsString());
        assertTrue(Seed.rows("order_emails", "order_id", 50).isEmpty());
    }
}
