// Plain replacement of the workshop backend's invoicing, cash register, credit, electronic billing and printer endpoints (ApiService) for tests and runs; not the real server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static stubserver.StubServer.BACKEND;
import static stubserver.StubServer.array;
import static stubserver.StubServer.factor;
import static stubserver.StubServer.integer;
import static stubserver.StubServer.number;
import static stubserver.StubServer.round;
import static stubserver.StubServer.text;

/**
 * Base URL + "api/v1/". Collections: cash_admins (registers opened outside the app: company_id,
 * user_id, name, is_open), invoices (a sale as model.invoice.Invoice: its lines in items_repair /
 * items_product with tax_list, discount_percent, payment amounts, cash_id; see Pdf), credits (one
 * row per credit sale, id = the sale's id, as model.credit.Credit: total, current_credit_balance),
 * credit_payments (what was paid on a credit sale, as model.credit.Balance, by sale_id),
 * electronic_billing (documents sent to the tax authority, as model.electronicBilling
 * .ElectronicBilling, the authority's answer in callback.respuesta_xml; their XML served under
 * "upload/electronic_billing_xml/"), electronic_billing_emails and sale_emails (the mails the
 * backend would send), invoice_notes (credit and debit notes), exoneration_types (by country_id),
 * printers (by user_id; in_use marks the user's ticket printer) and the printer catalogues
 * printer_types, printer_brands, printer_sizes, printer_templates (by printer_type_id, with the
 * slug the label printer reads). Signatures on invoices are stored under "upload/signature/".
 * A taxed line's price includes its taxes (compounded); money is rounded to cents.
 */
class Billing {

    static final String XML = "upload/electronic_billing_xml/";

    static void register(StubServer s) {
        s.rows("electronic_billing").forEach(document -> publish(s, document));
        invoicing(s);
        credits(s);
        electronicBilling(s);
        printers(s);
    }

    // ----------------------------------------------------------------------------------- invoicing

