package com.melsaro.sdk.core.config;

import android.support.annotation.Keep;

/**
 * 开屏大图的裁剪方式
 */
@Keep
public enum LargeADCutType {
    /**
     * 按比例拉伸，不超出屏幕
     */
    DEFAULT,
    /**
     * 铺满广告载体
     */
    FILL_PARENT,
    /**
     * 居中裁剪
     */
    CUT_TO_CENTER,
    /**
     * 裁剪底部
     */
    CUT_BOTTOM
}
