/*
 * A plain GLSurfaceView subclass whose two constructors only forward to the superclass, so code
 * and XML layouts can both create it.
 */
package com.lanberio.opengles;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * 播放器画视频用的 GLSurfaceView；GL 版本、渲染器和渲染模式由播放器设置
 */
public class GLFrameSurface extends GLSurfaceView {

    public GLFrameSurface(Context context) {
        super(context);
    }

    public GLFrameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
