// Plain replacement of the workshop backend's settings endpoints (ApiService) for tests and runs; not the real server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.BACKEND;
import static stubserver.StubServer.integer;
import static stubserver.StubServer.number;
import static stubserver.StubServer.text;

/**
 * Base URL + "api/v1/": settings, PDF templates, invoice data of the company, company currencies,
 * order steps, brands, proforma terms and the users' own signatures. Collections: settings,
 * pdf_templates, companies, currencies (catalogue), company_currencies, repair_order_steps, brands,
 * terms_conditions, user_signatures. Signature images are served from "upload/signature/" (also
 * under 100/ and 200/).
 */
class Settings {

    /** The step ids of the reception wizard; a step never stored is shown. */
    private static final int[] STEPS = {0, 3, 4, 5, 6, 9, 10};

    static void register(StubServer s) {
        // token, company_id, type_id -> the PDF templates of that type, is_select on the company's chosen one.
        s.post(BACKEND + "setting/get_orden_template_pdf", r -> {
            JsonObject setting = setting(s, r, r.integer("company_id"));
            int chosen = integer(setting, r.integer("type_id") == 1 ? "order_template_id" : "review_template_id");
            JsonArray templates = new JsonArray();
            for (JsonObject template : s.filter("pdf_templates", t -> integer(t, "orden_template_type") == r.integer("type_id"))) {
                JsonObject copy = template.deepCopy();
                copy.addProperty("is_select", integer(template, "id") == chosen ? 1 : 0);
                templates.add(copy);
            }
            return templates;
        });

        // token, company_id, body Setting -> 1; the company's setting takes the body's fields (not its template list).
        s.post(BACKEND + "setting/update_setting", r -> {
            JsonObject setting = setting(s, r, r.integer("company_id"));
            for (Map.Entry<String, JsonElement> field : r.bodyObject().entrySet()) {
                if (!field.getKey().equals("itemsOrdeTemplate")) setting.add(field.getKey(), field.getValue());
            }
            return number(1);
        });

        // token, body Company -> 1; the company of body.id takes the body's fields (is_select is the user's link).
        s.post(BACKEND + "company/update_company_iva", r -> {
            JsonObject body = r.bodyObject();
            Backend.user(s, r, integer(body, "id"));
            JsonObject company = s.find("companies", "id", integer(body, "id"));
            for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                if (!field.getKey().equals("is_select")) company.add(field.getKey(), field.getValue());
            }
            return number(1);
        });

        // token, company_id -> the catalogue currencies the company has not added.
        s.post(BACKEND + "currency/get_currency", r -> {
            int companyId = company(s, r, r.integer("company_id"));
            return StubServer.array(s.filter("currencies", c -> s.filter("company_currencies",
                    cc -> integer(cc, "company_id") == companyId && integer(cc, "currency_id") == integer(c, "currency_id")).isEmpty()));
        });

        // token, company_id -> the company's currencies with company_currency_id, exchange_rate, is_selected
        // (1 = the company's default) and currency_conversion (rate / the default's rate).
        s.post(BACKEND + "currency/get_company_currency", r -> {
            int companyId = company(s, r, r.integer("company_id"));
            JsonArray answer = new JsonArray();
            s.filter("company_currencies", cc -> integer(cc, "company_id") == companyId).forEach(cc -> answer.add(currency(s, cc)));
            return answer;
        });

        // token, user_id, company_id -> the company's currencies as get_company_currency gives them
        // (the orders' currency pickers, the proforma editor); the user's working currency
        // (users.currency_id) is marked is_selected 2.
        s.post(BACKEND + "currency/get_currency_by_user", r -> {
            int companyId = company(s, r, r.integer("company_id"));
            int working = integer(Backend.user(s, r), "currency_id");
            JsonArray answer = new JsonArray();
            for (JsonObject cc : s.filter("company_currencies", cc -> integer(cc, "company_id") == companyId)) {
                JsonObject currency = currency(s, cc);
                if (integer(cc, "currency_id") == working) currency.addProperty("is_selected", 2);
                answer.add(currency);
            }
            return answer;
        });
        // token, user_id, currency_id -> 1 once it is the user's working currency.
        s.post(BACKEND + "currency/update_users_currency", r -> {
            JsonObject user = Backend.user(s, r);
            if (integer(user, "id") != r.integer("user_id") || s.find("currencies", "currency_id", r.integer("currency_id")) == null) return number(0);
            user.addProperty("currency_id", r.integer("currency_id"));
            return number(1);
        });

