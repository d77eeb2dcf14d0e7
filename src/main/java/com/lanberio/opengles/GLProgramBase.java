/*
 * Compiles and links the two shader sources a subclass supplies, then calls the subclass's
 * initShaderField to look up locations, and tells the OpenglSupport listener whether both steps
 * worked. The expected order is construction, which fills the quad buffers, then buildProgram on
 * the GL thread, then the subclass's buildTextures and drawFrame for each frame. Those two use
 * _program, the handles and the shared buffers. checkGlError drains every queued GL error and,
 * when a listener is set, reports false once for each.
 */
package com.lanberio.opengles;

import android.opengl.GLES20;

import com.lanberio.callback.OpenglSupport;
import com.lanberio.util.log.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 着色程序的公共部分：用子类的着色器建立并链接程序，保存铺满视口的四边形的顶点和纹理坐标。
 * 除 setOpenglSupport 与 createBuffers 外都在 GL 线程上调用。
 */
public abstract class GLProgramBase {
    private static final String TAG = "TYPE_REMOTE_VIDEO : ";
    // 三角形带的四个顶点；纹理坐标上下翻转，帧的第一行画在顶部
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Paired with VERTICES by index: bottom-left (-1,-1) samples (0,1), the last texture row, and
     * top-left (-1,1) samples (0,0), the first row.
     */
    private static final float[] COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    /**
     * Stays 0 until a link succeeds; isProgramBuilt treats any positive id as built.
     */
    protected int _program;
    /**
     * -1 until initShaderField assigns a location.
     */
    protected int _positionHandle = -1;
    protected int _coordHandle = -1;
    protected int _video_width;
    protected int _video_height;
    protected FloatBuffer _vertice_buffer;
    protected FloatBuffer _coord_buffer;

    /**
     * volatile so a flag or listener written on one thread is seen by another, since
     * setOpenglSupport may run off the GL thread.
     */
    private volatile boolean initSuccess;
    private volatile OpenglSupport openglSupport;

    protected GLProgramBase() {
        createBuffers();
    }

    protected abstract String getVertexShader();

    protected abstract String getFragmentShader();

    /**
     * 程序链接后取属性和 uniform 的位置，取不到必需的位置时抛 RuntimeException
     */
    public abstract void initShaderField();

    public abstract void drawFrame();

    /**
     * Both frame uploads throw by default, so a frame sent to a program of the other format fails
     * at once instead of drawing nothing.
     */
    public void buildTextures(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
        throw new UnsupportedOperationException("YUV 帧只由 GLProgram 绘制");
    }

    public void buildTextures(ByteBuffer rgb, int width, int height) {
        throw new UnsupportedOperationException("RGB 帧只由 GLprogramRGB 绘制");
    }

    public void setOpenglSupport(OpenglSupport osp) {
        openglSupport = osp;
    }

    /**
     * 编译、链接着色器并取位置；结果经 OpenglSupport 告知，失败时 isInitSuccess 为 false
     */
    public void buildProgram() {
        int program = createProgram(getVertexShader(), getFragmentShader());
        if (program != 0) {
            _program = program;
            try {
                initShaderField();
                initSuccess = true;
            } catch (RuntimeException e) {
                // initSuccess is not set here, so on a fresh object isInitSuccess and the listener
                // see false after this failure.
                LogUtils.e(TAG, "initShaderField : " + e.getMessage());
            }
        }
        // Read the volatile field once so the null check and the call use the same listener.
        OpenglSupport osp = openglSupport;
        if (osp != null) {
            osp.openglSupport(initSuccess);
        }
    }

    public boolean isProgramBuilt() {
        return _program > 0;
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    /**
     * 重新生成四边形的顶点和纹理坐标缓冲，先填好再替换，GL 线程不会读到半成品
     */
    public void createBuffers() {
        _vertice_buffer = floatBuffer(VERTICES);
        _coord_buffer = floatBuffer(COORDS);
    }

    /**
     * 记录并上报 op 之后的 GL 错误
     */
    protected void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            LogUtils.e(TAG, op + " : glError " + error);
            OpenglSupport osp = openglSupport;
            if (osp != null) {
                osp.openglSupport(false);
            }
        }
    }

    private int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // A program is created only when both shaders compiled; otherwise program stays 0 and goes
        // straight to the cleanup below.
        int program = vertex == 0 || fragment == 0 ? 0 : GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertex);
            GLES20.glAttachShader(program, fragment);
            GLES20.glLinkProgram(program);
            int[] linked = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
            if (linked[0] != GLES20.GL_TRUE) {
                LogUtils.e(TAG, "glLinkProgram : " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        // 已附着的着色器随程序一起释放
        GLES20.glDeleteShader(vertex);
        // glDeleteShader ignores a 0 handle, so these calls also cover the case where loadShader
        // failed.
        GLES20.glDeleteShader(fragment);
        return program;
    }

    private int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            LogUtils.e(TAG, "glCreateShader " + type + " failed");
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] != GLES20.GL_TRUE) {
            LogUtils.e(TAG, "glCompileShader " + type + " : " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // GL reads client arrays as native-order floats from a direct buffer: 8 floats take 32
        // bytes, and position(0) makes reading start at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
