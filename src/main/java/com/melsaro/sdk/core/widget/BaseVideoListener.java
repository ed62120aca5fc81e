package com.melsaro.sdk.core.widget;

import com.melsaro.sdk.util.ADError;

/**
 * 广告视频播放状态回调，由 MyVideoPlayer 按播放器状态依次调用
 */
public interface BaseVideoListener {
    //播放器数据设置完成
    void init();

    //开始缓冲
    void loading();

    //缓冲完成
    void loaded();

    //准备就绪，duration 为视频总时长，毫秒
    void ready(long duration);

    //开始播放（暂停后恢复也会回调）
    void start();

    void pause();

    void complete();

    void error(ADError adError);
}
