/*
 * Enum with one constant, DEFAULT, which @Keep preserves through code shrinking.
 */
package com.melsaro.sdk.core.config;

import android.support.annotation.Keep;

/**
 * 开屏占位展示方式
 */
@Keep
public enum SplashHolderMode {
    DEFAULT
}
