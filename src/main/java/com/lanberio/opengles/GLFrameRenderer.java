/*
 * Feeds decoded video frames from the caller of update into a GLSurfaceView renderer.
 * update(ByteBuffer...) copies a frame into a VideoBean, puts it on a queue that holds at most ten
 * frames and asks the surface to render. onDrawFrame then takes one frame off that queue on the GL
 * thread and hands it to the program. The live flag given to the constructor fixes the path: three
 * Y/U/V planes through GLProgram, or one RGB buffer through GLprogramRGB. update(int,int) should
 * record the video size before frames arrive, because each queued frame is stamped with the size
 * current when it was copied.
 */
package com.lanberio.opengles;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.View;

import com.lanberio.callback.OpenglSupport;
import com.lanberio.util.log.LogUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Description:SurfaceView和opengl的接触点
 */

public class GLFrameRenderer implements GLSurfaceView.Renderer {
    /**
     * Either a GLProgram or a GLprogramRGB, chosen by the constructor; every GL upload and draw in
     * this renderer goes through it.
     */
    private GLProgramBase prog;

    private int mVideoWidth, mVideoHeight;

    public Context context;

    private GLSurfaceView mTargetSurface;
    private int mScreenWidth, mScreenHeight;
    /**
     * True selects the RGB path and false the Y/U/V path; nothing changes it after construction.
     */
    private boolean livePlaying;

    private static final int MAX_QUEUED_FRAMES = 10;
    /**
     * Carries frames from update to onDrawFrame; when it already holds ten, offer fails and the
     * whole queue is cleared, so both the new frame and the backlog are dropped.
     */
    private LinkedBlockingQueue<VideoBean> byteBuffersQueue = new LinkedBlockingQueue<VideoBean>(MAX_QUEUED_FRAMES);

    private byte[] yBytes;

    private byte[] uBytes;

    private byte[] vBytes;

    private byte[] rgbBytes;

    /**
     * Byte length of the last copied Y or RGB buffer; when the next buffer's limit differs, the
     * scratch arrays are reallocated.
     */
    private int oldDataLength = 0;

    public GLFrameRenderer(GLSurfaceView surface, DisplayMetrics dm, boolean living) {
        mTargetSurface = surface;
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        livePlaying = living;
        if (!living) {
            prog = new GLProgram(0);
        } else {
            prog = new GLprogramRGB(0);
        }
    }

