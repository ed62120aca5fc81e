/*
 * Adds exposure and click callbacks to the inherited no-ad error callback.
 */
package com.melsaro.sdk.core;

import android.support.annotation.Keep;

/**
 * 广告通用回调：曝光、点击和错误
 */
@Keep
public interface BaseAdListener extends BaseAdErrorListener {
    void onADExposure();

    void onADClicked();
}
