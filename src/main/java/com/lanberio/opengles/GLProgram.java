/*
 * Draws one planar YUV frame per call with OpenGL ES 2.0. initShaderField looks up the attribute
 * and sampler locations in the program the base class builds. buildTextures uploads the Y plane at
 * full size and the U and V planes at half width and height into three single-channel textures on
 * units 0 to 2, then draws a four-vertex triangle strip. The fragment shader turns each sample
 * into RGB, so the drawing happens inside buildTextures and drawFrame does nothing. Texture names
 * are kept between calls and are recreated only when the frame size changes.
 */
package com.lanberio.opengles;

import android.opengl.GLES20;

import com.lanberio.util.log.LogUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class GLProgram extends GLProgramBase {

    /**
     * GL texture names for the three planes; -1 means none has been generated yet.
     */
    private int textureY = -1;
    private int textureU = -1;
    private int textureV = -1;

    /**
     * Uniform locations of the three samplers, filled by initShaderField.
     */
    private int textureShaderY = -1;
    private int textureShaderU = -1;
    private int textureShaderV = -1;

    /**
     * Reads Y, U and V from the red channel of their luminance textures and centres U and V by
     * subtracting 0.5. It then applies a column-major matrix: R = Y + 1.13983V, G = Y - 0.39465U -
     * 0.58060V, B = Y + 2.03211U. For Y = 0.5 and U = V = 0.5 the chroma terms vanish and the
     * pixel is mid grey (0.5, 0.5, 0.5).
     */
    private String FRAGMENT_SHADER = "#ifdef GL_ES                                       \n" +
            "precision highp float;                             \n" +
            "#endif                                             \n" +
            "varying vec2 v_texCoord;                           \n" +
            "uniform sampler2D y_texture;                       \n" +
            "uniform sampler2D u_texture;                      \n" +
            "uniform sampler2D v_texture;                      \n" +
            "void main (void){                                  \n" +
            "vec3 yuv;" +
            "vec3 rgb;" +
            "yuv.r = texture2D(y_texture,v_texCoord).r;\n" +
            "yuv.g = texture2D(u_texture,v_texCoord).r - 0.5;" +
            "yuv.b = texture2D(v_texture,v_texCoord).r - 0.5; " +
            "rgb = mat3(1.0,     1.0,    1.0," +
            "0.0,-0.39465,2.03211," +
            "1.13983,-0.58060,0.0)*yuv;" +
            "gl_FragColor = vec4(rgb, 1.0);" +
            "}                                                  \n";

    /**
     * Passes positions through unchanged, so the vertex buffer must already hold clip-space
     * coordinates; each texture coordinate goes on to the fragment shader.
     */
    private String VERTEX_SHADER = "attribute vec4 vPosition;\n" +
            "attribute vec2 a_texCoord;                         \n" +
            "varying vec2 v_texCoord;                           \n" +
            "void main(){                                       \n" +
            "   gl_Position = vPosition;                       \n" +
            "   v_texCoord = a_texCoord;                        \n" +
            "}                                                  \n";

    /**
     * @param index must be between 0 and 4, otherwise a RuntimeException is thrown.
     */
    public GLProgram(int index) {
        // The index is only range-checked; nothing else here uses it.
        if (index < 0 || index > 4) {
            throw new RuntimeException("Index can only be 0 to 4");
        }
        setup();
    }

    public void setup() {

    }


    @Override
    public void buildTextures(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
        // Compares against the size stored on the previous call; a change forces new textures
        // below.
        boolean videoSizeChanged = (width != _video_width || height != _video_height);

        // The program must be current before the glUniform1i calls below, which act on whichever
        // program is in use.
        GLES20.glUseProgram(_program);
        checkGlError("glUseProgram");

        if (videoSizeChanged) {
            _video_width = width;
            _video_height = height;
            LogUtils.d("TYPE_REMOTE_VIDEO : ","buildTextures videoSizeChanged: w=" + _video_width + " h=" + _video_height);
        }


        // On the first call the three textures are generated; on a size change the old three are
        // deleted first so their names are not leaked.
        if (textureY < 0 || videoSizeChanged) {
            if (textureY >= 0) {
                LogUtils.d("TYPE_REMOTE_VIDEO : ","glDeleteTextures YUV");
                GLES20.glDeleteTextures(3, new int[]{textureY, textureU, textureV}, 0);
                checkGlError("glDeleteTextures");
            }
            int[] textures = new int[3];
            GLES20.glGenTextures(3, textures, 0);
            checkGlError("glGenTextures");
            textureY = textures[0];
            LogUtils.d("TYPE_REMOTE_VIDEO : ","glGenTextures Y = " + textureY);
            textureU = textures[1];
            LogUtils.d("TYPE_REMOTE_VIDEO : ","glGenTextures U = " + textureU);
            textureV = textures[2];
            LogUtils.d("TYPE_REMOTE_VIDEO : ","glGenTextures V = " + textureV);
        }

        // A stride of 8 is two 4-byte floats per vertex, matching the size of 2; positions and
        // texture coordinates come from the base class's buffers.
        GLES20.glVertexAttribPointer(
                _positionHandle, 2,
                GLES20.GL_FLOAT, false,
                8, _vertice_buffer);
        checkGlError("glVertexAttribPointer _positionHandle");
        GLES20.glEnableVertexAttribArray(_positionHandle);
        checkGlError("glEnableVertexAttribArray");


        GLES20.glVertexAttribPointer(_coordHandle, 2,
                GLES20.GL_FLOAT, false,
                8, _coord_buffer);
        checkGlError("glVertexAttribPointer _coordHandle");
        GLES20.glEnableVertexAttribArray(_coordHandle);
        checkGlError("glEnableVertexAttribArray");


        // Each plane gets its own texture unit, and its sampler uniform is set to that unit number
        // so the shader reads the right plane.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        bindTexture(textureY, y, width, height);
        GLES20.glUniform1i(textureShaderY, 0); /* bind textureY to unit 0 */
        checkGlError("textureShaderY");


        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        // Chroma planes are sent at half width and height: for 640x480, U and V go up as 320x240,
        // and an odd width such as 641 rounds down to 320.
        bindTexture(textureU, u, width / 2, height / 2);
        GLES20.glUniform1i(textureShaderU, 1); /* bind textureU to unit 1 */
        checkGlError("textureShaderUV");


        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        bindTexture(textureV, v, width / 2, height / 2);
        GLES20.glUniform1i(textureShaderV, 2); /* bind textureV to unit 2 */
        checkGlError("textureShaderV");

        // Four vertices drawn as a triangle strip form two triangles that cover the quad; glFinish
        // then blocks until GL has completed the draw.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");
        GLES20.glFinish();


        // Turns the two attribute arrays off again so they are not left enabled after this call.
        GLES20.glDisableVertexAttribArray(_positionHandle);
        GLES20.glDisableVertexAttribArray(_coordHandle);
    }

    /**
     * Replaces the texture's level 0 with a w by h single-byte GL_LUMINANCE image on every call.
     * No mipmaps are supplied, so the minifying filter must not need them, and in ES 2.0 a
     * non-power-of-two texture also needs CLAMP_TO_EDGE to be usable.
     */
    private void bindTexture(int texture, Buffer buffer, int w, int h) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        checkGlError("glBindTexture");

        // Linear interpolation with no mipmaps, clamped to the edges.


        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, buffer);
        checkGlError("glTexImage2D");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        checkGlError("glTexParameteri");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        checkGlError("glTexParameteri");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("glTexParameteri");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("glTexParameteri");
    }

    /**
     * Empty because buildTextures already issues the draw; the renderer calls it right after
     * buildTextures.
     */
    @Override
    public void drawFrame() {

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
        // Only a missing vPosition throws. The other lookups just return -1 for a missing name,
        // and GL ignores a glUniform1i on location -1.
        _positionHandle = GLES20.glGetAttribLocation(_program, "vPosition");
        LogUtils.d("TYPE_REMOTE_VIDEO : ","_positionHandle = " + _positionHandle);
        checkGlError("glGetAttribLocation vPosition");
        if (_positionHandle == -1) {
            throw new RuntimeException("Could not get attribute location for vPosition");
        }
        _coordHandle = GLES20.glGetAttribLocation(_program, "a_texCoord");
        LogUtils.d("TYPE_REMOTE_VIDEO : ","_coordHandle = " + _coordHandle);
        checkGlError("glGetAttribLocation a_texCoord");

        textureShaderY = GLES20.glGetUniformLocation(_program, "y_texture");
        checkGlError("glGetUniformLocation");

        textureShaderU = GLES20.glGetUniformLocation(_program, "u_texture");
        checkGlError("glGetUniformLocation");

        textureShaderV = GLES20.glGetUniformLocation(_program, "v_texture");
        checkGlError("glGetUniformLocation");
    }

}
