// Plain replacement of the workshop backend's repair order endpoints (ApiService) for tests and runs; not the real server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.BACKEND;
import static stubserver.StubServer.array;
import static stubserver.StubServer.integer;
import static stubserver.StubServer.number;
import static stubserver.StubServer.text;

/**
 * Base URL + "api/v1/": repair orders, their vehicles, reception steps, workshop services and
 * mechanics. Collections: orders (stored fields of model.order.RepairOrder; client, vehicle,
 * totals and counts are filled in from the other rows when answered), vehicles (brand_id,
 * model_id, style_id, ...), vehicle_models, styles, vehicle_fuels, vehicle_transmissions, assets,
 * order_assets, order_photos, order_service_items (is_repair / is_observation / is_review, price,
 * quantity, notes; parts in order_products), mechanics (user_id links a user), order_mechanics
 * (a mechanic on an order service item: status 1 pending, 2 working, 3 finished, hours, minutes,
 * payment), service_costs (preset labour costs by service_item_id), documents (files attached to
 * orders and sales: type_id, sale_id, image) and order_emails (the mails the backend would send).
 * Order status: 1 active, 2 finished, 3 cancelled, 4 cancelled once finished. current_step is the
 * reception step (0-6, 9-11), 7 / 12 the workshop, 8 / 13 the invoice.
 */
class Orders {

    /** Reception steps: the order has not reached the workshop yet. */
    private static boolean inReception(JsonObject order) {
        int step = integer(order, "current_step");
        return step != 7 && step != 8 && step != 12 && step != 13;
    }

    static void register(StubServer s) {
        orders(s);
        reception(s);
    }

    // -------------------------------------------------------------------------------------- orders

