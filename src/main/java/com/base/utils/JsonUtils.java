/*
 * Reads JSON text into an object with one plain Gson instance that every call shares.
 */
package com.base.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON text to objects (Gson).
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    /**
     * Null for null or malformed text.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
