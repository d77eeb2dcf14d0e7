/*
 * Draws the courseware slide, remote and client strokes, text and a watermark stacked on one
 * another. Slides come from ImageLoader by document uuid and page; strokes and text use 0 to 1
 * coordinates relative to the slide rectangle that computeContent rebuilds on each draw and touch,
 * so they follow scrolling. With client drawing on and a ClientCallback set, a finger gesture
 * becomes a red stroke kept locally and handed to the callback on release.
 */
package com.lanberio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.DrawTextBean;
import com.lanberio.callback.ClientCallback;
import com.lanberio.player.base.PlayerViewListener;
import com.lanberio.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 课件和白板：显示课件图片，在其上画线、文字和水印，按比例滚动；允许客户端画线时，手指画的线
 * 转成相对课件的点交给 ClientCallback。课件按宽铺满，比视图高时可滚动，否则上下居中。
 * 页码按引擎给的用（第一页为 1）。
 */
public class DrawView extends View implements PlayerViewListener {
    private static final int CLIENT_LINE_COLOR = Color.RED;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final Path path = new Path();

    private Bitmap slide;
    private String uuid;
    private String beforeUuid;
    private int page;
    private double scroll;
    /**
     * Parallel to lineColors: entry i of each belongs to the same stroke, so both are added to and
     * cleared together.
     */
    private final List<ArrayList<DrawPointBean>> lines = new ArrayList<>();
    private final List<Integer> lineColors = new ArrayList<>();
    private final List<DrawTextBean> texts = new ArrayList<>();
    private String watermark;
    private int watermarkType;
    private boolean clientDraw;
    private ClientCallback clientCallback;
    private ArrayList<DrawPointBean> stroke;