    private static void orders(StubServer s) {
        // company_id, page, items_per_page, status_id, keyword, user_id (0 = all; else the orders that
        // user created or works on as a mechanic), is_carwash, slug -> RepairOrderResult, newest
        // first. The keyword matches the order number, client, plaque, brand or model. Active orders
        // split into the kanban columns by slug: "reception" (still in the reception steps),
        // "authorized" (in the workshop, no work started), "working" (work started, not all
        // finished), "finalized" (all repairs finished, or at the invoice step).
        s.post(BACKEND + "order/search", r -> {
            company(s, r, r.integer("company_id"));
            String keyword = r.str("keyword").trim().toLowerCase();
            String slug = r.str("slug");
            List<JsonObject> found = s.filter("orders", o -> integer(o, "company_id") == r.integer("company_id")
                    && integer(o, "status_id") == r.integer("status_id") && integer(o, "is_carwash") == r.integer("is_carwash")
                    && (r.integer("user_id") == 0 || involves(s, o, r.integer("user_id")))
                    && (slug.isEmpty() || slug.equals(column(s, o))));
            found.replaceAll(o -> order(s, o));
            found.removeIf(o -> !keyword.isEmpty() && !(text(o, "order_number") + "\n" + text(o, "client_name") + "\n"
                    + text(o, "plaque") + "\n" + text(o, "brand") + "\n" + text(o.getAsJsonObject("vehicle"), "model_name")).toLowerCase().contains(keyword));
            found.sort(Comparator.comparingInt((JsonObject o) -> integer(o, "id")).reversed());
            return StubServer.page(found, r.integer("page"), r.integer("items_per_page"));
        });

        // company_id, id -> the order with its client, vehicle, totals and counts.
        s.post(BACKEND + "order/find_by_id", r -> order(s, row(s, r, r.integer("id"))));

        // company_id, vehicle_id (0 = a new empty vehicle), client_id, is_carwash -> the new order's
        // id: active, at the first step, with the company's next order number.
        s.post(BACKEND + "order/add", r -> {
            JsonObject user = company(s, r, r.integer("company_id"));
            int vehicleId = r.integer("vehicle_id");
            if (vehicleId == 0 || s.find("vehicles", "id", vehicleId) == null) {
                JsonObject vehicle = new JsonObject();
                vehicle.addProperty("company_id", r.integer("company_id"));
                vehicle.addProperty("plaque", "");
                vehicleId = s.insert("vehicles", vehicle);
            }
            JsonObject order = new JsonObject();
            order.addProperty("company_id", r.integer("company_id"));
            order.addProperty("order_number", s.filter("orders", o -> integer(o, "company_id") == r.integer("company_id"))
                    .stream().mapToInt(o -> integer(o, "order_number")).max().orElse(1000) + 1);
            order.addProperty("client_id", r.integer("client_id"));
            order.addProperty("vehicle_id", vehicleId);
            order.addProperty("is_carwash", r.integer("is_carwash"));
            order.addProperty("status_id", 1);
            order.addProperty("current_step", 0);
            order.addProperty("created_by", integer(user, "id"));
            order.addProperty("created_at", StubServer.now());
            order.addProperty("currency_id", integer(s.filter("company_currencies", c -> integer(c, "company_id") == r.integer("company_id")
                    && integer(c, "is_selected") == 1).stream().findFirst().orElse(new JsonObject()), "currency_id"));
            order.addProperty("damages", "");
            order.addProperty("hash_key", Long.toHexString(Double.doubleToLongBits(Math.random())));
            return number(s.insert("orders", order));
        });

        // order_id, status_id -> 1 once stored.
        s.post(BACKEND + "order/update_order_status", r -> {
            JsonObject order = row(s, r, r.integer("order_id"));
            if (r.integer("status_id") < 1 || r.integer("status_id") > 4) return number(0);
            order.addProperty("status_id", r.integer("status_id"));
            return number(1);
        });
        // order_id, damages -> 1 once stored.
        s.post(BACKEND + "order/update_damages", r -> {
            row(s, r, r.integer("order_id")).addProperty("damages", r.str("damages"));
            return number(1);
        });
        // company_id, body RepairOrder -> 1 once the fields the reception and workshop screens edit are stored.
        s.post(BACKEND + "order/update_order_basic_data", r -> {
            JsonObject body = r.bodyObject();
            JsonObject order = row(s, r, integer(body, "id"));
            for (String field : new String[]{"current_step", "damages", "notes", "kilometers", "fuel", "temperature", "is_miles",
                    "is_assets_enable", "taken_date", "delivered_date", "discount", "discount_type"})
                if (body.has(field)) order.add(field, body.get(field));
            return number(1);
        });
        // order_id, vehicle_id, client_id -> 1 once the order (and its vehicle) belong to the client; 0
        // for a client of another company.
        s.post(BACKEND + "order/add_client_to_order", r -> {
            JsonObject order = row(s, r, r.integer("order_id"));
            JsonObject client = s.find("clients", "id", r.integer("client_id"));
            if (client == null || integer(client, "company_id") != integer(order, "company_id")) return number(0);
            order.addProperty("client_id", r.integer("client_id"));
            JsonObject vehicle = s.find("vehicles", "id", integer(order, "vehicle_id"));
            if (vehicle != null) vehicle.addProperty("client_id", r.integer("client_id"));
            return number(1);
        });
    }

    // ---------------------------------------------------------------------------- reception steps

