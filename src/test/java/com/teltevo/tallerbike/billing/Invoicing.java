package com.teltevo.tallerbike.billing;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.GenerateInvoiceActivity;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.orders.OrderListTest;
import com.teltevo.tallerbike.orders.Seed;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The way to an order's invoice screen and what is done there, shared by the billing tests. */
final class Invoicing {

    private Invoicing() {
    }

    /** Order 1004, at the invoice step, billed to Ana Rojas: its brake service and a pair of brake pads. */
    static void orderAtTheInvoiceStep() {
        Seed.row("orders", 4).addProperty("client_id", 1);
        JsonObject part = new JsonObject();
        part.addProperty("id", 50);
        part.addProperty("order_id", 4);
        part.addProperty("order_service_item_id", 5);
        part.addProperty("product_id", 1);
        part.addProperty("name", "Brake pads (pair)");
        part.addProperty("price", 5650.0);
        part.addProperty("quantity", 1.0);
        part.addProperty("apply_iva", 1);
        Backend.server().rows("order_products").add(part);
    }

    /** The invoice screen of the order with that number, as the order list opens it, its lines loaded. */
    static GenerateInvoiceActivity invoiceScreen(String email, String number) {
        return invoiceScreen(Backend.logIn(email, "DEMO_PASSWORD"), number);
    }

    static GenerateInvoiceActivity invoiceScreen(MainActivity main, String number) {
        GenerateInvoiceActivity screen = Robolectric.buildActivity(GenerateInvoiceActivity.class,
                OrderListTest.opened(OrderListTest.openOrders(main), number, GenerateInvoiceActivity.class)).setup().get();
        RecyclerView lines = screen.findViewById(R.id.rv_list);
        Backend.await(() -> lines.getAdapter().getItemCount() > 0 && lines.findViewHolderForAdapterPosition(0) != null);
        Backend.settle();
        return screen;
    }

    /** Both signatures, then the invoice button. */
    static void signAndInvoice(GenerateInvoiceActivity screen) {
        Backend.sign(screen.findViewById(R.id.signature_client), 30);
        Backend.sign(screen.findViewById(R.id.signature_boss), 30);
        screen.findViewById(R.id.fab_generate_invoice).performClick();
    }

    /** Picks the register at that position in the register dialog. */
    static void chooseRegister(FragmentActivity activity, int position) {
        RecyclerView registers = Backend.dialog(activity, com.teltevo.tallerbike.dialog.invoice.DialogCashSelect.class).getDialog().findViewById(R.id.rv_cash_admin);
        Backend.await(() -> registers.findViewHolderForAdapterPosition(position) != null);
        registers.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The payment dialog, once the invoice data and both signatures are stored. */
    static Dialog paymentDialog() {
        JsonObject order = Seed.row("orders", GlobalContext.getInstance().getCurrent_order().getId());
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.rg_payment_type) != null
                && order.has("boss_signature") && order.has("client_invoice_signature"));
        return ShadowDialog.getLatestDialog();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the invoice screen's own view with that id (the lines hold views of the same ids). */
    static String summary(GenerateInvoiceActivity screen, int id) {
        View found = find(screen.findViewById(R.id.container), id);
        return ((TextView) found).getText().toString();
    }

    private static View find(View root, int id) {
        if (root.getId() == id) return root;
        if (root instanceof android.view.ViewGroup && !(root instanceof RecyclerView))
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        return null;
    }
}
