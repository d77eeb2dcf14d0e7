/*
 * Stand-in for SmartRefreshLayout 1.x (the library is not served here). It wraps one content view: dragging down
 * while the content is at its top, or up while it is at its end, moves the content with the finger; released past
 * the trigger distance it calls the refresh or load-more listener and holds until finishRefresh/finishLoadMore.
 * A hint is drawn in the gap.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private final float trigger = 60 * getResources().getDisplayMetrics().density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private float downY;
    private boolean busy;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        return finish(delayed);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        return finish(delayed);
    }

    /**
     * finishRefresh and finishLoadMore share this reset, so either one ends whichever of the two
     * is running. In SmartRefreshLayout, finishRefresh acts only while a refresh is running, and
     * finishLoadMore only while a load-more is running.
     */
    private RefreshLayout finish(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                busy = false;
                move(0);
            }
        }, delayed);
        return this;
    }

    private View content() {
        return getChildAt(0);
    }

    private void move(float y) {
        content().setTranslationY(y);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (busy) return false;
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downY = e.getY();
        if (e.getActionMasked() != MotionEvent.ACTION_MOVE) return false;
        float dy = e.getY() - downY;
        return dy > slop && !content().canScrollVertically(-1) || dy < -slop && !content().canScrollVertically(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (busy) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                move((e.getY() - downY) / 2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float y = content().getTranslationY();
                if (y >= trigger && refreshListener != null) {
                    busy = true;
                    move(trigger);
                    refreshListener.onRefresh(this);
                } else if (y <= -trigger && loadMoreListener != null) {
                    busy = true;
                    move(-trigger);
                    loadMoreListener.onLoadMore(this);
                } else {
                    move(0);
                }
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float y = content().getTranslationY();
        if (y == 0) return;
        String hint = y > 0 ? (busy ? "正在刷新..." : y >= trigger ? "释放立即刷新" : "下拉可以刷新")
                : (busy ? "正在加载..." : y <= -trigger ? "释放立即加载" : "上拉加载更多");
        canvas.drawText(hint, getWidth() / 2f, y > 0 ? y / 2 : getHeight() + y / 2, paint);
    }
}
