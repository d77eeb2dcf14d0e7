/*
 * Process-wide singleton that times how long each audio or video handle takes from initialisation
 * to its first data, and logs stream failures, writing both as events into the collector set on
 * it. Initialisation stores a start time and uid per handle key. The first matching data removes
 * that entry and reports the gap. release empties the pending entries and detaches the collector,
 * and events are dropped until a collector is set again.
 */
package com.lanberio.analysis;

import java.util.HashMap;

/**
 * 音视频加载分析：从媒体初始化到收到第一份数据的加载时间，以及加载失败，交给课程事件采集。
 */
public class AvDownAnalysis {
    private static final AvDownAnalysis INSTANCE = new AvDownAnalysis();
    private AnalysisCollectUtils collector;
    /* 尚未收到数据的媒体：键为 "audio:句柄" 或 "video:句柄"，值为初始化时间 */
    private final HashMap<String, Long> loadStart = new HashMap<>();
    /**
     * uid for each pending key, added and removed together with its start time.
     */
    private final HashMap<String, String> loadUid = new HashMap<>();

    public static AvDownAnalysis getInstance() {
        return INSTANCE;
    }

    public synchronized void setAnalysisCollectUtils(AnalysisCollectUtils collector) {
        this.collector = collector;
    }

    /** 媒体初始化：记下开始加载的时间 */
    public synchronized void setmediaLoadTimeTemp(boolean isAudio, String uid, int handle) {
        String key = key(isAudio, handle);
        loadStart.put(key, System.currentTimeMillis());
        loadUid.put(key, uid);
    }

    /** 收到媒体数据：该句柄初始化后的第一份数据上报加载时间，之后的数据不再上报 */
    public synchronized void sendMediaTime(boolean isAudio, String url, int handle) {
        String key = key(isAudio, handle);
        // Removing consumes the entry even when no collector is set, so each initialisation
        // reports at most once; for example, an init at 1000 ms and first data at 1350 ms record
        // videoLoad with the value 350.
        Long start = loadStart.remove(key);
        String uid = loadUid.remove(key);
        if (start != null && collector != null) {
            collector.collect(isAudio ? "audioLoad" : "videoLoad", System.currentTimeMillis() - start, uid + " " + url);
        }
    }

    /** 拉流失败，failcount 为累计失败次数 */
    public synchronized void sendMediaLoadFailed(String url, int failcount) {
        if (collector != null) {
            collector.collect("mediaLoadFailed", failcount, url);
        }
    }

    public synchronized void release() {
        loadStart.clear();
        loadUid.clear();
        collector = null;
    }

    private static String key(boolean isAudio, int handle) {
        return (isAudio ? "audio:" : "video:") + handle;
    }
}
