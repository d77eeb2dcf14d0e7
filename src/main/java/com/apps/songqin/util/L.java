/*
 * Thin wrapper that writes info-level messages to the Android log under the given tag.
 */
package com.apps.songqin.util;

import android.util.Log;

public class L {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