    private static void invoicing(StubServer s) {
        // company_id, user_id -> the user's open cash registers in the company; [] when none is open.
        s.post(BACKEND + "cash_admin/get_cash_admin", r -> {
            Backend.user(s, r, r.integer("company_id"));
            JsonArray answer = new JsonArray();
            for (JsonObject cash : openRegisters(s, r.integer("company_id"), r.integer("user_id"))) {
                JsonObject row = new JsonObject();
                row.add("id", cash.get("id"));
                row.add("name", cash.get("name"));
                answer.add(row);
            }
            return answer;
        });

        // order_id -> the order's observations to show on the invoice screen (description).
        s.post(BACKEND + "order/observations_for_invoice", r -> {
            JsonObject order = Orders.row(s, r, r.integer("order_id"));
            JsonArray answer = new JsonArray();
            for (JsonObject item : s.filter("order_service_items", i -> integer(i, "order_id") == integer(order, "id")
                    && Orders.bool(i, "is_observation"))) {
                JsonObject row = new JsonObject();
                row.add("id", item.get("id"));
                row.addProperty("description", text(item, "name"));
                answer.add(row);
            }
            return answer;
        });

        // company_id, id, price, apply_iva, quantity, is_service / is_product -> 1: the order line
        // (a service item or a part) gets the price and quantity typed on the invoice screen.
        s.post(BACKEND + "order/update_orden_item_product_and_service", r -> {
            Backend.user(s, r, r.integer("company_id"));
            JsonObject line = s.find(r.integer("is_product") == 1 ? "order_products" : "order_service_items", "id", r.integer("id"));
            if (line == null) return number(0);
            Orders.row(s, r, integer(line, "order_id"));
            line.addProperty("price", Double.parseDouble(r.str("price")));
            line.addProperty("quantity", Double.parseDouble(r.str("quantity")));
            line.addProperty("apply_iva", r.integer("apply_iva"));
            return number(1);
        });

        // order_id, discount (percent), discount_type, notes -> 1, or 2 when the order is already
        // finished (invoiced): nothing is stored then.
        s.post(BACKEND + "order/update_order_invoice_data", r -> {
            JsonObject order = Orders.row(s, r, r.integer("order_id"));
            if (integer(order, "status_id") != 1) return number(2);
            order.addProperty("discount", r.str("discount").isEmpty() ? 0 : Double.parseDouble(r.str("discount")));
            order.addProperty("discount_type", r.integer("discount_type"));
            order.addProperty("notes", r.str("notes"));
            return number(1);
        });

        // order_id, image_hash (base64 PNG), photo_url (the old one) -> the new signature's URL.
        s.post(BACKEND + "order/update_boss_signature", r -> signature(s, r, "boss_signature"));
        s.post(BACKEND + "order/update_client_invoice_signature", r -> signature(s, r, "client_invoice_signature"));

        // country_id -> the country's exoneration document types.
        s.post(BACKEND + "pos/get_exoneration_type", r -> {
            Backend.user(s, r);
            return array(s.filter("exoneration_types", t -> integer(t, "country_id") == r.integer("country_id")));
        });

        // company_id, body RepairOrder (invoice_items, payment) -> the new sale's id, or 0 when
        // refused: the order is not active, no line is billed, the register is not one of the
        // user's open ones, a cash sale is not paid in full or a credit sale has no due date. The
        // sale bills the order's stored lines that the body names, the order is finished and a
        // credit sale opens the client's credit.
        s.post(BACKEND + "order/do_invoice", r -> {
            JsonObject user = Backend.user(s, r, r.integer("company_id"));
            JsonObject body = r.bodyObject();
            JsonObject order = Orders.row(s, r, integer(body, "id"));
            if (integer(order, "status_id") != 1) return number(0);
            if (openRegisters(s, integer(order, "company_id"), integer(user, "id")).stream()
                    .noneMatch(c -> integer(c, "id") == integer(body, "cash_id"))) return number(0);
            JsonObject client = s.find("clients", "id", integer(order, "client_id"));
            boolean exempt = client != null && integer(client, "is_exempt") == 1;
            JsonArray repairs = new JsonArray(), products = new JsonArray();
            for (JsonElement element : body.has("invoice_items") ? body.getAsJsonArray("invoice_items") : new JsonArray()) {
                JsonObject item = element.getAsJsonObject();
                boolean product = integer(item, "isProduct") == 1;
                JsonObject line = s.find(product ? "order_products" : "order_service_items", "id", integer(item, "id"));
                if (line == null || integer(line, "order_id") != integer(order, "id")) continue;
                (product ? products : repairs).add(saleLine(s, line, product, exempt));
            }
            if (repairs.size() + products.size() == 0) return number(0);

            JsonObject sale = new JsonObject();
            sale.addProperty("company_id", integer(order, "company_id"));
            sale.addProperty("order_id", integer(order, "id"));
            sale.addProperty("client_id", integer(order, "client_id"));
            sale.addProperty("cash_id", integer(body, "cash_id"));
            sale.addProperty("invoice_number", 1 + s.filter("invoices", i -> integer(i, "company_id") == integer(order, "company_id"))
                    .stream().mapToInt(i -> integer(i, "invoice_number")).max().orElse(0));
            sale.addProperty("date", StubServer.now());
            sale.addProperty("payment_type_id", integer(body, "payment_type"));
            sale.addProperty("bill_to", text(body, "bill_to").isEmpty() && client != null ? text(client, "name") : text(body, "bill_to"));
            sale.addProperty("observations", text(body, "notes"));
            sale.addProperty("make_by", text(user, "name"));
            sale.addProperty("agent_name", text(user, "name"));
            sale.addProperty("discount_percent", decimal(body, "discount"));
            sale.addProperty("percentage", integer(body, "apply_exoneration") == 1 ? decimal(body, "percentage") : 0);
            sale.addProperty("electronic_billing_document_type", integer(body, "electronic_bill_type"));
            sale.add("items_repair", repairs);
            sale.add("items_product", products);
            sale.add("vehicle", Orders.vehicle(s, integer(order, "vehicle_id")));
            for (String field : new String[]{"amount_cash", "amount_card", "amount_transfer", "amount_check"})
                sale.addProperty(field, decimal(body, field));
            for (String field : new String[]{"reference_card_number", "reference_transfer_number", "reference_check_number"})
                sale.addProperty(field, text(body, field));
            double total = total(sale), paid = decimal(body, "amount_cash") + decimal(body, "amount_card")
                    + decimal(body, "amount_transfer") + decimal(body, "amount_check");
            boolean credit = integer(body, "payment_type") == 2;
            if (credit ? text(body, "end_date_payment_credit").isEmpty() : paid < total) return number(0);
            sale.addProperty("initial_payment", credit ? round(Math.min(paid, total)) : total);
            if (credit) sale.addProperty("end_date_payment_credit", text(body, "end_date_payment_credit") + " 00:00:00");
            int saleId = s.insert("invoices", sale);

            if (credit) {
                JsonObject row = new JsonObject();
                row.addProperty("id", saleId);
                row.addProperty("company_id", integer(order, "company_id"));
                row.addProperty("client_id", integer(order, "client_id"));
                row.addProperty("client_name", client == null ? "" : text(client, "name"));
                row.addProperty("identification", client == null ? "" : text(client, "identification"));
                row.addProperty("currency_id", integer(order, "currency_id"));
                row.addProperty("symbol", symbol(s, integer(order, "currency_id")));
                row.add("invoice_number", sale.get("invoice_number"));
                row.add("date", sale.get("date"));
                row.addProperty("total", total);
                row.addProperty("current_credit_balance", round(total - sale.get("initial_payment").getAsDouble()));
                s.rows("credits").add(row);
            }
            order.addProperty("status_id", 2);
            order.addProperty("current_step", 13);
            order.addProperty("sale_id", saleId);
            order.addProperty("invoice_date", text(sale, "date"));
            return number(saleId);
        });

        // company_id, order_id, send_feedback, sale_id, electronic_bill_type -> 1. What the backend
        // does after a sale: an electronic sale (1 invoice, 4 ticket) goes to the tax authority (it
        // accepts what it is sent here), and with send_feedback the client gets the invoice by mail.
        s.post(BACKEND + "order/do_invoice_thread", r -> {
            Backend.user(s, r, r.integer("company_id"));
            JsonObject sale = s.find("invoices", "id", r.integer("sale_id"));
            if (sale == null || integer(sale, "order_id") != r.integer("order_id")) return number(0);
            JsonObject client = s.find("clients", "id", integer(sale, "client_id"));
            if (r.integer("electronic_bill_type") != 0)
                document(s, sale, r.integer("electronic_bill_type"), total(sale), client);
            if (r.integer("send_feedback") == 1 && client != null && !text(client, "email").isEmpty()) {
                JsonObject mail = new JsonObject();
                mail.addProperty("sale_id", integer(sale, "id"));
                mail.addProperty("email", text(client, "email"));
                s.insert("sale_emails", mail);
            }
            return number(1);
        });
    }

