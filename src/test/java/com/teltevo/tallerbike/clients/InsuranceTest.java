/*
 * Robolectric tests for a client's insurance policy and contact lists in the client form, and for
 * the two chooser dialogs that link more of them. rows turns a list into strings, marking the add
 * row and deletable rows, so each state can be checked with one comparison. The first test edits
 * an existing client and follows the server's policy and contact link tables as links are added
 * and removed. The second shows that adding a policy to a new client first saves the client while
 * the form stays open.
 */
package com.teltevo.tallerbike.clients;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.AddClientActivity;
import com.teltevo.tallerbike.activity.ClientActivity;
import com.teltevo.tallerbike.dialog.client.DialogChooseInsuranceContact;
import com.teltevo.tallerbike.dialog.client.DialogChooseInsurancePolicy;
import com.teltevo.tallerbike.model.client.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A client's insurance policies and their contacts, in the client form and its two choosers. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceTest {

    /** What a list shows: each row's first text, or "+" for the add row; "*" marks a row with the delete menu. */
    static List<String> rows(RecyclerView list, int textId) {
        // This only works while every row is laid out, because it reads each row through
        // findViewHolderForAdapterPosition.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            String text = row.findViewById(R.id.btn_add).isShown() ? "+"
                    : ((android.widget.TextView) row.findViewById(textId)).getText().toString();
            // A visible toolbarCard means the row has the delete menu, so it is marked with "*".
            shown.add(text + (row.findViewById(R.id.toolbarCard).isShown() ? "*" : ""));
        }
        return shown;
    }

    @Test
    public void addAndRemoveAPolicyAndAContact() {
        // These are the link tables; the test removes each link it adds, so the counts end where
        // they started.
        List<JsonObject> policies = Backend.server().rows("client_insurance_policies");
        List<JsonObject> contacts = Backend.server().rows("client_insurance_contacts");
        ClientActivity clients = ClientListTest.openClients("demo.recepcion@demo-shop.example");
        RecyclerView list = ClientListTest.list(clients);
        Backend.await(() -> list.getAdapter().getItemCount() == 5);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent edit = shadowOf(clients).getNextStartedActivityForResult().intent;
        AddClientActivity form = Robolectric.buildActivity(AddClientActivity.class, edit).setup().get();
        RecyclerView policyList = form.findViewById(R.id.rv_insurance_carrier);
        RecyclerView contactList = form.findViewById(R.id.rv_insurance_contact);
        Backend.await(() -> policyList.getAdapter().getItemCount() == 2);
        // The existing client has one policy, followed by the add row.
        assertEquals("[Bike Shield Basic*, +]", rows(policyList, R.id.tv_name_insure).toString());

        // The chooser offers the company's other policies; one is linked.
        policyList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_add).performClick();
        DialogChooseInsurancePolicy choosePolicy = Backend.dialog(form, DialogChooseInsurancePolicy.class);
        RecyclerView offered = choosePolicy.getDialog().findViewById(R.id.rv_list);
        Backend.await(() -> offered.getAdapter().getItemCount() == 2);
        // Tapping an offered policy takes it out of the chooser, and ok adds it to the form, which
        // then shows three rows while the policy link table holds two rows.
        assertEquals("[Rider Plus, Velo Total]", rows(offered, R.id.tv_name_insure).toString());
        offered.findViewHolderForAdapterPosition(0).itemView.performClick();
        Backend.await(() -> offered.getAdapter().getItemCount() == 1);
        choosePolicy.getDialog().findViewById(R.id.ibtn_ok).performClick();
        Backend.await(() -> policyList.getAdapter().getItemCount() == 3);
        assertEquals("[Bike Shield Basic*, Rider Plus*, +]", rows(policyList, R.id.tv_name_insure).toString());
        assertEquals(2, policies.size());

        // Its contacts: none linked yet; the chooser links the only one and closes.
        policyList.findViewHolderForAdapterPosition(1).itemView.performClick();
        Backend.await(() -> contactList.getAdapter().getItemCount() == 1);
        assertEquals("Rider Plus", ((android.widget.TextView) form.findViewById(R.id.tv_insurance_pilicy)).getText().toString());
        contactList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_add).performClick();
        DialogChooseInsuranceContact chooseContact = Backend.dialog(form, DialogChooseInsuranceContact.class);
        RecyclerView offeredContacts = chooseContact.getDialog().findViewById(R.id.rv_list);
        // Tapping the only offered contact links it and closes the chooser with no ok button.
        Backend.await(() -> offeredContacts.getAdapter().getItemCount() == 1);
        assertEquals("[Sofía Quesada]", rows(offeredContacts, R.id.tv_name).toString());
        offeredContacts.findViewHolderForAdapterPosition(0).itemView.performClick();
        Backend.await(() -> contactList.getAdapter().getItemCount() == 2);
        assertFalse(chooseContact.isAdded());
        assertEquals("[Sofía Quesada*, +]", rows(contactList, R.id.tv_name).toString());
        assertEquals(2, contacts.size());

        // Removing the contact, then the policy, unlinks them.
        ((Toolbar) contactList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.toolbarCard)).getMenu().performIdentifierAction(R.id.item_delete, 0);
        Backend.await(() -> contactList.getAdapter().getItemCount() == 1);
        assertEquals(1, contacts.size());
        ((Toolbar) policyList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.toolbarCard)).getMenu().performIdentifierAction(R.id.item_delete, 0);
        Backend.await(() -> policyList.getAdapter().getItemCount() == 2);
        assertEquals("[Bike Shield Basic*, +]", rows(policyList, R.id.tv_name_insure).toString());
        assertEquals(1, policies.size());
    }

    @Test
    public void aPolicyForANewClientSavesTheClientFirstAndKeepsTheFormOpen() {
        // Signs in without opening the list, because the form is started directly as a new client.
        Backend.logIn("demo.recepcion@demo-shop.example", "DEMO_PASSWORD");
        List<JsonObject> rows = Backend.server().rows("clients");
        int before = rows.size();
        try {
            Intent add = new Intent(RuntimeEnvironment.getApplication(), AddClientActivity.class).putExtra("action_type", 1)
                    .putExtra("item", new Client()).putExtra("group_position", 0);
            AddClientActivity form = Robolectric.buildActivity(AddClientActivity.class, add).setup().get();
            AddClientTest.type(form, R.id.txt_name, "Julia Seguro");
            RecyclerView policyList = form.findViewById(R.id.rv_insurance_carrier);
            // Waits until the add row is laid out before reading it.
            Backend.await(() -> policyList.findViewHolderForAdapterPosition(0) != null);
            assertEquals("[+]", rows(policyList, R.id.tv_name_insure).toString());
            policyList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_add).performClick();
            // Saved: the form holds the stored client once its progress dialog closes.
            Backend.await(() -> rows.size() == before + 1 && !ShadowDialog.getLatestDialog().isShowing());
            Backend.settle();
            // The form is still open after that save.
            assertFalse(form.isFinishing());
            policyList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_add).performClick();
            RecyclerView offered = Backend.dialog(form, DialogChooseInsurancePolicy.class).getDialog().findViewById(R.id.rv_list);
            // The second tap opens the chooser; it offers three policies, since the new client has
            // none linked yet.
            Backend.await(() -> offered.getAdapter().getItemCount() == 3);
            assertTrue(rows.get(before).get("name").getAsString().equals("Julia Seguro"));
        } finally {
            while (rows.size() > before) rows.remove(before);
        }
    }
}
