/*
 * Argument-free notifications for reconnect progress and for changes in network quality.
 */
package com.lanberio.callback;

/**
 * 断线重连状态
 */
public interface ReconnectionCallback {
    void reconnecting();

    void reconnectError();

    void reconnectedSuccess();

    void netIsPoor();

    void netIsFine();
}
