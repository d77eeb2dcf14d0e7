/*
 * Captures microphone audio on its own thread and hands it to a callback frame by frame.
 * startPublishAudio starts the thread only if none is set. stopPublishAudio clears the field that
 * the loop checks, so the thread leaves after its current read and releases the recorder. Any
 * runtime error, whether at open or during reading, ends the thread and reports audioOpenFail.
 */
package com.lanberio.media.publisher;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.lanberio.util.log.LogUtils;

/**
 * 上麦录音：录音线程从麦克风读 PCM（16kHz、单声道、16 位），逐帧交给 AudioCallback；
 * 麦克风打不开（无权限、被占用）时回调 audioOpenFail。
 */
public class AudioPublisher {
    private static final String TAG = "AudioPublisher";
    private static final int SAMPLE_RATE = 16000;
    // 每帧 20ms
    private static final int FRAME_BYTES = SAMPLE_RATE / 50 * 2;

    public interface AudioCallback {
        void onGetPcmFrame(byte[] buffer, int readCount);

        void audioOpenFail();
    }

    private volatile AudioCallback audioCallback;
    private volatile Thread recordThread;

    public void setAudioCallback(AudioCallback callback) {
        audioCallback = callback;
    }

    public synchronized void startPublishAudio() {
        if (recordThread == null) {
            recordThread = new Thread(this::record, TAG);
            recordThread.start();
        }
    }

    public synchronized void stopPublishAudio() {
        // Clearing alone stops the loop; the recorder is released by the recording thread itself.
        recordThread = null;
    }

    private void record() {
        AudioRecord recorder = null;
        try {
            int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // The buffer is twice the larger of the minimum size and one frame.
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, FRAME_BYTES) * 2);
            recorder.startRecording();
            // A recorder that did not enter the recording state, for example because another app
            // holds the microphone, is treated as a failure to open.
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                throw new IllegalStateException("recording state " + recorder.getRecordingState());
            }
            // One buffer is reused for every read, so a callback that keeps the data past the call
            // must copy it first.
            byte[] buffer = new byte[FRAME_BYTES];
            while (recordThread == Thread.currentThread()) {
                int count = recorder.read(buffer, 0, buffer.length);
                if (count < 0) {
                    throw new IllegalStateException("read " + count);
                }
                // The volatile field is read once, so a callback cleared mid-loop is not called
                // after the null check.
                AudioCallback callback = audioCallback;
                if (count > 0 && callback != null) {
                    callback.onGetPcmFrame(buffer, count);
                }
            }
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "AudioRecord : " + e);
            synchronized (this) {
                // Clears the field only if no newer thread has taken it, so a restart is not
                // cancelled and startPublishAudio can run again after a failure.
                if (recordThread == Thread.currentThread()) {
                    recordThread = null;
                }
            }
            AudioCallback callback = audioCallback;
            if (callback != null) {
                callback.audioOpenFail();
            }
        } finally {
            if (recorder != null) {
                recorder.release();
            }
        }
    }
}
