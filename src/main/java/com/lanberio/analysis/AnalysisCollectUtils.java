/*
 * Keeps one lesson's event log in memory. A Builder fixes the lesson fields once. After that,
 * every call appends an Event holding a name, a value, optional text, the wall-clock time and the
 * playback position last given to setCurrentTime. The convenience methods all go through collect,
 * which is synchronized together with setCurrentTime and getEvents, so events from several threads
 * land in one ordered list and getEvents hands out a snapshot.
 */
package com.lanberio.analysis;

import java.util.ArrayList;
import java.util.List;

/**
 * 一节课的课程事件采集：开始、暂停、恢复、拖动、状态码、媒体加载等，按发生顺序记在内存中。
 */
public class AnalysisCollectUtils {

    /** 一条课程事件 */
    public static class Event {
        public final String name;
        public final long value;
        public final String info;
        /** 记录时的播放位置（秒） */
        public final long position;
        /**
         * Wall-clock milliseconds taken when the event object is built, independent of the
         * playback position.
         */
        public final long time = System.currentTimeMillis();

        Event(String name, long value, String info, long position) {
            this.name = name;
            this.value = value;
            this.info = info;
            this.position = position;
        }
    }

    public final long courseStartTime;
    public final String sysId;
    public final String roomId;
    public final int role;
    public final boolean live;
    public final String courseType;
    public final String apiId;
    private final List<Event> events = new ArrayList<>();
    /**
     * Last playback position set; each new event takes this value until it is updated, and it is 0
     * before the first call.
     */
    private long currentTime;

    private AnalysisCollectUtils(Builder b) {
        courseStartTime = b.courseStartTime;
        sysId = b.sysId;
        roomId = b.roomId;
        role = b.role;
        live = b.live;
        courseType = b.courseType;
        apiId = b.apiId;
    }

    public synchronized void collect(String name, long value, String info) {
        events.add(new Event(name, value, info, currentTime));
    }

    /**
     * Returns a copy, so later collects do not change a list that was already handed out.
     */
    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    public void start() {
        // The start event carries the lesson start time as its value, while the other state events
        // (stop, pause, resume) record 0.
        collect("start", courseStartTime, null);
    }

    public void stop() {
        collect("stop", 0, null);
    }

    public void pause() {
        collect("pause", 0, null);
    }

    public void resume() {
        collect("resume", 0, null);
    }

    /** 从 from 拖动到 to（秒） */
    public void seek(long from, long to) {
        // The target goes in value and the origin goes in the text: a seek from 30 to 95 gives
        // value 95 and info "30".
        collect("seek", to, String.valueOf(from));
    }

    public synchronized void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void collectCodeStatusInfo(int code, String jsonData) {
        // Stored as a status event, with the code as the value and the JSON text as the info.
        collect("status", code, jsonData);
    }

    /**
     * Fields left unset keep Java defaults of 0, false or null; build copies them into final
     * fields, so later changes to the Builder do not affect objects already built.
     */
    public static class Builder {
        private long courseStartTime;
        private String sysId;
        private String roomId;
        private int role;
        private boolean live;
        private String courseType;
        private String apiId;

        public Builder setCourseStartTime(long courseStartTime) {
            this.courseStartTime = courseStartTime;
            return this;
        }

        public Builder setSysId(String sysId) {
            this.sysId = sysId;
            return this;
        }

        public Builder setRoomId(String roomId) {
            this.roomId = roomId;
            return this;
        }

        public Builder setRole(int role) {
            this.role = role;
            return this;
        }

        public Builder setLive(boolean live) {
            this.live = live;
            return this;
        }

        public Builder setCourseType(String courseType) {
            this.courseType = courseType;
            return this;
        }

        public Builder setApiId(String apiId) {
            this.apiId = apiId;
            return this;
        }

        public AnalysisCollectUtils build() {
            return new AnalysisCollectUtils(this);
        }
    }
}