    private static void reception(StubServer s) {
        // company_id, id (vehicle), keyword, page, items_per_page -> see history.
        s.post(BACKEND + "vehicle/get_vehicle_history", r -> history(s, r, "vehicle_id"));

        // app_id -> the styles, assets of that app type; the brand's models; fuels, transmissions.
        s.post(BACKEND + "style/all", r -> catalogue(s, r, "styles"));
        s.post(BACKEND + "asset/all", r -> catalogue(s, r, "assets"));
        s.post(BACKEND + "model/get_models_by_brand", r -> {
            Backend.user(s, r);
            return array(s.filter("vehicle_models", m -> integer(m, "brand_id") == r.integer("brand_id")));
        });
        s.post(BACKEND + "vehicle/get_vehicle_fuel", r -> {
            Backend.user(s, r);
            return array(s.rows("vehicle_fuels"));
        });
        s.post(BACKEND + "vehicle/get_vehicle_transmission", r -> {
            Backend.user(s, r);
            return array(s.rows("vehicle_transmissions"));
        });

        // company_id, body Vehicle -> 1 once its details are stored (fuel and transmission by id).
        s.post(BACKEND + "vehicle/update", r -> {
            JsonObject body = r.bodyObject();
            JsonObject vehicle = s.find("vehicles", "id", integer(body, "id"));
            if (vehicle == null) return number(0);
            Backend.requireCompany(s, Backend.user(s, r), integer(vehicle, "company_id"));
            for (String field : new String[]{"plaque", "brand_id", "model_id", "style_id", "year", "color", "chassis", "fleet",
                    "code_color", "oil_type", "oil_filter", "insurance_policy_id", "insurance_contact_id", "name_insure", "policy",
                    "deductible", "demerito", "is_deductible", "is_demerito", "notice_number"})
                if (body.has(field)) vehicle.add(field, body.get(field));
            if (body.has("vehicle_fuel")) vehicle.addProperty("vehicle_fuel_id", integer(body.getAsJsonObject("vehicle_fuel"), "id"));
            if (body.has("vehicle_transmission"))
                vehicle.addProperty("vehicle_transmission_id", integer(body.getAsJsonObject("vehicle_transmission"), "id"));
            return number(1);
        });

        // order_id -> the assets on the order: the asset's id and name, order_asset_id, status_id, quantity.
        s.post(BACKEND + "order/get_assets_by_order", r -> {
            row(s, r, r.integer("order_id"));
            JsonArray answer = new JsonArray();
            for (JsonObject link : s.filter("order_assets", a -> integer(a, "order_id") == r.integer("order_id"))) {
                JsonObject asset = s.find("assets", "id", integer(link, "asset_id"));
                JsonObject item = new JsonObject();
                item.addProperty("id", integer(link, "asset_id"));
                item.addProperty("name", asset == null ? "" : text(asset, "name"));
                item.addProperty("order_asset_id", integer(link, "id"));
                item.addProperty("status_id", integer(link, "status_id"));
                item.addProperty("quantity", integer(link, "quantity"));
                item.addProperty("is_selected", true);
                answer.add(item);
            }
            return answer;
        });
        // order_id, asset_id, status_id -> the new order_asset_id (the existing one when already there).
        s.post(BACKEND + "order/add_asset", r -> {
            row(s, r, r.integer("order_id"));
            if (s.find("assets", "id", r.integer("asset_id")) == null) throw new StubServer.Fail(404, "no asset");
            List<JsonObject> same = s.filter("order_assets", a -> integer(a, "order_id") == r.integer("order_id")
                    && integer(a, "asset_id") == r.integer("asset_id"));
            if (!same.isEmpty()) return number(integer(same.get(0), "id"));
            JsonObject link = new JsonObject();
            link.addProperty("order_id", r.integer("order_id"));
            link.addProperty("asset_id", r.integer("asset_id"));
            link.addProperty("status_id", r.integer("status_id"));
            link.addProperty("quantity", 0);
            return number(s.insert("order_assets", link));
        });
        s.post(BACKEND + "order/remove_asset", r -> {
            row(s, r, r.integer("order_id"));
            return number(s.rows("order_assets").removeIf(a -> integer(a, "id") == r.integer("order_asset_id")
                    && integer(a, "order_id") == r.integer("order_id")) ? 1 : 0);
        });
        // body VehicleAsset (order_asset_id, status_id, quantity) -> 1 once stored.
        s.post(BACKEND + "order/update_asset", r -> {
            Backend.user(s, r);
            JsonObject link = s.find("order_assets", "id", integer(r.bodyObject(), "order_asset_id"));
            if (link == null) return number(0);
            link.addProperty("status_id", integer(r.bodyObject(), "status_id"));
            link.addProperty("quantity", integer(r.bodyObject(), "quantity"));
            return number(1);
        });

        // order_id, size, app_id -> the order's photos, photo_url at that size.
        s.post(BACKEND + "order/photos_by_order", r -> {
            row(s, r, r.integer("order_id"));
            JsonArray answer = new JsonArray();
            s.filter("order_photos", p -> integer(p, "order_id") == r.integer("order_id")).forEach(p -> answer.add(photo(s, p, r.integer("size"))));
            return answer;
        });
        // order_id, image_hash (form, base64), id_photo_category, is_enable, size -> the stored Photo.
        s.post(BACKEND + "order/add_photo", r -> {
            row(s, r, r.integer("order_id"));
            byte[] image = Base64.getMimeDecoder().decode(r.str("image_hash"));
            if (image.length == 0) throw new StubServer.Fail(400, "empty image");
            JsonObject photo = new JsonObject();
            photo.addProperty("order_id", r.integer("order_id"));
            photo.addProperty("is_enable", r.integer("is_enable"));
            photo.addProperty("id_category", r.integer("id_photo_category"));
            int id = s.insert("order_photos", photo);
            photo.addProperty("file", "order_" + r.integer("order_id") + "_" + id + ".jpg");
            s.uploads.put(PHOTOS + text(photo, "file"), image);
            return photo(s, photo, r.integer("size"));
        });
        // id, is_enable -> 1 once stored.
        s.post(BACKEND + "order/update_repair_order_photo", r -> {
            Backend.user(s, r);
            JsonObject photo = s.find("order_photos", "id", r.integer("id"));
            if (photo == null) return number(0);
            photo.addProperty("is_enable", r.integer("is_enable"));
            return number(1);
        });
        // order_photo_id, photo_url -> 1 once the photo and its file are gone.
        s.post(BACKEND + "order/remove_photo", r -> {
            Backend.user(s, r);
            JsonObject photo = s.find("order_photos", "id", r.integer("order_photo_id"));
            if (photo == null) return number(0);
            s.rows("order_photos").remove(photo);
            s.uploads.keySet().removeIf(path -> path.startsWith(PHOTOS) && path.endsWith("/" + text(photo, "file")));
            return number(1);
        });

        // order_id, image_hash (form, base64), photo_url (the one it replaces) -> the new signature's URL.
        s.post(BACKEND + "order/update_client_signature", r -> {
            JsonObject order = row(s, r, r.integer("order_id"));
            byte[] image = Base64.getMimeDecoder().decode(r.str("image_hash"));
            if (image.length == 0) throw new StubServer.Fail(400, "empty image");
            s.uploads.remove(SIGNATURES + text(order, "client_signature_photo"));
            String file = "order_" + integer(order, "id") + "_" + System.currentTimeMillis() + ".png";
            s.uploads.put(SIGNATURES + file, image);
            order.addProperty("client_signature_photo", file);
            return new JsonPrimitive(s.getBaseUrl() + SIGNATURES + file);
        });
        // order_id -> 1 and an order_emails row when the client has an e-mail address, else 0.
        s.post(BACKEND + "order/send_order_email", r -> mail(s, r, "order"));
        s.post(BACKEND + "order/send_email_pay", r -> mail(s, r, "pay"));
    }

