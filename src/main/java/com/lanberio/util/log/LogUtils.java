/*
 * Writes debug and error lines to the Android log; the varargs forms join their parts with no
 * separator, so callers add their own spaces or colons.
 */
package com.lanberio.util.log;

import android.util.Log;

/**
 * SDK 日志：多段内容按顺序拼接成一行。
 */
public class LogUtils {
    private static final String TAG = "lanberio";

    public static void d(String tag, String... msgs) {
        Log.d(tag, join(msgs));
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String... msgs) {
        Log.e(tag, join(msgs));
    }

    private static String join(String... msgs) {
        StringBuilder sb = new StringBuilder();
        for (String m : msgs) {
            sb.append(m);
        }
        return sb.toString();
    }
}
