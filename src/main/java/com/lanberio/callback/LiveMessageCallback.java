/*
 * Live-class listener that extends BaseCallback with connection, loading, teacher, user count,
 * chat, announcement and vote events.
 */
package com.lanberio.callback;

import com.lanberio.bean.ChatBean;
import com.lanberio.player.base.BaseCallback;

import org.json.JSONObject;

/**
 * 直播的回调
 */
public interface LiveMessageCallback extends BaseCallback {
    void networkNotConnected();

    void loading();

    void teacherOnline();

    void onlineUserCount(int count);

    /** 本人发送成功的聊天消息 */
    void handleContent(ChatBean chatBean);

    void handleAnnounceMessage(String announce);

    /** type 见 QuestionType：1 单选，2 多选，3 判断 */
    void voteStart(int type);

    void voteEnd();

    void voteClose();

    /**
     * The vote payload arrives as a raw JSONObject, so receivers parse its keys themselves.
     */
    void voteInfo(JSONObject voteInfo);
}
