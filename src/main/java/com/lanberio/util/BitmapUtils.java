/*
 * Both public builders and cleanBitmap share the class lock, so a bitmap is never refilled while
 * another thread recycles it. After cleanBitmap the next call creates a new bitmap.
 */
package com.lanberio.util;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * 不用 OpenGL 时把视频帧（每像素 4 字节，R G B A 顺序）转成 Bitmap。
 * 老师和自己各复用一张 Bitmap，帧大小变化时重建。
 */
public class BitmapUtils {
    private static Bitmap teacherBitmap;
    private static Bitmap myBitmap;

    /**
     * Returns the shared bitmap itself, so the next call for the same side overwrites the pixels
     * the caller holds.
     */
    public static synchronized Bitmap createTeacherBitmap(ByteBuffer frame, int width, int height) {
        teacherBitmap = fill(teacherBitmap, frame, width, height);
        return teacherBitmap;
    }

    public static synchronized Bitmap createMyBitmap(ByteBuffer frame, int width, int height) {
        myBitmap = fill(myBitmap, frame, width, height);
        return myBitmap;
    }

    public static synchronized void cleanBitmap() {
        if (teacherBitmap != null) {
            teacherBitmap.recycle();
            teacherBitmap = null;
        }
        if (myBitmap != null) {
            myBitmap.recycle();
            myBitmap = null;
        }
    }

    private static Bitmap fill(Bitmap bitmap, ByteBuffer frame, int width, int height) {
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // frame must hold width*height*4 bytes. rewind makes reading start at index 0 whatever the
        // buffer's position was; a 2x2 frame reads 16 bytes.
        int[] colors = new int[width * height];
        frame.rewind();
        for (int i = 0; i < colors.length; i++) {
            int r = frame.get() & 0xFF;
            int g = frame.get() & 0xFF;
            int b = frame.get() & 0xFF;
            int a = frame.get() & 0xFF;
            // RGBA bytes 10, 20, 30, 255 become 0xFF0A141E, the ARGB packing setPixels expects.
            colors[i] = a << 24 | r << 16 | g << 8 | b;
        }
        bitmap.setPixels(colors, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
