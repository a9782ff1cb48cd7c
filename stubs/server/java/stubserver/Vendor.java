// Plain replacement of the vendor service (ApiDesignSoft), the workshops' own APIs (ApiRes) and open exchange rates for tests and runs; not the real servers.
package stubserver;

import com.google.gson.JsonObject;

import java.util.List;

import static stubserver.StubServer.OPEN_EXCHANGE;
import static stubserver.StubServer.RES;
import static stubserver.StubServer.VENDOR;
import static stubserver.StubServer.integer;
import static stubserver.StubServer.number;
import static stubserver.StubServer.text;

/**
 * Vendor: base URL + "vendor/" (collections subscriptions, versions, workshops, notifications, purchases).
 * Workshop N's own API: base URL + "res/N/api/v1/" (collection res_companies, by res_id).
 * Exchange rates: base URL + "openexchange/" (collection exchange_rates, per USD).
 */
class Vendor {

    static void register(StubServer s) {
        // email, phone, name, product_id -> 1 and a subscriptions row; 0 without a valid e-mail.
        s.post(VENDOR + "landingpage/subcripcion", r -> {
            if (!r.str("email").contains("@")) return number(0);
            JsonObject subscription = new JsonObject();
            subscription.addProperty("email", r.str("email"));
            subscription.addProperty("phone", r.str("phone"));
            subscription.addProperty("name", r.str("name"));
            subscription.addProperty("product_id", r.integer("product_id"));
            subscription.addProperty("created_at", StubServer.now());
            s.insert("subscriptions", subscription);
            return number(1);
        });

        // version_name, slug, operative_system_id -> the version record (is_active 1 ok, 0 disabled,
        // 2 newer exists); 404 for a version the vendor does not know.
        s.post(VENDOR + "api/v2/version/get_version", r -> {
            List<JsonObject> found = s.filter("versions", v -> text(v, "version_name").equals(r.str("version_name"))
                    && text(v, "slug").equals(r.str("slug"))
                    && integer(v, "operative_system_id") == r.integer("operative_system_id"));
            if (found.isEmpty()) throw new StubServer.Fail(404, "unknown version");
            return found.get(0);
        });

        // keyword, country_id, page, items_per_page -> the page of workshops in that country whose
        // name contains the keyword (empty keyword = all; country 0 = all countries).
        s.post(VENDOR + "api/v2/company/get_company", r -> {
            String keyword = r.str("keyword").trim().toLowerCase();
            int country = r.integer("country_id");
            List<JsonObject> found = s.filter("workshops", w -> (country == 0 || integer(w, "country_id") == country)
                    && text(w, "name").toLowerCase().contains(keyword));
            return StubServer.page(found, r.integer("page"), r.integer("items_per_page"));
        });

        // slug, os -> {"notification":[...]} of that product and system.
        s.post(VENDOR + "api/v2/version/search_control_version", r -> {
            JsonObject answer = new JsonObject();
            answer.add("notification", StubServer.array(s.filter("notifications",
                    n -> text(n, "slug").equals(r.str("slug")) && integer(n, "os") == r.integer("os"))));
            return answer;
        });

        // body Purchase -> its new id, stored in purchases; 0 when it carries no transaction_id.
        s.post(VENDOR + "api/v2/register/add_register", r -> {
            if (r.body == null || !r.body.isJsonObject()) return number(0);
            JsonObject purchase = r.body.getAsJsonObject().deepCopy();
            if (text(purchase, "transaction_id").trim().isEmpty()) return number(0);
            purchase.remove("id");
            purchase.addProperty("created_at", StubServer.now());
            return number(s.insert("purchases", purchase));
        });

        // Workshop N's own API: its company record(s) with logo URL and address; 404 for an unknown workshop.
        s.post(RES + "api/v1/company/all", r -> {
            List<JsonObject> found = s.filter("res_companies", c -> integer(c, "res_id") == r.resId);
            if (found.isEmpty()) throw new StubServer.Fail(404, "no workshop " + r.resId);
            return StubServer.page(found, 0, 0);
        });

        // app_id, symbols -> {"base":"USD","rates":{ISO:rate}} for the known symbols; 401 without app_id.
        s.get(OPEN_EXCHANGE + "api/latest.json", r -> {
            if (r.str("app_id").isEmpty()) throw new StubServer.Fail(401, "missing_app_id");
            JsonObject rates = new JsonObject();
            for (String code : r.str("symbols").split(",")) {
                JsonObject rate = s.find("exchange_rates", "code", code.trim().toUpperCase());
                if (rate != null) rates.add(text(rate, "code"), rate.get("rate"));
            }
            if (r.str("symbols").isEmpty()) {
                s.rows("exchange_rates").forEach(rate -> rates.add(text(rate, "code"), rate.get("rate")));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("timestamp", System.currentTimeMillis() / 1000);
            answer.addProperty("base", "USD");
            answer.add("rates", rates);
            return answer;
        });
    }
}
