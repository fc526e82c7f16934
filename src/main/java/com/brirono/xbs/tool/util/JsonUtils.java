/*
 * Wraps one shared Gson instance. fromJson lets parse errors reach the caller, while parseList and
 * parseObject turn them into null.
 */
package com.brirono.xbs.tool.util;

import com.google.gson.Gson;

/**
 * JSON text of the objects the screens post, and objects read back from answers.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Unlike parseObject, a JsonSyntaxException from Gson reaches the caller.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /** The list read from a JSON array, or null when json is empty or not of that shape. */
    public static <T> java.util.List<T> parseList(String json, Class<T> type) {
        try {
            // TypeToken.getParameterized builds the List<type> type at run time, because a generic
            // list type cannot be passed as a Class.
            return GSON.fromJson(json, com.google.gson.reflect.TypeToken.getParameterized(java.util.List.class, type).getType());
        } catch (RuntimeException e) {
            // Gson's parse errors are RuntimeExceptions, so a null result means bad input, empty
            // input or a JSON null.
            return null;
        }
    }

    /** The object read from json, or null when json is empty or not of that shape. */
    public static <T> T parseObject(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
