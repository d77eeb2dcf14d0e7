/*
 * Draws one RGBA frame as a full-viewport quad. buildTextures makes the program current, creates
 * the texture on texture unit 0 on first use and uploads the pixels. drawFrame then binds the
 * shared quad buffers to the attribute handles and samples unit 0. buildProgram must have run
 * first so _program and the handles are set.
 */
package com.lanberio.opengles;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * 直播帧：每像素 4 字节（R G B A），传到一张纹理后由 drawFrame 画出，不透明。
 */
public class GLprogramRGB extends GLProgramBase {

    /**
     * Passes the quad position through and hands each vertex's texture coordinate to the fragment
     * shader.
     */
    private static final String VERTEX_SHADER = "attribute vec4 vPosition;\n" +
            "attribute vec2 a_texCoord;\n" +
            "varying vec2 v_texCoord;\n" +
            "void main(){\n" +
            "   gl_Position = vPosition;\n" +
            "   v_texCoord = a_texCoord;\n" +
            "}\n";

    /**
     * Alpha is fixed to 1.0, so the fourth byte of each pixel never affects the output.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n" +
            "varying vec2 v_texCoord;\n" +
            "uniform sampler2D rgb_texture;\n" +
            "void main(){\n" +
            "   gl_FragColor = vec4(texture2D(rgb_texture, v_texCoord).rgb, 1.0);\n" +
            "}\n";

    /**
     * -1 means the texture is not created yet; it is made on the first buildTextures and reused
     * afterwards.
     */
    private int texture = -1;
    private int textureShader = -1;

    /**
     * @param index 画面序号，与 GLProgram 一样不保存
     */
    public GLprogramRGB(int index) {
    }

    @Override
    public void buildTextures(ByteBuffer rgb, int width, int height) {
        GLES20.glUseProgram(_program);
        checkGlError("glUseProgram");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        if (texture < 0) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            checkGlError("glGenTextures");
            texture = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // 宽高不是 2 的幂时只能用不带 mipmap 的过滤和 CLAMP_TO_EDGE
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            checkGlError("glTexParameteri");
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        }
        _video_width = width;
        _video_height = height;
        // The whole level is respecified every frame, so a new frame size needs no extra handling.
        // rgb must hold width*height*4 bytes; a 640x360 frame needs 921600.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgb);
        checkGlError("glTexImage2D");
    }

    @Override
    public void drawFrame() {
        // Stride 8 is two 4-byte floats per vertex.
        GLES20.glVertexAttribPointer(_positionHandle, 2, GLES20.GL_FLOAT, false, 8, _vertice_buffer);
        GLES20.glEnableVertexAttribArray(_positionHandle);
        GLES20.glVertexAttribPointer(_coordHandle, 2, GLES20.GL_FLOAT, false, 8, _coord_buffer);
        GLES20.glEnableVertexAttribArray(_coordHandle);
        checkGlError("glVertexAttribPointer");
        // Unit 0 matches the glActiveTexture(GL_TEXTURE0) call in buildTextures.
        GLES20.glUniform1i(textureShader, 0);
        // Four strip vertices form two triangles covering the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");
        GLES20.glDisableVertexAttribArray(_positionHandle);
        GLES20.glDisableVertexAttribArray(_coordHandle);
    }

    @Override
    protected String getVertexShader() {
        return VERTEX_SHADER;
    }

    @Override
    protected String getFragmentShader() {
        return FRAGMENT_SHADER;
    }

    @Override
    public void initShaderField() {
        // Only vPosition is required; a missing a_texCoord or rgb_texture leaves -1 without
        // throwing.
        _positionHandle = GLES20.glGetAttribLocation(_program, "vPosition");
        if (_positionHandle == -1) {
            throw new RuntimeException("Could not get attribute location for vPosition");
        }
        _coordHandle = GLES20.glGetAttribLocation(_program, "a_texCoord");
        textureShader = GLES20.glGetUniformLocation(_program, "rgb_texture");
        checkGlError("glGetUniformLocation");
    }
}
