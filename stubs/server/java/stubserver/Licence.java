// Plain replacement of the licence server (ApiTallerAlphaManager) for tests and runs; not the real server.
package stubserver;

import com.google.gson.JsonObject;

/** Base URL + "manager/". No serial passes: every licence check is refused. */
class Licence {

    static void register(StubServer s) {
        // serial, api, from_app_id -> a CompanySetting that is neither active nor enabled, id 0.
        s.post(StubServer.LICENCE + "api_manager/get_api_path", r -> {
            JsonObject request = new JsonObject();
            request.addProperty("serial", r.str("serial"));
            s.rows("licence_requests").add(request);
            JsonObject refused = new JsonObject();
            refused.addProperty("id", 0);
            refused.addProperty("api", "");
            refused.addProperty("isActive", false);
            refused.addProperty("is_enable", false);
            return refused;
        });
    }
}