    public void setOpenglSupport(OpenglSupport openglSurfaceView) {
        prog.setOpenglSupport(openglSurfaceView);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        LogUtils.d("TYPE_REMOTE_VIDEO : ", "GLFrameRenderer :: onSurfaceCreated");
        // Builds the program only if it has not been built yet, so a repeated onSurfaceCreated
        // does not build it a second time.
        if (!prog.isProgramBuilt()) {
            prog.buildProgram();
            LogUtils.d("TYPE_REMOTE_VIDEO : ", "GLFrameRenderer :: buildProgram done");
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        LogUtils.d("TYPE_REMOTE_VIDEO : ", "GLFrameRenderer :: onSurfaceChanged: width: " + width + ",height : " + height);
        GLES20.glViewport(0, 0, width, height);
    }

    public void setWidth_Height(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        if (livePlaying) {
            // poll returns null when no frame is waiting, and then this call neither clears nor
            // draws.
            VideoBean videoBean = byteBuffersQueue.poll();
            if (videoBean != null && videoBean.rgbBuffer != null) {
                // Rewinds the buffer so the texture upload starts at its first byte.
                videoBean.rgbBuffer.position(0);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                // Uses the size stamped on the frame rather than the current
                // mVideoWidth/mVideoHeight, so a frame queued before a resize is uploaded at its
                // own size.
                prog.buildTextures(videoBean.rgbBuffer, videoBean.width, videoBean.height);
                prog.drawFrame();
            }
        } else {
            VideoBean videoBean = byteBuffersQueue.poll();
            if (videoBean != null && videoBean.yBuffer != null) {
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                prog.buildTextures(videoBean.yBuffer, videoBean.uBuffer, videoBean.vBuffer, videoBean.width, videoBean.height);
                prog.drawFrame();
            }

        }
    }

    /**
     * Records a new video size; the program buffers are recreated when the size changes.
     */
    public void update(int w, int h) {
        // Zero or negative sizes are ignored. On a change, for example from 640x480 to 1280x720,
        // createBuffers runs only if the screen size is positive, and then the new size is stored
        // for frames copied afterwards.
        if (w > 0 && h > 0) {
            if (mVideoWidth != w || mVideoHeight != h) {
                if (mScreenWidth > 0 && mScreenHeight > 0) {
                    prog.createBuffers();
                }
                if (w != mVideoWidth || h != mVideoHeight) {
                    mVideoWidth = w;
                    mVideoHeight = h;
                }
            }
        }

    }

    public void update(ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, ByteBuffer rgbBuffer) {
        if (!livePlaying) {
            // The arrays are reused while the Y plane size stays the same; each queued VideoBean
            // wraps its own copy, so a later frame does not overwrite one still waiting to be
            // drawn. The U and V sizes are assumed to change only together with Y.
            if (yBytes == null || oldDataLength != yBuffer.limit()) {//如果内存没申请或者数据大小变化，重新分配
                oldDataLength = yBuffer.limit();
                yBytes = new byte[yBuffer.limit()];
                uBytes = new byte[uBuffer.limit()];
                vBytes = new byte[vBuffer.limit()];
            }
            // get(byte[]) advances each source buffer by the full array length and throws if fewer
            // bytes remain, so every plane must still be at position 0 when it is passed in.
            yBuffer.get(yBytes);
            uBuffer.get(uBytes);
            vBuffer.get(vBytes);
            VideoBean videoBean = new VideoBean();
            videoBean.yBuffer = ByteBuffer.wrap(yBytes.clone());
            videoBean.uBuffer = ByteBuffer.wrap(uBytes.clone());
            videoBean.vBuffer = ByteBuffer.wrap(vBytes.clone());
            videoBean.height = mVideoHeight;
            videoBean.width = mVideoWidth;
            if (!byteBuffersQueue.offer(videoBean)){//无法再添加元素时清空
                byteBuffersQueue.clear();
            }
            mTargetSurface.requestRender();
        } else {
            // While the surface is not visible, RGB frames are discarded without being copied or
            // queued.
            if (mTargetSurface.getVisibility() == View.VISIBLE) {
                if (rgbBytes == null || oldDataLength != rgbBuffer.limit()) {//如果内存没申请或者数据大小变化，重新分配
                    oldDataLength = rgbBuffer.limit();
                    rgbBytes = new byte[oldDataLength];
                }
                rgbBuffer.get(rgbBytes);

                VideoBean videoBean = new VideoBean();
                // Clones the array so a queued frame keeps its bytes when the next update refills
                // rgbBytes.
                videoBean.rgbBuffer = ByteBuffer.wrap(rgbBytes.clone());
                videoBean.height = mVideoHeight;
                videoBean.width = mVideoWidth;
                if (!byteBuffersQueue.offer(videoBean)){
                    byteBuffersQueue.clear();
                }
                mTargetSurface.requestRender();
            }
        }
    }

    public boolean isInitSuccess() {
        return prog.isInitSuccess();
    }

    /**
     * Empties the queue and drops the reference to it; update and onDrawFrame both use the queue,
     * so they must not run after this.
     */
    public void release() {
        if (byteBuffersQueue != null) {
            byteBuffersQueue.clear();
            byteBuffersQueue = null;
        }
        if (rgbBytes != null) {
            rgbBytes = null;
        }
    }

    /**
     * One queued frame: in Y/U/V mode the three plane buffers are set, in RGB mode only rgbBuffer
     * is set, together with the video size at copy time.
     */
    class VideoBean {
        public ByteBuffer yBuffer;
        public ByteBuffer uBuffer;
        public ByteBuffer vBuffer;
        public ByteBuffer rgbBuffer;
        public int width;
        public int height;
    }
}
