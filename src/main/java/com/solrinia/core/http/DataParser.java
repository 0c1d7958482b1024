/*
 * Converts between JSON text and Java objects with one shared Gson instance. parser builds a bean
 * of the given type and lets IDataFromServer results finish themselves. toStringByKey pulls one
 * top-level value out as text, and toJson writes an object back.
 */
package com.solrinia.core.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.solrinia.core.utils.LogUtils;

import java.lang.reflect.Type;

/**
 * JSON to beans and back with Gson, so @SerializedName names are honoured.
 */
public class DataParser {

    private static final String TAG = "DataParser";

    /**
     * Gson instances are thread-safe, so this one serves every request thread.
     */
    private static final Gson sGson = new Gson();

    /**
     * Returns null for null, empty or malformed input. A result that is an IDataFromServer gets
     * onParseComplete(); nested beans don't (they are the parent's business).
     */
    public static <T> T parser(String json, Type typeOfT) {
        // Taking a Type rather than a Class allows generic targets, such as a list type built with
        // a TypeToken.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        T result;
        try {
            result = sGson.fromJson(json, typeOfT);
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "parser %s: %s", typeOfT, e);
            return null;
        }
        if (result instanceof IDataFromServer) {
            ((IDataFromServer) result).onParseComplete();
        }
        return result;
    }

    /**
     * The value of key in a JSON object as a string: a primitive as its text, an object or array
     * as JSON. Null when the key is missing or json is not an object.
     */
    public static String toStringByKey(String json, String key) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JsonElement root = JsonParser.parseString(json);
            if (!root.isJsonObject()) {
                return null;
            }
            JsonElement value = root.getAsJsonObject().get(key);
            if (value == null || value.isJsonNull()) {
                return null;
            }
            // For example, with {"a":1,"b":{"c":2}}, key "a" gives "1" and key "b" gives {"c":2};
            // a key whose value is JSON null gives null.
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        // By default Gson leaves out fields whose value is null.
        return sGson.toJson(object);
    }
}
