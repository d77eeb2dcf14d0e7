/*
 * Parses JSON into an instance of the given class using one shared Gson object.
 */
package com.lanberio.util;

import com.google.gson.Gson;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T GsonToBean(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}
