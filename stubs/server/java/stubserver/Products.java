// Plain replacement of the workshop backend's product, tax, service catalogue and package endpoints for tests and runs; not the real server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static stubserver.StubServer.BACKEND;
import static stubserver.StubServer.array;
import static stubserver.StubServer.integer;
import static stubserver.StubServer.number;
import static stubserver.StubServer.text;

/**
 * Base URL + "api/v1/". Collections: products, product_taxes, product_photos, product_categories,
 * product_unit_types, taxes, tax_rates (by country_id),
 * services, service_titles, service_items, service_item_prices, service_item_taxes,
 * review_packages, review_package_items, packages, package_items; on orders and proformas the rows
 * these screens touch: orders, order_service_items, order_products, proforma_items, proforma_packages.
 * Every call needs a user's token (401 otherwise); calls naming a company need one of the user's.
 */
class Products {

    static void register(StubServer s) {
        products(s);
        orderParts(s);
        serviceCatalogue(s);
        packages(s);

        // token, country_id -> the country's taxes / tax rates.
        s.post(BACKEND + "tax/get_tax", r -> byCountry(s, r, "taxes"));
        s.post(BACKEND + "tax/get_tax_rate", r -> byCountry(s, r, "tax_rates"));
    }

    // ------------------------------------------------------------------------------------ products

    private static void products(StubServer s) {
        // company_id, page, items_per_page, search -> the company's active products (name, code or
        // bar code containing the search), by name, with their taxes and photos.
        s.post(BACKEND + "product/get_products", r -> {
            company(s, r);
            String search = r.str("search").trim().toLowerCase();
            List<JsonObject> found = s.filter("products", p -> integer(p, "company_id") == r.integer("company_id")
                    && integer(p, "is_active") == 1 && matches(p, search));
            found.sort(Comparator.comparing(p -> text(p, "name").toLowerCase()));
            found.replaceAll(p -> product(s, p));
            return StubServer.page(found, r.integer("page"), r.integer("items_per_page"));
        });

        // body Product -> its id: id 0 stores a new one; its tax_list rows are stored (id 0) or
        // changed; is_active 0 takes it out of the catalogue.
        s.post(BACKEND + "product/add_or_update_product", r -> {
            Backend.user(s, r);
            JsonObject body = r.bodyObject();
            JsonObject row = body.get("id").getAsInt() == 0 ? null : s.find("products", "id", body.get("id").getAsInt());
            if (row == null) {
                row = new JsonObject();
                row.addProperty("is_active", 1);
                row.addProperty("created_at", StubServer.now());
            }
            for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                if (!field.getValue().isJsonArray() && !field.getKey().equals("id")) row.add(field.getKey(), field.getValue());
            }
            int id = row.has("id") ? row.get("id").getAsInt() : s.insert("products", row);
            storeTaxes(s, "product_taxes", "product_id", id, body.getAsJsonArray("tax_list"));
            return number(id);
        });

        // company_id, product_id -> the product's tax rows with their names.
        s.post(BACKEND + "product/get_product_item_tax", r -> {
            Backend.user(s, r);
            return taxes(s, "product_taxes", "product_id", r.integer("product_id"));
        });
        s.post(BACKEND + "product/delete_product_company_tax", r -> delete(s, r, "product_taxes"));
        s.post(BACKEND + "product/get_category", r -> {
            company(s, r);
            String search = r.str("search").toLowerCase();
            return array(s.filter("product_categories", c -> integer(c, "company_id") == r.integer("company_id")
                    && text(c, "name").toLowerCase().contains(search)));
        });
        s.post(BACKEND + "product/get_product_unit_type", r -> {
            Backend.user(s, r);
            return array(s.rows("product_unit_types"));
        });