    /** The open registers of a user in a company. */
    private static List<JsonObject> openRegisters(StubServer s, int companyId, int userId) {
        return s.filter("cash_admins", c -> integer(c, "company_id") == companyId && integer(c, "user_id") == userId
                && integer(c, "is_open") == 1);
    }

    private static JsonElement signature(StubServer s, StubServer.Request r, String field) {
        JsonObject order = Orders.row(s, r, r.integer("order_id"));
        byte[] image = Base64.getMimeDecoder().decode(r.str("image_hash"));
        if (image.length == 0) throw new StubServer.Fail(400, "empty image");
        String old = text(order, field);
        if (old.startsWith(s.getBaseUrl())) s.uploads.remove(old.substring(s.getBaseUrl().length()));
        String file = Orders.SIGNATURES + field + "_" + integer(order, "id") + "_" + System.nanoTime() + ".png";
        s.uploads.put(file, image);
        order.addProperty(field, s.getBaseUrl() + file);
        return new JsonPrimitive(s.getBaseUrl() + file);
    }

    /** An order line as a sale line: for an exempt client a taxed price loses its taxes. */
    private static JsonObject saleLine(StubServer s, JsonObject line, boolean product, boolean exempt) {
        JsonObject productRow = product ? s.find("products", "id", integer(line, "product_id")) : null;
        JsonArray taxes = line.has("tax_list") ? line.getAsJsonArray("tax_list") : product
                ? Products.taxes(s, "product_taxes", "product_id", integer(line, "product_id"))
                : Products.taxes(s, "service_item_taxes", "service_item_id", integer(line, "service_item_id"));
        double price = line.get("price").getAsDouble();
        boolean taxed = integer(line, "apply_iva") == 1;
        JsonObject item = new JsonObject();
        item.addProperty("id", integer(line, "id"));
        item.addProperty("code", productRow == null ? "" : text(productRow, "code"));
        item.addProperty("description", text(line, "name"));
        item.addProperty("price", taxed && exempt ? round(price / factor(taxes)) : price);
        item.add("quantity", line.get("quantity"));
        item.addProperty("apply_iva", taxed && !exempt ? 1 : 0);
        item.add("tax_list", taxes);
        item.addProperty("isProduct", product ? 1 : 0);
        item.addProperty("isService", product ? 0 : 1);
        item.addProperty("total", round(price * line.get("quantity").getAsDouble()));
        return item;
    }

