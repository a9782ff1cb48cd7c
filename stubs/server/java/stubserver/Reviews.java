// Plain replacement of the workshop backend's review (inspection) endpoints for tests and runs; not the real server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.BACKEND;
import static stubserver.StubServer.integer;
import static stubserver.StubServer.number;
import static stubserver.StubServer.text;

/**
 * Base URL + "api/v1/review/...". Collections: reviews (rows shaped as model.review.Review, with
 * client_id and vehicle_id (a row of vehicles) or the plate alone; status_id 1 pending, 2 in
 * process, 3 ended; is_active 0 = cancelled), review_service_items (one review's record of a catalogue service item: status_id 1
 * good, 2 regular, 3 bad, 4 does not have, observation, price) and review_service_titles (the
 * title chosen for a service on a review). A review's services are the company's services of the
 * asked type (3 review, 1 repair); a review with a package sees only the package's review items.
 * A review becomes an order (orders, order_service_items, vehicles) or a proforma (proformas,
 * proforma_items), shaped as the orders and proformas areas store them.
 */
class Reviews {

    static final String[] STATUS = {"", "Pending", "In process", "Ended"};
    static final String[] ITEM_STATUS = {"", "Good", "Regular", "Bad", "Does not have"};

    static void register(StubServer s) {
        // company_id, status_id (1-3 active reviews with that status, 4 cancelled), page,
        // items_per_page, keyword (number, plate or client) -> ReviewResult, newest first.
        s.post(BACKEND + "review/get_all_review_order", r -> {
            Backend.user(s, r, r.integer("company_id"));
            String keyword = r.str("keyword").trim().toLowerCase();
            List<JsonObject> found = s.filter("reviews", v -> integer(v, "company_id") == r.integer("company_id")
                    && (r.integer("status_id") == 4 ? integer(v, "is_active") == 0
                    : integer(v, "is_active") == 1 && integer(v, "status_id") == r.integer("status_id")));
            found.replaceAll(v -> review(s, v));
            found.removeIf(v -> !(text(v, "review_number") + "\n" + text(v.getAsJsonObject("vehicle"), "plaque") + "\n"
                    + text(v.getAsJsonObject("client"), "name")).toLowerCase().contains(keyword));
            found.sort(Comparator.comparingInt((JsonObject v) -> integer(v, "id")).reversed());
            return StubServer.page(found, r.integer("page"), r.integer("items_per_page"));
        });

        // body Review (created_by, company_id, plaque, client_id) -> the new pending review.
        s.post(BACKEND + "review/add_review_order", r -> {
            JsonObject user = Backend.user(s, r);
            JsonObject body = r.bodyObject();
            Backend.requireCompany(s, user, integer(body, "company_id"));
            JsonObject row = new JsonObject();
            row.addProperty("company_id", integer(body, "company_id"));
            row.addProperty("created_by", integer(user, "id"));
            row.addProperty("client_id", integer(body, "client_id"));
            JsonObject known = text(body, "plaque").isEmpty() ? null : s.find("vehicles", "plaque", text(body, "plaque"));
            row.addProperty("vehicle_id", known == null ? 0 : integer(known, "id"));
            row.addProperty("plaque", text(body, "plaque"));
            row.addProperty("status_id", 1);
            row.addProperty("is_active", 1);
            row.addProperty("review_number", s.filter("reviews", v -> integer(v, "company_id") == integer(body, "company_id"))
                    .stream().mapToInt(v -> integer(v, "review_number")).max().orElse(0) + 1);
            row.addProperty("created_at", StubServer.now());
            row.addProperty("review_package_id", 0);
            row.addProperty("review_package", "");
            row.addProperty("observation", "");
            s.insert("reviews", row);
            return review(s, row);
        });

        // body Review -> the stored review of that id.
        s.post(BACKEND + "review/get_review_order", r -> review(s, stored(s, r)));

        // body Review -> 1 once the form (plate, reading and unit, fuel, package, observation,
        // status) is stored.
        s.post(BACKEND + "review/update_review_order", r -> {
            JsonObject row = stored(s, r);
            JsonObject body = r.bodyObject();
            for (String field : new String[]{"plaque", "kilometers", "is_miles", "fuel_level", "review_package_id", "review_package", "observation"})
                if (body.has(field)) row.add(field, body.get(field));
            if (integer(body, "status_id") >= 1 && integer(body, "status_id") <= 3) row.addProperty("status_id", integer(body, "status_id"));
            return number(1);
        });
        // body Review -> 1; only the active flag is stored (the body's status is the list's).
        s.post(BACKEND + "review/update_review_is_active", r -> {
            stored(s, r).addProperty("is_active", integer(r.bodyObject(), "is_active") == 1 ? 1 : 0);
            return number(1);
        });
        // body Review (status_id 1-3) -> 1.
        s.post(BACKEND + "review/update_review_order_status", r -> {
            int status = integer(r.bodyObject(), "status_id");
            if (status < 1 || status > 3) return number(0);
            stored(s, r).addProperty("status_id", status);
            return number(1);
        });
        s.post(BACKEND + "review/udpate_review_order_observation", r -> {
            stored(s, r).addProperty("observation", text(r.bodyObject(), "observation"));
            return number(1);
        });

        // body Review (its id), show_all -> the review with its review services, each with its
        // items and this review's records (show_all 0: only the items with a record), for its PDF.
        s.post(BACKEND + "review/get_review_order_pdf", r -> {
            JsonObject row = stored(s, r);
            JsonObject review = review(s, row);
            JsonArray services = new JsonArray();
            for (JsonObject service : s.filter("services", v -> integer(v, "service_type_id") == 3 && Products.offers(v, integer(row, "company_id")))) {
                JsonArray items = new JsonArray();
                for (JsonObject item : items(s, row, integer(service, "id"))) {
                    JsonObject record = record(s, integer(row, "id"), integer(item, "id"));
                    if (record == null && r.integer("show_all") != 1) continue;
                    JsonObject line = new JsonObject();
                    line.addProperty("id", integer(item, "id"));
                    line.addProperty("name", text(item, "name"));
                    line.addProperty("service_name", text(service, "name"));
                    line.addProperty("apply_iva", integer(item, "apply_iva"));
                    line.add("tax_list", Products.taxes(s, "service_item_taxes", "service_item_id", integer(item, "id")));
                    line.addProperty("status_id", record == null ? 0 : integer(record, "status_id"));
                    line.addProperty("status_name", record == null ? "" : ITEM_STATUS[integer(record, "status_id")]);
                    line.addProperty("observation", record == null ? "" : text(record, "observation"));
                    line.addProperty("price", record == null ? 0 : record.get("price").getAsDouble());
                    items.add(line);
                }
                if (items.size() == 0) continue;
                JsonObject chosen = title(s, integer(row, "id"), integer(service, "id"));
                JsonObject title = chosen == null ? null : s.find("service_titles", "id", integer(chosen, "service_title_id"));
                JsonObject entry = new JsonObject();
                entry.addProperty("service", text(service, "name"));
                entry.addProperty("service_title", title == null ? "" : text(title, "name"));
                entry.add("service_item", items);
                services.add(entry);
            }
            review.add("services", services);
            return review;
        });

        // company_id, review_id, service_type -> the review's services of that type, each with the
        // title chosen on this review.
        s.post(BACKEND + "review/get_review_service", r -> {
            Backend.user(s, r, r.integer("company_id"));
            JsonObject review = s.find("reviews", "id", r.integer("review_id"));
            if (review == null) throw new StubServer.Fail(404, "no review");
            JsonArray services = new JsonArray();
            for (JsonObject service : s.rows("services")) {
                if (integer(service, "service_type_id") != r.integer("service_type") || !Products.offers(service, r.integer("company_id"))
                        || items(s, review, integer(service, "id")).isEmpty()) continue;
                JsonObject row = new JsonObject();
                row.addProperty("id", integer(service, "id"));
                row.addProperty("name", text(service, "name"));
                row.addProperty("service_type_id", integer(service, "service_type_id"));
                JsonObject chosen = title(s, integer(review, "id"), integer(service, "id"));
                JsonObject title = chosen == null ? null : s.find("service_titles", "id", integer(chosen, "service_title_id"));
                row.addProperty("service_title_id", title == null ? 0 : integer(title, "id"));
                row.addProperty("service_title", title == null ? "" : text(title, "name"));
                services.add(row);
            }
            return services;
        });
        // review_id, service_id -> the service's items joined with this review's records
        // (review_service_item_id 0 = none), with the catalogue prices and taxes for the price dialog.
        s.post(BACKEND + "review/get_review_service_item", r -> {
            Backend.user(s, r);
            JsonObject review = s.find("reviews", "id", r.integer("review_id"));
            if (review == null) throw new StubServer.Fail(404, "no review");
            JsonObject service = s.find("services", "id", r.integer("service_id"));
            JsonArray answer = new JsonArray();
            for (JsonObject item : items(s, review, r.integer("service_id"))) {
                JsonObject row = new JsonObject();
                row.addProperty("id", integer(item, "id"));
                row.addProperty("name", text(item, "name"));
                row.addProperty("service_name", service == null ? "" : text(service, "name"));
                row.addProperty("apply_iva", integer(item, "apply_iva"));
                row.addProperty("review_order_id", integer(review, "id"));
                JsonArray prices = new JsonArray();
                s.filter("service_item_prices", p -> integer(p, "service_item_id") == integer(item, "id")).forEach(p -> prices.add(p.get("price")));
                row.add("service_item_price", prices);
                row.add("tax_list", Products.taxes(s, "service_item_taxes", "service_item_id", integer(item, "id")));
                JsonObject record = record(s, integer(review, "id"), integer(item, "id"));
                row.addProperty("review_service_item_id", record == null ? 0 : integer(record, "id"));
                row.addProperty("status_id", record == null ? 0 : integer(record, "status_id"));
                row.addProperty("status_name", record == null ? "" : ITEM_STATUS[integer(record, "status_id")]);
                row.addProperty("observation", record == null ? "" : text(record, "observation"));
                double price = record == null || !record.has("price") ? 0 : record.get("price").getAsDouble();
                row.addProperty("price", price);
                row.addProperty("price_iva", withoutTax(s, item, price));
                answer.add(row);
            }
            return answer;
        });
        // created_by, body ReviewServiceItem (id = service item, review_order_id, status_id,
        // observation, price) -> the same item with its record's id and status name.
        s.post(BACKEND + "review/update_review_service_item", r -> {
            Backend.user(s, r);
            JsonObject body = r.bodyObject();
            if (s.find("reviews", "id", integer(body, "review_order_id")) == null) throw new StubServer.Fail(404, "no review");
            if (integer(body, "status_id") < 0 || integer(body, "status_id") > 4) throw new StubServer.Fail(400, "bad status");
            JsonObject record = record(s, integer(body, "review_order_id"), integer(body, "id"));
            if (record == null) {
                record = new JsonObject();
                record.addProperty("review_id", integer(body, "review_order_id"));
                record.addProperty("service_item_id", integer(body, "id"));
                record.addProperty("created_by", r.integer("created_by"));
                s.insert("review_service_items", record);
            }
            record.addProperty("status_id", integer(body, "status_id"));
            record.addProperty("observation", text(body, "observation"));
            record.addProperty("price", body.has("price") && !body.get("price").isJsonNull() ? body.get("price").getAsDouble() : 0);
            JsonObject answer = body.deepCopy();
            answer.addProperty("review_service_item_id", integer(record, "id"));
            answer.addProperty("status_name", ITEM_STATUS[integer(record, "status_id")]);
            return answer;
        });
        // body ReviewServiceItem -> 1 once its record is gone, else 0.
        s.post(BACKEND + "review/delete_review_service_item", r -> {
            Backend.user(s, r);
            int id = integer(r.bodyObject(), "review_service_item_id");
            return number(s.rows("review_service_items").removeIf(x -> integer(x, "id") == id) ? 1 : 0);
        });
        // review_id, service_id, service_title_id -> 1 once the title is chosen.
        s.post(BACKEND + "review/update_review_service_title", r -> {
            Backend.user(s, r);
            JsonObject chosen = title(s, r.integer("review_id"), r.integer("service_id"));
            if (chosen == null) {
                chosen = new JsonObject();
                chosen.addProperty("review_id", r.integer("review_id"));
                chosen.addProperty("service_id", r.integer("service_id"));
                s.insert("review_service_titles", chosen);
            }
            chosen.addProperty("service_title_id", r.integer("service_title_id"));
            return number(1);
        });
        fromReview(s);
    }

