package com.mibetro.midrive.base.utils;

import java.lang.reflect.Type;

/** Same as JsonUtils, under the name some callers use. */
public class GsonUtils {

    public static String toJson(Object object) {
        return JsonUtils.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return JsonUtils.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return JsonUtils.fromJson(json, type);
    }
}
