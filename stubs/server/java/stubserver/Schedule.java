// Plain replacement of the workshop backend's appointment endpoints for tests and runs; not the real server.
package stubserver;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.BACKEND;
import static stubserver.StubServer.array;
import static stubserver.StubServer.integer;
import static stubserver.StubServer.number;
import static stubserver.StubServer.text;

/**
 * Base URL + "api/v1/schedule/...". Collections: schedules (rows shaped as model.schedule.Schedule:
 * title, note, start_date and end_date as "yyyy-MM-dd HH:mm:ss", is_active, and the client,
 * vehicle and event the app sent, plus company_id, created_by and the e-mail message the real
 * server would send) and schedule_events. An appointment becomes a repair order (orders,
 * vehicles), shaped as the orders area stores them.
 */
class Schedule {

    static void register(StubServer s) {
        // company_id, start_date, end_date -> the company's appointments starting in the range,
        // by start; a date-only end includes that whole day.
        s.post(BACKEND + "schedule/get_schedule", r -> {
            Backend.user(s, r, r.integer("company_id"));
            String from = r.str("start_date").trim();
            String to = r.str("end_date").trim();
            String end = to.length() == 10 ? to + " 23:59:59" : to;
            List<JsonObject> found = s.filter("schedules", a -> integer(a, "company_id") == r.integer("company_id")
                    && text(a, "start_date").compareTo(from) >= 0 && text(a, "start_date").compareTo(end) <= 0);
            found.sort(Comparator.comparing((JsonObject a) -> text(a, "start_date")).thenComparingInt(a -> integer(a, "id")));
            return array(found);
        });

        s.post(BACKEND + "schedule/get_schedule_event", r -> {
            Backend.user(s, r);
            return array(s.rows("schedule_events"));
        });

        // created_by, company_id, company_*, message, body Schedule -> the new appointment's id.
        s.post(BACKEND + "schedule/add_schedule", r -> {
            JsonObject user = Backend.user(s, r, r.integer("company_id"));
            JsonObject row = new JsonObject();
            row.addProperty("company_id", r.integer("company_id"));
            row.addProperty("created_by", integer(user, "id"));
            row.addProperty("is_active", 1);
            row.addProperty("message", r.str("message"));
            store(r.bodyObject(), row);
            return number(s.insert("schedules", row));
        });

        // body Schedule -> its id once its fields are stored.
        s.post(BACKEND + "schedule/update_schedule", r -> {
            JsonObject row = appointment(s, r, integer(r.bodyObject(), "id"));
            store(r.bodyObject(), row);
            return number(integer(row, "id"));
        });

        // id, is_active -> 1 once the flag is stored.
        s.post(BACKEND + "schedule/update_schedule_is_active", r -> {
            appointment(s, r, r.integer("id")).addProperty("is_active", r.integer("is_active") == 1 ? 1 : 0);
            return number(1);
        });
        orders(s);
    }

    /** The repair order an appointment turns into. */
    private static void orders(StubServer s) {
        // company_id, vehicle_id (0 = a new bike of that brand and model), client_id, is_carwash,
        // brand_id, model_id, damages (the appointment's note) -> the new order's id.
        s.post(BACKEND + "order/add_from_schedule", r -> {
            JsonObject user = Backend.user(s, r, r.integer("company_id"));
            JsonObject order = Reviews.newOrder(s, user, r.integer("company_id"), r.integer("client_id"), r.integer("vehicle_id"));
            JsonObject vehicle = s.find("vehicles", "id", integer(order, "vehicle_id"));
            if (integer(vehicle, "brand_id") == 0) {
                vehicle.addProperty("brand_id", r.integer("brand_id"));
                vehicle.addProperty("model_id", r.integer("model_id"));
            }
            order.addProperty("is_carwash", r.integer("is_carwash"));
            order.addProperty("damages", r.str("damages"));
            return number(s.insert("orders", order));
        });
    }

    /** A title is required; the dates must read "yyyy-MM-dd HH:mm:ss" and not end before the start. */
    private static void store(JsonObject body, JsonObject row) {
        String start = text(body, "start_date"), end = text(body, "end_date");
        if (text(body, "title").trim().isEmpty()) throw new StubServer.Fail(400, "title required");
        if (!start.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d") || !end.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")
                || end.compareTo(start) < 0) throw new StubServer.Fail(400, "bad dates");
        for (String field : new String[]{"title", "note", "start_date", "end_date", "client", "vehicle", "event"})
            if (body.has(field)) row.add(field, body.get(field));
    }

    /** The appointment of that id in one of the user's companies; 404 otherwise. */
    private static JsonObject appointment(StubServer s, StubServer.Request r, int id) {
        return Backend.owned(s, r, "schedules", id);
    }
}