    /** A sale's total: net lines less the discount, plus the taxes on what is left less the exonerated part. */
    static double total(JsonObject sale) {
        return sums(sale, "items_repair", "items_product")[4];
    }

    /**
     * Over the sale's lines of those kinds: the net lines, the discount (discount_percent of them),
     * the taxes on what is left, the exonerated part of those taxes (percentage) and the total.
     */
    static double[] sums(JsonObject sale, String... kinds) {
        double net = 0, tax = 0, rate = decimal(sale, "discount_percent") / 100;
        for (String kind : kinds) {
            if (!sale.has(kind)) continue;
            for (JsonElement element : sale.getAsJsonArray(kind)) {
                JsonObject line = element.getAsJsonObject();
                double factor = integer(line, "apply_iva") == 1 ? factor(line.getAsJsonArray("tax_list")) : 1;
                double lineNet = round(line.get("price").getAsDouble() / factor * line.get("quantity").getAsDouble());
                net += lineNet;
                tax += lineNet * (1 - rate) * (factor - 1);
            }
        }
        tax = round(tax);
        double exonerated = round(tax * decimal(sale, "percentage") / 100);
        return new double[]{round(net), round(net * rate), tax, exonerated, round(net * (1 - rate) + tax - exonerated)};
    }

    // ------------------------------------------------------------------------------------- credits

