// Plain replacement of the workshop backend's endpoints that feed the PDFs (orders, invoices, reviews, credits) for tests and runs; not the real server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.BACKEND;
import static stubserver.StubServer.integer;
import static stubserver.StubServer.round;
import static stubserver.StubServer.text;

/**
 * Base URL + "api/v1/": what the PDF viewer reads besides the orders area's answers (see Orders).
 * Collections: orders, order_service_items, order_products, invoices (a sale as
 * model.invoice.Invoice, its lines in items_product / items_repair / ..., with tax_list) and
 * credits (as model.credit.Credit); a review's PDF is fed from the reviews (see Reviews).
 * Totals are worked out here from the stored lines; a taxed line's price includes its taxes.
 */
class Pdf {

    private static final String[] INVOICE_LINES = {"items_product", "items_repair", "items_painting", "items_review", "items_carwash"};

    static void register(StubServer s) {
        // id, size, app_id -> the order with its client, vehicle, symbol and everything its PDFs print.
        s.post(BACKEND + "order/get_order_details_for_pdf", r -> order(s, r, r.integer("id")));

        // company_id, order_id, get_all_product -> the order's lines to bill (InvoiceItem): its
        // service items, then their parts, each with its taxes.
        s.post(BACKEND + "order/items_for_invoice", r -> {
            JsonObject order = order(s, r, r.integer("order_id"));
            JsonArray answer = new JsonArray();
            for (JsonObject row : s.filter("order_service_items", i -> integer(i, "order_id") == integer(order, "id"))) {
                JsonObject item = invoiceItem(row, "", Products.taxes(s, "service_item_taxes", "service_item_id", integer(row, "service_item_id")));
                item.addProperty("isService", 1);
                answer.add(item);
            }
            for (JsonObject row : s.filter("order_products", p -> integer(p, "order_id") == integer(order, "id"))) {
                JsonObject product = s.find("products", "id", integer(row, "product_id"));
                JsonObject item = invoiceItem(row, product == null ? "" : text(product, "code"), row.has("tax_list")
                        ? row.getAsJsonArray("tax_list") : Products.taxes(s, "product_taxes", "product_id", integer(row, "product_id")));
                item.addProperty("isProduct", 1);
                answer.add(item);
            }
            return answer;
        });

        // id (the sale) -> the invoice with its client and its totals as Billing.sums gives them:
        // subtotal, discount, total_tax, total_exonerate, total and, for a credit sale, the
        // balance still owed (total less initial_payment).
        s.post(BACKEND + "invoice/get_invoice_for_pdf", r -> {
            JsonObject row = Backend.owned(s, r, "invoices", r.integer("id"));
            JsonObject invoice = row.deepCopy();
            for (String kind : INVOICE_LINES)
                if (!invoice.has(kind)) invoice.add(kind, new JsonArray());
            double[] sums = Billing.sums(invoice, INVOICE_LINES);
            invoice.addProperty("subtotal", sums[0]);
            invoice.addProperty("discount", sums[1]);
            invoice.addProperty("total_tax", sums[2]);
            invoice.addProperty("total_exonerate", sums[3]);
            double total = sums[4];
            invoice.addProperty("total", total);
            double paid = row.has("initial_payment") ? row.get("initial_payment").getAsDouble() : total;
            invoice.addProperty("initial_payment", paid);
            invoice.addProperty("current_credit_balance", round(total - paid));
            invoice.add("client", client(s, integer(row, "client_id")));
            invoice.addProperty("symbol", symbol(s, integer(row, "company_id")));
            return invoice;
        });

        // body Credit (its client, company and currency) -> CreditDetail: what the client still owes
        // over its credits in that company and currency, what was paid, and the payments made on
        // them (balance_list, oldest first).
        s.post(BACKEND + "credit/get_current_balance_by_client", r -> {
            JsonObject body = r.bodyObject();
            int clientId = integer(body, "client_id"), companyId = integer(body, "company_id"), currencyId = integer(body, "currency_id");
            Backend.user(s, r, companyId);
            List<JsonObject> credits = s.filter("credits", c -> integer(c, "client_id") == clientId
                    && integer(c, "company_id") == companyId && integer(c, "currency_id") == currencyId);
            List<JsonObject> payments = s.filter("credit_payments", p -> credits.stream().anyMatch(c -> integer(c, "id") == integer(p, "sale_id")));
            payments.sort(Comparator.comparing(p -> text(p, "date")));
            JsonObject detail = new JsonObject();
            detail.addProperty("client_id", clientId);
            detail.addProperty("current_credit_balance", round(credits.stream().mapToDouble(c -> c.get("current_credit_balance").getAsDouble()).sum()));
            detail.addProperty("total", round(credits.stream().mapToDouble(c -> c.get("total").getAsDouble()).sum()));
            detail.addProperty("total_payment", round(detail.get("total").getAsDouble() - detail.get("current_credit_balance").getAsDouble()));
            detail.add("balance_list", StubServer.array(payments));
            return detail;
        });
    }

    /** An order of one of the user's companies as the orders area answers it, with every list and text its PDFs read. */
    private static JsonObject order(StubServer s, StubServer.Request r, int id) {
        JsonObject order = Orders.order(s, Orders.row(s, r, id));
        for (String field : new String[]{"client_signature_photo", "hash_key", "damages", "message"})
            if (!order.has(field)) order.addProperty(field, "");
        // The company's reparation states head the bodywork columns of the order's PDF.
        order.add("service_reparation_state", StubServer.array(s.filter("reparation_states",
                st -> integer(st, "company_id") == integer(order, "company_id"))));
        for (String list : new String[]{"assets", "photos", "services", "products"})
            if (!order.has(list)) order.add(list, new JsonArray());
        if (!order.has("discount")) order.addProperty("discount", 0.0);
        JsonObject vehicle = order.getAsJsonObject("vehicle");
        for (String field : new String[]{"model_name", "brand_name", "chassis", "code_color", "style_name", "notice_number", "policy",
                "name_insure", "insurance_policy_name", "insurance_contact_name"})
            if (!vehicle.has(field)) vehicle.addProperty(field, "");
        return order;
    }

    private static JsonObject invoiceItem(JsonObject row, String code, JsonArray taxes) {
        JsonObject item = new JsonObject();
        item.addProperty("id", integer(row, "id"));
        item.addProperty("code", code);
        item.addProperty("description", text(row, "name"));
        item.add("price", row.get("price"));
        item.add("quantity", row.get("quantity"));
        item.addProperty("apply_iva", integer(row, "apply_iva"));
        item.add("tax_list", taxes);
        item.addProperty("total", round(row.get("price").getAsDouble() * row.get("quantity").getAsDouble()));
        return item;
    }

    private static JsonObject client(StubServer s, int id) {
        JsonObject client = s.find("clients", "id", id);
        return client == null ? new JsonObject() : client.deepCopy();
    }

    /** The symbol of the company's local currency. */
    private static String symbol(StubServer s, int companyId) {
        JsonObject company = s.find("companies", "id", companyId);
        JsonObject currency = company == null ? null : s.find("currencies", "currency_id", integer(company, "local_currency_id"));
        return currency == null ? "" : text(currency, "symbol");
    }
}
