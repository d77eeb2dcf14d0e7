/*
 * Mutable text item for the courseware; size 0.05 on an 800-pixel-high courseware gives 40-pixel
 * text, and color is stored as a plain int.
 */
package com.lanberio.bean;

/**
 * 课件上的文字：x、y 为文字左上角相对课件宽、高的比例（0~1），size 为字高相对课件高的比例
 */
public class DrawTextBean {
    public String text;
    public float x;
    public float y;
    public int color;
    public float size;

    public DrawTextBean(String text, float x, float y, int color, float size) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.color = color;
        this.size = size;
    }
}
