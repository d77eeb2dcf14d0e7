/*
 * Checks GLFrameRenderer's texture uploads and draws without a GPU. A Robolectric shadow of GLES20
 * records each glTexImage2D as width, height, format and first byte, and counts glDrawArrays. Each
 * test builds the renderer the way the player does, calls onSurfaceCreated directly in place of
 * the GL thread, queues frames with setWidth_Height and update, then calls onDrawFrame twice. The
 * assertions show that a queued frame is consumed at update time, uploaded and drawn exactly once,
 * and keeps its own bytes even when another frame is queued after it. The recorded state is
 * static, so reset clears it before each test.
 */
package com.lanberio.opengles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 按 BasePlayer 的调用顺序喂帧，并代替 GL 线程调用 onSurfaceCreated / onDrawFrame。 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GLFrameRendererTest.RecordingGLES20.class)
public class GLFrameRendererTest {

    /** 在 Robolectric 的 GLES20 之上记下纹理上传（宽、高、格式、首字节）和绘制次数 */
    @Implements(GLES20.class)
    public static class RecordingGLES20 extends ShadowGLES20 {
        /**
         * Static because the shadowed GL methods are static. Each entry is {width, height, format,
         * first pixel byte}.
         */
        static final List<int[]> uploads = new ArrayList<>();
        static int draws;

        @Implementation
        protected static void glTexImage2D(int target, int level, int internalformat, int width, int height,
                                           int border, int format, int type, Buffer pixels) {
            // The absolute get(0) leaves the buffer position untouched. No real upload happens.
            uploads.add(new int[]{width, height, format, ((ByteBuffer) pixels).get(0)});
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            // Only the count is kept; mode, first and count are ignored.
            draws++;
        }
    }

    @Before
    public void reset() {
        // The shadow's lists outlive a test, so they are cleared here. The loop test also calls
        // this between its two runs.
        RecordingGLES20.uploads.clear();
        RecordingGLES20.draws = 0;
    }

    private GLFrameRenderer surfaceRenderer(boolean live) {
        // 与 BasePlayer.setTeacherFrameSurface 相同的设置
        GLFrameSurface surface = new GLFrameSurface(RuntimeEnvironment.getApplication());
        surface.setEGLContextClientVersion(2);
        // The last argument picks the frame layout: true takes one RGBA buffer, false takes
        // separate Y, U and V planes, as the tests below show.
        GLFrameRenderer renderer = new GLFrameRenderer(surface, surface.getResources().getDisplayMetrics(), live);
        surface.setRenderer(renderer);
        surface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // The renderer is not ready until onSurfaceCreated has run. The helper calls it itself
        // with null GL objects.
        assertFalse(renderer.isInitSuccess());
        renderer.onSurfaceCreated(null, null);
        assertTrue(renderer.isInitSuccess());
        return renderer;
    }

    private static ByteBuffer frame(int size, int value) {
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) value);
        // flip sets the position to 0 and the limit to size, so remaining() starts at size.
        return ByteBuffer.allocateDirect(size).put(bytes).flip();
    }

    @Test
    public void liveRgbFrameIsUploadedAndDrawnOnce() {
        GLFrameRenderer renderer = surfaceRenderer(true);
        // A 4x2 RGBA frame is 4 bytes times 8 pixels, which is 32 bytes, all of value 7.
        ByteBuffer rgba = frame(4 * 2 * 4, 7);
        renderer.setWidth_Height(4, 2);
        renderer.update(4, 2);
        renderer.update(null, null, null, rgba);
        // Nothing remains after update, so the renderer read the frame when it was queued, not at
        // draw time.
        assertEquals(0, rgba.remaining());

        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        // The second onDrawFrame has no new frame, so it neither uploads nor draws.
        assertEquals(1, RecordingGLES20.uploads.size());
        assertArrayEquals(new int[]{4, 2, GLES20.GL_RGBA, 7}, RecordingGLES20.uploads.get(0));
        assertEquals(1, RecordingGLES20.draws);
    }

    @Test
    public void playbackYuvFrameUploadsThreePlanesAndDrawsOnce() {
        GLFrameRenderer renderer = surfaceRenderer(false);
        // A 4x2 YUV 4:2:0 frame has a 4*2 = 8 byte Y plane and 2x1 U and V planes of 2 bytes each.
        ByteBuffer y = frame(8, 16), u = frame(2, 1), v = frame(2, 2);
        renderer.setWidth_Height(4, 2);
        renderer.update(4, 2);
        renderer.update(y, u, v, null);
        assertEquals(0, y.remaining() + u.remaining() + v.remaining());

        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        assertEquals(3, RecordingGLES20.uploads.size());
        // Planes are uploaded in Y, U, V order, all as GL_LUMINANCE, with U and V at half the
        // width and half the height.
        assertArrayEquals(new int[]{4, 2, GLES20.GL_LUMINANCE, 16}, RecordingGLES20.uploads.get(0));
        assertArrayEquals(new int[]{2, 1, GLES20.GL_LUMINANCE, 1}, RecordingGLES20.uploads.get(1));
        assertArrayEquals(new int[]{2, 1, GLES20.GL_LUMINANCE, 2}, RecordingGLES20.uploads.get(2));
        assertEquals(1, RecordingGLES20.draws);
    }

    @Test
    public void framesQueuedBeforeADrawKeepTheirOwnData() {
        // Both layouts are run in turn. reset() is called by hand because @Before runs only once
        // per test.
        for (boolean live : new boolean[]{true, false}) {
            reset();
            GLFrameRenderer renderer = surfaceRenderer(live);
            renderer.update(4, 2);
            for (int value = 5; value <= 6; value++) {
                // Two frames, with values 5 and 6, are queued before any draw.
                if (live) renderer.update(null, null, null, frame(32, value));
                else renderer.update(frame(8, value), frame(2, value), frame(2, value), null);
            }
            renderer.onDrawFrame(null);
            renderer.onDrawFrame(null);
            // Uploads per frame: 1 for RGBA and 3 for YUV. Index planes is therefore the first
            // upload of the second frame.
            int planes = live ? 1 : 3;
            // The first frame still reads 5 after the second frame was queued, so queued frames do
            // not share storage.
            assertEquals(5, RecordingGLES20.uploads.get(0)[3]);
            assertEquals(6, RecordingGLES20.uploads.get(planes)[3]);
        }
    }
}
