/*
 * Playback player view: it wires one or two SeekBars to the PlaybackPlayer as their change
 * listener, mirrors progress onto both, and clears the courseware during a seek. destroy detaches
 * the listeners before dropping the references.
 */
package com.lanberio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.lanberio.player.PlaybackPlayer;

/**
 * 回放播放视图：应用布局好后交给 PlaybackPlayer 的构造方法；进度条范围 0~500，由播放器监听。
 */
public class PlaybackPlayerView extends BasePlayerView {
    private PlaybackPlayer player;
    private SeekBar outSeekBar;
    private SeekBar lanSeekBar;

    public PlaybackPlayerView(Context context) {
        this(context, null);
    }

    public PlaybackPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(PlaybackPlayer player) {
        this.player = player;
    }

    public void setOutSeekbar(SeekBar bar) {
        outSeekBar = bar;
        initSeekBar(bar);
    }

    public void setLanSeekBar(SeekBar bar) {
        lanSeekBar = bar;
        initSeekBar(bar);
    }

    private void initSeekBar(SeekBar bar) {
        bar.setMax(500);
        // The listener is whichever player is set at this moment, so setPlayer must be called
        // before either seek bar is set.
        bar.setOnSeekBarChangeListener(player);
    }

    /**
     * Both bars show the same progress; a bar not yet set is skipped.
     */
    public void setSeekProgress(int progress) {
        if (outSeekBar != null) {
            outSeekBar.setProgress(progress);
        }
        if (lanSeekBar != null) {
            lanSeekBar.setProgress(progress);
        }
    }

    /** 播放结束：进度回到开头 */
    public void playFinish() {
        setSeekProgress(0);
    }

    /** seek 时先不显示课件，等引擎重新给出 */
    public void setNoPPt() {
        drawView.clear();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Detaching the listeners keeps the bars from calling the player after it is let go.
        if (outSeekBar != null) {
            outSeekBar.setOnSeekBarChangeListener(null);
        }
        if (lanSeekBar != null) {
            lanSeekBar.setOnSeekBarChangeListener(null);
        }
        outSeekBar = null;
        lanSeekBar = null;
        player = null;
    }
}
