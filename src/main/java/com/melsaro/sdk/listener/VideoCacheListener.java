/*
 * Callback for when video pre-caching has completed; @Keep preserves it under shrinking.
 */
package com.melsaro.sdk.listener;

import android.support.annotation.Keep;

/**
 * 视频预缓存回调
 */
@Keep
public interface VideoCacheListener {
    void cacheCompleted();
}
