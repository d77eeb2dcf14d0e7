/*
 * The fields are public and mutable, and the constructor does no range check on the proportions.
 */
package com.lanberio.bean;

/**
 * 课件上的一个点，x、y 为相对课件宽、高的比例（0~1）
 */
public class DrawPointBean {
    public float x;
    public float y;

    public DrawPointBean(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
