// Plain replacement of the workshop backend's clients and their catalogues (ApiService) for tests and runs; not the real server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.BACKEND;
import static stubserver.StubServer.integer;
import static stubserver.StubServer.number;
import static stubserver.StubServer.text;

/**
 * Base URL + "api/v1/" client/... and country/... Collections: clients (rows shaped as
 * model.client.Client, phones inside), civil_statuses, zones, identification_types, countries,
 * provinces, cantons, districts, insurance_policies, insurance_contacts, client_insurance_policies,
 * client_insurance_contacts. A client's photo is stored as an upload served at
 * "upload/customer/250/<photo_url>". A plaque links a client through the orders that name both
 * (the order's "plaque", or that of its vehicle in "vehicles").
 */
class Clients {

    static final String PHOTOS = "upload/customer/250/";

    static void register(StubServer s) {
        // company_id, keyword, page, items_per_page, plaque, see_more -> ClientResult sorted by name:
        // the company's clients whose name, identification or e-mail holds the keyword; with
        // see_more 0 and a plaque, only those with an order on that plaque.
        s.post(BACKEND + "client/search", r -> {
            Backend.user(s, r, r.integer("company_id"));
            String keyword = r.str("keyword").trim().toLowerCase();
            String plaque = r.str("plaque").trim();
            List<JsonObject> rows = s.filter("clients", c -> integer(c, "company_id") == r.integer("company_id")
                    && (text(c, "name") + "\n" + text(c, "identification") + "\n" + text(c, "email")).toLowerCase().contains(keyword)
                    && (r.integer("see_more") == 1 || plaque.isEmpty() || hasPlaque(s, integer(c, "id"), plaque)));
            rows.sort(Comparator.comparing(c -> text(c, "name").toLowerCase()));
            return StubServer.page(rows, r.integer("page"), r.integer("items_per_page"));
        });

        // company_id, client_id, email -> how many other clients of the company use that e-mail.
        s.post(BACKEND + "client/is_email_client", r -> {
            Backend.user(s, r, r.integer("company_id"));
            String email = r.str("email").trim();
            return number(s.filter("clients", c -> integer(c, "company_id") == r.integer("company_id")
                    && integer(c, "id") != r.integer("client_id")
                    && !email.isEmpty() && text(c, "email").equalsIgnoreCase(email)).size());
        });

        // body Client (id 0) -> the stored client; "photo" names the photo stored by this call, else "".
        s.post(BACKEND + "client/add", r -> {
            JsonObject user = Backend.user(s, r);
            JsonObject row = new JsonObject();
            row.add("phones", new JsonArray());
            s.insert("clients", row);
            try {
                return save(s, user, r.bodyObject(), row);
            } catch (RuntimeException e) {
                s.rows("clients").remove(row);
                throw e;
            }
        });

        // body Client -> the stored client, changed as the body says (same answer as client/add).
        s.post(BACKEND + "client/update", r -> {
            JsonObject user = Backend.user(s, r);
            return save(s, user, r.bodyObject(), client(s, user, integer(r.bodyObject(), "id")));
        });

        s.post(BACKEND + "client/get_civil_status", r -> {
            Backend.user(s, r);
            return StubServer.array(s.rows("civil_statuses"));
        });
        s.post(BACKEND + "client/get_identification_type", r -> {
            Backend.user(s, r);
            return StubServer.array(s.rows("identification_types"));
        });
        s.post(BACKEND + "client/get_zone", r -> {
            Backend.user(s, r);
            return StubServer.array(s.filter("zones", z -> integer(z, "company_id") == r.integer("company_id")));
        });
        s.post(BACKEND + "country/get_country", r -> {
            Backend.user(s, r);
            return StubServer.array(s.rows("countries"));
        });
        // parent id -> the places under it.
        s.post(BACKEND + "country/get_province", r -> children(s, r, "provinces", "country_id", "country"));
        s.post(BACKEND + "country/get_canton", r -> children(s, r, "cantons", "province_id", "province"));
        s.post(BACKEND + "country/get_district", r -> children(s, r, "districts", "canton_id", "canton"));

        // id -> the client; client_id -> its phones.
        s.post(BACKEND + "client/find_by_id", r -> client(s, Backend.user(s, r), r.integer("id")));
        s.post(BACKEND + "client/phones_by_client", r -> {
            JsonObject client = client(s, Backend.user(s, r), r.integer("client_id"));
            return client.has("phones") ? client.get("phones") : new JsonArray();
        });
        // company_id, id, keyword, page, items_per_page -> the client's repair orders (Orders.history).
        s.post(BACKEND + "client/get_client_history", r -> Orders.history(s, r, "client_id"));

        // client_id -> the policies linked to the client (is_select true).
        s.post(BACKEND + "client/get_insurance_policy", r -> {
            int clientId = integer(client(s, Backend.user(s, r), r.integer("client_id")), "id");
            return selected(s.filter("insurance_policies", p -> linked(s, clientId, integer(p, "id"), 0)), true);
        });
        // client_id -> the policies of the client's company not linked to it yet.
        s.post(BACKEND + "client/get_insurace_policy_by_client", r -> {
            JsonObject client = client(s, Backend.user(s, r), r.integer("client_id"));
            return selected(s.filter("insurance_policies", p -> integer(p, "company_id") == integer(client, "company_id")
                    && !linked(s, integer(client, "id"), integer(p, "id"), 0)), false);
        });
        // client_id, insurance_policy_id -> 1 once linked; 0 for a policy of another company.
        s.post(BACKEND + "client/add_client_insurance_policy", r -> {
            JsonObject client = client(s, Backend.user(s, r), r.integer("client_id"));
            JsonObject policy = s.find("insurance_policies", "id", r.integer("insurance_policy_id"));
            if (policy == null || integer(policy, "company_id") != integer(client, "company_id")) return number(0);
            if (!linked(s, r.integer("client_id"), r.integer("insurance_policy_id"), 0)) {
                s.insert("client_insurance_policies", link(r, false));
            }
            return number(1);
        });
        // client_id, insurance_policy_id -> 1 when the link (and its contacts' links) went away, else 0.
        s.post(BACKEND + "client/delete_client_insurance_policy", r -> {
            client(s, Backend.user(s, r), r.integer("client_id"));
            s.rows("client_insurance_contacts").removeIf(l -> matches(l, r, false));
            return number(s.rows("client_insurance_policies").removeIf(l -> matches(l, r, false)) ? 1 : 0);
        });

        // token -> the policies of the user's companies (a vehicle's insurer); insurance_policy_id -> its contacts.
        s.post(BACKEND + "vehicle/get_insurance_policy", r -> {
            JsonObject user = Backend.user(s, r);
            return selected(s.filter("insurance_policies", p -> !s.filter("company_users", l -> integer(l, "user_id") == integer(user, "id")
                    && integer(l, "company_id") == integer(p, "company_id")).isEmpty()), false);
        });
        s.post(BACKEND + "client/get_insurance_contact_oder", r -> {
            Backend.user(s, r);
            return selected(s.filter("insurance_contacts", c -> integer(c, "insurance_policy_id") == r.integer("insurance_policy_id")), false);
        });

        // client_id, insurance_policy_id, is_select (1 linked, 0 not yet) -> the policy's contacts.
        s.post(BACKEND + "client/get_insurance_contact", r -> {
            int clientId = integer(client(s, Backend.user(s, r), r.integer("client_id")), "id");
            int policyId = r.integer("insurance_policy_id");
            boolean linkedOnes = r.integer("is_select") == 1;
            return selected(s.filter("insurance_contacts", c -> integer(c, "insurance_policy_id") == policyId
                    && linked(s, clientId, policyId, integer(c, "id")) == linkedOnes), linkedOnes);
        });
        // client_id, insurance_policy_id, insurance_contact_id -> 1 once linked; 0 unless the
        // contact belongs to a policy linked to the client.
        s.post(BACKEND + "client/add_client_insurance_contact", r -> {
            client(s, Backend.user(s, r), r.integer("client_id"));
            JsonObject contact = s.find("insurance_contacts", "id", r.integer("insurance_contact_id"));
            if (contact == null || integer(contact, "insurance_policy_id") != r.integer("insurance_policy_id")
                    || !linked(s, r.integer("client_id"), r.integer("insurance_policy_id"), 0)) return number(0);
            if (!linked(s, r.integer("client_id"), r.integer("insurance_policy_id"), r.integer("insurance_contact_id"))) {
                s.insert("client_insurance_contacts", link(r, true));
            }
            return number(1);
        });
        s.post(BACKEND + "client/delete_client_insurance_contact", r -> {
            client(s, Backend.user(s, r), r.integer("client_id"));
            return number(s.rows("client_insurance_contacts").removeIf(l -> matches(l, r, true)) ? 1 : 0);
        });
    }

