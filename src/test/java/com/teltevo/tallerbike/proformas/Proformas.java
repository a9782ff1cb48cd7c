package com.teltevo.tallerbike.proformas;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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

    /** A small JPEG in the app's cache folder, as a gallery or camera would hand it. */
    static File picture(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static void restore(Map<String, List<JsonObject>> saved) {
        saved.forEach((collection, rows) -> {
            Backend.server().rows(collection).clear();
            Backend.server().rows(collection).addAll(rows);
        });
    }
}