        // id (product), main, image_hash (form, base64 image) -> the new photo's id; a main photo
        // makes the product's others not main.
        s.post(BACKEND + "product/upload_image_product", r -> {
            Backend.user(s, r);
            if (s.find("products", "id", r.integer("id")) == null) throw new StubServer.Fail(404, "no product " + r.integer("id"));
            byte[] image = Base64.getMimeDecoder().decode(r.str("image_hash"));
            if (image.length == 0) throw new StubServer.Fail(400, "empty image");
            if (r.integer("main") == 1) mainPhoto(s, r.integer("id"), 0);
            JsonObject photo = new JsonObject();
            photo.addProperty("product_id", r.integer("id"));
            photo.addProperty("main", r.integer("main"));
            photo.addProperty("size", image.length);
            int id = s.insert("product_photos", photo);
            photo.addProperty("photo_url", s.getBaseUrl() + "upload/products/" + id + ".jpg");
            photo.addProperty("photo_url_large", s.getBaseUrl() + "upload/products/" + id + "_large.jpg");
            return number(id);
        });
        // id, main -> 1 once the photo's main flag is stored.
        s.post(BACKEND + "product/update_product_photo", r -> {
            Backend.user(s, r);
            JsonObject photo = s.find("product_photos", "id", r.integer("id"));
            if (photo == null) return number(0);
            if (r.integer("main") == 1) mainPhoto(s, integer(photo, "product_id"), 0);
            photo.addProperty("main", r.integer("main"));
            return number(1);
        });
        s.post(BACKEND + "product/delete_product_photo", r -> delete(s, r, "product_photos"));
    }

    /** A product as the app reads it: its row with company_name, tax_list and photos. */
    private static JsonObject product(StubServer s, JsonObject row) {
        JsonObject product = row.deepCopy();
        JsonObject company = s.find("companies", "id", integer(row, "company_id"));
        product.addProperty("company_name", company == null ? "" : text(company, "name"));
        product.add("tax_list", taxes(s, "product_taxes", "product_id", integer(row, "id")));
        product.add("photos", array(s.filter("product_photos", p -> integer(p, "product_id") == integer(row, "id"))));
        return product;
    }

    private static boolean matches(JsonObject product, String search) {
        return search.isEmpty() || text(product, "name").toLowerCase().contains(search)
                || text(product, "code").toLowerCase().contains(search) || text(product, "bar_code").toLowerCase().contains(search);
    }

    private static void mainPhoto(StubServer s, int productId, int main) {
        s.filter("product_photos", p -> integer(p, "product_id") == productId).forEach(p -> p.addProperty("main", main));
    }

    // ---------------------------------------------------------------------- parts of an order item

    private static void orderParts(StubServer s) {
        // company_id (0 = all the user's), order_id, service_item_id, page, items_per_page, keyword
        // -> the parts of that order service item (selected, with the order's quantity and price)
        // first, then the matching catalogue products; quantity is on the order, inventory is stock.
        s.post(BACKEND + "order/search_products", r -> {
            JsonObject user = Backend.user(s, r);
            if (r.integer("company_id") != 0) Backend.requireCompany(s, user, r.integer("company_id"));
            JsonObject item = Orders.line(s, r.integer("order_id"), r.integer("service_item_id"));
            String keyword = r.str("keyword").trim().toLowerCase();
            List<JsonObject> lines = s.filter("order_products", l -> item != null && integer(l, "order_service_item_id") == integer(item, "id"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject line : lines) {
                JsonObject catalogue = s.find("products", "id", integer(line, "product_id"));
                JsonObject part = catalogue == null ? line.deepCopy() : product(s, catalogue);
                if (!matches(part, keyword)) continue;
                part.addProperty("id", integer(line, "product_id"));
                part.addProperty("order_product_id", integer(line, "id"));
                part.addProperty("inventory", catalogue == null ? 0 : catalogue.get("quantity").getAsDouble());
                for (String field : new String[]{"quantity", "price", "apply_iva", "responsible_mechanic_id"})
                    if (line.has(field)) part.add(field, line.get(field));
                if (catalogue == null) part.add("tax_list", line.has("tax_list") ? line.get("tax_list") : new JsonArray());
                part.addProperty("is_selected", 1);
                found.add(part);
            }
            List<JsonObject> others = s.filter("products", p -> integer(p, "is_active") == 1 && matches(p, keyword)
                    && (r.integer("company_id") == 0 ? !s.filter("company_users", l -> integer(l, "user_id") == integer(user, "id")
                    && integer(l, "company_id") == integer(p, "company_id")).isEmpty() : integer(p, "company_id") == r.integer("company_id"))
                    && lines.stream().noneMatch(l -> integer(l, "product_id") == integer(p, "id")));
            others.sort(Comparator.comparing(p -> text(p, "name").toLowerCase()));
            for (JsonObject p : others) {
                JsonObject part = product(s, p);
                part.addProperty("inventory", p.get("quantity").getAsDouble());
                part.addProperty("quantity", 0);
                found.add(part);
            }
            return StubServer.page(found, r.integer("page"), r.integer("items_per_page"));
        });

        // order_id, order_service_item_id, body Product -> the new order_products id; the item
        // counts one more product.
        s.post(BACKEND + "order/add_product", r -> {
            Backend.user(s, r);
            JsonObject item = s.find("order_service_items", "id", r.integer("order_service_item_id"));
            if (item == null || integer(item, "order_id") != r.integer("order_id")) throw new StubServer.Fail(404, "no such order service item");
            JsonObject body = r.bodyObject();
            JsonObject line = new JsonObject();
            line.addProperty("order_id", r.integer("order_id"));
            line.addProperty("order_service_item_id", integer(item, "id"));
            line.addProperty("product_id", integer(body, "id"));
            for (String field : new String[]{"name", "price", "quantity", "apply_iva", "tax_list", "product_unit_type_id", "responsible_mechanic_id", "company_id"})
                if (body.has(field)) line.add(field, body.get(field));
            item.addProperty("total_products", integer(item, "total_products") + 1);
            return number(s.insert("order_products", line));
        });
        // body Product (order_product_id, quantity, price, apply_iva, responsible_mechanic_id) -> 1.
        s.post(BACKEND + "order/update_product", r -> {
            Backend.user(s, r);
            JsonObject body = r.bodyObject();
            JsonObject line = s.find("order_products", "id", integer(body, "order_product_id"));
            if (line == null) return number(0);
            for (String field : new String[]{"quantity", "price", "apply_iva", "responsible_mechanic_id"})
                if (body.has(field)) line.add(field, body.get(field));
            return number(1);
        });
        // order_product_id -> 1 once the line is removed (the item counts one product less), else 0.
        s.post(BACKEND + "order/remove_product", r -> {
            Backend.user(s, r);
            JsonObject line = s.find("order_products", "id", r.integer("order_product_id"));
            if (line == null) return number(0);
            s.rows("order_products").remove(line);
            JsonObject item = s.find("order_service_items", "id", integer(line, "order_service_item_id"));
            if (item != null) item.addProperty("total_products", Math.max(0, integer(item, "total_products") - 1));
            return number(1);
        });

        // company_id, service_item_id, order_service_item_id -> the catalogue item's prices, the one
        // the order item uses checked.
        s.post(BACKEND + "service/get_prices_by_service", r -> {
            company(s, r);
            JsonObject item = s.find("order_service_items", "id", r.integer("order_service_item_id"));
            JsonArray taxes = taxes(s, "service_item_taxes", "service_item_id", r.integer("service_item_id"));
            JsonArray prices = new JsonArray();
            for (JsonObject row : s.filter("service_item_prices", p -> integer(p, "service_item_id") == r.integer("service_item_id"))) {
                JsonObject price = new JsonObject();
                price.addProperty("id", integer(row, "id"));
                price.add("price", row.get("price"));
                price.add("price_iva", row.get("sut_total"));
                price.addProperty("service_id", r.integer("service_item_id"));
                price.addProperty("type", 1);
                price.addProperty("checked", item != null && integer(item, "price_id") == integer(row, "id") ? 1 : 0);
                price.add("tax_list", taxes);
                prices.add(price);
            }
            return prices;
        });
        // body ServiceItem (order_item_id, price_id, price, quantity, apply_iva) -> 1 once stored.
        s.post(BACKEND + "order/update_order_service_item_price", r -> {
            Backend.user(s, r);
            JsonObject body = r.bodyObject();
            JsonObject item = s.find("order_service_items", "id", integer(body, "order_item_id"));
            if (item == null) return number(0);
            for (String field : new String[]{"price_id", "price", "quantity", "apply_iva"})
                item.add(field, body.get(field));
            return number(1);
        });
    }

    // -------------------------------------------------------------------------- service catalogue

    private static void serviceCatalogue(StubServer s) {
        // company_id, service_type, page, items_per_page -> the company's services of the type.
        s.post(BACKEND + "setting/get_service", r -> {
            company(s, r);
            List<JsonObject> found = s.filter("services", v -> integer(v, "service_type_id") == r.integer("service_type")
                    && offers(v, r.integer("company_id")));
            found.replaceAll(JsonObject::deepCopy);
            return StubServer.page(found, r.integer("page"), r.integer("items_per_page"));
        });
        // user_id, body Service -> the new id / 1; its service_titles are stored or renamed.
        s.post(BACKEND + "setting/add_service", r -> {
            Backend.user(s, r);
            JsonObject service = new JsonObject();
            service.addProperty("created_by", r.integer("user_id"));
            int id = s.insert("services", storeService(s, service, r.bodyObject()));
            storeTitles(s, id, r.bodyObject());
            return number(id);
        });
        s.post(BACKEND + "setting/update_service", r -> {
            Backend.user(s, r);
            JsonObject service = s.find("services", "id", integer(r.bodyObject(), "id"));
            if (service == null) return number(0);
            storeService(s, service, r.bodyObject());
            storeTitles(s, integer(service, "id"), r.bodyObject());
            return number(1);
        });
        // id -> 1 once the service, its items and titles are gone.
        s.post(BACKEND + "setting/delete_service", r -> {
            Backend.user(s, r);
            int id = r.integer("id");
            for (JsonObject item : s.filter("service_items", i -> integer(i, "service_id") == id)) deleteServiceItem(s, integer(item, "id"));
            s.rows("service_titles").removeIf(t -> integer(t, "service_id") == id);
            return number(s.rows("services").removeIf(v -> integer(v, "id") == id) ? 1 : 0);
        });
        s.post(BACKEND + "setting/get_service_title", r -> {
            Backend.user(s, r);
            return array(s.filter("service_titles", t -> integer(t, "service_id") == r.integer("service_id")));
        });
        s.post(BACKEND + "setting/delete_service_title", r -> delete(s, r, "service_titles"));

        // company_id, service_id, page, items_per_page -> the service's items in their order, with
        // prices and tax_list.
        s.post(BACKEND + "setting/get_service_item", r -> {
            company(s, r);
            List<JsonObject> found = s.filter("service_items", i -> integer(i, "service_id") == r.integer("service_id"));
            found.sort(Comparator.comparingInt((JsonObject i) -> integer(i, "order_number")).thenComparingInt(i -> integer(i, "id")));
            found.replaceAll(i -> serviceItem(s, i));
            return StubServer.page(found, r.integer("page"), r.integer("items_per_page"));
        });
        // id, index -> 1 once the item's place is stored.
        s.post(BACKEND + "setting/service_item_ordain", r -> {
            Backend.user(s, r);
            JsonObject item = s.find("service_items", "id", r.integer("id"));
            if (item == null) return number(0);
            item.addProperty("order_number", r.integer("index"));
            return number(1);
        });
        s.post(BACKEND + "setting/delete_service_item", r -> {
            Backend.user(s, r);
            return number(deleteServiceItem(s, r.integer("id")) ? 1 : 0);
        });
        // body ServiceItem (name, apply_iva, service_id, prices, tax_list) -> its id; new prices with
        // a price are stored, stored ones changed; tax rows as for products.
        s.post(BACKEND + "setting/add_update_service_item", r -> {
            Backend.user(s, r);
            JsonObject body = r.bodyObject();
            if (s.find("services", "id", integer(body, "service_id")) == null) throw new StubServer.Fail(404, "no service " + integer(body, "service_id"));
            JsonObject item = integer(body, "id") == 0 ? null : s.find("service_items", "id", integer(body, "id"));
            if (item == null) {
                item = new JsonObject();
                item.addProperty("service_id", integer(body, "service_id"));
                item.addProperty("order_number", s.filter("service_items", i -> integer(i, "service_id") == integer(body, "service_id")).size());
                s.insert("service_items", item);
            }
            item.addProperty("name", text(body, "name"));
            item.addProperty("apply_iva", integer(body, "apply_iva"));
            int id = integer(item, "id");
            for (JsonElement element : body.getAsJsonArray("prices")) {
                JsonObject price = element.getAsJsonObject();
                JsonObject row = integer(price, "id") == 0 ? null : s.find("service_item_prices", "id", integer(price, "id"));
                if (row == null && (!price.has("price") || price.get("price").getAsDouble() <= 0)) continue;
                if (row == null) {
                    row = new JsonObject();
                    row.addProperty("service_item_id", id);
                    s.insert("service_item_prices", row);
                }
                for (String field : new String[]{"price", "sut_total", "cost", "is_apply_iva"})
                    if (price.has(field)) row.add(field, price.get(field));
            }
            storeTaxes(s, "service_item_taxes", "service_item_id", id, body.getAsJsonArray("tax_list"));
            return number(id);
        });
        s.post(BACKEND + "setting/get_service_item_tax", r -> {
            Backend.user(s, r);
            return taxes(s, "service_item_taxes", "service_item_id", r.integer("service_item_id"));
        });
        s.post(BACKEND + "service/delete_service_item_tax", r -> delete(s, r, "service_item_taxes"));
        s.post(BACKEND + "setting/delete_service_item_price", r -> delete(s, r, "service_item_prices"));

        // Review packages: company_id -> list; body ReviewPackage -> stored package / 1.
        s.post(BACKEND + "setting/get_review_package", r -> {
            company(s, r);
            return array(s.filter("review_packages", p -> integer(p, "company_id") == r.integer("company_id")));
        });
        s.post(BACKEND + "setting/add_review_package", r -> {
            JsonObject user = Backend.user(s, r);
            JsonObject body = r.bodyObject();
            Backend.requireCompany(s, user, integer(body, "company_id"));
            if (text(body, "name").trim().isEmpty()) throw new StubServer.Fail(400, "name required");
            JsonObject pack = new JsonObject();
            for (String field : new String[]{"name", "company_id", "user_id"}) pack.add(field, body.get(field));
            s.insert("review_packages", pack);
            return pack;
        });
        s.post(BACKEND + "setting/update_review_package", r -> {
            Backend.user(s, r);
            JsonObject pack = s.find("review_packages", "id", integer(r.bodyObject(), "id"));
            if (pack == null) return number(0);
            pack.addProperty("name", text(r.bodyObject(), "name"));
            return number(1);
        });
        s.post(BACKEND + "setting/delete_review_package", r -> {
            Backend.user(s, r);
            int id = integer(r.bodyObject(), "id");
            s.rows("review_package_items").removeIf(i -> integer(i, "review_package_id") == id);
            return number(s.rows("review_packages").removeIf(p -> integer(p, "id") == id) ? 1 : 0);
        });
        // show_all 0, body ReviewPackage -> the package's service items; show_all 1 -> every review
        // service item of the package's company. Each names its service (name_service).
        s.post(BACKEND + "setting/get_service_by_review_package", r -> {
            Backend.user(s, r);
            JsonObject pack = s.find("review_packages", "id", integer(r.bodyObject(), "id"));
            if (pack == null) throw new StubServer.Fail(404, "no review package");
            List<JsonObject> found = s.filter("service_items", i -> {
                JsonObject service = s.find("services", "id", integer(i, "service_id"));
                return service != null && integer(service, "service_type_id") == 3 && offers(service, integer(pack, "company_id"))
                        && (r.integer("show_all") == 1 || s.filter("review_package_items", l -> integer(l, "review_package_id") == integer(pack, "id")
                        && integer(l, "service_item_id") == integer(i, "id")).size() > 0);
            });
            found.replaceAll(i -> {
                JsonObject item = serviceItem(s, i);
                item.addProperty("name_service", text(s.find("services", "id", integer(i, "service_id")), "name"));
                return item;
            });
            return array(found);
        });
        s.post(BACKEND + "setting/add_review_package_service_item", r -> {
            Backend.user(s, r);
            Predicate<JsonObject> same = l -> integer(l, "review_package_id") == r.integer("review_package_id")
                    && integer(l, "service_item_id") == r.integer("service_item_id");
            if (s.find("review_packages", "id", r.integer("review_package_id")) == null
                    || s.find("service_items", "id", r.integer("service_item_id")) == null) return number(0);
            if (!s.filter("review_package_items", same).isEmpty()) return number(0);
            JsonObject link = new JsonObject();
            link.addProperty("review_package_id", r.integer("review_package_id"));
            link.addProperty("service_item_id", r.integer("service_item_id"));
            return number(s.insert("review_package_items", link));
        });
        s.post(BACKEND + "setting/delete_review_package_service_item", r -> {
            Backend.user(s, r);
            return number(s.rows("review_package_items").removeIf(l -> integer(l, "review_package_id") == r.integer("review_package_id")
                    && integer(l, "service_item_id") == r.integer("service_item_id")) ? 1 : 0);
        });
    }

    static boolean offers(JsonObject service, int companyId) {
        if (!service.has("companies")) return integer(service, "company_id") == companyId;
        for (JsonElement company : service.getAsJsonArray("companies"))
            if (company.getAsInt() == companyId) return true;
        return false;
    }

    private static JsonObject storeService(StubServer s, JsonObject service, JsonObject body) {
        if (text(body, "name").trim().isEmpty()) throw new StubServer.Fail(400, "name required");
        service.addProperty("name", text(body, "name"));
        service.addProperty("service_type_id", integer(body, "service_type_id"));
        if (body.has("companies")) service.add("companies", body.get("companies"));
        if (body.has("value")) service.add("value", body.get("value"));
        return service;
    }

    private static void storeTitles(StubServer s, int serviceId, JsonObject body) {
        if (!body.has("service_titles") || !body.get("service_titles").isJsonArray()) return;
        for (JsonElement element : body.getAsJsonArray("service_titles")) {
            JsonObject title = element.getAsJsonObject();
            JsonObject row = integer(title, "id") == 0 ? null : s.find("service_titles", "id", integer(title, "id"));
            if (row == null) {
                row = new JsonObject();
                row.addProperty("service_id", serviceId);
                s.insert("service_titles", row);
            }
            row.addProperty("name", text(title, "name"));
        }
    }

    private static JsonObject serviceItem(StubServer s, JsonObject row) {
        JsonObject item = row.deepCopy();
        item.add("prices", array(s.filter("service_item_prices", p -> integer(p, "service_item_id") == integer(row, "id"))));
        item.add("tax_list", taxes(s, "service_item_taxes", "service_item_id", integer(row, "id")));
        return item;
    }

    private static boolean deleteServiceItem(StubServer s, int id) {
        s.rows("service_item_prices").removeIf(p -> integer(p, "service_item_id") == id);
        s.rows("service_item_taxes").removeIf(t -> integer(t, "service_item_id") == id);
        s.rows("review_package_items").removeIf(l -> integer(l, "service_item_id") == id);
        return s.rows("service_items").removeIf(i -> integer(i, "id") == id);
    }

    // ---------------------------------------------------------------------- packages of proformas

    private static void packages(StubServer s) {
        // company_id, proforma_id -> the company's packages not yet added to that proforma.
        s.post(BACKEND + "package/get_package", r -> {
            company(s, r);
            return array(s.filter("packages", p -> integer(p, "company_id") == r.integer("company_id")
                    && s.filter("proforma_packages", l -> integer(l, "proforma_id") == r.integer("proforma_id")
                    && integer(l, "package_id") == integer(p, "id")).isEmpty()));
        });
        s.post(BACKEND + "package/add_package", r -> {
            company(s, r);
            if (r.str("name").trim().isEmpty()) return number(0);
            JsonObject pack = new JsonObject();
            pack.addProperty("company_id", r.integer("company_id"));
            pack.addProperty("user_id", r.integer("user_id"));
            pack.addProperty("name", r.str("name"));
            return number(s.insert("packages", pack));
        });
        s.post(BACKEND + "package/update_package", r -> {
            Backend.user(s, r);
            JsonObject pack = s.find("packages", "id", r.integer("id"));
            if (pack == null || r.str("name").trim().isEmpty()) return number(0);
            pack.addProperty("name", r.str("name"));
            return number(1);
        });
        s.post(BACKEND + "package/delete_package", r -> {
            Backend.user(s, r);
            s.rows("package_items").removeIf(i -> integer(i, "package_id") == r.integer("id"));
            return number(s.rows("packages").removeIf(p -> integer(p, "id") == r.integer("id")) ? 1 : 0);
        });
        // proforma_id, package_id -> 1 once the package's lines are copied into the proforma.
        s.post(BACKEND + "proforma/add_package", r -> {
            Backend.user(s, r);
            if (s.find("packages", "id", r.integer("package_id")) == null) return number(0);
            for (JsonObject line : s.filter("package_items", i -> integer(i, "package_id") == r.integer("package_id"))) {
                JsonObject copy = line.deepCopy();
                copy.remove("id");
                copy.addProperty("proforma_id", r.integer("proforma_id"));
                s.insert("proforma_items", copy);
            }
            JsonObject link = new JsonObject();
            link.addProperty("proforma_id", r.integer("proforma_id"));
            link.addProperty("package_id", r.integer("package_id"));
            s.insert("proforma_packages", link);
            return number(1);
        });
    }

    // ------------------------------------------------------------------------------------- helpers

    private static void company(StubServer s, StubServer.Request r) {
        Backend.user(s, r, r.integer("company_id"));
    }

    private static JsonElement byCountry(StubServer s, StubServer.Request r, String collection) {
        Backend.user(s, r);
        return array(s.filter(collection, t -> integer(t, "country_id") == r.integer("country_id")));
    }

    private static JsonElement delete(StubServer s, StubServer.Request r, String collection) {
        Backend.user(s, r);
        return number(s.rows(collection).removeIf(row -> integer(row, "id") == r.integer("id")) ? 1 : 0);
    }

    /** Tax rows of an owner (product or service item) with their tax and rate names and codes. */
    static JsonArray taxes(StubServer s, String collection, String owner, int ownerId) {
        JsonArray taxes = new JsonArray();
        for (JsonObject row : s.filter(collection, t -> integer(t, owner) == ownerId)) {
            JsonObject tax = row.deepCopy();
            JsonObject type = s.find("taxes", "id", integer(row, "tax_id"));
            JsonObject rate = s.find("tax_rates", "id", integer(row, "tax_rate_id"));
            tax.addProperty("tax_name", type == null ? "" : text(type, "name"));
            tax.addProperty("tax_code", type == null ? "" : text(type, "code"));
            tax.addProperty("tax_rate_name", rate == null ? "" : text(rate, "name"));
            tax.addProperty("tax_rate_code", rate == null ? "" : text(rate, "code"));
            taxes.add(tax);
        }
        return taxes;
    }

    /** Stores new tax rows (id 0, with a tax chosen) and changes the stored ones. */
    private static void storeTaxes(StubServer s, String collection, String owner, int ownerId, JsonArray list) {
        if (list == null) return;
        for (JsonElement element : list) {
            JsonObject tax = element.getAsJsonObject();
            JsonObject row = integer(tax, "id") == 0 ? null : s.find(collection, "id", integer(tax, "id"));
            if (row == null && integer(tax, "tax_id") == 0) continue;
            if (row == null) {
                row = new JsonObject();
                row.addProperty(owner, ownerId);
                s.insert(collection, row);
            }
            row.addProperty("tax_id", integer(tax, "tax_id"));
            row.addProperty("tax_rate_id", integer(tax, "tax_rate_id"));
            row.add("percent", tax.get("percent"));
        }
    }
}