    private static void credits(StubServer s) {
        // company_id, start_date, end_date ("" = open), keyword (client, identification or invoice
        // number), page, items_per_page -> CreditResult: the company's credit sales, newest first.
        s.post(BACKEND + "credit/get_sales_credit_all", r -> {
            Backend.user(s, r, r.integer("company_id"));
            String keyword = r.str("keyword").trim().toLowerCase();
            return StubServer.page(credits(s, c -> integer(c, "company_id") == r.integer("company_id")
                    && between(text(c, "date"), r.str("start_date"), r.str("end_date"))
                    && (keyword.isEmpty() || text(c, "client_name").toLowerCase().contains(keyword)
                    || text(c, "identification").toLowerCase().contains(keyword) || text(c, "invoice_number").equals(keyword))),
                    r.integer("page"), r.integer("items_per_page"));
        });

        // company_id, client_id, currency_id, page, items_per_page -> CreditResult: the client's
        // credit sales in that currency, newest first.
        s.post(BACKEND + "credit/get_credit_all_by_client", r -> {
            Backend.user(s, r, r.integer("company_id"));
            return StubServer.page(credits(s, c -> integer(c, "company_id") == r.integer("company_id")
                    && integer(c, "client_id") == r.integer("client_id")
                    && (r.integer("currency_id") == 0 || integer(c, "currency_id") == r.integer("currency_id"))),
                    r.integer("page"), r.integer("items_per_page"));
        });

        // sales_id -> CreditDetail of the credit sale: totals, what was paid at the sale and the
        // payments since (balance_list, oldest first).
        s.post(BACKEND + "credit/get_sales_credit_by_id_app", r -> {
            JsonObject credit = credit(s, r, r.integer("sales_id"));
            JsonObject sale = s.find("invoices", "id", integer(credit, "id"));
            JsonObject detail = new JsonObject();
            detail.add("id", credit.get("id"));
            detail.add("invoice_number", credit.get("invoice_number"));
            detail.add("client_id", credit.get("client_id"));
            detail.add("client_name", credit.get("client_name"));
            detail.add("total", credit.get("total"));
            detail.add("current_credit_balance", credit.get("current_credit_balance"));
            detail.addProperty("initial_payment", sale == null ? 0 : decimal(sale, "initial_payment"));
            List<JsonObject> payments = s.filter("credit_payments", p -> integer(p, "sale_id") == integer(credit, "id"));
            detail.addProperty("total_payment", round(payments.stream().mapToDouble(p -> decimal(p, "payment")).sum()));
            detail.add("balance_list", array(payments));
            return detail;
        });

        // sales_id, last_balance, new_balance, payment, amounts and references by method, cash_id
        // -> the credit sale with the payment (model.credit.Credit). The server works the new
        // balance out from what it holds; a payment over the balance or outside an open register
        // of the user is refused (400).
        s.post(BACKEND + "credit/add_credit", r -> {
            JsonObject user = Backend.user(s, r);
            JsonObject credit = credit(s, r, r.integer("sales_id"));
            requireOpenRegister(s, user, integer(credit, "company_id"), r.integer("cash_id"));
            double payment = amount(r, "amount_cash") + amount(r, "amount_card") + amount(r, "amount_transfer") + amount(r, "amount_check");
            if (payment <= 0 || payment > decimal(credit, "current_credit_balance") + 0.005) throw new StubServer.Fail(400, "payment " + payment);
            return pay(s, r, credit, payment, amount(r, "amount_cash"), amount(r, "amount_card"));
        });

        // company_id, client_id, currency_id, amounts and references by method, cash_id -> the
        // client's credit sales the payment went to (oldest first, each paid as far as the payment
        // reaches), each with its part of the payment.
        s.post(BACKEND + "credit/add_sales_credit_all", r -> {
            JsonObject user = Backend.user(s, r, r.integer("company_id"));
            requireOpenRegister(s, user, r.integer("company_id"), r.integer("cash_id"));
            List<JsonObject> open = s.filter("credits", c -> integer(c, "company_id") == r.integer("company_id")
                    && integer(c, "client_id") == r.integer("client_id") && decimal(c, "current_credit_balance") > 0
                    && (r.integer("currency_id") == 0 || integer(c, "currency_id") == r.integer("currency_id")));
            open.sort(Comparator.comparing(c -> text(c, "date")));
            double cash = amount(r, "amount_cash"), other = amount(r, "amount_card") + amount(r, "amount_transfer") + amount(r, "amount_check");
            double left = cash + other;
            if (left <= 0 || left > open.stream().mapToDouble(c -> decimal(c, "current_credit_balance")).sum() + 0.005)
                throw new StubServer.Fail(400, "payment " + left);
            JsonArray answer = new JsonArray();
            for (JsonObject credit : open) {
                if (left <= 0.005) break;
                double part = round(Math.min(left, decimal(credit, "current_credit_balance")));
                double cashPart = round(Math.min(cash, part));
                cash -= cashPart;
                left = round(left - part);
                answer.add(pay(s, r, credit, part, cashPart, round(part - cashPart)));
            }
            return answer;
        });
    }

    /** Credit rows as the lists show them, newest first. */
    private static List<JsonObject> credits(StubServer s, Predicate<JsonObject> filter) {
        List<JsonObject> rows = s.filter("credits", filter);
        rows.sort(Comparator.comparing((JsonObject c) -> text(c, "date")).reversed());
        return rows;
    }

    /** The credit sale of one of the caller's companies; 404 / 403 otherwise. */
    private static JsonObject credit(StubServer s, StubServer.Request r, int saleId) {
        return Backend.owned(s, r, "credits", saleId);
    }

    /** 400 unless the register is one of the user's open ones in the company. */
    private static void requireOpenRegister(StubServer s, JsonObject user, int companyId, int cashId) {
        if (openRegisters(s, companyId, integer(user, "id")).stream().noneMatch(c -> integer(c, "id") == cashId))
            throw new StubServer.Fail(400, "cash register " + cashId + " is not open");
    }

