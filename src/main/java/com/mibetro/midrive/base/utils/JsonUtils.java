/*
 * Converts objects to and from JSON with one default-configured Gson reused by every call.
 */
package com.mibetro.midrive.base.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON conversion through one shared Gson instance.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /**
     * Needed for generic targets such as List<Item>, which a Class cannot express.
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
