/*
 * Pair of notifications to start sending microphone audio or to close it.
 */
package com.lanberio.callback;

/**
 * 上麦和下麦
 */
public interface MicRequestCallback {
    void startSendMic();

    void closeMic();
}
