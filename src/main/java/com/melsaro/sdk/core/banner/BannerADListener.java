package com.melsaro.sdk.core.banner;

import android.support.annotation.Keep;

import com.melsaro.sdk.core.BaseAdListener;

/**
 * banner广告回调，由接入方实现。曝光、点击和错误回调来自 BaseAdListener。
 */
@Keep
public interface BannerADListener extends BaseAdListener {
    /**
     * 广告拉取成功
     */
    void onADReceived();
}