    static final String PHOTOS = "upload/order_photos/";

    /** A stored photo as the app reads it: photo_url at the size asked (the file is served there). */
    private static JsonObject photo(StubServer s, JsonObject row, int size) {
        String path = PHOTOS + (size > 0 ? size + "/" : "") + text(row, "file");
        s.uploads.putIfAbsent(path, s.uploads.getOrDefault(PHOTOS + text(row, "file"), new byte[0]));
        JsonObject photo = row.deepCopy();
        photo.addProperty("photo_url", s.getBaseUrl() + path);
        photo.addProperty("name_category", "");
        return photo;
    }

    private static JsonElement mail(StubServer s, StubServer.Request r, String kind) {
        JsonObject order = row(s, r, r.integer("order_id"));
        JsonObject client = s.find("clients", "id", integer(order, "client_id"));
        if (client == null || text(client, "email").isEmpty()) return number(0);
        JsonObject mail = new JsonObject();
        mail.addProperty("order_id", integer(order, "id"));
        mail.addProperty("email", text(client, "email"));
        mail.addProperty("kind", kind);
        mail.addProperty("created_at", StubServer.now());
        s.insert("order_emails", mail);
        return number(1);
    }

    /**
     * company_id, id, keyword, page, items_per_page -> the orders whose field (vehicle_id or
     * client_id) is that id, newest first; the keyword matches the order number, client or brand.
     */
    static JsonElement history(StubServer s, StubServer.Request r, String field) {
        company(s, r, r.integer("company_id"));
        String keyword = r.str("keyword").trim().toLowerCase();
        List<JsonObject> found = s.filter("orders", o -> integer(o, "company_id") == r.integer("company_id")
                && integer(o, field) == r.integer("id"));
        found.replaceAll(o -> order(s, o));
        found.removeIf(o -> !keyword.isEmpty() && !(text(o, "order_number") + "\n" + text(o, "client_name") + "\n"
                + text(o, "brand")).toLowerCase().contains(keyword));
        found.sort(Comparator.comparingInt((JsonObject o) -> integer(o, "id")).reversed());
        return StubServer.page(found, r.integer("page"), r.integer("items_per_page"));
    }

