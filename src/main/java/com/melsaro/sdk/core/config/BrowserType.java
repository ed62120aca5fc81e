/*
 * Landing page browser type whose single value is DEFAULT.
 */
package com.melsaro.sdk.core.config;

import android.support.annotation.Keep;

/**
 * 落地页浏览器类型
 */
@Keep
public enum BrowserType {
    DEFAULT
}
