/*
 * Single-method hook through which a drawn line, as a list of proportional points, is passed on.
 */
package com.lanberio.callback;

import com.lanberio.bean.DrawPointBean;

import java.util.ArrayList;

/**
 * 客户端画的线交给播放器发送
 */
public interface ClientCallback {
    void publicDrawLineMsg(ArrayList<DrawPointBean> datas);
}