    /** Orders and proformas made from a review. */
    private static void fromReview(StubServer s) {
        // company_id, vehicle_id, client_id, created_by, review_id, kilometers, is_miles -> the id of
        // a new active order of the review's client and bike, with the reading and its unit, and
        // the review's marked items as review lines (their notes and prices).
        s.post(BACKEND + "review/add_order_from_review", r -> {
            JsonObject user = Backend.user(s, r, r.integer("company_id"));
            JsonObject review = s.find("reviews", "id", r.integer("review_id"));
            if (review == null || integer(review, "company_id") != r.integer("company_id")) throw new StubServer.Fail(404, "no review");
            JsonObject order = newOrder(s, user, r.integer("company_id"), r.integer("client_id"), r.integer("vehicle_id"));
            order.addProperty("from_review_order_id", integer(review, "id"));
            order.addProperty("kilometers", r.integer("kilometers"));
            order.addProperty("is_miles", r.integer("is_miles"));
            order.addProperty("damages", text(review, "observation"));
            int id = s.insert("orders", order);
            for (JsonObject record : s.filter("review_service_items", x -> integer(x, "review_id") == integer(review, "id") && integer(x, "status_id") != 0)) {
                JsonObject item = s.find("service_items", "id", integer(record, "service_item_id"));
                if (item == null) continue;
                JsonObject line = new JsonObject();
                line.addProperty("order_id", id);
                line.addProperty("service_item_id", integer(item, "id"));
                line.addProperty("service_id", integer(item, "service_id"));
                line.addProperty("name", text(item, "name"));
                line.addProperty("price", record.get("price").getAsDouble());
                line.addProperty("quantity", 1.0);
                line.addProperty("apply_iva", integer(item, "apply_iva"));
                line.addProperty("is_repair", false);
                line.addProperty("is_observation", false);
                line.addProperty("is_review", true);
                line.addProperty("status", 1);
                line.addProperty("notes", text(record, "observation"));
                s.insert("order_service_items", line);
            }
            return number(id);
        });

        // company_id, review_id, due_date -> a new active proforma for the review's client and bike
        // with one service line per priced item, its totals counted from them.
        s.post(BACKEND + "proforma/create_proform_from_review", r -> {
            JsonObject user = Backend.user(s, r, r.integer("company_id"));
            JsonObject review = s.find("reviews", "id", r.integer("review_id"));
            if (review == null || integer(review, "company_id") != r.integer("company_id")) throw new StubServer.Fail(404, "no review");
            JsonObject proforma = new JsonObject();
            proforma.addProperty("company_id", r.integer("company_id"));
            proforma.addProperty("employee_id", integer(user, "id"));
            proforma.addProperty("client_id", integer(review, "client_id"));
            proforma.addProperty("review_order_id", integer(review, "id"));
            proforma.add("vehicle", review(s, review).get("vehicle"));
            proforma.addProperty("due_date", r.str("due_date"));
            proforma.addProperty("observation", text(review, "observation"));
            proforma.addProperty("proform_number", 1 + s.filter("proformas", p -> integer(p, "company_id") == r.integer("company_id"))
                    .stream().mapToInt(p -> integer(p, "proform_number")).max().orElse(0));
            proforma.addProperty("is_active", true);
            proforma.addProperty("creation_date", StubServer.now());
            int id = s.insert("proformas", proforma);
            double subtotal = 0, total = 0;
            for (JsonObject record : s.filter("review_service_items", x -> integer(x, "review_id") == integer(review, "id")
                    && x.get("price").getAsDouble() > 0)) {
                JsonObject item = s.find("service_items", "id", integer(record, "service_item_id"));
                if (item == null) continue;
                double price = record.get("price").getAsDouble(), net = withoutTax(s, item, price);
                JsonObject line = new JsonObject();
                line.addProperty("proforma_id", id);
                line.addProperty("type", 2);
                line.addProperty("service_id", integer(item, "id"));
                line.addProperty("name", text(item, "name"));
                line.addProperty("price", price);
                line.addProperty("price_iva", net);
                line.addProperty("apply_iva", integer(item, "apply_iva"));
                line.addProperty("quantity", 1.0);
                line.addProperty("total", price);
                line.addProperty("sub_total", net);
                line.add("tax_list", Products.taxes(s, "service_item_taxes", "service_item_id", integer(item, "id")));
                s.insert("proforma_items", line);
                subtotal += net;
                total += price;
            }
            proforma.addProperty("subtotal", subtotal);
            proforma.addProperty("discount_percent", 0.0);
            proforma.addProperty("discount", 0.0);
            proforma.addProperty("total", total);
            proforma.addProperty("total_tax", StubServer.round(total - subtotal));
            return Proformas.proforma(s, proforma);
        });
    }

