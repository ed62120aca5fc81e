package com.melsaro.sdk.listener;

/**
 * 视频播放进度回调
 */
public interface VideoProgressListener {
    /**
     * @param percent  播放进度百分比
     * @param position 已播放时长，毫秒
     * @param duration 视频总时长，毫秒
     */
    void opProgress(int percent, long position, long duration);
}
