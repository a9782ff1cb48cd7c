// Plain replacement of the workshop backend (ApiService) for tests and runs; not the real server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static stubserver.StubServer.BACKEND;
import static stubserver.StubServer.integer;
import static stubserver.StubServer.number;
import static stubserver.StubServer.text;

/**
 * Base URL + "api/v1/". Collections: users, roles, permissions, companies, company_users,
 * settings, pdf_templates, password_resets, kanban_requests.
 * Calls with a token answer 401 when the token belongs to no user.
 */
class Backend {

    static void register(StubServer s) {
        // email, password -> the User; 401 when the pair does not match.
        s.post(BACKEND + "auth", r -> {
            JsonObject user = byEmail(s, "users", r.str("email"));
            if (user == null || !text(user, "password").equals(r.str("password"))) {
                throw new StubServer.Fail(401, "wrong e-mail or password");
            }
            return withoutPassword(user);
        });

        // email, password -> 1 when a demo account took the password, else 0 (no token: demo accounts only).
        s.post(BACKEND + "update_password_by_email", r -> {
            JsonObject user = byEmail(s, "users", r.str("email"));
            if (user == null || integer(user, "is_demo") != 1 || r.str("password").isEmpty()) return number(0);
            user.addProperty("password", r.str("password"));
            return number(1);
        });

        // reset_email -> 1 and a password_resets row when the user exists, else 0.
        s.post(BACKEND + "reset/email_reset_password", r -> {
            JsonObject user = byEmail(s, "users", r.str("reset_email"));
            if (user == null) return number(0);
            JsonObject reset = new JsonObject();
            reset.addProperty("user_id", integer(user, "id"));
            reset.addProperty("email", text(user, "email"));
            reset.addProperty("created_at", StubServer.now());
            s.insert("password_resets", reset);
            return number(1);
        });

        // token, user_id, password -> 1 when the user changes their own password, else 0.
        s.post(BACKEND + "user/update_password", r -> {
            JsonObject user = user(s, r);
            if (r.integer("user_id") != integer(user, "id") || r.str("password").isEmpty()) return number(0);
            user.addProperty("password", r.str("password"));
            return number(1);
        });

        // token -> the user's companies, each with is_select from its company_users link.
        s.post(BACKEND + "company/get_all_by_user", r -> {
            JsonObject user = user(s, r);
            JsonArray companies = new JsonArray();
            for (JsonObject link : s.filter("company_users", l -> integer(l, "user_id") == integer(user, "id"))) {
                JsonObject company = s.find("companies", "id", integer(link, "company_id"));
                if (company != null) {
                    JsonObject copy = company.deepCopy();
                    copy.addProperty("is_select", integer(link, "is_select"));
                    companies.add(copy);
                }
            }
            return companies;
        });
        // token, user_id, page, items_per_page -> that user's companies (the caller's only), a page of them.
        s.post(BACKEND + "company/get_all_company", r -> {
            JsonObject user = user(s, r);
            if (r.integer("user_id") != integer(user, "id")) throw new StubServer.Fail(403, "another user's companies");
            List<JsonObject> companies = new ArrayList<>();
            for (JsonObject link : s.filter("company_users", l -> integer(l, "user_id") == integer(user, "id"))) {
                JsonObject company = s.find("companies", "id", integer(link, "company_id"));
                if (company != null) companies.add(company);
            }
            return StubServer.page(companies, r.integer("page"), r.integer("items_per_page")).get("result");
        });

        // token, user_id -> the permissions of that user's role ("*" in a role = every permission).
        s.post(BACKEND + "user/get_permmission_by_user", r -> {
            user(s, r);
            JsonArray permissions = new JsonArray();
            JsonObject target = s.find("users", "id", r.integer("user_id"));
            JsonObject role = target == null ? null : s.find("roles", "id", integer(target, "role_id"));
            if (role == null) return permissions;
            Set<String> slugs = new HashSet<>();
            role.getAsJsonArray("permissions").forEach(e -> slugs.add(e.getAsString()));
            for (JsonObject permission : s.rows("permissions")) {
                if (slugs.contains("*") || slugs.contains(text(permission, "slug"))) permissions.add(permission);
            }
            return permissions;
        });

        // token, company_id -> that company's Setting with its PDF templates (is_select on the chosen ones).
        s.post(BACKEND + "setting/get_setting", r -> {
            JsonObject user = user(s, r);
            int companyId = r.integer("company_id");
            requireCompany(s, user, companyId);
            JsonObject setting = s.find("settings", "company_id", companyId);
            if (setting == null) throw new StubServer.Fail(404, "no setting for company " + companyId);
            JsonObject answer = setting.deepCopy();
            JsonArray templates = new JsonArray();
            for (JsonObject template : s.rows("pdf_templates")) {
                JsonObject copy = template.deepCopy();
                int chosen = integer(template, "orden_template_type") == 1
                        ? integer(setting, "order_template_id") : integer(setting, "review_template_id");
                copy.addProperty("is_select", integer(template, "id") == chosen ? 1 : 0);
                templates.add(copy);
            }
            answer.add("itemsOrdeTemplate", templates);
            return answer;
        });

        // token, company_id -> 1 and a kanban_requests row (the mail the vendor would send).
        s.post(BACKEND + "order/send_email_kanban", r -> {
            JsonObject user = user(s, r);
            JsonObject request = new JsonObject();
            request.addProperty("user_id", integer(user, "id"));
            request.addProperty("company_id", r.integer("company_id"));
            request.addProperty("email", text(user, "email"));
            request.addProperty("created_at", StubServer.now());
            s.insert("kanban_requests", request);
            return number(1);
        });
    }

    /** The user owning the request's token; 401 otherwise. */
    static JsonObject user(StubServer s, StubServer.Request r) {
        String token = r.str("token");
        JsonObject user = token.isEmpty() ? null : s.find("users", "token", token);
        if (user == null) throw new StubServer.Fail(401, "invalid token");
        return user;
    }

    /** The caller, who must work for the company; 401 / 403 otherwise. */
    static JsonObject user(StubServer s, StubServer.Request r, int companyId) {
        JsonObject user = user(s, r);
        requireCompany(s, user, companyId);
        return user;
    }

    /** The collection's row with that id, of a company the caller works for; 401 / 404 / 403 otherwise. */
    static JsonObject owned(StubServer s, StubServer.Request r, String collection, int id) {
        JsonObject user = user(s, r);
        JsonObject row = s.find(collection, "id", id);
        if (row == null) throw new StubServer.Fail(404, "no " + collection + " row " + id);
        requireCompany(s, user, integer(row, "company_id"));
        return row;
    }

    /** 403 unless the user works for the company. */
    static void requireCompany(StubServer s, JsonObject user, int companyId) {
        if (s.filter("company_users", l -> integer(l, "user_id") == integer(user, "id")
                && integer(l, "company_id") == companyId).isEmpty()) {
            throw new StubServer.Fail(403, "company " + companyId + " is not the user's");
        }
    }

    static JsonObject byEmail(StubServer s, String collection, String email) {
        for (JsonObject row : s.rows(collection)) {
            if (!email.isEmpty() && text(row, "email").equalsIgnoreCase(email.trim())) return row;
        }
        return null;
    }

    static JsonElement withoutPassword(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }
}
