package com.melsaro.sdk.core;

import android.support.annotation.Keep;

/**
 * 宿主可见的广告对象
 */
@Keep
public interface BaseAbstractAD {
    /**
     * 获取广告ID
     */
    String getADID();

    /**
     * 销毁广告
     */
    void destroy();
}
