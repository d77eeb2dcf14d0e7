/*
 * Playback listener on top of BaseCallback, covering loading, time text, play state and the end of
 * playback.
 */
package com.lanberio.callback;

import com.lanberio.player.base.BaseCallback;

/**
 * 回放的回调，时间格式 HH:mm:ss
 */
public interface PlaybackMessageCallback extends BaseCallback {
    void networkNotConnected();

    void loadStart();

    void currentTime(String time);

    void getTotalTime(String time);

    /**
     * The flag reports the new play state.
     */
    void playPuase(boolean playing);

    void playFinish();
}
