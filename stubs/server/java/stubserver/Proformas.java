// Plain replacement of the workshop backend's proforma (quote) endpoints for tests and runs; not the real server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.BACKEND;
import static stubserver.StubServer.array;
import static stubserver.StubServer.integer;
import static stubserver.StubServer.number;
import static stubserver.StubServer.text;

/**
 * Base URL + "api/v1/proforma/...". Collections: proformas (headers shaped as model.proforma.Proforma,
 * "vehicle", "insurance_policy" and "insurance_contact" inside), proforma_items (lines: proforma_id,
 * type 1 product / 2 service, product_id or service_id (a service item), name, price, apply_iva,
 * quantity, total, tax_list; parent_id = the service line a product hangs under, package_id = the
 * package it came with), proforma_packages (proforma_id, package_id), proforma_photos.
 * A proforma goes out with its client (from clients), its currency's symbol, total_service and
 * total_product counted from its lines, and with its lines split by kind: products, services by
 * their service's type (1 repair, 2 painting, 3 review, 4 carwash), package lines in items_package.
 * Also: an order made from a proforma, in the rows the orders area keeps (orders, vehicles,
 * order_service_items, order_products; see Orders).
 */
class Proformas {

    static void register(StubServer s) {
        // company_id, keyword, status_id (1 active, 0 inactive), page, items_per_page -> ProformaResult,
        // newest first; the keyword is looked for in the number, the client's name and the plaque.
        s.post(BACKEND + "proforma/search_proforma_by_status", r -> {
            Backend.user(s, r, r.integer("company_id"));
            String keyword = r.str("keyword").trim().toLowerCase();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject row : s.filter("proformas", p -> integer(p, "company_id") == r.integer("company_id")
                    && active(p) == (r.integer("status_id") == 1))) {
                JsonObject proforma = proforma(s, row);
                if ((integer(row, "proform_number") + "\n" + text(proforma, "client_name") + "\n" + text(proforma, "plaque"))
                        .toLowerCase().contains(keyword)) found.add(proforma);
            }
            found.sort(Comparator.comparing((JsonObject p) -> integer(p, "id")).reversed());
            return StubServer.page(found, r.integer("page"), r.integer("items_per_page"));
        });
        // proforma_id -> the whole proforma with its lines.
        s.post(BACKEND + "proforma/get_proform_data_by_id", r -> proforma(s, row(s, r, r.integer("proforma_id"))));
        s.post(BACKEND + "proforma/get_proforma_items", r -> proforma(s, row(s, r, r.integer("proforma_id"))));

