package com.apps.songqin.util;

public class Tools {
    /** The number a string holds, 0 when it is null or empty. */
    public static int isIntNull(String s) {
        return s == null || s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    /** The string, or "" for null. */
    public static String isNull(String s) {
        return s == null ? "" : s;
    }
}
