/*
 * Listener for everything the live-class engine reports, grouped by connection, classroom, audio,
 * video, local capture, courseware and playback. The audio and video init methods return a handle,
 * and the push and destroy methods take an int index for the player they act on.
 */
package com.lanberio.callback;

import com.lanberio.bean.DrawTextBean;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 直播课引擎的回调
 */
public interface DBCallback {
    /* 连接和状态 */
    void statusCode(int code);

    /**
     * The second form also carries JSON text with the code.
     */
    void statusCode(int code, String jsonData);

    void clientkickOff();

    void clientOnline(String uid, String name, int role);

    void clientOffline(String uid);

    void teacherStatus(boolean online, String name);

    void onlineUsers(int count);

    /* 聊天、举手、答题和教室设置 */
    void showMessage(ArrayList<HashMap<String, byte[]>> chatArrayList);

    void clientCanChat(boolean canChat);

    void clientDownHand(String uid);

    void clientBroadcast(HashMap<String, String> data);

    void initRoomActivityPolicy(HashMap<String, String> policy);

    void requestStudentOpenCamera(String uid);

    /* 音频播放，返回句柄 */
    int initAudioPcm(String uid);

    /**
     * len gives how many bytes of pcm are valid.
     */
    void pushPcmData(int index, byte[] pcm, int len);

    void destroyPcmPlayer(int index);

    /* 视频播放，initVideoPlay 返回句柄 */
    int initVideoPlay(String uid);

    /**
     * Packed-frame form: one buffer with a row stride of lineLength.
     */
    void pushVideoDatabuffer(int index, ByteBuffer rgb, int lineLength, int width, int height);

    /**
     * Planar form: separate Y, U and V buffers that share the same width, height and lineLength.
     */
    void pushVideoDatabuffer(int index, ByteBuffer y, ByteBuffer u, ByteBuffer v, int lineLength, int width, int height);

    void destroyVideoPlayer(int index);

    /* 本地摄像头和麦克风推送 */
    void initVideoRecord();

    void destoryVideoRecord();

    void initRecordPcm();

    void destroyRecordPcm();

    /* 课件和白板 */
    void initPPT(String uuid, int slideCount, int currentSlide);

    void pptSlideChange(int slide);

    /**
     * Line details arrive as string key-value pairs.
     */
    void drawLine(HashMap<String, String> lineInfo);

    void drawText(DrawTextBean textBean);

    void presentationClean();

    void presentationSlideScroll(double scroll);

    /* 回放，时间单位秒 */
    void totalTimeCallBack(long totalTime);

    /**
     * Like totalTimeCallBack, these values are in seconds.
     */
    void durationCallBack(long duration);

    void playEndCallBack();

    void startTimestampCallBack(long startTimestamp);
}
