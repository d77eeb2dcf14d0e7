package com.lanberio.callback;

/**
 * 告知 OpenGL 渲染是否可用，不可用时可改用 bitmap 显示（setUseOpengl(false)）
 */
public interface OpenglSupport {
    /**
     * @param supported false：着色程序无法建立或 GL 调用出错
     */
    void openglSupport(boolean supported);
}