        // token, body Currency (currency_id, company_id, exchange_rate) -> the new company_currency_id; 0 when already added.
        s.post(BACKEND + "currency/add_company_currency", r -> {
            JsonObject body = r.bodyObject();
            int companyId = company(s, r, integer(body, "company_id"));
            if (s.find("currencies", "currency_id", integer(body, "currency_id")) == null) throw new StubServer.Fail(404, "unknown currency");
            if (!body.has("exchange_rate") || body.get("exchange_rate").getAsDouble() <= 0) throw new StubServer.Fail(400, "exchange_rate must be above 0");
            if (!s.filter("company_currencies", cc -> integer(cc, "company_id") == companyId
                    && integer(cc, "currency_id") == integer(body, "currency_id")).isEmpty()) return number(0);
            JsonObject row = new JsonObject();
            row.addProperty("company_id", companyId);
            row.addProperty("currency_id", integer(body, "currency_id"));
            row.add("exchange_rate", body.get("exchange_rate"));
            row.addProperty("is_selected", 0);
            return number(s.insert("company_currencies", row));
        });

        // token, id (company_currency_id) -> 1, the currency leaves the company; 0 for the company's default.
        s.post(BACKEND + "currency/delete_company_currency", r -> {
            JsonObject row = companyCurrency(s, r, r.integer("id"));
            if (integer(row, "is_selected") == 1) return number(0);
            s.rows("company_currencies").remove(row);
            return number(1);
        });

        // token, body Currency -> 1; it becomes the company's default, the others are not.
        s.post(BACKEND + "currency/update_is_select", r -> {
            JsonObject row = companyCurrency(s, r, integer(r.bodyObject(), "company_currency_id"));
            s.filter("company_currencies", cc -> integer(cc, "company_id") == integer(row, "company_id"))
                    .forEach(cc -> cc.addProperty("is_selected", cc == row ? 1 : 0));
            return number(1);
        });

        // token, body Currency with the new exchange_rate -> its currency_conversion (rate / the default's rate).
        s.post(BACKEND + "currency/update_exchange_rate", r -> {
            JsonObject body = r.bodyObject();
            JsonObject row = companyCurrency(s, r, integer(body, "company_currency_id"));
            if (!body.has("exchange_rate") || body.get("exchange_rate").getAsDouble() <= 0) throw new StubServer.Fail(400, "exchange_rate must be above 0");
            row.add("exchange_rate", body.get("exchange_rate"));
            return currency(s, row).get("currency_conversion");
        });

        // token, company_id, is_carwash -> one row per step with show_step (1 when never stored).
        s.post(BACKEND + "setting/get_repair_order_step", r -> {
            int companyId = company(s, r, r.integer("company_id"));
            JsonArray answer = new JsonArray();
            for (int stepId : STEPS) {
                JsonObject stored = step(s, companyId, stepId, r.integer("is_carwash"));
                JsonObject step = new JsonObject();
                step.addProperty("id", stored == null ? 0 : integer(stored, "id"));
                step.addProperty("step_id", stepId);
                step.addProperty("show_step", stored == null ? 1 : integer(stored, "show_step"));
                step.addProperty("is_carwash", r.integer("is_carwash"));
                answer.add(step);
            }
            return answer;
        });

        // token, company_id, body RepairOrderStep (step_id, show_step, is_carwash) -> 1; stored per company, step and car wash flag.
        s.post(BACKEND + "setting/add_or_update_repair_order_step_company", r -> {
            int companyId = company(s, r, r.integer("company_id"));
            JsonObject body = r.bodyObject();
            JsonObject stored = step(s, companyId, integer(body, "step_id"), integer(body, "is_carwash"));
            if (stored == null) {
                stored = new JsonObject();
                stored.addProperty("company_id", companyId);
                stored.addProperty("step_id", integer(body, "step_id"));
                stored.addProperty("is_carwash", integer(body, "is_carwash"));
                s.insert("repair_order_steps", stored);
            }
            stored.addProperty("show_step", integer(body, "show_step"));
            return number(1);
        });

        // token, app_id -> the brands of that app type.
        s.post(BACKEND + "brand/all", r -> {
            Backend.user(s, r);
            return StubServer.array(s.filter("brands", b -> integer(b, "app_id") == r.integer("app_id")));
        });

        // token, company_id, type_conditions -> the stored terms, or empty ones of that type.
        s.post(BACKEND + "proforma/get_terms_and_conditions", r -> {
            int companyId = company(s, r, r.integer("company_id"));
            JsonObject stored = terms(s, companyId, r.integer("type_conditions"));
            if (stored != null) return stored;
            JsonObject empty = new JsonObject();
            empty.addProperty("company_id", companyId);
            empty.addProperty("type_conditions_id", r.integer("type_conditions"));
            empty.addProperty("title", "");
            empty.addProperty("description", "");
            empty.addProperty("show_terms_and_conditions", 0);
            return empty;
        });

