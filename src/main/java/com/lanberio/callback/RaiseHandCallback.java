/*
 * Raise-hand outcomes and teacher requests, with one method per result and no arguments.
 */
package com.lanberio.callback;

/**
 * 举手结果和老师的请求
 */
public interface RaiseHandCallback {
    void handSuccess();

    void handFail();

    /** 被禁言或重复举手 */
    void banHand();

    /** 手被放下 */
    void downHand();

    /** 老师请求打开摄像头 */
    void requestCamera();
}
