package com.melsaro.sdk.core.splash;

import android.support.annotation.Keep;

/**
 * 开屏摇一摇的点击方式
 */
@Keep
public enum SplashShakeClickType {
    /**
     * 摇一摇区域可点击
     */
    SHAKE_AREA
}
