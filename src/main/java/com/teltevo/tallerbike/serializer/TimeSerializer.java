/*
 * Gson adapter pair for java.sql.Time: the JSON string is parsed with
 * PatternFormatUtility.GET_TIME_FORMAT and written back with GET_TIME_FORMAT_S.
 */
package com.teltevo.tallerbike.serializer;

import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Time;

public class TimeSerializer implements JsonSerializer<Time>, JsonDeserializer<Time> {
    @Override
    public Time deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return PatternFormatUtility.GET_TIME_FORMAT(json.getAsString());
    }

    @Override
    public JsonElement serialize(Time src, Type typeOfSrc, JsonSerializationContext context) {
        // Writes a JSON string primitive, which deserialize reads back through getAsString.
        return new JsonPrimitive(PatternFormatUtility.GET_TIME_FORMAT_S(src));
    }
}
