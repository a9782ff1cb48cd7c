// Plain replacement of the client-mode API (ApiServiceClient) for tests and runs; not the real server.
package stubserver;

import com.google.gson.JsonObject;

import java.util.UUID;

import static stubserver.StubServer.CLIENT;
import static stubserver.StubServer.number;
import static stubserver.StubServer.text;

/** Base URL + "client/api/v1/". Collections: client_users, countries. */
class ClientApi {

    static void register(StubServer s) {
        // email, password -> the customer's User; 401 when the pair does not match.
        s.post(CLIENT + "auth", r -> {
            JsonObject user = Backend.byEmail(s, "client_users", r.str("email"));
            if (user == null || !text(user, "password").equals(r.str("password"))) {
                throw new StubServer.Fail(401, "wrong e-mail or password");
            }
            return Backend.withoutPassword(user);
        });

        // country, name, email, password -> 1 and a client_users row; 0 for a used e-mail or a missing field.
        s.post(CLIENT + "user/add_user", r -> {
            String email = r.str("email").trim();
            if (r.str("name").trim().isEmpty() || !email.contains("@") || r.str("password").isEmpty()
                    || Backend.byEmail(s, "client_users", email) != null) {
                return number(0);
            }
            JsonObject user = new JsonObject();
            user.addProperty("name", r.str("name").trim());
            user.addProperty("email", email);
            user.addProperty("password", r.str("password"));
            user.addProperty("country_id", r.integer("country"));
            user.addProperty("token", UUID.randomUUID().toString());
            user.addProperty("is_kanban", false);
            user.addProperty("created_at", StubServer.now());
            s.insert("client_users", user);
            return number(1);
        });

        // -> every country (id, name).
        s.post(CLIENT + "country/get_country", r -> StubServer.array(s.rows("countries")));
    }
}