    public DrawView(Context context) {
        this(context, null);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        // Stroke width is 2 dp, for example 6 px at density 3; the watermark text below is 14 dp.
        linePaint.setStrokeWidth(2 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        markPaint.setColor(0x40000000);
        markPaint.setTextSize(14 * density);
    }

    void setClientCallback(ClientCallback callback) {
        clientCallback = callback;
    }

    public void canClientDraw(boolean candraw) {
        clientDraw = candraw;
        // Dropping the current stroke means a gesture begun before the switch adds no more points
        // and is never sent.
        stroke = null;
    }

    /**
     * @param type 0 不显示，1 显示在右下角，其它值铺满整个视图
     */
    public void setWatermarkContent(String content, int type) {
        watermark = content;
        watermarkType = type;
        invalidate();
    }

    /** 上课前设置的课件：没有 uuid 的翻页用它，给了 uuid 时显示它的第一页 */
    @Override
    public void setBeforePpt(String uuid, int slideCount) {
        if (uuid != null) {
            beforeUuid = uuid;
            refreshPPT(uuid, 1);
        }
    }

    @Override
    public void refreshPPT(String uuid, int slide) {
        String doc = uuid != null ? uuid : beforeUuid;
        // The load is skipped only when the same document and page already show a loaded bitmap; a
        // page still loading is requested again.
        if (doc == null || (doc.equals(this.uuid) && slide == page && this.slide != null)) {
            return;
        }
        this.uuid = doc;
        page = slide;
        this.slide = null;
        scroll = 0;
        invalidate();
        ImageLoader.getInstance().loadSlide(doc, slide, new ImageLoader.SlideCallback() {
            @Override
            public void onSlide(String url, Bitmap bitmap) {
                // A slower answer for a page no longer shown is dropped.
                if (DrawView.this.uuid != null && url.equals(ImageLoader.getSlideUrl(DrawView.this.uuid, page))) {
                    DrawView.this.slide = bitmap;
                    invalidate();
                }
            }
        });
    }

    @Override
    public void presentationClean() {
        lines.clear();
        lineColors.clear();
        texts.clear();
        stroke = null;
        invalidate();
    }

    @Override
    public void presentationDrawLine(ArrayList<DrawPointBean> points, int color) {
        lines.add(points);
        lineColors.add(color);
        invalidate();
    }

    @Override
    public void presentationDrawText(DrawTextBean textBean) {
        texts.add(textBean);
        invalidate();
    }

    @Override
    public void pptScroll(double scroll) {
        this.scroll = scroll;
        invalidate();
    }

    /** 不显示课件，清掉线和文字 */
    void clear() {
        // beforeUuid is kept, so a later refreshPPT with a null uuid loads the pre-class document
        // again; clearing uuid also defeats the same-page check.
        uuid = null;
        slide = null;
        scroll = 0;
        presentationClean();
    }

    void destroy() {
        clear();
        clientCallback = null;
    }

    private void computeContent() {
        float w = getWidth();
        // The slide is scaled to the view width: a 1600x1200 slide in a 1000x600 view gets height
        // 750; with no slide the view height is used.
        float h = slide != null ? w * slide.getHeight() / slide.getWidth() : getHeight();
        // A taller slide is shifted up by scroll times its height, clamped to the overflow: with
        // height 750, scroll 0.1 gives top -75 and 0.5 is capped at -150; a shorter slide is
        // centred.
        float top = h <= getHeight() ? (getHeight() - h) / 2
                : -(float) Math.min(Math.max(scroll, 0) * h, h - getHeight());
        content.set(0, top, w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        computeContent();
        if (slide != null && !slide.isRecycled()) {
            canvas.drawBitmap(slide, null, content, null);
        }
        // The order sets stacking: slide, remote strokes, the client's live stroke, text, then the
        // watermark on top.
        for (int i = 0; i < lines.size(); i++) {
            drawLine(canvas, lines.get(i), lineColors.get(i));
        }
        if (stroke != null) {
            drawLine(canvas, stroke, CLIENT_LINE_COLOR);
        }
        for (DrawTextBean t : texts) {
            textPaint.setColor(t.color);
            // Text size and position scale with the slide, and subtracting the negative ascent
            // puts the text's top rather than its baseline at y; size 0.05 on a 750 px slide gives
            // 37.5 px.
            textPaint.setTextSize(t.size * content.height());
            canvas.drawText(t.text, content.left + t.x * content.width(),
                    content.top + t.y * content.height() - textPaint.ascent(), textPaint);
        }
        // The watermark uses view coordinates, so it stays still while the slide scrolls.
        if (watermark != null && watermarkType != 0) {
            float tw = markPaint.measureText(watermark);
            float th = markPaint.getTextSize();
            if (watermarkType == 1) {
                // Type 1 puts the baseline one text height above the bottom and the text's end one
                // text height from the right edge.
                canvas.drawText(watermark, getWidth() - tw - th, getHeight() - th, markPaint);
            } else {
                // Rows fall every four text heights starting at two, columns are spaced by the
                // text width plus two text heights; with 42 px text, rows sit at 84, 252, 420 and
                // so on.
                for (float y = 2 * th; y < getHeight(); y += 4 * th) {
                    for (float x = th; x < getWidth(); x += tw + 2 * th) {
                        canvas.drawText(watermark, x, y, markPaint);
                    }
                }
            }
        }
    }

    private void drawLine(Canvas canvas, List<DrawPointBean> points, int color) {
        if (points == null || points.isEmpty()) {
            return;
        }
        path.reset();
        for (int i = 0; i < points.size(); i++) {
            float x = content.left + points.get(i).x * content.width();
            float y = content.top + points.get(i).y * content.height();
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        linePaint.setColor(color);
        canvas.drawPath(path, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!clientDraw || clientCallback == null) {
            return super.onTouchEvent(event);
        }
        computeContent();
        // Touches are mapped to slide-relative coordinates and clamped to 0..1, so a touch above
        // the slide records y 0.
        DrawPointBean point = new DrawPointBean(
                Math.min(Math.max((event.getX() - content.left) / content.width(), 0), 1),
                Math.min(Math.max((event.getY() - content.top) / content.height(), 0), 1));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stroke = new ArrayList<>();
                stroke.add(point);
                break;
            case MotionEvent.ACTION_MOVE:
                if (stroke != null) {
                    stroke.add(point);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (stroke != null) {
                    stroke.add(point);
                    // The finished stroke joins the stored lines before it is sent, so it stays
                    // drawn locally; resetting stroke makes the next DOWN start a new list.
                    presentationDrawLine(stroke, CLIENT_LINE_COLOR);
                    clientCallback.publicDrawLineMsg(stroke);
                    stroke = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stroke = null;
                break;
        }
        invalidate();
        // Returning true claims the gesture, so the later MOVE and UP events arrive here.
        return true;
    }
}