    /**
     * A new active order of the company at the first step, numbered after its last one, for the
     * client and the bike (a new empty bike of the company when the id names none).
     */
    static JsonObject newOrder(StubServer s, JsonObject user, int companyId, int clientId, int vehicleId) {
        if (vehicleId == 0 || s.find("vehicles", "id", vehicleId) == null) {
            JsonObject vehicle = new JsonObject();
            vehicle.addProperty("company_id", companyId);
            vehicle.addProperty("client_id", clientId);
            vehicle.addProperty("plaque", "");
            vehicleId = s.insert("vehicles", vehicle);
        }
        JsonObject order = new JsonObject();
        order.addProperty("company_id", companyId);
        order.addProperty("order_number", s.filter("orders", o -> integer(o, "company_id") == companyId)
                .stream().mapToInt(o -> integer(o, "order_number")).max().orElse(1000) + 1);
        order.addProperty("client_id", clientId);
        order.addProperty("vehicle_id", vehicleId);
        order.addProperty("is_carwash", 0);
        order.addProperty("status_id", 1);
        order.addProperty("current_step", 0);
        order.addProperty("created_by", integer(user, "id"));
        order.addProperty("created_at", StubServer.now());
        order.addProperty("damages", "");
        return order;
    }

    /** The review a body names (its company must be the user's); 404 otherwise. */
    static JsonObject stored(StubServer s, StubServer.Request r) {
        return Backend.owned(s, r, "reviews", integer(r.bodyObject(), "id"));
    }

