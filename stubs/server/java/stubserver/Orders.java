// Plain replacement of the workshop backend's repair order endpoints (ApiService) for tests and runs; not the real server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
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
 * payment), service_costs (preset labour costs by service_item_id), documents (images attached to
 * orders (type_id 2) and sales: owner_id, image, served under "upload/receip_image/") and
 * order_emails (the mails the backend would send). Photos are served under "upload/order_photos/"
 * (also per size), client signatures under "upload/signature/".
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
        workshop(s);
        mechanics(s);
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
            Backend.user(s, r, r.integer("company_id"));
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
            JsonObject user = Backend.user(s, r, r.integer("company_id"));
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

        // order_id -> the order's parts as invoice lines (description, price, quantity, total, taxes).
        s.post(BACKEND + "order/get_order_product", r -> {
            row(s, r, r.integer("order_id"));
            JsonArray answer = new JsonArray();
            for (JsonObject line : s.filter("order_products", l -> integer(l, "order_id") == r.integer("order_id"))) {
                JsonObject product = s.find("products", "id", integer(line, "product_id"));
                JsonObject item = new JsonObject();
                item.addProperty("id", integer(line, "id"));
                item.addProperty("code", product == null ? "" : text(product, "code"));
                item.addProperty("description", text(line, "name"));
                item.add("price", line.get("price"));
                item.add("quantity", line.get("quantity"));
                item.addProperty("total", amount(line));
                item.addProperty("discount", 0.0);
                item.addProperty("apply_iva", integer(line, "apply_iva"));
                item.add("tax_list", product == null ? (line.has("tax_list") ? line.get("tax_list") : new JsonArray())
                        : Products.taxes(s, "product_taxes", "product_id", integer(product, "id")));
                item.addProperty("isProduct", 1);
                item.addProperty("external_product_id", integer(line, "product_id"));
                answer.add(item);
            }
            return answer;
        });
        // order_id, proforma_id / review_id -> 1 once the quote or review authorizing the order is stored.
        s.post(BACKEND + "order/update_authorized_proform", r -> {
            row(s, r, r.integer("order_id")).addProperty("authorized_proform_id", r.integer("proforma_id"));
            return number(1);
        });
        s.post(BACKEND + "order/update_authorized_review", r -> {
            row(s, r, r.integer("order_id")).addProperty("authorized_review_id", r.integer("review_id"));
            return number(1);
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

        // plaque -> what a new order for that plate meets: type 1 an active order on it (result_id
        // the order, with its company), 2 a known bike (result_id the vehicle), 0 nothing.
        s.post(BACKEND + "search/add_task_result", r -> {
            Backend.user(s, r);
            String plaque = r.str("plaque").trim();
            List<JsonObject> bikes = s.filter("vehicles", v -> !plaque.isEmpty() && text(v, "plaque").equalsIgnoreCase(plaque));
            JsonObject answer = new JsonObject();
            answer.addProperty("type", 0);
            for (JsonObject bike : bikes) {
                answer.addProperty("type", 2);
                answer.addProperty("result_id", integer(bike, "id"));
                for (JsonObject order : s.filter("orders", o -> integer(o, "vehicle_id") == integer(bike, "id") && integer(o, "status_id") == 1)) {
                    JsonObject company = s.find("companies", "id", integer(order, "company_id"));
                    answer.addProperty("type", 1);
                    answer.addProperty("result_id", integer(order, "id"));
                    answer.addProperty("company_id", integer(order, "company_id"));
                    answer.addProperty("company_name", company == null ? "" : text(company, "name"));
                    return answer;
                }
            }
            return answer;
        });
        // plaque -> a new bike with that plate; its id in "result".
        s.post(BACKEND + "vehicle/add", r -> {
            Backend.user(s, r);
            JsonObject vehicle = new JsonObject();
            vehicle.addProperty("plaque", r.str("plaque").trim());
            JsonObject answer = vehicle.deepCopy();
            answer.addProperty("result", s.insert("vehicles", vehicle));
            return answer;
        });

        // company_id, body Vehicle -> 1 once its details are stored (fuel and transmission by id).
        s.post(BACKEND + "vehicle/update", r -> {
            JsonObject body = r.bodyObject();
            JsonObject vehicle = s.find("vehicles", "id", integer(body, "id"));
            if (vehicle == null) return number(0);
            Backend.user(s, r, integer(vehicle, "company_id"));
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
        // type_id (2 = repair order), id (the order or sale), size -> its attached images, image = full URL.
        s.post(BACKEND + "sale/get_image_collection", r -> {
            Backend.user(s, r);
            JsonArray answer = new JsonArray();
            for (JsonObject document : s.filter("documents", d -> integer(d, "type_id") == r.integer("type_id") && integer(d, "owner_id") == r.integer("id"))) {
                JsonObject photo = document.deepCopy();
                photo.addProperty("image", s.getBaseUrl() + DOCUMENTS + text(document, "image"));
                answer.add(photo);
            }
            return answer;
        });
        // created_by, body Photo (image = base64, id = the order or sale, type_id) -> the stored image, image = its file name.
        s.post(BACKEND + "sale/add_image_collection", r -> {
            Backend.user(s, r);
            JsonObject body = r.bodyObject();
            byte[] image = Base64.getMimeDecoder().decode(text(body, "image"));
            if (image.length == 0) throw new StubServer.Fail(400, "empty image");
            if (integer(body, "type_id") == 2) row(s, r, integer(body, "id"));
            JsonObject document = new JsonObject();
            document.addProperty("owner_id", integer(body, "id"));
            document.addProperty("type_id", integer(body, "type_id"));
            document.addProperty("created_by", r.integer("created_by"));
            int id = s.insert("documents", document);
            document.addProperty("image", "document_" + id + ".jpg");
            s.uploads.put(DOCUMENTS + text(document, "image"), image);
            return document;
        });

        // order_id -> 1 and an order_emails row when the client has an e-mail address, else 0.
        s.post(BACKEND + "order/send_order_email", r -> mail(s, r, "order"));
        s.post(BACKEND + "order/send_email_pay", r -> mail(s, r, "pay"));
    }

    static final String PHOTOS = "upload/order_photos/";
    static final String DOCUMENTS = "upload/receip_image/";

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
        Backend.user(s, r, r.integer("company_id"));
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

    // ----------------------------------------------------------------------------------- workshop

    private static void workshop(StubServer s) {
        // company_id, order_id, service_type (1 repairs, 2 repairs with the straightening row, 3
        // car wash) -> the summary row (id 0), the straightening row (id 1, type 2 only) and the
        // company's repair and review services, each with the order's counts.
        s.post(BACKEND + "service/get_order_services", r -> {
            JsonObject order = row(s, r, r.integer("order_id"));
            JsonArray answer = new JsonArray();
            answer.add(service(s, order, 0));
            if (r.integer("service_type") == 2) answer.add(service(s, order, 1));
            for (JsonObject service : services(s, order, r.integer("service_type") == 3)) answer.add(service(s, order, integer(service, "id")));
            return answer;
        });
        // company_id, order_id, service_id -> that row again.
        s.post(BACKEND + "service/refresh_service_info_by_order", r -> service(s, row(s, r, r.integer("order_id")), r.integer("service_id")));

        // company_id, order_id, service_id (0 = the items on the order), user_id (0 = all, else the
        // items that user's mechanic works on), search -> the service's catalogue items with the
        // order's part in each.
        s.post(BACKEND + "service/get_service_items_by_service_and_order", r -> {
            JsonObject user = Backend.user(s, r);
            JsonObject order = row(s, r, r.integer("order_id"));
            String search = r.str("search").trim().toLowerCase();
            JsonArray answer = new JsonArray();
            for (JsonObject item : catalogueItems(s, order, r.integer("service_id"))) {
                JsonObject line = line(s, integer(order, "id"), integer(item, "id"));
                if ((r.integer("service_id") == 0 || r.integer("user_id") != 0) && line == null) continue;
                if (r.integer("user_id") != 0 && !worksOn(s, line, r.integer("user_id"))) continue;
                if (text(item, "name").toLowerCase().contains(search)) answer.add(item(s, item, line, user));
            }
            return answer;
        });
        // order_id, page, items_per_page, keyword -> the catalogue items whose name holds the keyword.
        s.post(BACKEND + "service/get_service_items_search_by_order", r -> {
            JsonObject user = Backend.user(s, r);
            JsonObject order = row(s, r, r.integer("order_id"));
            String keyword = r.str("keyword").trim().toLowerCase();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject item : catalogueItems(s, order, -1))
                if (text(item, "name").toLowerCase().contains(keyword)) found.add(item(s, item, line(s, integer(order, "id"), integer(item, "id")), user));
            return StubServer.page(found, r.integer("page"), r.integer("items_per_page"));
        });

        // is_repair, is_observation, is_review, order_id, service_item_id (catalogue),
        // order_service_item_id, name -> the item as the workshop lists it; a new repair takes the
        // order's default mechanic.
        s.post(BACKEND + "order/add_order_service_item", r -> {
            JsonObject user = Backend.user(s, r);
            JsonObject order = row(s, r, r.integer("order_id"));
            JsonObject catalogue = s.find("service_items", "id", r.integer("service_item_id"));
            if (catalogue == null) throw new StubServer.Fail(404, "no service item " + r.integer("service_item_id"));
            JsonObject line = line(s, integer(order, "id"), integer(catalogue, "id"));
            if (line == null) line = newLine(s, order, catalogue, 1);
            jobType(line, r);
            if (bool(line, "is_repair") && integer(order, "mechanic_default_id") != 0 && links(s, line).isEmpty())
                link(s, order, line, integer(order, "mechanic_default_id"));
            return item(s, catalogue, line, user);
        });
        // order_service_item_id, is_repair, is_observation, is_review, order_id, service_item_id -> 1.
        s.post(BACKEND + "order/update_order_service_item_job_type", r -> {
            Backend.user(s, r);
            JsonObject line = s.find("order_service_items", "id", r.integer("order_service_item_id"));
            if (line == null) return number(0);
            jobType(line, r);
            return number(1);
        });
        // order_service_item_id -> 1 once the item, its mechanics and its parts are off the order.
        s.post(BACKEND + "order/delete_order_service_item_job", r -> {
            Backend.user(s, r);
            JsonObject line = s.find("order_service_items", "id", r.integer("order_service_item_id"));
            if (line == null) return number(0);
            removeLine(s, line);
            return number(1);
        });
        // order_id -> how many items with no job left were taken off the order.
        s.post(BACKEND + "order/delete_unnecessary_services_from_order", r -> {
            row(s, r, r.integer("order_id"));
            List<JsonObject> idle = s.filter("order_service_items", i -> integer(i, "order_id") == r.integer("order_id")
                    && !bool(i, "is_repair") && !bool(i, "is_observation") && !bool(i, "is_review"));
            idle.forEach(i -> removeLine(s, i));
            return number(idle.size());
        });
        // order_id, service_item_id (catalogue), notes -> 1 once stored on the order's item.
        s.post(BACKEND + "serviceController/update_notes", r -> {
            JsonObject line = line(s, integer(row(s, r, r.integer("order_id")), "id"), r.integer("service_item_id"));
            if (line == null) return number(0);
            line.addProperty("notes", r.str("notes"));
            return number(1);
        });
        // service_item_id (catalogue), order_service_item_id -> the preset labour costs of the item.
        s.post(BACKEND + "service/get_cost_by_service", r -> {
            Backend.user(s, r);
            return array(s.filter("service_costs", c -> integer(c, "service_item_id") == r.integer("service_item_id")));
        });
        // body RepairOrder, service_name, service_status, notes, url, company_* -> 1 and an
        // order_emails row when the client has an e-mail address.
        s.post(BACKEND + "order/send_service_email", r -> {
            Backend.user(s, r);
            r.params.put("order_id", String.valueOf(integer(r.bodyObject(), "id")));
            JsonElement sent = mail(s, r, "service");
            if (sent.getAsInt() == 1) {
                List<JsonObject> mails = s.rows("order_emails");
                mails.get(mails.size() - 1).addProperty("subject", r.str("service_name") + ": " + r.str("service_status"));
            }
            return sent;
        });
        // id (client) -> a new hash key, stored on the client.
        s.post(BACKEND + "client/update_client_hash_key", r -> {
            JsonObject client = Clients.client(s, Backend.user(s, r), r.integer("id"));
            client.addProperty("hash_key", Long.toHexString(Double.doubleToLongBits(Math.random())));
            return client.get("hash_key");
        });
    }

    /** The services the order's workshop lists: repairs and reviews, or car wash services. */
    private static List<JsonObject> services(StubServer s, JsonObject order, boolean carwash) {
        return s.filter("services", v -> Products.offers(v, integer(order, "company_id"))
                && (carwash ? integer(v, "service_type_id") == 4 : integer(v, "service_type_id") == 1 || integer(v, "service_type_id") == 3));
    }

    /** The catalogue items of a service (-1 = of every listed service, 0 = those on the order), in the services' order; bodywork ones last. */
    private static List<JsonObject> catalogueItems(StubServer s, JsonObject order, int serviceId) {
        List<JsonObject> services = services(s, order, integer(order, "is_carwash") == 1);
        if (integer(order, "is_carwash") == 0) services.addAll(Bodywork.services(s, integer(order, "company_id")));
        List<JsonObject> items = s.filter("service_items", i -> serviceId > 0 ? integer(i, "service_id") == serviceId
                : services.stream().anyMatch(v -> integer(v, "id") == integer(i, "service_id"))
                && (serviceId == -1 || line(s, integer(order, "id"), integer(i, "id")) != null));
        List<Integer> listed = services.stream().map(v -> integer(v, "id")).collect(java.util.stream.Collectors.toList());
        items.sort(Comparator.comparingInt((JsonObject i) -> listed.indexOf(integer(i, "service_id"))).thenComparingInt(i -> integer(i, "order_number")));
        return items;
    }

    /** A service row with the order's counts (id 0 = all of the order, 1 = straightening and painting). */
    private static JsonObject service(StubServer s, JsonObject order, int serviceId) {
        JsonObject stored = s.find("services", "id", serviceId);
        JsonObject service = new JsonObject();
        service.addProperty("id", serviceId);
        service.addProperty("name", serviceId <= 1 || stored == null ? "" : text(stored, "name"));
        service.addProperty("service_type_id", serviceId == 0 ? 0 : serviceId == 1 ? 2 : integer(stored, "service_type_id"));
        int toRepair = 0, ended = 0, observations = 0, reviews = 0;
        for (JsonObject line : s.filter("order_service_items", i -> integer(i, "order_id") == integer(order, "id")
                && (serviceId == 0 || integer(i, "service_id") == serviceId || serviceId == 1 && Bodywork.isBodywork(s, i)))) {
            if (bool(line, "is_repair")) {
                toRepair++;
                if (status(s, line) == 3) ended++;
            }
            if (bool(line, "is_observation")) observations++;
            if (bool(line, "is_review")) reviews++;
        }
        service.addProperty("total_to_repair", toRepair);
        service.addProperty("total_end", ended);
        service.addProperty("total_observations", observations);
        service.addProperty("total_review", reviews);
        return service;
    }

    /** The order's line for a catalogue item, or null. */
    static JsonObject line(StubServer s, int orderId, int serviceItemId) {
        List<JsonObject> lines = s.filter("order_service_items", i -> integer(i, "order_id") == orderId
                && integer(i, "service_item_id") == serviceItemId);
        return lines.isEmpty() ? null : lines.get(0);
    }

    /** A new order line for the catalogue item, stored with price 0 and the status given. */
    static JsonObject newLine(StubServer s, JsonObject order, JsonObject catalogue, int status) {
        JsonObject line = new JsonObject();
        line.addProperty("order_id", integer(order, "id"));
        line.addProperty("service_item_id", integer(catalogue, "id"));
        line.addProperty("service_id", integer(catalogue, "service_id"));
        line.addProperty("name", text(catalogue, "name"));
        line.addProperty("price_id", 0);
        line.addProperty("price", 0.0);
        line.addProperty("quantity", 1.0);
        line.addProperty("apply_iva", integer(catalogue, "apply_iva"));
        line.addProperty("total_products", 0);
        line.addProperty("status", status);
        line.addProperty("notes", "");
        s.insert("order_service_items", line);
        return line;
    }

    /**
     * A catalogue item as the workshop shows it: with the order line's flags, price, notes, status,
     * counts and its mechanics' payments; user_id is the asking user when their mechanic works on
     * it, else the first mechanic's user.
     */
    private static JsonObject item(StubServer s, JsonObject catalogue, JsonObject line, JsonObject user) {
        JsonObject item = catalogue.deepCopy();
        JsonObject service = s.find("services", "id", integer(catalogue, "service_id"));
        item.addProperty("service_item_id", integer(catalogue, "id"));
        item.addProperty("service_type_id", service == null ? 0 : integer(service, "service_type_id"));
        item.add("tax_list", Products.taxes(s, "service_item_taxes", "service_item_id", integer(catalogue, "id")));
        item.add("reparation", new JsonArray());
        if (integer(item, "service_type_id") == 2) Bodywork.states(s, item, service, line);
        item.addProperty("order_item_id", line == null ? 0 : integer(line, "id"));
        for (String flag : new String[]{"is_repair", "is_observation", "is_review"}) item.addProperty(flag, line != null && bool(line, flag));
        item.addProperty("price", line == null || !line.has("price") || line.get("price").isJsonNull() ? 0.0 : line.get("price").getAsDouble());
        item.addProperty("quantity", line == null || !line.has("quantity") ? 1.0 : line.get("quantity").getAsDouble());
        item.addProperty("price_id", line == null ? 0 : integer(line, "price_id"));
        if (line != null) item.addProperty("apply_iva", integer(line, "apply_iva"));
        item.addProperty("notes", line == null ? "" : text(line, "notes"));
        item.addProperty("status", line == null ? 1 : status(s, line));
        item.addProperty("total_products", line == null ? 0 : integer(line, "total_products"));
        List<JsonObject> links = line == null ? new ArrayList<>() : links(s, line);
        item.addProperty("total_mechanics", links.size());
        item.addProperty("mechanic_payment", links.stream().mapToDouble(l -> l.get("payment").getAsDouble()).sum());
        int userId = 0;
        for (JsonObject link : links) {
            int mechanicUser = integer(s.find("mechanics", "id", integer(link, "mechanic_id")), "user_id");
            if (mechanicUser == integer(user, "id") || userId == 0) userId = mechanicUser;
        }
        item.addProperty("user_id", userId);
        return item;
    }

    private static void jobType(JsonObject line, StubServer.Request r) {
        for (String flag : new String[]{"is_repair", "is_observation", "is_review"}) line.addProperty(flag, r.integer(flag) == 1);
    }

    private static void removeLine(StubServer s, JsonObject line) {
        s.rows("order_mechanics").removeIf(l -> integer(l, "order_service_item_id") == integer(line, "id"));
        s.rows("order_products").removeIf(l -> integer(l, "order_service_item_id") == integer(line, "id"));
        s.rows("order_reparation_states").removeIf(l -> integer(l, "order_service_item_id") == integer(line, "id"));
        s.rows("order_service_items").remove(line);
    }

    // ---------------------------------------------------------------------------------- mechanics

    private static void mechanics(StubServer s) {
        // company_id, order_id, service_item_id (catalogue), keyword, page, items_per_page ->
        // the company's mechanics, is_selected (and order_mechanic_id) for those on the order's item.
        s.post(BACKEND + "order/search_mechanics", r -> {
            JsonObject order = row(s, r, r.integer("order_id"));
            JsonObject line = line(s, integer(order, "id"), r.integer("service_item_id"));
            List<JsonObject> found = mechanicsOf(s, r);
            for (JsonObject mechanic : found) {
                List<JsonObject> on = line == null ? new ArrayList<>() : s.filter("order_mechanics", l -> integer(l, "order_service_item_id") == integer(line, "id")
                        && integer(l, "mechanic_id") == integer(mechanic, "id"));
                mechanic.addProperty("is_selected", !on.isEmpty());
                mechanic.addProperty("order_mechanic_id", on.isEmpty() ? 0 : integer(on.get(0), "id"));
            }
            return StubServer.page(found, r.integer("page"), r.integer("items_per_page"));
        });
        // company_id, order_id, keyword, page, items_per_page -> the mechanics, is_selected for the
        // order's default one.
        s.post(BACKEND + "order/search_mechanics_default", r -> {
            JsonObject order = row(s, r, r.integer("order_id"));
            List<JsonObject> found = mechanicsOf(s, r);
            found.forEach(m -> m.addProperty("is_selected", integer(m, "id") == integer(order, "mechanic_default_id")));
            return StubServer.page(found, r.integer("page"), r.integer("items_per_page"));
        });
        // order_id, mechanic_id (0 clears) -> 1 once the order's default mechanic is stored.
        s.post(BACKEND + "mechanic/add_mechanic_to_repair_order", r -> {
            row(s, r, r.integer("order_id")).addProperty("mechanic_default_id", r.integer("mechanic_id"));
            return number(1);
        });
        // order_id, service_item_id (catalogue), mechanic_id -> the new link's id (0 when the item is
        // not on the order).
        s.post(BACKEND + "mechanic/add_mechanic_to_service_item", r -> {
            JsonObject order = row(s, r, r.integer("order_id"));
            JsonObject line = line(s, integer(order, "id"), r.integer("service_item_id"));
            if (line == null || s.find("mechanics", "id", r.integer("mechanic_id")) == null) return number(0);
            return number(link(s, order, line, r.integer("mechanic_id")));
        });
        // service_item_id (the link's id) -> 1 once the mechanic is off the item.
        s.post(BACKEND + "mechanic/remove_mechanic_from_service_item", r -> {
            Backend.user(s, r);
            return number(s.rows("order_mechanics").removeIf(l -> integer(l, "id") == r.integer("service_item_id")) ? 1 : 0);
        });
        // company_id, order_id (0 = all), page, items_per_page, keyword -> the mechanics working on the order.
        s.post(BACKEND + "mechanic/search", r -> {
            Backend.user(s, r, r.integer("company_id"));
            List<JsonObject> found = mechanicsOf(s, r);
            found.removeIf(m -> r.integer("order_id") != 0 && s.filter("order_mechanics", l -> integer(l, "order_id") == r.integer("order_id")
                    && integer(l, "mechanic_id") == integer(m, "id")).isEmpty());
            return StubServer.page(found, r.integer("page"), r.integer("items_per_page"));
        });
        // company_id, order_id, mechanic_id -> the order's items that mechanic works on.
        s.post(BACKEND + "mechanic/get_service_items_by_mechanic_and_order", r -> {
            JsonObject user = Backend.user(s, r);
            JsonObject order = row(s, r, r.integer("order_id"));
            JsonArray answer = new JsonArray();
            for (JsonObject item : catalogueItems(s, order, 0)) {
                JsonObject line = line(s, integer(order, "id"), integer(item, "id"));
                if (links(s, line).stream().anyMatch(l -> integer(l, "mechanic_id") == r.integer("mechanic_id"))) answer.add(item(s, item, line, user));
            }
            return answer;
        });

        // id (order item), user_id (0 = all, else that user's mechanic only) -> the item's mechanics
        // with their status, time and payment; user_id there names the mechanic, as
        // order/update_order_service_item_status reads it.
        s.post(BACKEND + "status/get_status_by_service_item", r -> {
            Backend.user(s, r);
            JsonObject line = s.find("order_service_items", "id", r.integer("id"));
            JsonArray answer = new JsonArray();
            if (line == null) return answer;
            for (JsonObject link : links(s, line)) {
                JsonObject mechanic = s.find("mechanics", "id", integer(link, "mechanic_id"));
                if (r.integer("user_id") != 0 && integer(mechanic, "user_id") != r.integer("user_id")) continue;
                JsonObject row = mechanic.deepCopy();
                row.addProperty("user_id", integer(mechanic, "id"));
                row.addProperty("repair_order_mechanic_id", integer(link, "id"));
                row.addProperty("repair_order_service_item_id", integer(line, "id"));
                JsonArray statuses = new JsonArray();
                for (int id = 1; id <= 3; id++) {
                    JsonObject status = new JsonObject();
                    status.addProperty("id", id);
                    status.addProperty("is_select", integer(link, "status") == id ? 1 : 0);
                    statuses.add(status);
                }
                row.add("array_status", statuses);
                row.addProperty("duration", duration(link));
                row.addProperty("hours", integer(link, "hours"));
                row.addProperty("minutes", integer(link, "minutes"));
                row.addProperty("payment", link.get("payment").getAsDouble());
                answer.add(row);
            }
            return answer;
        });
        // order_id, mechanic_id, order_service_item_id, status_id -> the time worked so far ("h:mm")
        // once the mechanic's status on the item is stored; working time runs while status is 2.
        s.post(BACKEND + "order/update_order_service_item_status", r -> {
            Backend.user(s, r);
            List<JsonObject> found = s.filter("order_mechanics", l -> integer(l, "order_service_item_id") == r.integer("order_service_item_id")
                    && integer(l, "mechanic_id") == r.integer("mechanic_id"));
            if (found.isEmpty()) throw new StubServer.Fail(404, "no such mechanic on the item");
            JsonObject link = found.get(0);
            long now = System.currentTimeMillis();
            if (integer(link, "status") == 2 && link.has("working_since"))
                link.addProperty("worked_ms", link.has("worked_ms") ? link.get("worked_ms").getAsLong() + now - link.get("working_since").getAsLong() : now - link.get("working_since").getAsLong());
            link.remove("working_since");
            if (r.integer("status_id") == 2) link.addProperty("working_since", now);
            link.addProperty("status", r.integer("status_id"));
            return new JsonPrimitive(duration(link));
        });
        // mechanic_id (the link's id), hours, minutes -> 1 once the typed time is stored.
        s.post(BACKEND + "mechanic/update_repair_order_mechanic_time", r -> {
            Backend.user(s, r);
            JsonObject link = s.find("order_mechanics", "id", r.integer("mechanic_id"));
            if (link == null) return number(0);
            link.addProperty("hours", r.integer("hours"));
            link.addProperty("minutes", r.integer("minutes"));
            return number(1);
        });
        // id (the link's id), payment -> 1 once the mechanic's labour payment is stored.
        s.post(BACKEND + "order/update_repair_order_mechanic", r -> {
            Backend.user(s, r);
            JsonObject link = s.find("order_mechanics", "id", r.integer("id"));
            if (link == null) return number(0);
            link.addProperty("payment", Double.parseDouble(r.str("payment").isEmpty() ? "0" : r.str("payment")));
            return number(1);
        });
    }

    /** The company's mechanics whose name holds the keyword, by name (copies). */
    private static List<JsonObject> mechanicsOf(StubServer s, StubServer.Request r) {
        String keyword = r.str("keyword").trim().toLowerCase();
        List<JsonObject> found = s.filter("mechanics", m -> integer(m, "company_id") == r.integer("company_id")
                && text(m, "name").toLowerCase().contains(keyword));
        found.sort(Comparator.comparing(m -> text(m, "name").toLowerCase()));
        found.replaceAll(JsonObject::deepCopy);
        return found;
    }

    /** The mechanics on an order's item (none for null). */
    private static List<JsonObject> links(StubServer s, JsonObject line) {
        return line == null ? new ArrayList<>() : s.filter("order_mechanics", l -> integer(l, "order_service_item_id") == integer(line, "id"));
    }

    /** Puts the mechanic on the item (pending, no time or payment yet) and gives the link's id. */
    private static int link(StubServer s, JsonObject order, JsonObject line, int mechanicId) {
        for (JsonObject link : links(s, line)) if (integer(link, "mechanic_id") == mechanicId) return integer(link, "id");
        JsonObject link = new JsonObject();
        link.addProperty("order_id", integer(order, "id"));
        link.addProperty("order_service_item_id", integer(line, "id"));
        link.addProperty("mechanic_id", mechanicId);
        link.addProperty("status", 1);
        link.addProperty("hours", 0);
        link.addProperty("minutes", 0);
        link.addProperty("payment", 0.0);
        return s.insert("order_mechanics", link);
    }

    /** Whether a mechanic of that user works on the item. */
    private static boolean worksOn(StubServer s, JsonObject line, int userId) {
        return links(s, line).stream().anyMatch(l -> integer(s.find("mechanics", "id", integer(l, "mechanic_id")), "user_id") == userId);
    }

    /** Time worked on the item by the working switch, "h:mm". */
    private static String duration(JsonObject link) {
        long ms = link.has("worked_ms") ? link.get("worked_ms").getAsLong() : 0;
        if (link.has("working_since")) ms += System.currentTimeMillis() - link.get("working_since").getAsLong();
        long minutes = ms / 60000;
        return String.format("%d:%02d", minutes / 60, minutes % 60);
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
        order.addProperty("total_orders", s.filter("orders", o -> integer(o, "vehicle_id") == integer(row, "vehicle_id") && integer(o, "id") != id).size());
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
        String drawing = text(row, "straightening_painting_url");
        order.addProperty("straightening_painting_url", drawing.isEmpty() ? "" : s.getBaseUrl() + Bodywork.DRAWINGS + drawing);
        if (!order.has("discount")) order.addProperty("discount", 0.0);
        return order;
    }

    static final String SIGNATURES = "upload/signature/";

    /** A vehicle as the app reads it: with its brand, model, style, fuel and transmission names. */
    static JsonObject vehicle(StubServer s, int id) {
        JsonObject row = s.find("vehicles", "id", id);
        JsonObject vehicle = row == null ? empty() : row.deepCopy();
        vehicle.addProperty("brand_name", Clients.name(s, "brands", integer(vehicle, "brand_id")));
        vehicle.addProperty("model_name", Clients.name(s, "vehicle_models", integer(vehicle, "model_id")));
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
        return Backend.owned(s, r, "orders", id);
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

    private static JsonElement named(StubServer s, String collection, int id) {
        JsonObject row = s.find(collection, "id", id);
        return row == null ? empty() : row.deepCopy();
    }
}
