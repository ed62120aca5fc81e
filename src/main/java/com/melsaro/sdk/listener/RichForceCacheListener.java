package com.melsaro.sdk.listener;

/**
 * 富媒体素材强制缓存回调
 */
public interface RichForceCacheListener {
    /**
     * 等待缓存超时
     */
    void onTimeOut();

    /**
     * 全部素材已缓存
     */
    void onAllCached();
}
