/*
 * Serialises any object with one shared Gson instance; its toJson behaves the same as
 * JsonUtils.toJson.
 */
package com.brirono.xbs.tool.util;

import com.google.gson.Gson;

/**
 * JSON text of the objects the screens post.
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
