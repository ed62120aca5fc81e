/*
 * The interface a self-rendered ad presents to the host: getters for its text, image and video
 * facts, plus the calls the host makes to bind its container, clickable views and media view, to
 * drive and cache video playback, and to report picture exposure. The host lays out the ad itself
 * from these values and then binds its views.
 */
package com.melsaro.sdk.core.nativ;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.View;

import com.melsaro.sdk.core.config.VideoOption;
import com.melsaro.sdk.core.widget.MediaView;
import com.melsaro.sdk.core.widget.NativeAdContainer;
import com.melsaro.sdk.listener.VideoCacheListener;

import java.util.List;

/**
 * 自渲染广告数据：广告信息、点击绑定、视频控制与提前缓存
 */
@Keep
public interface NativeADData {

    String getTitle();

    String getDesc();

    String getADSource();

    String getADSourceLogo();

    String getIconUrl();

    String getImgUrl();

    String getVideoImage();

    int getAdPatternType();

    List<String> getImgList();

    boolean isAppAd();

    boolean isVideo();

    long getVideoDuration();

    int getPictureWidth();

    int getPictureHeight();

    /**
     * The event listener is supplied separately from view binding.
     */
    void setNativeAdEventListener(NativeADEventListener listener);

    /**
     * 绑定广告容器与可点击的视图
     */
    void bindAdToView(Context context, NativeAdContainer adContainer, List<View> clickView);

    /**
     * 绑定视频播放控件，请在 startVideo() 前调用
     */
    void bindMediaView(MediaView view, VideoOption videoOption, NativeADMediaListener listener);

    void destroy();

    void startVideo();

    void pauseVideo();

    void resumeVideo();

    void stopVideo();

    void preCacheVideo(VideoCacheListener cacheListener);

    void setVideoMute(boolean isMute);

    int getVideoCurrentPosition();

    /**
     * 图片广告展示后调用，上报曝光
     */
    void onPicADExposure();
}
