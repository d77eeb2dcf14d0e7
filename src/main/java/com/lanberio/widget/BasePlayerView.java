/*
 * Base of the live and playback player views: it creates and adds a full-size DrawView and
 * forwards each courseware and whiteboard callback it implements to it unchanged. Decoded video
 * frames are routed to the teacher or student JYVideoView that the app hands in through
 * setVideoView, and until then frames are dropped. destroy clears both frames before dropping the
 * view references, then tears down the DrawView.
 */
package com.lanberio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.DrawTextBean;
import com.lanberio.player.base.PlayerViewListener;

import java.util.ArrayList;

/**
 * 直播和回放播放视图共有的部分：铺满的课件白板（DrawView，在 XML 里的子视图之下）、
 * 老师和学生的视频视图，课件消息交给 DrawView。
 */
abstract class BasePlayerView extends FrameLayout implements PlayerViewListener {
    protected final DrawView drawView;
    private JYVideoView teacherView;
    private JYVideoView studentView;

    BasePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawView = new DrawView(context);
        addView(drawView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public DrawView getDuobeiDrawView() {
        return drawView;
    }

    public void setVideoView(JYVideoView teacherView, JYVideoView studentView) {
        this.teacherView = teacherView;
        this.studentView = studentView;
    }

    /**
     * @param type 1 老师，2 学生
     */
    public void showBmpFrame(int type, Bitmap bitmap) {
        // Type 1 picks the teacher view and 2 the student view; any other type yields null and the
        // frame is ignored.
        JYVideoView view = type == 1 ? teacherView : (type == 2 ? studentView : null);
        if (view != null) {
            view.setFrame(bitmap);
        }
    }

    void clearFrames() {
        // A null bitmap makes JYVideoView draw nothing, so the last frame disappears.
        showBmpFrame(1, null);
        showBmpFrame(2, null);
    }

    public void destroy() {
        clearFrames();
        teacherView = null;
        studentView = null;
        drawView.destroy();
    }

    @Override
    public void setBeforePpt(String uuid, int slideCount) {
        drawView.setBeforePpt(uuid, slideCount);
    }

    @Override
    public void refreshPPT(String uuid, int slide) {
        drawView.refreshPPT(uuid, slide);
    }

    @Override
    public void presentationClean() {
        drawView.presentationClean();
    }

    @Override
    public void presentationDrawLine(ArrayList<DrawPointBean> points, int color) {
        drawView.presentationDrawLine(points, color);
    }

    @Override
    public void presentationDrawText(DrawTextBean textBean) {
        drawView.presentationDrawText(textBean);
    }

    @Override
    public void pptScroll(double scroll) {
        drawView.pptScroll(scroll);
    }
}
