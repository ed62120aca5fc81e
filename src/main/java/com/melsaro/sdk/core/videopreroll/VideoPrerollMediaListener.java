/*
 * Per-item playback events, each naming the VideoPrerollADView that raised it; onVideoReady also
 * carries the video's total duration and onVideoError the failure.
 */
package com.melsaro.sdk.core.videopreroll;

import android.support.annotation.Keep;

import com.melsaro.sdk.util.ADError;

/**
 * 视频前贴片广告的播放回调
 */
@Keep
public interface VideoPrerollMediaListener {

    void onVideoInit(VideoPrerollADView adView);

    void onVideoLoading(VideoPrerollADView adView);

    void onVideoReady(VideoPrerollADView adView, long videoDuration);

    void onVideoStart(VideoPrerollADView adView);

    void onVideoPause(VideoPrerollADView adView);

    void onVideoComplete(VideoPrerollADView adView);

    void onVideoError(VideoPrerollADView adView, ADError error);
}
