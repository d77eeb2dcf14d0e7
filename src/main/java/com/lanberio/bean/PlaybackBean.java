/*
 * Holds playback parameters from one of two constructors, one for user and room and one for a
 * link. checkParam tells which mode the filled fields allow.
 */
package com.lanberio.bean;

import android.text.TextUtils;

/**
 * 回放参数：用户和教室、课堂码或回放链接
 */
public class PlaybackBean {
    public String juid;
    public String jnickname;
    public String jroomId;
    /** 回放文件所在的地址，以 / 结尾 */
    public String path;
    public int playMod;
    public int jrole;
    public int timeOut;
    public String jurl;
    /**
     * Set by neither constructor; assign it directly to use class-code mode.
     */
    public String code;

    public PlaybackBean(String juid, String jnickname, String jroomId, String path, int playMod, int jrole, int timeOut) {
        this.juid = juid;
        this.jnickname = jnickname;
        this.jroomId = jroomId;
        this.path = path;
        this.playMod = playMod;
        this.jrole = jrole;
        this.timeOut = timeOut;
    }

    public PlaybackBean(String jurl, String path, int playMod, int timeOut, String jroomId) {
        this.jurl = jurl;
        this.path = path;
        this.playMod = playMod;
        this.timeOut = timeOut;
        this.jroomId = jroomId;
    }

    /**
     * @return -1 缺少参数，1 链接方式，0 用户和教室或课堂码方式
     */
    public int checkParam() {
        // Room id and path are required in every mode.
        if (TextUtils.isEmpty(jroomId) || TextUtils.isEmpty(path)) {
            return -1;
        }
        if (!TextUtils.isEmpty(jurl)) {
            return 1;
        }
        // Without a link, either a user id or a class code is enough: room "r1", path "p/", no
        // juid and code "c" return 0, while neither juid nor code returns -1.
        return TextUtils.isEmpty(juid) && TextUtils.isEmpty(code) ? -1 : 0;
    }
}