    /** Stores a payment on a credit sale, lowers its balance and answers the sale with the payment. */
    private static JsonObject pay(StubServer s, StubServer.Request r, JsonObject credit, double payment, double cash, double card) {
        double last = decimal(credit, "current_credit_balance"), balance = round(last - payment);
        JsonObject row = new JsonObject();
        row.addProperty("sale_id", integer(credit, "id"));
        row.addProperty("date", StubServer.now());
        row.addProperty("payment", payment);
        row.addProperty("last_balance", last);
        row.addProperty("new_balance", balance);
        row.addProperty("cash_amount", cash);
        row.addProperty("card_amount", card);
        row.addProperty("amount_transaction", 0.0);
        row.addProperty("amount_check", 0.0);
        row.addProperty("is_cash_paymet", cash > 0 ? 1 : 0);
        row.addProperty("is_card_paymet", card > 0 ? 1 : 0);
        row.addProperty("observations", r.str("observations"));
        row.addProperty("reference", r.str("reference_card_number"));
        row.addProperty("transaction_reference", r.str("reference_transfer_number"));
        row.addProperty("check_reference", r.str("reference_check_number"));
        row.addProperty("cash_id", r.integer("cash_id"));
        int id = s.insert("credit_payments", row);
        credit.addProperty("current_credit_balance", balance);

        JsonObject answer = credit.deepCopy();
        answer.addProperty("balance_id", id);
        for (String field : new String[]{"payment", "last_balance", "new_balance", "cash_amount", "card_amount", "amount_transaction",
                "amount_check", "observations", "date"})
            answer.add(field, row.get(field));
        answer.addProperty("reference_number", r.str("reference_card_number"));
        JsonObject client = s.find("clients", "id", integer(credit, "client_id"));
        answer.addProperty("phone", client == null ? "" : text(client, "phone"));
        answer.addProperty("email", client == null ? "" : text(client, "email"));
        return answer;
    }

    // -------------------------------------------------------------------------- electronic billing

    private static void electronicBilling(StubServer s) {
        // company_id, document_type_id, state_id (-1 all, 1 accepted, 0 rejected), keyword,
        // start_date, end_date (yyyy-MM-dd), page, items_per_page -> ElectronicBillingResult,
        // newest first.
        s.post(BACKEND + "electronic_billing/get_electronic_billing", r -> {
            Backend.user(s, r, r.integer("company_id"));
            String keyword = r.str("keyword").trim().toLowerCase();
            List<JsonObject> rows = s.filter("electronic_billing", d -> integer(d, "company_id") == r.integer("company_id")
                    && integer(d, "document_type_id") == r.integer("document_type_id")
                    && (r.integer("state_id") == -1 || integer(d, "state_id") == r.integer("state_id"))
                    && between(text(d, "date"), r.str("start_date"), r.str("end_date"))
                    && (keyword.isEmpty() || text(d, "client").toLowerCase().contains(keyword) || text(d, "key_number").contains(keyword)));
            rows.sort(Comparator.comparing((JsonObject d) -> text(d, "date")).reversed());
            return StubServer.page(rows, r.integer("page"), r.integer("items_per_page"));
        });

        // sale_id, email, key_number, document_type_id, sub_type -> 1: the document goes to that
        // address (recorded in electronic_billing_emails); 0 for a document the company lacks.
        s.post(BACKEND + "electronic_billing/sendCallbackMail", r -> {
            JsonObject user = Backend.user(s, r);
            JsonObject document = s.find("electronic_billing", "key_number", r.str("key_number"));
            if (document == null || integer(document, "sales_id") != r.integer("sale_id")) return number(0);
            Backend.requireCompany(s, user, integer(document, "company_id"));
            if (!r.str("email").contains("@")) return number(0);
            JsonObject mail = new JsonObject();
            mail.addProperty("sale_id", r.integer("sale_id"));
            mail.addProperty("email", r.str("email"));
            mail.addProperty("key_number", r.str("key_number"));
            mail.addProperty("document_type_id", r.integer("document_type_id"));
            s.insert("electronic_billing_emails", mail);
            return number(1);
        });

        // note_type (3 credit, 2 debit), note_reference (1 cancel, 2 correct a text, 3 fix an
        // amount), sales_id, observation, user_id, total, sales_total, payment_type_id,
        // company_id, item_list (repeated: one JSON line each) -> 1 once the note is stored and
        // sent as its own document, 0 when refused: no reference, a correction without valid
        // lines, or a sale already cancelled.
        s.post(BACKEND + "electronic_billing/add_invoice_note", r -> {
            Backend.user(s, r, r.integer("company_id"));
            JsonObject sale = s.find("invoices", "id", r.integer("sales_id"));
            int type = r.integer("note_type"), reference = r.integer("note_reference");
            if (sale == null || integer(sale, "company_id") != r.integer("company_id") || (type != 2 && type != 3)
                    || reference < 1 || reference > 3 || (reference == 1 && type != 3) || integer(sale, "cancelled") == 1) return number(0);
            JsonArray lines = new JsonArray();
            double sum = 0;
            for (String value : r.str("item_list").split("\n")) {
                if (value.trim().isEmpty()) continue;
                JsonObject line = JsonParser.parseString(value).getAsJsonObject();
                if (text(line, "description").trim().isEmpty() || decimal(line, "quantity") <= 0 || decimal(line, "price") <= 0) return number(0);
                line.addProperty("total", round(decimal(line, "quantity") * decimal(line, "price")));
                sum += decimal(line, "total");
                lines.add(line);
            }
            if (reference != 1 && lines.size() == 0) return number(0);
            JsonObject note = new JsonObject();
            note.addProperty("sales_id", integer(sale, "id"));
            note.addProperty("note_type", type);
            note.addProperty("note_reference", reference);
            note.addProperty("observation", r.str("observation"));
            note.addProperty("user_id", r.integer("user_id"));
            note.addProperty("total", reference == 1 ? total(sale) : round(sum));
            note.add("item_list", lines);
            note.addProperty("date", StubServer.now());
            s.insert("invoice_notes", note);
            if (reference == 1) sale.addProperty("cancelled", 1);
            document(s, sale, type, note.get("total").getAsDouble(), s.find("clients", "id", integer(sale, "client_id")));
            return number(1);
        });
    }

