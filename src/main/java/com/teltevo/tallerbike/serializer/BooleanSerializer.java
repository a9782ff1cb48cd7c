/*
 * Converts JSON to Boolean and back for Gson. Reading checks for null first, then native booleans,
 * then numbers, then text forms, in that order. Writing always emits a number.
 */
package com.teltevo.tallerbike.serializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson adapter for Boolean and boolean. Reads true/false, 0/1 and "0"/"1" (any non-zero number is
 * true); writes 1 or 0.
 */
public class BooleanSerializer implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {
    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A missing or JSON null value becomes a null Boolean rather than false.
        if (json == null || json.isJsonNull()) {
            return null;
        }
        // Arrays and objects are rejected, since only primitives can carry a flag.
        if (!json.isJsonPrimitive()) {
            throw new JsonParseException("Not a boolean: " + json);
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            // Any non-zero number counts as true. For example, 0.5 gives true and 0 gives false.
            return primitive.getAsDouble() != 0;
        }
        // Surrounding spaces are trimmed, so " true " matches too.
        String value = primitive.getAsString().trim();
        if (value.equalsIgnoreCase("true")) {
            return true;
        }
        // A blank string reads as false rather than raising an error.
        if (value.equalsIgnoreCase("false") || value.isEmpty()) {
            return false;
        }
        try {
            // Numeric text is parsed the same way as numbers. For example, "2.5" gives true, "0.0"
            // gives false, and "yes" throws JsonParseException.
            return Double.parseDouble(value) != 0;
        } catch (NumberFormatException e) {
            throw new JsonParseException("Not a boolean: " + value, e);
        }
    }

    @Override
    public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src ? 1 : 0);
    }
}