    /** The review as the app reads it: its client, bike (only the plate when none is known) and status name. */
    static JsonObject review(StubServer s, JsonObject row) {
        JsonObject review = row.deepCopy();
        JsonObject client = s.find("clients", "id", integer(row, "client_id"));
        review.add("client", client == null ? new JsonObject() : client.deepCopy());
        JsonObject vehicle = integer(row, "vehicle_id") == 0 ? new JsonObject() : Orders.vehicle(s, integer(row, "vehicle_id"));
        if (integer(row, "vehicle_id") == 0) vehicle.addProperty("plaque", text(row, "plaque"));
        review.add("vehicle", vehicle);
        review.addProperty("status_name", STATUS[integer(row, "status_id")]);
        return review;
    }

    /** A service's catalogue items in their order; a review package keeps only its own review items. */
    private static List<JsonObject> items(StubServer s, JsonObject review, int serviceId) {
        JsonObject service = s.find("services", "id", serviceId);
        int pack = service != null && integer(service, "service_type_id") == 3 ? integer(review, "review_package_id") : 0;
        List<JsonObject> found = s.filter("service_items", i -> integer(i, "service_id") == serviceId
                && (pack == 0 || s.rows("review_package_items").stream().anyMatch(l -> integer(l, "review_package_id") == pack
                && integer(l, "service_item_id") == integer(i, "id"))));
        found.sort(Comparator.comparingInt((JsonObject i) -> integer(i, "order_number")).thenComparingInt(i -> integer(i, "id")));
        return found;
    }

    static JsonObject record(StubServer s, int reviewId, int serviceItemId) {
        List<JsonObject> found = s.filter("review_service_items", x -> integer(x, "review_id") == reviewId
                && integer(x, "service_item_id") == serviceItemId);
        return found.isEmpty() ? null : found.get(0);
    }

    private static JsonObject title(StubServer s, int reviewId, int serviceId) {
        List<JsonObject> found = s.filter("review_service_titles", t -> integer(t, "review_id") == reviewId
                && integer(t, "service_id") == serviceId);
        return found.isEmpty() ? null : found.get(0);
    }

    /** A price less the item's taxes when it applies them (the catalogue's sut_total of that price). */
    static double withoutTax(StubServer s, JsonObject item, double price) {
        if (integer(item, "apply_iva") != 1) return price;
        double percent = s.filter("service_item_taxes", t -> integer(t, "service_item_id") == integer(item, "id"))
                .stream().mapToDouble(t -> t.get("percent").getAsDouble()).sum();
        return StubServer.round(price / (1 + percent / 100));
    }
}
