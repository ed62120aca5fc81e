/*
 * Playback callbacks for a self-rendered video ad: init, loading, loaded with its duration, ready,
 * start, pause, completion or an ADError.
 */
package com.melsaro.sdk.core.nativ;

import android.support.annotation.Keep;

import com.melsaro.sdk.util.ADError;

/**
 * 自渲染视频广告的播放回调
 */
@Keep
public interface NativeADMediaListener {

    void onVideoInit();

    void onVideoLoading();

    void onVideoLoaded(int videoDuration);

    void onVideoReady();

    void onVideoStart();

    void onVideoPause();

    void onVideoCompleted();

    void onVideoError(ADError error);
}
