/*
 * Single hook that passes the video position chosen in the classroom settings as an int.
 */
package com.lanberio.callback;

/**
 * 教室设置的视频位置
 */
public interface VideoPositionChange {
    void videoPositionChange(int position);
}
