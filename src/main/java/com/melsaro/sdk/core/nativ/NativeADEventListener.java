/*
 * Callbacks the app implements to hear when a self-rendered ad is exposed, is clicked or fails
 * with an ADError.
 */
package com.melsaro.sdk.core.nativ;

import android.support.annotation.Keep;

import com.melsaro.sdk.util.ADError;

/**
 * 自渲染广告的曝光、点击和错误回调
 */
@Keep
public interface NativeADEventListener {

    void onADExposed();

    void onADClicked();

    void onADError(ADError error);
}
