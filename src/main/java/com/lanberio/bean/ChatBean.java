/*
 * Immutable chat message holding the sender's name and role, the text, the send time and whether
 * the current user sent it, all fixed in the constructor and read through getters.
 */
package com.lanberio.bean;

/**
 * 一条聊天消息
 */
public class ChatBean {
    private final String userName;
    /** 发送者角色：1 老师，2 学生 */
    private final int role;
    private final String content;
    /** 发送时间，毫秒 */
    private final long time;
    /** 是否为本人发送 */
    private final boolean self;

    /**
     * No field is validated, so role is stored as given, even outside 1 and 2.
     */
    public ChatBean(String userName, int role, String content, long time, boolean self) {
        this.userName = userName;
        this.role = role;
        this.content = content;
        this.time = time;
        this.self = self;
    }

    public String getUserName() {
        return userName;
    }

    public int getRole() {
        return role;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public boolean isSelf() {
        return self;
    }
}
