package com.melsaro.sdk.core.interstitial;

import android.support.annotation.Keep;

import com.melsaro.sdk.core.BaseAdListener;

/**
 * 插屏广告回调，由接入方实现。曝光、点击和错误回调来自 BaseAdListener。
 */
@Keep
public interface InterstitialADListener extends BaseAdListener {
    /**
     * 广告布局已生成，可以调用 show()
     */
    void onADReceive();

    /**
     * 广告弹窗已展示
     */
    void onADOpened();

    /**
     * 点击关闭按钮
     */
    void onADClosed();
}
