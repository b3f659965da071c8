package com.mibetro.calverel.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

import json.JsonFieldName;

/**
 * Gson helpers for the plugin's stored and transferred JSON; a field's JsonFieldName names its
 * key. Malformed or empty input gives null instead of an exception.
 */
public class JsonUtils {

    private static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(field -> field.isAnnotationPresent(JsonFieldName.class)
            ? field.getAnnotation(JsonFieldName.class).value() : field.getName()).create();

    private JsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** For generic types, e.g. new TypeToken<List<X>>() {}.getType(). */
    public static <T> T fromJson(String json, Type type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }
}
