/*
 * Shows the most recent frame passed to setFrame, scaled to fit inside the view with its aspect
 * ratio kept and centred.
 */
package com.lanberio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 不用 OpenGL 时显示视频帧的视图：最新一帧按比例缩放后居中画出。
 */
public class JYVideoView extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF dst = new RectF();
    private Bitmap frame;

    public JYVideoView(Context context) {
        super(context);
    }

    public JYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 在主线程调用；null 清空画面 */
    public void setFrame(Bitmap bitmap) {
        frame = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reading the field once keeps the whole draw on one bitmap.
        Bitmap b = frame;
        // Frame bitmaps are reused and recycled by BitmapUtils.cleanBitmap on release.
        if (b == null || b.isRecycled()) {
            return;
        }
        // The smaller ratio makes the whole frame fit: 640x480 in a 1000x500 view scales by
        // 500/480, about 1.04, to 667x500, leaving 167 px on each side.
        float scale = Math.min(getWidth() / (float) b.getWidth(), getHeight() / (float) b.getHeight());
        float w = b.getWidth() * scale;
        float h = b.getHeight() * scale;
        dst.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        canvas.drawBitmap(b, null, dst, paint);
    }
}
