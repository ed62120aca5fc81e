package com.melsaro.sdk.core.splash;

import android.support.annotation.Keep;

import com.melsaro.sdk.core.BaseAdListener;

/**
 * 开屏广告回调，由接入方实现。曝光、点击和错误回调来自 BaseAdListener。
 */
@Keep
public interface SplashADListener extends BaseAdListener {
    /**
     * 广告请求成功，素材可以展示
     */
    void onADPresent();

    /**
     * 广告关闭（倒计时结束、跳过或摇一摇跳转后）
     */
    void onADDismissed();

    /**
     * 倒计时剩余时长，毫秒
     */
    void onADTick(long millisUntilFinished);
}