    /**
     * A document sent to the tax authority for a sale and accepted: its key and consecutive
     * number, the authority's answer, and the XML served for download.
     */
    private static void document(StubServer s, JsonObject sale, int type, double total, JsonObject client) {
        JsonObject document = new JsonObject();
        int number = 1 + s.filter("electronic_billing", d -> integer(d, "company_id") == integer(sale, "company_id")
                && integer(d, "document_type_id") == type).size();
        String consecutive = String.format("00100001%02d%010d", type, number);
        String key = String.format("506%s%012d%s1%08d", StubServer.now().replaceAll("[^0-9]", "").substring(2, 8),
                integer(sale, "company_id"), consecutive, integer(sale, "id"));
        document.addProperty("company_id", integer(sale, "company_id"));
        document.addProperty("sales_id", integer(sale, "id"));
        document.addProperty("document_type_id", type);
        document.addProperty("key_number", key);
        document.addProperty("key_number_hacienda", key);
        document.addProperty("invoice_number_hacienda", consecutive);
        document.add("invoice_number", sale.get("invoice_number"));
        document.addProperty("date", StubServer.now());
        document.addProperty("state_id", 1);
        document.addProperty("confirmation_id", 5);
        document.addProperty("client", client == null ? "" : text(client, "name"));
        document.addProperty("email", client == null ? "" : text(client, "email"));
        document.addProperty("total", total);
        JsonObject callback = new JsonObject();
        callback.addProperty("respuesta_xml", Base64.getEncoder().encodeToString(("<MensajeHacienda><Clave>" + key
                + "</Clave><Mensaje>1</Mensaje><MontoTotalFactura>" + total + "</MontoTotalFactura></MensajeHacienda>").getBytes(StandardCharsets.UTF_8)));
        document.add("callback", callback);
        s.insert("electronic_billing", document);
        publish(s, document);
    }

