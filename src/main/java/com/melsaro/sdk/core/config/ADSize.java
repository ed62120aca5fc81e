/*
 * Immutable width and height pair, stored exactly as given with no checks, so zero or negative
 * values pass through unchanged.
 */
package com.melsaro.sdk.core.config;

import android.support.annotation.Keep;

/**
 * 模板广告尺寸，单位 dp。宽度不大于 0 时铺满，高度不大于 0 时自适应。
 */
@Keep
public class ADSize {
    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
