/*
 * Callbacks for template ads: the loaded views first, then per view its render success or failure,
 * exposure, click and close; errors come through BaseAdErrorListener.
 */
package com.melsaro.sdk.core.nativ;

import android.support.annotation.Keep;

import com.melsaro.sdk.core.BaseAdErrorListener;

import java.util.List;

/**
 * 原生模板广告回调，拉取失败回调 onNoAD
 */
@Keep
public interface NativeExpressADListener extends BaseAdErrorListener {

    void onADLoaded(List<NativeExpressADView> adViews);

    void onRenderSuccess(NativeExpressADView adView);

    void onRenderFail(NativeExpressADView adView);

    void onADExposure(NativeExpressADView adView);

    void onADClicked(NativeExpressADView adView);

    void onADClosed(NativeExpressADView adView);
}
