/*
 * Gson adapter pair that converts Date to and from a JSON string, delegating parsing and
 * formatting in both directions to PatternFormatUtility.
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
import java.util.Date;

public class DateSerializer implements JsonSerializer<Date>, JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        // getAsString needs a primitive element; how an unparseable string is handled is up to
        // GET_DATE_24_ADAPTER.
        return PatternFormatUtility.GET_DATE_24_ADAPTER(json.getAsString());
    }

    @Override
    public JsonElement serialize(Date src, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(PatternFormatUtility.GET_DATE_FORMAT_US_24_ADAPTER(src));
    }

}
