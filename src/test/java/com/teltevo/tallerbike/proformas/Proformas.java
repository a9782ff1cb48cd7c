package com.teltevo.tallerbike.proformas;

import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Copies of stub collections that a test changes, put back after it. */
final class Proformas {

    static Map<String, List<JsonObject>> save(String... collections) {
        Map<String, List<JsonObject>> saved = new LinkedHashMap<>();
        for (String collection : collections) {
            List<JsonObject> copies = new ArrayList<>();
            Backend.server().rows(collection).forEach(row -> copies.add(row.deepCopy()));
            saved.put(collection, copies);
        }
        return saved;
    }

    static void restore(Map<String, List<JsonObject>> saved) {
        saved.forEach((collection, rows) -> {
            Backend.server().rows(collection).clear();
            Backend.server().rows(collection).addAll(rows);
        });
    }
}
