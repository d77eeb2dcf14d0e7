/*
 * Stand-in for the native live-class engine (live rooms and playback) and its servers, which
 * cannot be had here. It keeps the callback, records what it was told, answers with the codes
 * below and resolves a user's role from the users it was told about. It decodes no media and
 * talks to no server: a test calls the player's callbacks through the public field callback.
 */
package com.lanberio.live;

import com.lanberio.callback.DBCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DBYSDK {
    private static DBYSDK instance;

    /** 客户端发出的线，每条为 x,y 成对的坐标 */
    public static final List<float[]> tempLineInfo = Collections.synchronizedList(new ArrayList<float[]>());

    public volatile DBCallback callback;

    /* 引擎的应答，默认成功，测试可以改 */
    public volatile int startResult = 0;
    public volatile int raiseHandResult = 1;
    public volatile int sendTextResult = 0;
    public volatile int answerResult = 1;
    public volatile int seekResult = 0;

    /* 记录下的设置 */
    public volatile String appVersion, sdkVersion, logPath, partnerId, appKey, joinRoomType;
    public volatile boolean live, udp, micOn, camOn, receiveVideo = true;
    public volatile int devCode;

    /* 当前课程 */
    public volatile boolean running, paused;
    public volatile String uid, nickname, roomId, url, code, path, localPath;
    public volatile int role, timeOut, playMod, startPosition, seekPosition = -1;
    public volatile float speed = 1;
    public volatile long beginTime, endTime;

    /** 已知的用户：uid -> 角色（1 老师，2 学生） */
    public final HashMap<String, Integer> liveUsers = new HashMap<>();
    public final HashMap<String, Integer> playbackUsers = new HashMap<>();

    /* 发出的内容 */
    public final List<String> sentTexts = Collections.synchronizedList(new ArrayList<String>());
    public final List<String[]> sentJson = Collections.synchronizedList(new ArrayList<String[]>());
    public final List<Integer> answers = Collections.synchronizedList(new ArrayList<Integer>());
    public volatile int raiseHandCount, videoFrames, videoWidth, videoHeight, frontCamera;
    public volatile long audioBytes;

    public static synchronized DBYSDK getInstance() {
        if (instance == null) {
            instance = new DBYSDK();
        }
        return instance;
    }

    public void setCallback(DBCallback callback) {
        this.callback = callback;
    }

    public void setVersion(String appVersion, String sdkVersion) {
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
    }

    public void setLogPath(String path, boolean append) {
        logPath = path;
    }

    public void setPlayType(boolean live) {
        this.live = live;
    }

    public void initPartnerIdAndAppKey(String partnerId, String appKey) {
        this.partnerId = partnerId;
        this.appKey = appKey;
    }

    public String getUid() {
        return uid;
    }

    public String getApiUid() {
        return uid;
    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * @return 1 老师，2 学生，未知的用户 -1
     */
    public int getRoleByUid(String uid, boolean isLive) {
        HashMap<String, Integer> users = isLive ? liveUsers : playbackUsers;
        synchronized (users) {
            Integer r = users.get(uid);
            return r == null ? -1 : r;
        }
    }

    private int begin(boolean isLive, String uid, String nickname, String roomId, int role, int timeOut) {
        this.uid = uid;
        this.nickname = nickname;
        this.roomId = roomId;
        this.role = role;
        this.timeOut = timeOut;
        if (uid != null) {
            HashMap<String, Integer> users = isLive ? liveUsers : playbackUsers;
            synchronized (users) {
                users.put(uid, role);
            }
        }
        running = startResult == 0;
        paused = false;
        beginTime = System.currentTimeMillis();
        endTime = 0;
        return startResult;
    }

    private void end() {
        running = false;
        endTime = System.currentTimeMillis();
    }

    /* ---------- 直播 ---------- */

    public void setUsingUdp(boolean udp) {
        this.udp = udp;
    }

    public int startDBYURL(String url, int timeOut) {
        this.url = url;
        code = null;
        return begin(true, null, null, null, 0, timeOut);
    }

    public int startDBYCode(String code, String nickname, int timeOut) {
        url = null;
        this.code = code;
        return begin(true, null, nickname, null, 0, timeOut);
    }

    public int startDBY(String uid, String nickname, String roomId, int role, int timeOut) {
        url = null;
        code = null;
        return begin(true, uid, nickname, roomId, role, timeOut);
    }

    public void setJoinRoomType(String joinRoomType) {
        this.joinRoomType = joinRoomType;
    }

    public int stopDBY() {
        end();
        return 0;
    }

    public void pauseApi() {
        paused = true;
    }

    public void recoveryApi() {
        paused = false;
    }

    public int sendTextMsg(String msg) {
        sentTexts.add(msg);
        return sendTextResult;
    }

    public int raiseHand() {
        raiseHandCount++;
        return raiseHandResult;
    }

    public void sendMicReq(boolean on) {
        micOn = on;
    }

    public void sendCamReq(boolean on) {
        camOn = on;
    }

    public void sendReceivedVideoReq(boolean receive) {
        receiveVideo = receive;
    }

    public int sendanswerbroadcast(int answer) {
        answers.add(answer);
        return answerResult;
    }

    public void sendMsgByJson(String method, String json) {
        sentJson.add(new String[]{method, json});
    }

    public void publicDrawLineMsg(float[] data, int len) {
        tempLineInfo.add(Arrays.copyOf(data, len));
    }

    public void switchToDev(int code) {
        devCode = code;
    }

    public void recordVideoData(byte[] data, int len, int width, int height, int frontCamera) {
        videoFrames++;
        videoWidth = width;
        videoHeight = height;
        this.frontCamera = frontCamera;
    }

    public void recordAudioData(byte[] data, int len) {
        audioBytes += len;
    }

    /* ---------- 回放，时间单位秒 ---------- */

    public void setOnlinePlaylocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int startDBYPB(String uid, String nickname, String roomId, String path, int reserved, int startPosition,
                          int playMod, int role, int timeOut) {
        playFrom(null, null, path, startPosition, playMod);
        return begin(false, uid, nickname, roomId, role, timeOut);
    }

    public int startDBYPBBYCode(String code, String nickname, String path, int reserved, int startPosition,
                                int playMod, int role, int timeOut) {
        playFrom(null, code, path, startPosition, playMod);
        return begin(false, null, nickname, null, role, timeOut);
    }

    public int startDBYPBURL(String url, String path, int reserved, int startPosition, int playMod, int timeOut) {
        playFrom(url, null, path, startPosition, playMod);
        return begin(false, null, null, null, 0, timeOut);
    }

    private void playFrom(String url, String code, String path, int startPosition, int playMod) {
        this.url = url;
        this.code = code;
        this.path = path;
        this.startPosition = startPosition;
        this.playMod = playMod;
    }

    public void stopDBYPB() {
        end();
    }

    public int pausePBApi() {
        paused = true;
        return 0;
    }

    public int recoveryPBApi() {
        paused = false;
        return 0;
    }

    public void setPlaySpeed(float speed) {
        this.speed = speed;
    }

    /**
     * @return 跳到的位置，失败时为 seekResult（负数）
     */
    public int seekTo(int position) {
        seekPosition = position;
        return seekResult < 0 ? seekResult : position;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
