package com.lanberio.callback;

/**
 * 视频显示和隐藏，type：1 老师，2 学生
 */
public interface VideoCallback {
    void showvideo(int type);

    void hidenVideo(int type);
}