    private static JsonElement catalogue(StubServer s, StubServer.Request r, String collection) {
        Backend.user(s, r);
        return array(s.filter(collection, c -> integer(c, "app_id") == r.integer("app_id")));
    }

    /** Whether the user created the order, is its default mechanic or works on one of its items. */
    private static boolean involves(StubServer s, JsonObject order, int userId) {
        if (integer(order, "created_by") == userId) return true;
        for (JsonObject mechanic : s.filter("mechanics", m -> integer(m, "user_id") == userId)) {
            if (integer(order, "mechanic_default_id") == integer(mechanic, "id")
                    || !s.filter("order_mechanics", l -> integer(l, "order_id") == integer(order, "id")
                    && integer(l, "mechanic_id") == integer(mechanic, "id")).isEmpty()) return true;
        }
        return false;
    }

    /** The kanban column of an active order (see order/search). */
    private static String column(StubServer s, JsonObject order) {
        if (inReception(order)) return "reception";
        int step = integer(order, "current_step");
        List<JsonObject> repairs = s.filter("order_service_items", i -> integer(i, "order_id") == integer(order, "id")
                && bool(i, "is_repair"));
        if (step == 8 || step == 13 || (!repairs.isEmpty() && repairs.stream().allMatch(i -> status(s, i) == 3))) return "finalized";
        return repairs.stream().anyMatch(i -> status(s, i) > 1) ? "working" : "authorized";
    }

    /**
     * An order service item's status from its mechanics: 3 when all have finished, 2 when any has
     * started, else 1 (an item without mechanics keeps its own "status").
     */
    static int status(StubServer s, JsonObject item) {
        List<JsonObject> links = s.filter("order_mechanics", l -> integer(l, "order_service_item_id") == integer(item, "id"));
        if (links.isEmpty()) return Math.max(1, integer(item, "status"));
        if (links.stream().allMatch(l -> integer(l, "status") == 3)) return 3;
        return links.stream().anyMatch(l -> integer(l, "status") > 1) ? 2 : 1;
    }

    /** An order as the app reads it: the stored row with its client, vehicle, totals and counts. */
    static JsonObject order(StubServer s, JsonObject row) {
        JsonObject order = row.deepCopy();
        int id = integer(row, "id");
        JsonObject client = s.find("clients", "id", integer(row, "client_id"));
        order.add("client", client == null ? empty() : client.deepCopy());
        order.addProperty("client_name", client == null ? "" : text(client, "name"));
        order.addProperty("client_phone", client == null ? "" : text(client, "phone"));
        JsonObject vehicle = vehicle(s, integer(row, "vehicle_id"));
        order.add("vehicle", vehicle);
        order.addProperty("plaque", text(vehicle, "plaque"));
        order.addProperty("brand", text(vehicle, "brand_name"));
        order.addProperty("step_id", integer(row, "current_step"));
        JsonObject user = s.find("users", "id", integer(row, "created_by"));
        order.addProperty("create_by_name", user == null ? "" : text(user, "name"));
        JsonObject currency = s.find("currencies", "currency_id", integer(row, "currency_id"));
        order.addProperty("symbol", currency == null ? "" : text(currency, "symbol"));
        double repairs = 0, parts = 0;
        int toRepair = 0, ended = 0, observations = 0, reviews = 0;
        for (JsonObject item : s.filter("order_service_items", i -> integer(i, "order_id") == id)) {
            if (bool(item, "is_repair")) {
                toRepair++;
                repairs += amount(item);
                if (status(s, item) == 3) ended++;
            }
            if (bool(item, "is_observation")) observations++;
            if (bool(item, "is_review")) reviews++;
        }
        for (JsonObject line : s.filter("order_products", l -> integer(l, "order_id") == id)) parts += amount(line);
        order.addProperty("total_repair_price", repairs);
        order.addProperty("total_product_price", parts);
        order.addProperty("total_to_repair", toRepair);
        order.addProperty("total_end", ended);
        order.addProperty("total_observations", observations);
        order.addProperty("total_review", reviews);
        order.addProperty("total_assets", s.filter("order_assets", a -> integer(a, "order_id") == id).size());
        order.addProperty("total_photos", s.filter("order_photos", p -> integer(p, "order_id") == id).size());
        if (!text(row, "client_signature_photo").isEmpty())
            order.addProperty("client_signature_photo", s.getBaseUrl() + SIGNATURES + text(row, "client_signature_photo"));
        if (!order.has("straightening_painting_url")) order.addProperty("straightening_painting_url", "");
        return order;
    }

