package com.teltevo.tallerbike.orders;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;

import org.junit.rules.ExternalResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.robolectric.Shadows.shadowOf;

/** Puts the stub server's order rows (and those the order screens change) back after each test, once its calls are answered. */
public class Seed extends ExternalResource {

    private static final String[] COLLECTIONS = {"orders", "order_service_items", "order_products", "order_mechanics",
            "order_assets", "order_photos", "vehicles", "clients", "documents", "order_emails", "roles", "users", "repair_order_steps"};

    private final Map<String, List<JsonObject>> copies = new HashMap<>();
    private final String[] more;

    /** Also puts back these collections. */
    public Seed(String... more) {
        this.more = more;
    }

    @Override
    protected void before() {
        for (String collection : java.util.stream.Stream.concat(java.util.Arrays.stream(COLLECTIONS), java.util.Arrays.stream(more)).toArray(String[]::new))
            copies.put(collection, Backend.server().rows(collection).stream().map(JsonObject::deepCopy).collect(Collectors.toList()));
    }

    @Override
    protected void after() {
        Backend.settle();
        copies.forEach((collection, rows) -> {
            Backend.server().rows(collection).clear();
            Backend.server().rows(collection).addAll(rows);
        });
    }

    /** Waits until the activity (or one before it) has started the class, and gives its intent; other started intents are dropped. */
    public static Intent started(Activity from, Class<?> type) {
        Intent[] found = new Intent[1];
        Backend.await(() -> {
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; )
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits until the activity has started an intent with that action, and gives it. */
    public static Intent started(Activity from, String action) {
        Intent[] found = new Intent[1];
        Backend.await(() -> {
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; )
                if (action.equals(next.getAction())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /** The live row of a collection with that id. */
    public static JsonObject row(String collection, int id) {
        return Backend.server().rows(collection).stream().filter(r -> r.get("id").getAsInt() == id).findFirst().orElse(null);
    }

    /** The live rows whose field has that value. */
    public static List<JsonObject> rows(String collection, String field, int value) {
        return Backend.server().rows(collection).stream().filter(r -> r.has(field) && r.get(field).getAsInt() == value).collect(Collectors.toList());
    }
}