    /** Serves the document's XML where the app downloads it (the prefix names the document type). */
    static void publish(StubServer s, JsonObject document) {
        String[] prefixes = {"", "factura_electronica_", "nota_debito_", "nota_credito_", "tiquete_electronico_",
                "confirmacion_factura_electronica_", "confirmacion_factura_electronica_", "confirmacion_factura_electronica_"};
        String xml = "<Documento tipo=\"" + integer(document, "document_type_id") + "\"><Clave>" + text(document, "key_number")
                + "</Clave><NumeroConsecutivo>" + text(document, "invoice_number_hacienda") + "</NumeroConsecutivo><Receptor>"
                + text(document, "client") + "</Receptor><TotalComprobante>" + decimal(document, "total") + "</TotalComprobante></Documento>";
        s.uploads.put(XML + prefixes[integer(document, "document_type_id")] + text(document, "key_number") + ".xml",
                xml.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------------------------ printers

    private static void printers(StubServer s) {
        // user_id, printer_type (0 all, 3 label printers) -> that user's printers.
        s.post(BACKEND + "printer/get_printer", r -> {
            Backend.user(s, r);
            return array(s.filter("printers", p -> integer(p, "user_id") == r.integer("user_id")
                    && (r.integer("printer_type") == 0 || integer(p, "printer_type_id") == r.integer("printer_type"))));
        });

        // user_id -> the user's printer in use, or an empty one (id 0).
        s.post(BACKEND + "printer/get_printer_by_user", r -> {
            Backend.user(s, r);
            List<JsonObject> inUse = s.filter("printers", p -> integer(p, "user_id") == r.integer("user_id") && integer(p, "in_use") == 1);
            if (!inUse.isEmpty()) return inUse.get(0);
            JsonObject none = new JsonObject();
            none.addProperty("id", 0);
            return none;
        });

        // user_id, id -> 1: that printer is the only one the user has in use; 0 when not the user's.
        s.post(BACKEND + "printer/change_printer", r -> {
            Backend.user(s, r);
            JsonObject printer = s.find("printers", "id", r.integer("id"));
            if (printer == null || integer(printer, "user_id") != r.integer("user_id")) return number(0);
            for (JsonObject other : s.filter("printers", p -> integer(p, "user_id") == r.integer("user_id")))
                other.addProperty("in_use", 0);
            printer.addProperty("in_use", 1);
            return number(1);
        });

        s.post(BACKEND + "printer/delete_printer", r -> {
            Backend.user(s, r);
            return number(s.rows("printers").removeIf(p -> integer(p, "id") == r.integer("id")
                    && integer(p, "user_id") == r.integer("user_id")) ? 1 : 0);
        });

        // body PrinterDevice (id 0 = new, for the token's user) -> its id; 0 for another user's
        // printer. The template gives the printer its slug.
        s.post(BACKEND + "printer/add_printer", r -> {
            JsonObject user = Backend.user(s, r);
            JsonObject body = r.bodyObject();
            JsonObject row = integer(body, "id") == 0 ? null : s.find("printers", "id", integer(body, "id"));
            if (integer(body, "id") != 0 && (row == null || integer(row, "user_id") != integer(user, "id"))) return number(0);
            if (text(body, "name").trim().isEmpty() || integer(body, "printer_type_id") == 0) return number(0);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("user_id", integer(user, "id"));
                row.addProperty("in_use", 0);
                s.insert("printers", row);
            }
            for (String field : new String[]{"name", "printer_type_id", "printer_type", "bluetooth_printer_brand", "printer_brand",
                    "bluetooth_printer_name", "bluetooth_printer_address", "bluetooth_printer_logo", "ethernet_printer_ip",
                    "printer_size_id", "printer_size", "printer_template_id", "printer_template_name"})
                if (body.has(field)) row.add(field, body.get(field));
            JsonObject template = s.find("printer_templates", "id", integer(row, "printer_template_id"));
            row.addProperty("slug", template == null ? "" : text(template, "slug"));
            return number(integer(row, "id"));
        });

        s.post(BACKEND + "printer/get_printer_type", r -> catalogue(s, r, "printer_types"));
        s.post(BACKEND + "printer/get_printer_brand", r -> catalogue(s, r, "printer_brands"));
        s.post(BACKEND + "printer/get_printer_size", r -> catalogue(s, r, "printer_sizes"));
        s.post(BACKEND + "printer/get_printer_template", r -> {
            Backend.user(s, r);
            return array(s.filter("printer_templates", t -> integer(t, "printer_type_id") == r.integer("printer_type_id")));
        });
    }

    private static JsonElement catalogue(StubServer s, StubServer.Request r, String collection) {
        Backend.user(s, r);
        return array(s.rows(collection));
    }

    // ------------------------------------------------------------------------------------- helpers

    /** Whether a "yyyy-MM-dd ..." date lies within the days given ("" leaves that end open). */
    private static boolean between(String date, String start, String end) {
        String day = date.length() >= 10 ? date.substring(0, 10) : date;
        return (start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0);
    }

    private static String symbol(StubServer s, int currencyId) {
        JsonObject currency = s.find("currencies", "currency_id", currencyId);
        return currency == null ? "" : text(currency, "symbol");
    }

    private static double amount(StubServer.Request r, String name) {
        return r.str(name).isEmpty() ? 0 : Double.parseDouble(r.str(name));
    }

    private static double decimal(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() && !row.get(field).getAsString().isEmpty() ? row.get(field).getAsDouble() : 0;
    }
}
