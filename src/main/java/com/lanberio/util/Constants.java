/*
 * Public static fields, so other code can reassign any URL or path at runtime. ImageLoader reads
 * SLIDE_URL on every call, so a new value applies to later slide requests.
 */
package com.lanberio.util;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 设置。地址默认指向本机的替身服务器（端口 8090），都是可改的静态设置。
 */
public class Constants {
    private static final String HOST = "http://127.0.0.1:8090/";
    /* 回放文件路由前缀：前缀 + 房间号 + "/playback.dat" */
    public static String PLAYBACK_URL = HOST + "playback/";
    /* 按课堂码获取授权信息（POST code、intent） */
    public static String AUTH_INFO_URL = HOST + "api/room/authinfo";
    /* 课件图片地址前缀 */
    public static String SLIDE_URL = HOST + "slide/";

    /* 日志目录，位于外部存储下 */
    public static String LOGPATH = "lanberio/log";
    /* 回放下载的临时目录和文件名，位于外部缓存目录下 */
    public static String ONLINE_PLAY_BACK_LOGPATH_TEMP_SHORT = "/playbacktemp";
    /* 回放文件的私有缓存目录，其下每个房间一个目录 */
    public static String ONLINE_PLAY_BACK_LOGPATH_PRIVATE = "/playbackprivate/";

    /**
     * Holds the list of playback routes. The shared common instance starts with two, and the first
     * matches PLAYBACK_URL without its trailing slash.
     */
    public static class GlobalConfigure {
        /* 可切换的回放路由，地址不带结尾的 /（换路由后为 地址 + "/" + 房间号 + "/playback.dat"） */
        public static GlobalConfigure common = new GlobalConfigure();

        public List<Route> PLAYBACK_URL = new ArrayList<>();

        /**
         * Package-private, so code outside this package goes through common.
         */
        GlobalConfigure() {
            PLAYBACK_URL.add(new Route(HOST + "playback"));
            PLAYBACK_URL.add(new Route(HOST + "route2/playback"));
        }
    }

    public static class Route {
        public String url;

        public Route(String url) {
            this.url = url;
        }
    }
}