    static final String SIGNATURES = "upload/signature/";

    /** A vehicle as the app reads it: with its brand, model, style, fuel and transmission names. */
    static JsonObject vehicle(StubServer s, int id) {
        JsonObject row = s.find("vehicles", "id", id);
        JsonObject vehicle = row == null ? empty() : row.deepCopy();
        vehicle.addProperty("brand_name", name(s, "brands", integer(vehicle, "brand_id")));
        vehicle.addProperty("model_name", name(s, "vehicle_models", integer(vehicle, "model_id")));
        JsonObject style = s.find("styles", "id", integer(vehicle, "style_id"));
        vehicle.addProperty("style_name", style == null ? "" : text(style, "name"));
        vehicle.addProperty("style_photo_url", style == null ? "" : text(style, "photo_url"));
        vehicle.add("vehicle_fuel", named(s, "vehicle_fuels", integer(vehicle, "vehicle_fuel_id")));
        vehicle.add("vehicle_transmission", named(s, "vehicle_transmissions", integer(vehicle, "vehicle_transmission_id")));
        return vehicle;
    }

    // ------------------------------------------------------------------------------------- helpers

    /** The order with that id, of a company the caller works for; 404 / 403 otherwise. */
    static JsonObject row(StubServer s, StubServer.Request r, int id) {
        JsonObject user = Backend.user(s, r);
        JsonObject order = s.find("orders", "id", id);
        if (order == null) throw new StubServer.Fail(404, "no order " + id);
        Backend.requireCompany(s, user, integer(order, "company_id"));
        return order;
    }

    private static JsonObject company(StubServer s, StubServer.Request r, int companyId) {
        JsonObject user = Backend.user(s, r);
        Backend.requireCompany(s, user, companyId);
        return user;
    }

    static boolean bool(JsonObject row, String field) {
        if (!row.has(field) || row.get(field).isJsonNull()) return false;
        String value = row.get(field).getAsString();
        return value.equals("true") || (!value.equals("false") && !value.isEmpty() && Double.parseDouble(value) != 0);
    }

    /** price x quantity of an item or part line. */
    static double amount(JsonObject line) {
        double price = line.has("price") && !line.get("price").isJsonNull() ? line.get("price").getAsDouble() : 0;
        double quantity = line.has("quantity") && !line.get("quantity").isJsonNull() ? line.get("quantity").getAsDouble() : 1;
        return price * quantity;
    }

    private static JsonObject empty() {
        JsonObject row = new JsonObject();
        row.addProperty("id", 0);
        row.addProperty("name", "");
        return row;
    }

    private static String name(StubServer s, String collection, int id) {
        JsonObject row = s.find(collection, "id", id);
        return row == null ? "" : text(row, "name");
    }

    private static JsonElement named(StubServer s, String collection, int id) {
        JsonObject row = s.find(collection, "id", id);
        return row == null ? empty() : row.deepCopy();
    }
}
