/*
 * Callbacks for one preroll load: onADLoaded hands over all items in play order, the per-item
 * methods pass the VideoPrerollADView concerned, and load errors arrive through the inherited
 * error methods.
 */
package com.melsaro.sdk.core.videopreroll;

import android.support.annotation.Keep;

import com.melsaro.sdk.core.BaseAdErrorListener;

import java.util.List;

/**
 * 视频前贴片广告回调，拉取失败回调 onNoAD
 */
@Keep
public interface VideoPrerollADListener extends BaseAdErrorListener {

    void onADLoaded(List<VideoPrerollADView> adViews);

    void onRenderSuccess(VideoPrerollADView adView);

    void onRenderFail(VideoPrerollADView adView);

    void onADExposure(VideoPrerollADView adView);

    void onADClicked(VideoPrerollADView adView);

    /**
     * 最后一个贴片播放结束
     */
    void onADClosed();
}