    /** The client with that id, of a company the user works for; 404 / 403 otherwise. */
    static JsonObject client(StubServer s, JsonObject user, int id) {
        JsonObject client = s.find("clients", "id", id);
        if (client == null) throw new StubServer.Fail(404, "no client " + id);
        Backend.requireCompany(s, user, integer(client, "company_id"));
        return client;
    }

    /**
     * Copies the body into the row (not its id), stores a Base64 image_hash as the client's new
     * photo, fills the catalogue names from their ids and marks the client ready for electronic
     * invoices when it has everything they need. Answers a copy with "photo" = the photo stored now.
     */
    private static JsonElement save(StubServer s, JsonObject user, JsonObject body, JsonObject row) {
        Backend.requireCompany(s, user, integer(body, "company_id"));
        if (text(body, "name").trim().isEmpty()) throw new StubServer.Fail(400, "name required");
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            if (!field.getKey().equals("id") && !field.getKey().equals("image_hash") && !field.getKey().equals("photo")) {
                row.add(field.getKey(), field.getValue());
            }
        }
        String photo = "";
        if (!text(body, "image_hash").isEmpty()) {
            photo = "client_" + integer(row, "id") + "_" + System.currentTimeMillis() + ".jpg";
            s.uploads.put(PHOTOS + photo, Base64.getMimeDecoder().decode(text(body, "image_hash")));
            row.addProperty("photo_url", photo);
        }
        row.addProperty("civil_status", name(s, "civil_statuses", integer(row, "id_civil_status")));
        row.addProperty("zone", name(s, "zones", integer(row, "zone_id")));
        row.addProperty("identification_type_name", name(s, "identification_types", integer(row, "identification_type_id")));
        row.addProperty("country", name(s, "countries", integer(row, "country_id")));
        row.addProperty("province", name(s, "provinces", integer(row, "province_id")));
        row.addProperty("canton", name(s, "cantons", integer(row, "canton_id")));
        row.addProperty("district", name(s, "districts", integer(row, "district_id")));
        row.addProperty("is_electronic_invoice", integer(row, "identification_type_id") != 0
                && !text(row, "identification").isEmpty() && !text(row, "email").isEmpty()
                && integer(row, "district_id") != 0);
        JsonObject answer = row.deepCopy();
        answer.addProperty("photo", photo);
        return answer;
    }

    static String name(StubServer s, String collection, int id) {
        JsonObject row = s.find(collection, "id", id);
        return row == null ? "" : text(row, "name");
    }

    private static JsonElement children(StubServer s, StubServer.Request r, String collection, String parentField, String param) {
        Backend.user(s, r);
        return StubServer.array(s.filter(collection, c -> integer(c, parentField) == r.integer(param)));
    }

    /** Whether an order on that plaque (its own or its vehicle's) names the client. */
    private static boolean hasPlaque(StubServer s, int clientId, String plaque) {
        for (JsonObject order : s.filter("orders", o -> integer(o, "client_id") == clientId)) {
            JsonObject vehicle = s.find("vehicles", "id", integer(order, "vehicle_id"));
            if (text(order, "plaque").equalsIgnoreCase(plaque) || (vehicle != null && text(vehicle, "plaque").equalsIgnoreCase(plaque))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the client has the policy (contactId 0) or the policy's contact linked. */
    private static boolean linked(StubServer s, int clientId, int policyId, int contactId) {
        return !s.filter(contactId == 0 ? "client_insurance_policies" : "client_insurance_contacts",
                l -> integer(l, "client_id") == clientId && integer(l, "insurance_policy_id") == policyId
                        && (contactId == 0 || integer(l, "insurance_contact_id") == contactId)).isEmpty();
    }

    private static JsonObject link(StubServer.Request r, boolean contact) {
        JsonObject link = new JsonObject();
        link.addProperty("client_id", r.integer("client_id"));
        link.addProperty("insurance_policy_id", r.integer("insurance_policy_id"));
        if (contact) link.addProperty("insurance_contact_id", r.integer("insurance_contact_id"));
        return link;
    }

    private static boolean matches(JsonObject link, StubServer.Request r, boolean contact) {
        return integer(link, "client_id") == r.integer("client_id")
                && integer(link, "insurance_policy_id") == r.integer("insurance_policy_id")
                && (!contact || integer(link, "insurance_contact_id") == r.integer("insurance_contact_id"));
    }

    private static JsonArray selected(List<JsonObject> rows, boolean isSelect) {
        JsonArray answer = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject copy = row.deepCopy();
            copy.addProperty("is_select", isSelect);
            answer.add(copy);
        }
        return answer;
    }
}
