/*
 * Stores SDK string settings in one private SharedPreferences file; each call reopens it through
 * the given Context, so callers need no setup.
 */
package com.lanberio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的 SharedPreferences 读写。
 */
public class PreferencesUtils {
    private static final String NAME = "lanberio_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes to disk on the calling thread before it returns.
        prefs(context).edit().putString(key, value).commit();
    }
}
