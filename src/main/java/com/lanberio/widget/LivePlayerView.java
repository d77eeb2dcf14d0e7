/*
 * Live player view: it lets the DrawView send client strokes to the LivePlayer and passes the
 * OpenGL teacher surface on to it. It also holds the camera preview SurfaceView and a video-on
 * flag for callers without acting on either; clear empties courseware and frames but keeps
 * references, while destroy drops them too.
 */
package com.lanberio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.lanberio.opengles.GLFrameSurface;
import com.lanberio.player.LivePlayer;
import com.lanberio.util.log.LogUtils;

/**
 * 直播播放视图：应用布局好后交给 LivePlayer 的构造方法。
 */
public class LivePlayerView extends BasePlayerView {
    private LivePlayer player;
    private SurfaceView surfaceView;
    private boolean isOpenVideo = true;

    public LivePlayerView(Context context) {
        this(context, null);
    }

    public LivePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(LivePlayer player) {
        this.player = player;
        // The LivePlayer is the DrawView's ClientCallback, so strokes the user draws are delivered
        // to it.
        drawView.setClientCallback(player);
    }

    /** 老师视频的 OpenGL 画面 */
    public void setDbSurfaceview(GLFrameSurface surface) {
        // setPlayer must come first; any exception from this call is logged, not thrown.
        try {
            player.setTeacherFrameSurface(surface);
        } catch (Exception e) {
            LogUtils.e("LivePlayerView", "setDbSurfaceview : ", e.toString());
        }
    }

    /** 摄像头预览 */
    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void setisOpenVideo(boolean isOpenVideo) {
        this.isOpenVideo = isOpenVideo;
    }

    public boolean getisopenVideo() {
        return isOpenVideo;
    }

    /** 清掉课件、白板和视频画面 */
    public void clear() {
        drawView.clear();
        clearFrames();
    }

    @Override
    public void destroy() {
        super.destroy();
        player = null;
        surfaceView = null;
    }
}
