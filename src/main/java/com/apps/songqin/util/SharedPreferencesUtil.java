package com.apps.songqin.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Reads the app's preferences file "songqin". */
public class SharedPreferencesUtil {
    public static final String FILE = "songqin";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    /** The stored value of any type, or defValue when the key is absent. */
    public static Object getData(Context context, String key, Object defValue) {
        Object value = prefs(context).getAll().get(key);
        return value == null ? defValue : value;
    }
}
