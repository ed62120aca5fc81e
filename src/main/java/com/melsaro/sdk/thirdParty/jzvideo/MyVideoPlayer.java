/*
 * Wraps the JzvdStd player for ad video. Each init method for an ad format sets the mute and
 * start-button flags. setupData then stores the controller, ad and model, sends the url through
 * the cache proxy when initCache has supplied one, and sets the cover. Player state callbacks go
 * on to the BaseVideoListener. The first playing state reports video start and exposure, and
 * progress reports the 25, 50 and 75 percent marks, each at most once per player object. destroy
 * clears both listeners before stopping.
 */
package com.melsaro.sdk.thirdParty.jzvideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.BaseAd;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.widget.BaseVideoListener;
import com.melsaro.sdk.listener.BaseCallBackListener;
import com.melsaro.sdk.listener.VideoProgressListener;
import com.melsaro.sdk.thirdParty.videocache.HttpProxyCacheServer;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.ADLog;
import com.melsaro.sdk.util.ADStringUtil;
import com.melsaro.sdk.util.CacheUtil;

import cn.jzvd.JzvdStd;

/**
 * 广告视频播放器：JzvdStd 去掉播放控制栏，按播放器状态回调 BaseVideoListener，
 * 上报视频开始、1/4、1/2、3/4、完成和曝光，视频经缓存代理播放。
 */
public class MyVideoPlayer extends JzvdStd {

    private String logTag = "[MyVideoPlayer] ";

    private AdController adController;
    private BaseAd baseAd;
    private AdModel adModel;
    //激励视频没有BaseAd，曝光时用请求返回的时间戳
    private long responseTimeStamp;
    private BaseVideoListener videoListener;
    private VideoProgressListener progressListener;
    /**
     * Stays null unless initCache ran first and got the shared proxy; initCache has to come before
     * an init method for the url to be proxied.
     */
    private HttpProxyCacheServer proxy;

    private boolean muted = false;
    /**
     * Read only when play first starts, so changing it after that has no effect on exposure.
     */
    private boolean needExpose = true;
    //信息流由用户控制播放，保留开始按钮
    private boolean showStartButton = false;

    /**
     * These flags let each tracking report fire at most once per player object. Nothing in this
     * class resets them, so replaying after stopVideo sends no new start or quartile reports.
     */
    private boolean startReported = false;
    private boolean firstReported = false;
    private boolean midReported = false;
    private boolean thirdReported = false;

