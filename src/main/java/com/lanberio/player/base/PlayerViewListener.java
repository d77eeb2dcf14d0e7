/*
 * Receives slide and whiteboard commands: which document and page to show, clearing, and drawing
 * lines in a given colour or text items.
 */
package com.lanberio.player.base;

import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.DrawTextBean;

import java.util.ArrayList;

/**
 * 课件和白板视图
 */
public interface PlayerViewListener {
    /** 上课前设置的课件 */
    void setBeforePpt(String uuid, int slideCount);

    void refreshPPT(String uuid, int slide);

    void presentationClean();

    void presentationDrawLine(ArrayList<DrawPointBean> points, int color);

    void presentationDrawText(DrawTextBean textBean);

    /** scroll：滚动到的位置，相对课件高的比例 */
    void pptScroll(double scroll);
}
