/*
 * Robolectric tests that turn a seeded proforma into a repair order, either from the proforma list
 * or from the proforma editor, and check what is written to the in-memory backend. Each test
 * drives the screens through helpers from the list and editor tests. openedOrder then waits for
 * the order wizard to be started, checks its extras and returns the newest stored order, and rows
 * gathers that order's child rows. A proforma without services makes no order and opens the editor
 * instead, and the editor asks for a client before it makes an order.
 */
package com.teltevo.tallerbike.proformas;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.orders.Seed;
import com.teltevo.tallerbike.activity.CarCareActivity;
import com.teltevo.tallerbike.activity.ClientActivity;
import com.teltevo.tallerbike.activity.GenerateProformActivity;
import com.teltevo.tallerbike.activity.ProformaMainActivity;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.dialog.proforma.DialogWarning;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.stream.Collectors;

import static com.teltevo.tallerbike.proformas.ProformaEditorTest.dialog;
import static com.teltevo.tallerbike.proformas.ProformaEditorTest.edit;
import static com.teltevo.tallerbike.proformas.ProformaListTest.list;
import static com.teltevo.tallerbike.proformas.ProformaListTest.option;
import static com.teltevo.tallerbike.proformas.ProformaListTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A repair order made from a proforma, opened in the reception wizard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ProformaOrderTest {

    /**
     * The rule is given the proforma and proforma item collection names; the tests read and append
     * rows in these collections through Backend.server().
     */
    @Rule
    public final Seed seed = new Seed("proformas", "proforma_items");

    /** The order made last, once the wizard has been started on it. */
    static JsonObject openedOrder(android.app.Activity from) {
        // Only the head of the started-activity queue is peeked, so the wizard must be the next
        // activity started from this screen. The null checks skip intents with no explicit
        // component, and getNextStartedActivity below then takes the intent off the queue.
        Backend.await(() -> shadowOf(from).peekNextStartedActivity() != null && shadowOf(from).peekNextStartedActivity().getComponent() != null
                && shadowOf(from).peekNextStartedActivity().getComponent().getClassName().equals(CarCareActivity.class.getName()));
        Intent wizard = shadowOf(from).getNextStartedActivity();
        // The defaults make a missing extra fail: a missing flag reads false, and a missing step
        // reads -1, not 0.
        assertTrue(wizard.getBooleanExtra("isUpdateCurrentStep", false));
        assertEquals(0, wizard.getIntExtra("step", -1));
        List<JsonObject> orders = Backend.server().rows("orders");
        // The new order is taken to be the last row appended to the orders collection.
        JsonObject order = orders.get(orders.size() - 1);
        // The app's global current order must be this same row, so the wizard works on the order
        // just made.
        assertEquals(order.get("id").getAsInt(), GlobalContext.getInstance().getCurrent_order().getId());
        return order;
    }

    /**
     * Every row in the collection must carry an order_id, or getAsInt on the missing value throws.
     */
    static List<JsonObject> rows(String collection, int orderId) {
        return Backend.server().rows(collection).stream().filter(r -> r.get("order_id").getAsInt() == orderId).collect(Collectors.toList());
    }

    @Test
    public void theListMakesAnOrderFromAProformaAndOpensIt() {
        ProformaMainActivity proformas = ProformaListTest.openProformas();
        RecyclerView active = list(proformas, 0, 2);
        // Row 1 of the active list is the proforma with a service and two parts.
        option(proformas, active, 1, R.id.btn_add_order);
        JsonObject order = openedOrder(proformas);
        // The list screen closes itself once the wizard is started.
        assertTrue(proformas.isFinishing());
        assertEquals(1, order.get("from_proform_id").getAsInt());
        assertEquals(1, order.get("client_id").getAsInt());
        assertEquals(1007, order.get("order_number").getAsInt());
        List<JsonObject> services = rows("order_service_items", order.get("id").getAsInt());
        assertEquals(1, services.size());
        assertEquals("Replace brake pads", services.get(0).get("name").getAsString());
        assertEquals(2, services.get(0).get("service_item_id").getAsInt());
        List<JsonObject> parts = rows("order_products", order.get("id").getAsInt());
        assertEquals(2, parts.size());
        // Both part rows point at the one service row, so each product stays tied to the service
        // it came with.
        assertTrue(parts.stream().allMatch(p -> p.get("order_service_item_id").getAsInt() == services.get(0).get("id").getAsInt()));
    }

    @Test
    public void aProformaWithoutServicesMakesNoOrder() {
        ProformaMainActivity proformas = ProformaListTest.openProformas();
        RecyclerView active = list(proformas, 0, 2);
        // The order count is taken before the tap, so the last assertion shows that nothing was
        // added.
        int orders = Backend.server().rows("orders").size();
        option(proformas, active, 0, R.id.btn_add_order);
        Backend.await(() -> dialog(proformas, DialogWarning.class) != null);
        DialogFragment warning = dialog(proformas, DialogWarning.class);
        assertEquals(proformas.getString(R.string.proform_need_and_service),
                ((TextView) warning.getDialog().findViewById(R.id.tv_msj)).getText().toString());
        // OK opens the proforma, where a service can be added.
        warning.getDialog().findViewById(R.id.ibtn_ok).performClick();
        GenerateProformActivity editor = ProformaEditorTest.started(proformas, GenerateProformActivity.class);
        assertEquals(2, ((com.teltevo.tallerbike.model.proforma.Proforma) editor.getIntent().getSerializableExtra("item")).getId());
        assertEquals(orders, Backend.server().rows("orders").size());
    }

    @Test
    public void theEditorAsksForAClientFirst() {
        // This service row is added to proforma 2 so that it has a service. Without it, the editor
        // would warn instead of making an order.
        JsonObject service = new JsonObject();
        service.addProperty("proforma_id", 2);
        service.addProperty("type", 2);
        service.addProperty("service_id", 1);
        service.addProperty("name", "Adjust brakes");
        service.addProperty("price", 5650.0);
        service.addProperty("apply_iva", 1);
        service.addProperty("quantity", 1.0);
        Backend.server().rows("proforma_items").add(service);
        GenerateProformActivity editor = edit(0);
        editor.findViewById(R.id.btn_add_order).performClick();
        // The editor first opens a client picker for result with request code 52, rather than
        // making the order straight away.
        Backend.await(() -> shadowOf(editor).peekNextStartedActivityForResult() != null
                && shadowOf(editor).peekNextStartedActivityForResult().requestCode == 52);
        ShadowActivity.IntentForResult pick = shadowOf(editor).peekNextStartedActivityForResult();
        assertEquals(ClientActivity.class.getName(), pick.intent.getComponent().getClassName());
        ClientActivity clients = Backend.next(editor, ClientActivity.class);
        RecyclerView list = clients.findViewById(R.id.rv_list);
        // The picker's list loads asynchronously. The test waits for all five clients before
        // tapping the first.
        Backend.await(() -> list.getAdapter().getItemCount() == 5);
        row(list, 0).performClick();
        // Results are not passed back between activities on their own in this setup, so the
        // picker's result code and intent are handed to the editor by hand.
        shadowOf(editor).receiveResult(pick.intent, shadowOf(clients).getResultCode(), shadowOf(clients).getResultIntent());
        JsonObject order = openedOrder(editor);
        assertTrue(editor.isFinishing());
        assertEquals(2, order.get("from_proform_id").getAsInt());
        assertEquals(1, order.get("client_id").getAsInt());
        // The chosen client is also set on the global current order.
        assertEquals("Ana Rojas", GlobalContext.getInstance().getCurrent_order().getClient().getName());
        assertEquals(1, rows("order_service_items", order.get("id").getAsInt()).size());
        assertEquals(1, rows("order_products", order.get("id").getAsInt()).size());
        // The proforma itself is updated to client 1 after the order is made. The test waits for
        // this because the save completes asynchronously.
        Backend.await(() -> ProformaListTest.stored(2).get("client_id").getAsInt() == 1);
        // Lets pending backend work finish before the test ends.
        Backend.settle();
    }
}
