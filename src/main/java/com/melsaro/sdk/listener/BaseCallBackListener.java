/*
 * A callback with no arguments; the video player uses one for exposure reporting.
 */
package com.melsaro.sdk.listener;

/**
 * 无参数回调
 */
public interface BaseCallBackListener {
    void call();
}