    public MyVideoPlayer(Context context) {
        super(context);
    }

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 播放前初始化缓存代理，视频地址经代理播放并缓存
     */
    public void initCache(Activity activity) {
        try {
            proxy = CacheUtil.getVideoProxy(activity);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 开屏视频：静音自动播放，加载期间显示占位图
     */
    public void initSplashData(AdController adController, BaseAd baseAd, AdModel adModel, Drawable holderDrawable,
                               BaseVideoListener listener, View.OnTouchListener touchListener) {
        muted = true;
        setupData(adController, baseAd, adModel, holderDrawable, listener, touchListener);
        // Starts at once; the muted flag takes effect when the media is prepared, through
        // onPrepared.
        startVideo();
    }

    /**
     * 开屏swipe富媒体：只设置数据，滑动后由调用方开始播放
     */
    public void initRichSplashData(AdController adController, BaseAd baseAd, AdModel adModel) {
        muted = true;
        // No listener or touch handler is attached here, so state changes reach no
        // BaseVideoListener unless setVideoListener is called later.
        setupData(adController, baseAd, adModel, null, null, null);
    }

    /**
     * 视频前贴片：由调用方开始播放
     */
    public void initPrerollData(AdController adController, BaseAd baseAd, AdModel adModel,
                                BaseVideoListener listener, View.OnTouchListener touchListener) {
        setupData(adController, baseAd, adModel, null, listener, touchListener);
    }

    /**
     * 自渲染视频
     */
    public void initCustomizeNativeData(AdController adController, BaseAd baseAd, AdModel adModel, boolean mute,
                                        boolean autoPlay, BaseVideoListener listener, View.OnTouchListener touchListener) {
        initFeedData(adController, baseAd, adModel, mute, autoPlay, listener, touchListener);
    }

    /**
     * 信息流模板视频
     */
    public void initFeedData(AdController adController, BaseAd baseAd, AdModel adModel, boolean mute,
                             boolean autoPlay, BaseVideoListener listener, View.OnTouchListener touchListener) {
        muted = mute;
        // Lets setAllControlsVisiblity pass the player's start-button visibility through instead
        // of hiding it.
        showStartButton = true;
        setupData(adController, baseAd, adModel, null, listener, touchListener);
        // Without autoPlay the video waits for the start button or for a caller's startVideo.
        if (autoPlay) {
            startVideo();
        }
    }

    /**
     * 插屏视频：自动播放
     */
    public void initInterstitialData(AdController adController, BaseAd baseAd, AdModel adModel, boolean mute,
                                     BaseVideoListener listener, View.OnTouchListener touchListener) {
        muted = mute;
        setupData(adController, baseAd, adModel, null, listener, touchListener);
        startVideo();
    }

    /**
     * 激励视频：自动播放，曝光由播放器上报
     */
    public void initRewardData(Activity activity, long responseTimeStamp, AdModel adModel, boolean mute,
                               BaseVideoListener listener) {
        // Reward ads have no BaseAd, so reportPlayStart sends this timestamp to onAdShow instead.
        this.responseTimeStamp = responseTimeStamp;
        muted = mute;
        // The reward path gets the proxy itself, before setupData reads it.
        initCache(activity);
        // A new AdController is built from the activity, and the null baseAd selects the timestamp
        // branch in reportPlayStart.
        setupData(new AdController(activity), null, adModel, null, listener, null);
        startVideo();
    }

    /**
     * Shared by all init methods. Fields are assigned first so that the state callbacks can see
     * them. Any exception, such as one from a null adModel, is caught and logged, and the player
     * is left without a source.
     */
    private void setupData(AdController adController, BaseAd baseAd, AdModel adModel, Drawable holderDrawable,
                           BaseVideoListener listener, View.OnTouchListener touchListener) {
        try {
            this.adController = adController;
            this.baseAd = baseAd;
            this.adModel = adModel;
            this.videoListener = listener;
            if (touchListener != null) {
                setADOnTouchListener(touchListener);
            }
            String url = adModel.vurl;
            if (proxy != null) {
                // With a proxy, the player reads the proxied address instead of vurl itself, so
                // the video is cached as it plays.
                url = proxy.getProxyUrl(url);
            }
            ADLog.high(logTag + "video url = " + url);
            setUp(url, "", SCREEN_NORMAL);
            loadCover(holderDrawable);
            if (videoListener != null) {
                // Tells the listener the player is set up, before any loading or start callback.
                videoListener.init();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 封面图为素材的 videoimage，加载中显示占位图
     */
    private void loadCover(Drawable holderDrawable) {
        try {
            if (!ADStringUtil.isEmpty(adModel.videoimage)) {
                // The holder drawable, which may be null, shows while Glide loads the remote cover
                // image.
                Glide.with(getContext()).load(adModel.videoimage)
                        .apply(RequestOptions.placeholderOf(holderDrawable)).into(thumbImageView);
            } else if (holderDrawable != null) {
                // Without a cover url the holder itself becomes the cover; with neither, the
                // thumbnail is left unchanged.
                thumbImageView.setImageDrawable(holderDrawable);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void setVideoListener(BaseVideoListener listener) {
        this.videoListener = listener;
    }

    public void setVideoProgressListener(VideoProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * 点击广告的触摸监听，加在视频画面和封面上
     */
    public void setADOnTouchListener(View.OnTouchListener touchListener) {
        // Both the video surface and the cover get the listener, so a touch is handled before and
        // after the first frame.
        textureViewContainer.setOnTouchListener(touchListener);
        thumbImageView.setOnTouchListener(touchListener);
    }

    /**
     * 视频所在布局可见时才上报曝光
     */
    public void setNeedExpose(boolean needExpose) {
        this.needExpose = needExpose;
    }

    public void muteVideo(boolean mute) {
        muted = mute;
        applyVolume();
    }

    private void applyVolume() {
        try {
            // Before media exists there is nothing to set; onPrepared applies the flag later.
            if (mediaInterface != null) {
                // Muted means volume 0 on both channels; otherwise both channels are set to full
                // volume 1.
                float volume = muted ? 0f : 1f;
                mediaInterface.setVolume(volume, volume);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void pauseVideo() {
        try {
            if (state == STATE_PLAYING) {
                // The state change runs before the media pause, so the listener hears pause
                // through onStatePause; only a playing video is paused.
                onStatePause();
                mediaInterface.pause();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void resumeVideo() {
        try {
            if (state == STATE_PAUSE) {
                // Only a paused video resumes. Resuming goes through onStatePlaying, so the
                // listener gets start() again, but the start report does not repeat.
                onStatePlaying();
                mediaInterface.start();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 停止播放并回到初始状态，之后可再次 startVideo
     */
    public void stopVideo() {
        try {
            // Only the current player holds media; starting another one already reset this one.
            if (CURRENT_JZVD == this) {
                releaseAllVideos();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 尺寸变化后重新布局视频画面
     */
    public void refreshLayout() {
        if (textureView != null) {
            textureView.requestLayout();
        }
        requestLayout();
    }

    /**
     * 释放播放器，之后不再回调
     */
    public void destroy() {
        // Listeners are cleared before stopping, so the state changes caused by stopVideo reach no
        // listener.
        videoListener = null;
        progressListener = null;
        stopVideo();
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro,
                                        int thumbImg, int bottomPro, int retryLayout) {
        // Ads show no player controls: only the loading circle, the cover and, for feeds, the
        // start button follow the player's state.
        super.setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, showStartButton ? startBtn : View.INVISIBLE,
                loadingPro, thumbImg, View.INVISIBLE, View.INVISIBLE);
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        if (videoListener != null) {
            videoListener.loading();
        }
    }

    @Override
    public void onPrepared() {
        // Set before super starts the media, so a muted video never plays a sound.
        applyVolume();
        super.onPrepared();
        if (videoListener != null) {
            videoListener.loaded();
            // ready receives the duration the player reports once the media is prepared.
            videoListener.ready(getDuration());
        }
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        // This guard keeps a resume after pause from reporting start or exposure a second time.
        if (!startReported) {
            startReported = true;
            reportPlayStart();
        }
        if (videoListener != null) {
            videoListener.start();
        }
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        if (videoListener != null) {
            videoListener.pause();
        }
    }

    @Override
    public void onStateError() {
        super.onStateError();
        ADLog.e(logTag + "视频播放出错");
        if (videoListener != null) {
            // Errors reach the listener as code 301, so the message becomes "广告素材加载失败：视频播放出错".
            videoListener.error(ADError.parseErr(301, "视频播放出错"));
        }
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        // Video end is reported on every natural completion; no once-only flag applies to it.
        if (adController != null) {
            adController.reportVideoEnd(adModel);
        }
        if (videoListener != null) {
            videoListener.complete();
        }
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
        // Quartile reports go out before the progress listener, which receives the same values
        // unchanged.
        reportQuartile(progress);
        if (progressListener != null) {
            progressListener.opProgress(progress, position, duration);
        }
    }

    /**
     * 首次播放：上报视频开始，需要曝光时上报曝光（同一 AdController 只上报一次）
     */
    private void reportPlayStart() {
        // Without a controller nothing is reported, not even video start.
        if (adController == null) {
            return;
        }
        adController.reportVideoStart(adModel);
        // Video start is reported even when exposure is skipped.
        if (!needExpose) {
            ADLog.high(logTag + "视频布局不可见，不上报曝光");
            return;
        }
        BaseCallBackListener exposeCallBack = new BaseCallBackListener() {
            @Override
            public void call() {
                ADLog.high(logTag + "视频开始播放，曝光完成");
            }
        };
        // A BaseAd selects the ad-based exposure; reward videos, which are built without one, use
        // the response timestamp.
        if (baseAd != null) {
            adController.onAdShow(baseAd, adModel, exposeCallBack);
        } else {
            adController.onAdShow(responseTimeStamp, adModel, exposeCallBack);
        }
    }

    private void reportQuartile(int progress) {
        if (adController == null) {
            return;
        }
        // The checks are independent, so a jump from 10 to 80 percent sends the first, mid and
        // third reports, in that order, from one call.
        if (progress >= 25 && !firstReported) {
            firstReported = true;
            adController.reportVideoFirst(adModel);
        }
        if (progress >= 50 && !midReported) {
            midReported = true;
            adController.reportVideoMid(adModel);
        }
        if (progress >= 75 && !thirdReported) {
            thirdReported = true;
            adController.reportVideoThird(adModel);
        }
    }
}
