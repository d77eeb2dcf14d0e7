/*
 * Listener through which a player reports connection success or a failure reason, status codes,
 * being kicked off, chat changes and the current slide out of the total.
 */
package com.lanberio.player.base;

import com.lanberio.bean.ChatBean;

import java.util.ArrayList;

/**
 * 直播和回放共有的回调
 */
public interface BaseCallback {
    void connected();

    void connectFail(String reason);

    void statusCode(int code, String msg);

    void kickoff();

    /** 重连后清空聊天 */
    void handleClearChat();

    /** 收到的聊天消息 */
    void handleContent(ArrayList<ChatBean> chatList);

    void pptMessage(int currentSlide, int slideCount);
}
