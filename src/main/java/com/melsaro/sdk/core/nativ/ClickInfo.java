/*
 * Immutable record of one click; all six values are final and stored with no check that the points
 * lie within the width and height.
 */
package com.melsaro.sdk.core.nativ;

/**
 * 一次点击的视图尺寸与按下、抬起坐标（相对被点击的视图，像素）
 */
public class ClickInfo {

    public final int width;
    public final int height;
    public final int downX;
    public final int downY;
    public final int upX;
    public final int upY;

    public ClickInfo(int width, int height, int downX, int downY, int upX, int upY) {
        this.width = width;
        this.height = height;
        this.downX = downX;
        this.downY = downY;
        this.upX = upX;
        this.upY = upY;
    }
}