        // body Proforma -> 1; its header fields, totals and vehicle are stored as sent (its lines,
        // client and counts are the server's).
        s.post(BACKEND + "proforma/update_proform", r -> {
            JsonObject body = r.bodyObject();
            JsonObject row = row(s, r, integer(body, "id"));
            for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                String key = field.getKey();
                if (!field.getValue().isJsonArray() && !key.equals("id") && !key.equals("client") && !key.equals("company_id")
                        && !key.startsWith("total_service") && !key.startsWith("total_product") && !key.equals("symbol"))
                    row.add(key, field.getValue());
            }
            return number(1);
        });

        // company_id, due_date -> a new empty active proforma of the company, numbered after its last.
        s.post(BACKEND + "proforma/create_proform", r -> {
            JsonObject user = Backend.user(s, r, r.integer("company_id"));
            JsonObject row = new JsonObject();
            row.addProperty("company_id", r.integer("company_id"));
            row.addProperty("employee_id", integer(user, "id"));
            row.addProperty("due_date", r.str("due_date"));
            for (String field : new String[]{"subtotal", "discount_percent", "discount", "total", "total_tax"})
                row.addProperty(field, 0.0);
            row.add("vehicle", new JsonObject());
            return proforma(s, store(s, row));
        });
        // proforma_id -> a new active proforma with the same header, lines and packages.
        s.post(BACKEND + "proforma/add_proforma_copy", r -> {
            JsonObject original = row(s, r, r.integer("proforma_id"));
            JsonObject copy = original.deepCopy();
            copy.remove("id");
            copy.addProperty("pdf_url", "");
            store(s, copy);
            Map<Integer, Integer> ids = new HashMap<>();
            for (JsonObject line : lines(s, integer(original, "id"))) {
                JsonObject newLine = line.deepCopy();
                newLine.remove("id");
                newLine.addProperty("proforma_id", integer(copy, "id"));
                ids.put(integer(line, "id"), s.insert("proforma_items", newLine));
            }
            for (JsonObject line : lines(s, integer(copy, "id")))
                if (integer(line, "parent_id") != 0) line.addProperty("parent_id", ids.getOrDefault(integer(line, "parent_id"), 0));
            for (JsonObject link : s.filter("proforma_packages", l -> integer(l, "proforma_id") == integer(original, "id"))) {
                JsonObject newLink = link.deepCopy();
                newLink.remove("id");
                newLink.addProperty("proforma_id", integer(copy, "id"));
                s.insert("proforma_packages", newLink);
            }
            return proforma(s, copy);
        });
        // proforma_id -> 1; the proforma goes to the inactive / active list.
        s.post(BACKEND + "proforma/delete_proform", r -> status(s, r, false));
        s.post(BACKEND + "proforma/active_proform", r -> status(s, r, true));

        lines(s);
        orders(s);
        photos(s);
    }

    // --------------------------------------------------------------------------------------- lines

    private static void lines(StubServer s) {
        // company_id -> the services to filter the catalogue by: 0 everything, -1 products only,
        // then the company's services.
        s.post(BACKEND + "proforma/get_proforma_service", r -> {
            Backend.user(s, r, r.integer("company_id"));
            JsonArray answer = new JsonArray();
            answer.add(service(0, "All"));
            answer.add(service(-1, "Products"));
            s.filter("services", v -> integer(v, "company_id") == r.integer("company_id")).forEach(answer::add);
            return answer;
        });

        // company_id, proforma_id, keyword, page, items_per_page, view_products, view_services,
        // service_id (0 all, -1 products, else that service's items), product_service_id (the
        // service line whose products are chosen), package_id -> ProformaItemResult: the lines
        // already there (is_selected, with their id, quantity and price), then the catalogue's
        // products (type 1) and service items (type 2) not yet there, by name.
        s.post(BACKEND + "proforma/search_items", r -> {
            Backend.user(s, r, r.integer("company_id"));
            JsonObject proforma = row(s, r, r.integer("proforma_id"));
            String keyword = r.str("keyword").trim().toLowerCase();
            int filter = r.integer("service_id");
            boolean products = r.integer("view_products") == 1 && filter <= 0;
            boolean services = r.integer("view_services") == 1 && filter != -1;
            JsonObject parent = parent(s, integer(proforma, "id"), r.integer("product_service_id"), r.integer("package_id"));
            List<JsonObject> chosen = s.filter("proforma_items", l -> integer(l, "proforma_id") == integer(proforma, "id")
                    && integer(l, "parent_id") == (parent == null ? 0 : integer(parent, "id"))
                    && integer(l, "package_id") == r.integer("package_id"));
            List<JsonObject> found = new ArrayList<>();
            List<JsonObject> others = new ArrayList<>();
            if (products) {
                for (JsonObject p : s.filter("products", p -> integer(p, "company_id") == r.integer("company_id") && integer(p, "is_active") == 1)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("type", 1);
                    item.addProperty("product_id", integer(p, "id"));
                    item.addProperty("code", text(p, "code"));
                    item.add("price", p.get("price"));
                    item.addProperty("apply_iva", integer(p, "apply_iva"));
                    item.add("tax_list", Products.taxes(s, "product_taxes", "product_id", integer(p, "id")));
                    catalogue(s, item, p, chosen, keyword, found, others);
                }
            }
            if (services) {
                for (JsonObject i : s.rows("service_items")) {
                    JsonObject service = s.find("services", "id", integer(i, "service_id"));
                    if (service == null || integer(service, "company_id") != r.integer("company_id")
                            || filter > 0 && integer(service, "id") != filter) continue;
                    JsonObject item = new JsonObject();
                    item.addProperty("type", 2);
                    item.addProperty("service_id", integer(i, "id"));
                    item.addProperty("service_type_id", integer(service, "service_type_id"));
                    item.addProperty("name_service_type", text(service, "name"));
                    item.addProperty("apply_iva", integer(i, "apply_iva"));
                    item.addProperty("apply_iva_service_item", integer(i, "apply_iva"));
                    JsonArray prices = new JsonArray();
                    for (JsonObject price : s.filter("service_item_prices", p -> integer(p, "service_item_id") == integer(i, "id"))) {
                        JsonObject copy = price.deepCopy();
                        copy.add("price_iva", price.get("price"));
                        prices.add(copy);
                    }
                    item.add("prices", prices);
                    item.addProperty("price", prices.size() == 0 ? 0.0 : prices.get(0).getAsJsonObject().get("price").getAsDouble());
                    item.add("tax_list", Products.taxes(s, "service_item_taxes", "service_item_id", integer(i, "id")));
                    catalogue(s, item, i, chosen, keyword, found, others);
                }
            }
            for (JsonObject line : chosen) {
                if (found.stream().noneMatch(f -> integer(f, "id") == integer(line, "id")) && (type(line) == 1 ? products : services)
                        && text(line, "name").toLowerCase().contains(keyword)) found.add(line(s, line, false));
            }
            found.sort(Comparator.comparing(f -> text(f, "name").toLowerCase()));
            others.sort(Comparator.comparing(f -> text(f, "name").toLowerCase()));
            found.addAll(others);
            return StubServer.page(found, r.integer("page"), r.integer("items_per_page"));
        });

        // body ProformaItem, product_service_id (the service line it goes under, 0 none), package_id
        // -> the new line's id.
        s.post(BACKEND + "proforma/insert_proform_item", r -> {
            JsonObject body = r.bodyObject();
            JsonObject proforma = row(s, r, integer(body, "proforma_id"));
            JsonObject line = new JsonObject();
            line.addProperty("proforma_id", integer(proforma, "id"));
            line.addProperty("type", integer(body, "type") == 0 ? (integer(body, "service_id") != 0 ? 2 : 1) : integer(body, "type"));
            JsonObject parent = parent(s, integer(proforma, "id"), r.integer("product_service_id"), r.integer("package_id"));
            line.addProperty("parent_id", parent == null ? 0 : integer(parent, "id"));
            line.addProperty("package_id", r.integer("package_id"));
            for (String field : new String[]{"product_id", "service_id", "service_type_id", "name_service_type", "name", "code"})
                if (body.has(field)) line.add(field, body.get(field));
            return number(s.insert("proforma_items", change(line, body)));
        });
        // body ProformaItem -> 1 once its price, tax, quantity and totals are stored; 0 for no such line.
        s.post(BACKEND + "proforma/update_proform_item", r -> updateLine(s, r));
        s.post(BACKEND + "proforma/update_proform_item_currency", r -> updateLine(s, r));
        // id -> 1 once the line (and the products under it) are gone.
        s.post(BACKEND + "proforma/delete_proform_item", r -> {
            JsonObject line = line(s, r, r.integer("id"));
            if (line == null) return number(0);
            s.rows("proforma_items").removeIf(l -> l == line || integer(l, "parent_id") == integer(line, "id"));
            return number(1);
        });
        // proforma_id, package_id -> 1 once the package's lines and its link leave the proforma.
        s.post(BACKEND + "proforma/delete_package", r -> {
            int proformaId = integer(row(s, r, r.integer("proforma_id")), "id");
            s.rows("proforma_items").removeIf(l -> integer(l, "proforma_id") == proformaId && integer(l, "package_id") == r.integer("package_id"));
            return number(s.rows("proforma_packages").removeIf(l -> integer(l, "proforma_id") == proformaId
                    && integer(l, "package_id") == r.integer("package_id")) ? 1 : 0);
        });
    }

    /** Puts a catalogue entry among the chosen (as its line) or the others, when its name matches. */
    private static void catalogue(StubServer s, JsonObject item, JsonObject source, List<JsonObject> chosen, String keyword,
                                  List<JsonObject> found, List<JsonObject> others) {
        String name = text(source, "name");
        if (!(name + "\n" + text(source, "code")).toLowerCase().contains(keyword)) return;
        String key = integer(item, "type") == 1 ? "product_id" : "service_id";
        JsonObject line = chosen.stream().filter(l -> integer(l, key) == integer(item, key) && type(l) == integer(item, "type"))
                .findFirst().orElse(null);
        JsonObject company = s.find("companies", "id", integer(source, "company_id"));
        item.addProperty("company_name", company == null ? "" : text(company, "name"));
        item.addProperty("name", name);
        item.addProperty("photo_url", "");
        if (!item.has("prices")) item.add("prices", new JsonArray());
        if (line == null) {
            item.addProperty("id", 0);
            item.addProperty("quantity", 0.0);
            item.addProperty("is_selected", false);
            others.add(item);
        } else {
            for (String field : new String[]{"id", "quantity", "price", "price_iva", "apply_iva", "total"})
                if (line.has(field)) item.add(field, line.get(field));
            item.addProperty("is_selected", true);
            found.add(item);
        }
    }

    private static JsonElement updateLine(StubServer s, StubServer.Request r) {
        JsonObject body = r.bodyObject();
        JsonObject line = line(s, r, integer(body, "id"));
        if (line == null) return number(0);
        change(line, body);
        return number(1);
    }

    /** Copies the money, tax and quantity fields of a line sent by the app. */
    private static JsonObject change(JsonObject line, JsonObject body) {
        for (String field : new String[]{"price", "price_iva", "apply_iva", "quantity", "total", "sub_total", "tax_list", "reparation_states"})
            if (body.has(field)) line.add(field, body.get(field));
        return line;
    }

    /** The line of that id, of a proforma of one of the user's companies; null when there is none. */
    private static JsonObject line(StubServer s, StubServer.Request r, int id) {
        JsonObject line = s.find("proforma_items", "id", id);
        if (line != null) row(s, r, integer(line, "proforma_id"));
        return line;
    }

    /** The service line (of the package) that a product_service_id names, or null. */
    private static JsonObject parent(StubServer s, int proformaId, int serviceItemId, int packageId) {
        if (serviceItemId == 0) return null;
        return s.filter("proforma_items", l -> integer(l, "proforma_id") == proformaId && type(l) == 2
                && integer(l, "service_id") == serviceItemId && integer(l, "parent_id") == 0
                && integer(l, "package_id") == packageId).stream().findFirst().orElse(null);
    }

    private static JsonObject service(int id, String name) {
        JsonObject service = new JsonObject();
        service.addProperty("id", id);
        service.addProperty("name", name);
        return service;
    }

    // -------------------------------------------------------------------------------------- orders

    private static void orders(StubServer s) {
        // company_id, proforma_id, client_id (0 = the proforma's), vehicle_id -> the id of a new
        // order with the proforma's service lines as order items and its products as their parts
        // (a product on no service goes with the first service); 0 when it has no service.
        s.post(BACKEND + "proforma/add_order_from_proforma", r -> {
            JsonObject user = Backend.user(s, r, r.integer("company_id"));
            JsonObject proforma = row(s, r, r.integer("proforma_id"));
            List<JsonObject> services = s.filter("proforma_items", l -> integer(l, "proforma_id") == integer(proforma, "id")
                    && type(l) == 2);
            if (services.isEmpty()) return number(0);
            int clientId = r.integer("client_id") != 0 ? r.integer("client_id") : integer(proforma, "client_id");
            if (clientId != 0) Clients.client(s, user, clientId);
            int vehicleId = r.integer("vehicle_id");
            if (vehicleId == 0 || s.find("vehicles", "id", vehicleId) == null) {
                JsonObject vehicle = proforma.has("vehicle") ? proforma.getAsJsonObject("vehicle").deepCopy() : new JsonObject();
                vehicle.remove("id");
                vehicle.addProperty("company_id", r.integer("company_id"));
                vehicle.addProperty("client_id", clientId);
                if (!vehicle.has("plaque")) vehicle.addProperty("plaque", "");
                vehicleId = s.insert("vehicles", vehicle);
            }
            JsonObject order = new JsonObject();
            order.addProperty("company_id", r.integer("company_id"));
            order.addProperty("order_number", 1 + s.filter("orders", o -> integer(o, "company_id") == r.integer("company_id"))
                    .stream().mapToInt(o -> integer(o, "order_number")).max().orElse(1000));
            order.addProperty("client_id", clientId);
            order.addProperty("vehicle_id", vehicleId);
            order.addProperty("from_proform_id", integer(proforma, "id"));
            order.addProperty("status_id", 1);
            order.addProperty("current_step", 0);
            order.addProperty("created_by", integer(user, "id"));
            order.addProperty("created_at", StubServer.now());
            order.addProperty("currency_id", integer(proforma, "currency_id"));
            order.addProperty("damages", "");
            order.addProperty("hash_key", Long.toHexString(Double.doubleToLongBits(Math.random())));
            int orderId = s.insert("orders", order);
            Map<Integer, Integer> items = new HashMap<>();
            for (JsonObject line : services) {
                JsonObject serviceItem = s.find("service_items", "id", integer(line, "service_id"));
                JsonObject item = new JsonObject();
                item.addProperty("order_id", orderId);
                item.addProperty("service_item_id", integer(line, "service_id"));
                item.addProperty("service_id", serviceItem == null ? 0 : integer(serviceItem, "service_id"));
                for (String field : new String[]{"name", "price", "quantity", "apply_iva"})
                    if (line.has(field)) item.add(field, line.get(field));
                JsonObject service = serviceItem == null ? null : s.find("services", "id", integer(serviceItem, "service_id"));
                item.addProperty("is_review", service != null && integer(service, "service_type_id") == 3);
                item.addProperty("is_repair", service == null || integer(service, "service_type_id") != 3);
                item.addProperty("is_observation", false);
                item.addProperty("status", 1);
                item.addProperty("notes", "");
                items.put(integer(line, "id"), s.insert("order_service_items", item));
            }
            for (JsonObject line : s.filter("proforma_items", l -> integer(l, "proforma_id") == integer(proforma, "id") && type(l) == 1)) {
                int itemId = items.getOrDefault(integer(line, "parent_id"), items.get(integer(services.get(0), "id")));
                JsonObject part = new JsonObject();
                part.addProperty("order_id", orderId);
                part.addProperty("order_service_item_id", itemId);
                for (String field : new String[]{"product_id", "name", "price", "quantity", "apply_iva", "tax_list"})
                    if (line.has(field)) part.add(field, line.get(field));
                s.insert("order_products", part);
                JsonObject item = s.find("order_service_items", "id", itemId);
                item.addProperty("total_products", integer(item, "total_products") + 1);
            }
            return number(orderId);
        });
    }

    // -------------------------------------------------------------------------------------- photos

    private static void photos(StubServer s) {
        // proforma_id, image_hash (form, base64), id_photo_category, is_enable, size -> the Photo
        // stored, its file served at its photo_url.
        s.post(BACKEND + "proforma/add_photo", r -> {
            int proformaId = integer(row(s, r, r.integer("proforma_id")), "id");
            byte[] image = Base64.getMimeDecoder().decode(r.str("image_hash"));
            if (image.length == 0) throw new StubServer.Fail(400, "empty image");
            JsonObject photo = new JsonObject();
            photo.addProperty("proforma_id", proformaId);
            photo.addProperty("id_category", r.integer("id_photo_category"));
            photo.addProperty("is_enable", r.integer("is_enable"));
            int id = s.insert("proforma_photos", photo);
            String path = "upload/proforma/" + proformaId + "_" + id + ".jpg";
            s.uploads.put(path, image);
            photo.addProperty("photo_url", s.getBaseUrl() + path);
            return photo;
        });
        // proforma_id, size -> its photos.
        s.post(BACKEND + "proforma/get_photos_by_proform", r -> {
            int proformaId = integer(row(s, r, r.integer("proforma_id")), "id");
            return array(s.filter("proforma_photos", p -> integer(p, "proforma_id") == proformaId));
        });
        // id, is_enable -> 1 once stored (an enabled photo prints on the PDF).
        s.post(BACKEND + "proforma/update_proforma_photo", r -> {
            Backend.user(s, r);
            JsonObject photo = s.find("proforma_photos", "id", r.integer("id"));
            if (photo == null) return number(0);
            photo.addProperty("is_enable", r.integer("is_enable"));
            return number(1);
        });
        // proforma_id, photo_url -> 1 once that photo is gone.
        s.post(BACKEND + "proforma/remove_photo", r -> {
            int proformaId = integer(row(s, r, r.integer("proforma_id")), "id");
            return number(s.rows("proforma_photos").removeIf(p -> integer(p, "proforma_id") == proformaId
                    && text(p, "photo_url").equals(r.str("photo_url"))) ? 1 : 0);
        });
    }

    // ------------------------------------------------------------------------------------- helpers

    /** The proforma row of that id, of one of the user's companies; 404 / 403 otherwise. */
    static JsonObject row(StubServer s, StubServer.Request r, int id) {
        return Backend.owned(s, r, "proformas", id);
    }

    private static boolean active(JsonObject row) {
        return !row.has("is_active") || row.get("is_active").getAsString().matches("true|1");
    }

    private static JsonElement status(StubServer s, StubServer.Request r, boolean active) {
        row(s, r, r.integer("proforma_id")).addProperty("is_active", active);
        return number(1);
    }

    /** Stores a new active proforma numbered after the company's last one, created now. */
    private static JsonObject store(StubServer s, JsonObject row) {
        row.addProperty("proform_number", 1 + s.filter("proformas", p -> integer(p, "company_id") == integer(row, "company_id"))
                .stream().mapToInt(p -> integer(p, "proform_number")).max().orElse(0));
        row.addProperty("is_active", true);
        row.addProperty("creation_date", StubServer.now());
        s.insert("proformas", row);
        return row;
    }

    /** A line's type: as stored, else 1 for a product and 2 for a service (lines copied from packages). */
    private static int type(JsonObject line) {
        return integer(line, "type") != 0 ? integer(line, "type") : integer(line, "product_id") != 0 ? 1 : 2;
    }

    private static List<JsonObject> lines(StubServer s, int proformaId) {
        return s.filter("proforma_items", l -> integer(l, "proforma_id") == proformaId);
    }

    /** A stored proforma as the app reads it. */
    static JsonObject proforma(StubServer s, JsonObject row) {
        JsonObject proforma = row.deepCopy();
        int id = integer(row, "id");
        JsonObject client = s.find("clients", "id", integer(row, "client_id"));
        proforma.add("client", client == null ? new JsonObject() : client.deepCopy());
        JsonObject vehicle = row.has("vehicle") ? row.getAsJsonObject("vehicle") : new JsonObject();
        proforma.addProperty("plaque", text(vehicle, "plaque"));
        JsonObject company = s.find("companies", "id", integer(row, "company_id"));
        JsonObject currency = s.find("currencies", "currency_id", integer(row, "currency_id") != 0 ? integer(row, "currency_id")
                : integer(company, "local_currency_id"));
        proforma.addProperty("symbol", currency == null ? "" : text(currency, "symbol"));
        List<JsonObject> lines = lines(s, id);
        proforma.addProperty("total_service", lines.stream().filter(l -> type(l) == 2).count());
        proforma.addProperty("total_product", lines.stream().filter(l -> type(l) == 1).count());
        String[] kinds = {"items_repair", "items_painting", "items_review", "items_carwash"};
        for (String kind : kinds) proforma.add(kind, new JsonArray());
        proforma.add("items_product", new JsonArray());
        for (JsonObject line : lines) {
            if (integer(line, "parent_id") != 0 || integer(line, "package_id") != 0) continue;
            JsonObject item = line(s, line, true);
            int type = integer(item, "service_type_id");
            proforma.getAsJsonArray(type(line) == 1 ? "items_product" : kinds[type >= 1 && type <= 4 ? type - 1 : 0]).add(item);
        }
        JsonArray packages = new JsonArray();
        for (JsonObject link : s.filter("proforma_packages", l -> integer(l, "proforma_id") == id)) {
            JsonObject pack = new JsonObject();
            JsonObject stored = s.find("packages", "id", integer(link, "package_id"));
            pack.addProperty("id", integer(link, "package_id"));
            pack.addProperty("name", stored == null ? "" : text(stored, "name"));
            JsonArray items = new JsonArray();
            lines.stream().filter(l -> integer(l, "package_id") == integer(link, "package_id") && integer(l, "parent_id") == 0)
                    .forEach(l -> items.add(line(s, l, true)));
            pack.add("items", items);
            packages.add(pack);
        }
        proforma.add("items_package", packages);
        for (String field : new String[]{"discount_percent", "subtotal", "discount", "total", "total_tax"})
            if (!proforma.has(field) || proforma.get(field).isJsonNull()) proforma.addProperty(field, 0.0);
        return proforma;
    }

    /**
     * A line as the app reads it: its type, its service's type and name, the catalogue's taxes
     * when it came without any, and (with nested) the product lines under it in items_products.
     */
    private static JsonObject line(StubServer s, JsonObject line, boolean nested) {
        JsonObject item = line.deepCopy();
        item.addProperty("type", type(line));
        if (integer(item, "type") == 2) {
            JsonObject serviceItem = s.find("service_items", "id", integer(line, "service_id"));
            JsonObject service = serviceItem == null ? null : s.find("services", "id", integer(serviceItem, "service_id"));
            if (service != null && integer(item, "service_type_id") == 0) item.addProperty("service_type_id", integer(service, "service_type_id"));
            if (service != null && !item.has("name_service_type")) item.addProperty("name_service_type", text(service, "name"));
        }
        if (!item.has("tax_list") || item.getAsJsonArray("tax_list").size() == 0 && integer(item, "apply_iva") == 1) {
            item.add("tax_list", integer(item, "type") == 1 ? Products.taxes(s, "product_taxes", "product_id", integer(item, "product_id"))
                    : Products.taxes(s, "service_item_taxes", "service_item_id", integer(item, "service_id")));
        }
        item.addProperty("is_selected", true);
        if (!item.has("prices")) item.add("prices", new JsonArray());
        JsonArray products = new JsonArray();
        if (nested) s.filter("proforma_items", l -> integer(l, "parent_id") == integer(line, "id") && integer(line, "id") != 0)
                .forEach(l -> products.add(line(s, l, false)));
        item.add("items_products", products);
        return item;
    }
}
