/*
 * Plays PCM pushed from other threads. addAudioData queues each buffer and starts one playback
 * thread if none is set. That thread blocks on the queue and writes the buffers to a streaming
 * AudioTrack in arrival order. stopPlayer detaches and interrupts the thread and drops pending
 * buffers, and the next addAudioData starts a fresh thread.
 */
package com.lanberio.media.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.lanberio.util.log.LogUtils;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 播放引擎解出的 PCM（16kHz、单声道、16 位）：addAudioData 入队，播放线程按序写入 AudioTrack。
 */
public class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private static final int SAMPLE_RATE = 16000;

    /**
     * Unbounded, so offer never rejects a buffer.
     */
    private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    private volatile Thread playThread;

    public synchronized void startPlayer() {
        if (playThread == null) {
            playThread = new Thread(this::play, TAG);
            playThread.start();
        }
    }

    /**
     * 播放线程已停止时重新启动
     */
    public void addAudioData(byte[] data) {
        if (data != null) {
            startPlayer();
            queue.offer(data);
        }
    }

    /**
     * 停止播放线程并丢掉未播的数据
     */
    public synchronized void stopPlayer() {
        Thread thread = playThread;
        // Clearing the field first ends the loop check even if the thread is mid-write, and the
        // interrupt wakes it from take.
        playThread = null;
        if (thread != null) {
            thread.interrupt();
        }
        queue.clear();
    }

    private void play() {
        // The track buffer is twice this minimum, for headroom; at 16 kHz mono 16-bit, one second
        // of audio is 32000 bytes.
        int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = null;
        try {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minSize * 2, AudioTrack.MODE_STREAM);
            track.play();
            // Checking identity makes a thread that has been replaced or stopped leave after its
            // current write.
            while (playThread == Thread.currentThread()) {
                byte[] data = queue.take();
                track.write(data, 0, data.length);
            }
        } catch (InterruptedException e) {
            // stopPlayer
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "AudioTrack : " + e);
        } finally {
            if (track != null) {
                // Released on every exit path, including the interrupt from stopPlayer.
                track.release();
            }
        }
    }
}