        // token, body TermsConditions -> 1; stored per company and type.
        s.post(BACKEND + "proforma/add_or_update_terms_and_conditions", r -> {
            JsonObject body = r.bodyObject().deepCopy();
            int companyId = company(s, r, integer(body, "company_id"));
            JsonObject stored = terms(s, companyId, integer(body, "type_conditions_id"));
            if (stored != null) s.rows("terms_conditions").remove(stored);
            body.remove("id");
            if (stored != null) body.addProperty("id", integer(stored, "id"));
            s.insert("terms_conditions", body);
            return number(1);
        });

        // token, user_id -> the user's signature (id, path_signature), or an empty one.
        s.post(BACKEND + "user/get_user_signature", r -> {
            Backend.user(s, r);
            JsonObject stored = s.find("user_signatures", "user_id", r.integer("user_id"));
            return stored != null ? stored : new JsonObject();
        });

        // token, user_id, image_hash (base64 image) -> the new signature record; the image is served under its path.
        s.post(BACKEND + "user/add_user_signature", r -> {
            JsonObject user = Backend.user(s, r);
            if (r.integer("user_id") != integer(user, "id")) throw new StubServer.Fail(403, "not the user's signature");
            JsonObject signature = new JsonObject();
            signature.addProperty("user_id", integer(user, "id"));
            signature.addProperty("path_signature", upload(s, integer(user, "id"), r.str("image_hash")));
            s.insert("user_signatures", signature);
            return signature;
        });

        // token, id, user_id, photo_url (the old path), image_hash -> the signature record with the new image.
        s.post(BACKEND + "user/update_user_signature", r -> {
            JsonObject user = Backend.user(s, r);
            JsonObject signature = s.find("user_signatures", "id", r.integer("id"));
            if (signature == null || integer(signature, "user_id") != integer(user, "id")) throw new StubServer.Fail(404, "no such signature of the user");
            String old = text(signature, "path_signature");
            signature.addProperty("path_signature", upload(s, integer(user, "id"), r.str("image_hash")));
            for (String folder : new String[]{"", "100/", "200/"}) s.uploads.remove("upload/signature/" + folder + old);
            return signature;
        });
    }

    /** The company id after checking the token and that the user works there. */
    private static int company(StubServer s, StubServer.Request r, int companyId) {
        Backend.user(s, r, companyId);
        return companyId;
    }

    private static JsonObject setting(StubServer s, StubServer.Request r, int companyId) {
        JsonObject setting = s.find("settings", "company_id", company(s, r, companyId));
        if (setting == null) throw new StubServer.Fail(404, "no setting for company " + companyId);
        return setting;
    }

    /** The company_currencies row of that id, when it is of a company of the user; 404 otherwise. */
    private static JsonObject companyCurrency(StubServer s, StubServer.Request r, int id) {
        JsonObject row = s.find("company_currencies", "id", id);
        if (row == null) throw new StubServer.Fail(404, "no company currency " + id);
        company(s, r, integer(row, "company_id"));
        return row;
    }

    /** A company_currencies row as the app reads a Currency: catalogue fields and the company's. */
    private static JsonObject currency(StubServer s, JsonObject row) {
        JsonObject currency = s.find("currencies", "currency_id", integer(row, "currency_id")).deepCopy();
        List<JsonObject> main = s.filter("company_currencies", cc -> integer(cc, "company_id") == integer(row, "company_id")
                && integer(cc, "is_selected") == 1);
        double rate = row.get("exchange_rate").getAsDouble();
        currency.addProperty("company_currency_id", integer(row, "id"));
        currency.addProperty("company_id", integer(row, "company_id"));
        currency.addProperty("exchange_rate", rate);
        currency.addProperty("is_selected", integer(row, "is_selected"));
        currency.addProperty("currency_conversion", main.isEmpty() ? 1.0 : rate / main.get(0).get("exchange_rate").getAsDouble());
        return currency;
    }

    private static JsonObject step(StubServer s, int companyId, int stepId, int isCarwash) {
        List<JsonObject> found = s.filter("repair_order_steps", st -> integer(st, "company_id") == companyId
                && integer(st, "step_id") == stepId && integer(st, "is_carwash") == isCarwash);
        return found.isEmpty() ? null : found.get(0);
    }

    private static JsonObject terms(StubServer s, int companyId, int type) {
        List<JsonObject> found = s.filter("terms_conditions", t -> integer(t, "company_id") == companyId
                && integer(t, "type_conditions_id") == type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Keeps the decoded image under a new file name (also in 100/ and 200/) and returns the name; 400 when it is no base64. */
    private static String upload(StubServer s, int userId, String imageHash) {
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(imageHash);
        } catch (IllegalArgumentException e) {
            throw new StubServer.Fail(400, "image_hash is not base64");
        }
        if (image.length == 0) throw new StubServer.Fail(400, "empty image");
        String name = "signature_" + userId + "_" + System.nanoTime() + ".png";
        for (String folder : new String[]{"", "100/", "200/"}) s.uploads.put("upload/signature/" + folder + name, image);
        return name;
    }
}
