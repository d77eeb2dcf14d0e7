/*
 * Single-method receiver for android.os.Message objects handled on the main thread.
 */
package com.lanberio.callback;

import android.os.Message;

/**
 * 主线程消息的处理者
 */
public interface DBHandlerCallback {
    void handleMessage(Message msg);
}
