/*
 * Static helpers: an OpenGL ES 2.0 capability check, conversion of a whiteboard line map into
 * points in index order, and conversion between "HH:mm:ss" text and seconds.
 */
package com.lanberio.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.lanberio.bean.DrawPointBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

public class CommonUtils {

    /**
     * 设备是否支持 OpenGL ES 2.0。
     */
    public static boolean detectOpenGLES20(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is 2.0 and a 3.0
        // device (0x30000) passes too.
        return info.reqGlEsVersion >= 0x20000;
    }

    /**
     * 引擎的画线信息转成点列表。每个点的键是它的序号（"0"、"1"、...），值是 "x,y"；
     * 点按序号排列，其它键（如 LINECOLOR）不是点，跳过。
     */
    public static ArrayList<DrawPointBean> getDrawPoints(HashMap<String, String> lineInfo) {
        // Integer keys sort numerically, so point 10 follows point 9 rather than point 1.
        TreeMap<Integer, String> sorted = new TreeMap<>();
        for (String key : lineInfo.keySet()) {
            try {
                sorted.put(Integer.parseInt(key), lineInfo.get(key));
            } catch (NumberFormatException e) {
                // 不是点
            }
        }
        ArrayList<DrawPointBean> points = new ArrayList<>();
        for (String value : sorted.values()) {
            // Only key parsing is guarded: a value with no comma or a non-number part throws out
            // of this method.
            String[] xy = value.split(",");
            points.add(new DrawPointBean(Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim())));
        }
        return points;
    }

    /**
     * "HH:mm:ss" 转成秒数，格式不对时为 -1。
     */
    public static long stringTime2long(String time) {
        String[] parts = time == null ? new String[0] : time.split(":");
        if (parts.length != 3) {
            return -1;
        }
        try {
            long h = Long.parseLong(parts[0]);
            long m = Long.parseLong(parts[1]);
            long s = Long.parseLong(parts[2]);
            // Hours have no upper limit: "01:02:03" gives 3723, "100:00:00" gives 360000, and
            // "1:60:00" gives -1.
            if (h < 0 || m < 0 || m > 59 || s < 0 || s > 59) {
                return -1;
            }
            return h * 3600 + m * 60 + s;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 秒数转成 "HH:mm:ss"。
     */
    public static String long2TimeString(long seconds) {
        // 3723 gives "01:02:03"; hours above 99 print with more digits.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
