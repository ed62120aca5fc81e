/*
 * Video playback callbacks for a template ad, each naming the NativeExpressADView concerned: init,
 * loading, ready with a long duration, start, pause, completion and ADError.
 */
package com.melsaro.sdk.core.nativ;

import android.support.annotation.Keep;

import com.melsaro.sdk.util.ADError;

/**
 * 原生模板视频广告的播放回调
 */
@Keep
public interface NativeExpressMediaListener {

    void onVideoInit(NativeExpressADView adView);

    void onVideoLoading(NativeExpressADView adView);

    void onVideoReady(NativeExpressADView adView, long videoDuration);

    void onVideoStart(NativeExpressADView adView);

    void onVideoPause(NativeExpressADView adView);

    void onVideoComplete(NativeExpressADView adView);

    void onVideoError(NativeExpressADView adView, ADError error);
}
