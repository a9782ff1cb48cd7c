// Plain replacement of the workshop backend's bodywork (straightening and painting) endpoints for tests and runs; not the real server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Base64;
import java.util.List;

import static stubserver.StubServer.BACKEND;
import static stubserver.StubServer.array;
import static stubserver.StubServer.integer;
import static stubserver.StubServer.number;
import static stubserver.StubServer.text;

/**
 * Base URL + "api/v1/": bodywork services (services of service_type_id 2 whose "value" names the
 * bicycle part: bike_front, bike, bike_back), the reparation states their items can take
 * (reparation_states: company_id, name), the states chosen for an order's item
 * (order_reparation_states: order_service_item_id, reparation_state_id) or a proforma's line (the
 * line's reparation_states; the lines are proforma_items, type 2, service_id = the service item),
 * and an order's damage drawing, served under DRAWINGS.
 */
class Bodywork {

    static final String DRAWINGS = "upload/straightening_painting/1200/";

    static void register(StubServer s) {
        // company_id -> the company's bodywork services.
        s.post(BACKEND + "straightening_painting/get_service_painting", r -> {
            Backend.user(s, r, r.integer("company_id"));
            return array(services(s, r.integer("company_id")));
        });
        // company_id, order_id -> the order's bodywork items with their service's part (value), price
        // (price x quantity), price_iva (that without its taxes) and apply_iva.
        s.post(BACKEND + "straightening_painting/get_service_item_painting", r -> {
            JsonObject order = Orders.row(s, r, r.integer("order_id"));
            JsonArray answer = new JsonArray();
            for (JsonObject service : services(s, integer(order, "company_id")))
                for (JsonObject line : s.filter("order_service_items", i -> integer(i, "order_id") == integer(order, "id")
                        && integer(i, "service_id") == integer(service, "id"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", integer(line, "service_item_id"));
                    item.addProperty("order_item_id", integer(line, "id"));
                    item.addProperty("name", text(line, "name"));
                    item.addProperty("value", text(service, "value"));
                    item.addProperty("price", Orders.amount(line));
                    item.addProperty("price_iva", net(s, integer(line, "service_item_id"), Orders.amount(line), integer(line, "apply_iva") == 1));
                    item.addProperty("apply_iva", integer(line, "apply_iva"));
                    answer.add(item);
                }
            return answer;
        });
        // order_id, service_item_id (catalogue) -> the reparation states of the workshops offering its
        // service, with the id of the order item's link to each (reparation_state_id, 0 if not chosen)
        // and is_select.
        s.post(BACKEND + "service/get_service_reparation_state", r -> {
            JsonObject order = Orders.row(s, r, r.integer("order_id"));
            JsonObject catalogue = s.find("service_items", "id", r.integer("service_item_id"));
            if (catalogue == null) throw new StubServer.Fail(404, "no service item " + r.integer("service_item_id"));
            return states(s, s.find("services", "id", integer(catalogue, "service_id")), Orders.line(s, integer(order, "id"), integer(catalogue, "id")));
        });
        // order_id, service_item_id (catalogue), created_by, reparation_state_id (catalogue),
        // is_repair, is_observation, status_id -> the order item's id, once the item is on the order
        // with those flags and the state is linked to it.
        s.post(BACKEND + "straightening_painting/spta_add_repair_order_service_reparation_state", r -> {
            JsonObject order = Orders.row(s, r, r.integer("order_id"));
            JsonObject catalogue = s.find("service_items", "id", r.integer("service_item_id"));
            JsonObject state = s.find("reparation_states", "id", r.integer("reparation_state_id"));
            if (catalogue == null || state == null) throw new StubServer.Fail(404, "no such service item or reparation state");
            JsonObject line = Orders.line(s, integer(order, "id"), integer(catalogue, "id"));
            if (line == null) {
                line = Orders.newLine(s, order, catalogue, r.integer("status_id"));
                line.addProperty("created_by", r.integer("created_by"));
            }
            line.addProperty("is_repair", r.integer("is_repair") == 1);
            line.addProperty("is_observation", r.integer("is_observation") == 1);
            if (link(s, integer(line, "id"), integer(state, "id")) == null) {
                JsonObject link = new JsonObject();
                link.addProperty("order_service_item_id", integer(line, "id"));
                link.addProperty("reparation_state_id", integer(state, "id"));
                s.insert("order_reparation_states", link);
            }
            return number(integer(line, "id"));
        });
        // id (of the link) -> 1 once the state is off the order's item, 0 for no such link.
        s.post(BACKEND + "straightening_painting/spta_delete_repair_order_service_reparation_state", r -> {
            Backend.user(s, r);
            return number(s.rows("order_reparation_states").removeIf(l -> integer(l, "id") == r.integer("id")) ? 1 : 0);
        });
        // ?order_id, form photo_url (the drawing it replaces), image_hash (Base64 PNG) -> the name of
        // the stored file, which becomes the order's straightening_painting_url.
        s.post(BACKEND + "straightening_painting/update_straightening_painting_img", r -> {
            JsonObject order = Orders.row(s, r, r.integer("order_id"));
            byte[] png = Base64.getMimeDecoder().decode(r.str("image_hash"));
            if (png.length == 0) throw new StubServer.Fail(400, "image_hash required");
            s.uploads.remove(DRAWINGS + text(order, "straightening_painting_url"));
            String name = "order_" + integer(order, "id") + "_" + System.currentTimeMillis() + ".png";
            s.uploads.put(DRAWINGS + name, png);
            order.addProperty("straightening_painting_url", name);
            return new JsonPrimitive(name);
        });
        proformas(s);
    }

    private static void proformas(StubServer s) {
        // company_id, proforma_id, service_id, search -> the service's items whose name holds the
        // search, each with its preset prices (service_item_price), its line on the proforma
        // (proform_item_id, 0 if none; price, its quantity) and the line's reparation states.
        s.post(BACKEND + "proforma/get_service_items_by_service_and_proforma", r -> {
            Backend.user(s, r, r.integer("company_id"));
            JsonObject service = s.find("services", "id", r.integer("service_id"));
            String search = r.str("search").trim().toLowerCase();
            JsonArray answer = new JsonArray();
            for (JsonObject catalogue : s.filter("service_items", i -> integer(i, "service_id") == r.integer("service_id")
                    && text(i, "name").toLowerCase().contains(search))) {
                JsonObject line = s.filter("proforma_items", l -> integer(l, "proforma_id") == r.integer("proforma_id")
                        && integer(l, "service_id") == integer(catalogue, "id") && integer(l, "parent_id") == 0).stream().findFirst().orElse(null);
                JsonObject item = catalogue.deepCopy();
                item.add("tax_list", Products.taxes(s, "service_item_taxes", "service_item_id", integer(catalogue, "id")));
                JsonArray prices = new JsonArray();
                s.filter("service_item_prices", p -> integer(p, "service_item_id") == integer(catalogue, "id")).forEach(p -> prices.add(p.get("price")));
                item.add("service_item_price", prices);
                item.addProperty("proform_item_id", line == null ? 0 : integer(line, "id"));
                item.addProperty("price", line == null ? 0.0 : line.get("price").getAsDouble());
                item.addProperty("quantity", line == null ? 1.0 : line.get("quantity").getAsDouble());
                item.add("reparation_states", proformaStates(s, service, line));
                answer.add(item);
            }
            return answer;
        });
        // proform_item_id -> the reparation states of its service item's workshops, those chosen on
        // the line with is_select 1 and reparation_state_id; [] for 0 (no line yet).
        s.post(BACKEND + "proforma/get_proform_service_reparation_state", r -> {
            Backend.user(s, r);
            JsonObject line = s.find("proforma_items", "id", r.integer("proform_item_id"));
            if (line == null) return new JsonArray();
            JsonObject catalogue = s.find("service_items", "id", integer(line, "service_id"));
            return proformaStates(s, catalogue == null ? null : s.find("services", "id", integer(catalogue, "service_id")), line);
        });
    }

    /** The reparation states of the service's workshops, chosen (is_select) as the proforma line keeps them. */
    private static JsonArray proformaStates(StubServer s, JsonObject service, JsonObject line) {
        JsonArray answer = states(s, service, null);
        if (line == null || !line.has("reparation_states") || !line.get("reparation_states").isJsonArray()) return answer;
        for (JsonElement state : answer)
            for (JsonElement kept : line.getAsJsonArray("reparation_states"))
                if (integer(kept.getAsJsonObject(), "id") == integer(state.getAsJsonObject(), "id") && integer(kept.getAsJsonObject(), "is_select") == 1) {
                    state.getAsJsonObject().addProperty("is_select", 1);
                    state.getAsJsonObject().addProperty("reparation_state_id", integer(state.getAsJsonObject(), "id"));
                }
        return answer;
    }

    /** The company's bodywork services. */
    static List<JsonObject> services(StubServer s, int companyId) {
        return s.filter("services", v -> integer(v, "service_type_id") == 2 && Products.offers(v, companyId));
    }

    /** Whether the order item belongs to a bodywork service. */
    static boolean isBodywork(StubServer s, JsonObject line) {
        JsonObject service = s.find("services", "id", integer(line, "service_id"));
        return service != null && integer(service, "service_type_id") == 2;
    }

    /**
     * Puts a bodywork item's reparation states (reparation_states, each with is_select) and the
     * names of those chosen on the order (reparation) into the item as the workshop answers it.
     */
    static void states(StubServer s, JsonObject item, JsonObject service, JsonObject line) {
        JsonArray states = states(s, service, line);
        JsonArray chosen = new JsonArray();
        for (JsonElement state : states)
            if (integer(state.getAsJsonObject(), "is_select") == 1) chosen.add(state);
        item.add("reparation_states", states);
        item.add("reparation", chosen);
    }

    /**
     * The reparation states of the workshops offering the service, each with the id of its link to
     * the order item (reparation_state_id, 0 if none) and is_select.
     */
    private static JsonArray states(StubServer s, JsonObject service, JsonObject line) {
        JsonArray answer = new JsonArray();
        for (JsonObject row : s.filter("reparation_states", st -> service != null && Products.offers(service, integer(st, "company_id")))) {
            JsonObject state = row.deepCopy();
            JsonObject link = line == null ? null : link(s, integer(line, "id"), integer(row, "id"));
            int id = link == null ? 0 : integer(link, "id");
            state.addProperty("reparation_state_id", id);
            state.addProperty("is_select", id != 0 ? 1 : 0);
            answer.add(state);
        }
        return answer;
    }

    private static JsonObject link(StubServer s, int orderServiceItemId, int stateId) {
        List<JsonObject> links = s.filter("order_reparation_states", l -> integer(l, "order_service_item_id") == orderServiceItemId
                && integer(l, "reparation_state_id") == stateId);
        return links.isEmpty() ? null : links.get(0);
    }

    /** A price without the service item's taxes (each taken off in turn), when it holds them. */
    private static double net(StubServer s, int serviceItemId, double price, boolean taxed) {
        if (taxed)
            for (JsonObject tax : s.filter("service_item_taxes", t -> integer(t, "service_item_id") == serviceItemId))
                price = price / (1 + tax.get("percent").getAsDouble() / 100);
        return StubServer.round(price);
    }
}
