/*
 * Delivers messages on the main looper to a callback. destroy removes every pending message and
 * drops the callback, so anything arriving later is ignored.
 */
package com.lanberio.player.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanberio.callback.DBHandlerCallback;

/**
 * 主线程 Handler，把每条消息交给创建时传入的 DBHandlerCallback
 */
public class BaseHandler extends Handler {
    private volatile DBHandlerCallback callback;

    public BaseHandler(DBHandlerCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        // Local copy so a destroy on another thread between the check and the call cannot cause a
        // null dereference.
        DBHandlerCallback cb = callback;
        if (cb != null) {
            cb.handleMessage(msg);
        }
    }

    public void sendMessage2Main(int what, int arg1, int arg2, Object obj) {
        sendMessage(obtainMessage(what, arg1, arg2, obj));
    }

    public void destroy() {
        removeCallbacksAndMessages(null);
        callback = null;
    }
}
