/*
 * Wraps one private SharedPreferences file named "preferences", taken from the GlobalContext
 * singleton, so every key written here lands in the same store. Writers commit with apply(), which
 * updates memory at once and saves to disk in the background. Readers catch any exception and
 * return a fixed default, so a missing key and a stored default look the same. rememberPassword
 * stores a JSON list of demo accounts through saveStringToPreferences.
 */
package com.teltevo.tallerbike.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.model.company.User;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PreferenceUtil {

    /**
     * Metodo para guardar datos en las preferencias
     */
    public static void saveStringToPreferences(final String key, final String value) {
        SharedPreferences preferences = GlobalContext.getInstance()
                .getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply() returns before the disk write; a read right afterwards still sees the new value
        // because the in-memory copy is updated first.
        editor.apply();
    }
    /**
     * Metodo para guardar datos en las preferencias.
     */
    public static void saveIntegerToPreferences(final String key, final int value) {
        SharedPreferences preferences = GlobalContext.getInstance()
                .getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }
    /**
     * Metodo para guardar datos en las preferencias.
     */
    public static void saveBooleanToPreferences(final String key, final boolean value) {
        SharedPreferences preferences = GlobalContext.getInstance()
                .getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
    /**
     *  Metodo para recuperar cadenas de las preferencias
     */
    public static String readStringFromPreferences(final String key) {
        // Gives "" for a missing key; if the key holds a non-string value, getString throws
        // ClassCastException and the catch also returns "".
        try {
            return GlobalContext.getInstance()
                    .getSharedPreferences("preferences", Context.MODE_PRIVATE)
                    .getString(key, "");
        } catch (Exception e) {
            return "";
        }
    }
    /**
     *  Metodo para recuperar enteros de las preferencias
     */
    public static int readIntegerFromPreferences(final String key) {
        // Gives 0 for a missing key, a non-int value or any other failure, so a stored 0 cannot be
        // told apart from these cases.
        try {
            return GlobalContext.getInstance()
                    .getSharedPreferences("preferences", Context.MODE_PRIVATE)
                    .getInt(key, 0);
        } catch (Exception e) {
            return 0;
        }
    }
    /**
     * Metodo para recuperar booleans de las preferencias
     */
    public static boolean readBooleanFromPreferences(final String key) {
        // Gives false for a missing key, a non-boolean value or any failure.
        try {
            return GlobalContext.getInstance()
                    .getSharedPreferences("preferences", Context.MODE_PRIVATE)
                    .getBoolean(key, false);
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Metodo para eliminar especificamente un dato de las preferencias
     */
    public static void removePreference(final String key) {
        // Only this key is dropped; other entries stay.
        SharedPreferences preferences = GlobalContext.getInstance()
                .getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }
    /**
     * Metodo para eliminar los datos de las preferencias
     */
    public static void removePreference() {
        // This overload takes no key: clear() removes every entry in the file, including
        // remember_password.
        SharedPreferences preferences = GlobalContext.getInstance()
                .getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Metodo para recordar la contraseña del usuario
     */
    public static void rememberPassword(final String token) {
        // Only these three token values store anything; any other token, including null, leaves
        // the preferences untouched.
        if ("DEMO_TOKEN_1".equals(token) ||
                "DEMO_TOKEN_2".equals(token)||
                "DEMO_TOKEN_3".equals(token)
        ) {
            List<User> remember = new ArrayList<>();
            remember.add(new User("demo@workshop.example", "DEMO_PASSWORD"));
            remember.add(new User("demo.jefe.taller@workshop.example", "DEMO_PASSWORD"));
            remember.add(new User("demo.mecanico@workshop.example", "DEMO_PASSWORD"));
            remember.add(new User("demo.recepcion@workshop.example", "DEMO_PASSWORD"));
            // The list is wrapped under "result", so the stored JSON is an object {"result":[...]}
            // holding the four User entries as Gson serializes them. It is saved under
            // remember_password and replaces any earlier value.
            Map<String, List<User>> map = new HashMap<>();
            map.put("result", remember);
            PreferenceUtil.saveStringToPreferences
                    ("remember_password", new Gson().toJson(map));
        }
    }
}
