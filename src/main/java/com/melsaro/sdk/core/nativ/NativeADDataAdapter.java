/*
 * Presents one AdModel as a self-rendered native ad. Field getters return "", 0, false or null
 * when the model is null. bindAdToView attaches touch listeners that report a finger-up as a click
 * through AdController. bindMediaView sets up a MyVideoPlayer and places it in a MediaView at
 * 16:9. The exposed flag is shared by the video ready callback and onPicADExposure, so exposure is
 * handled only once per instance. The constructor registers lifecycle callbacks that pause and
 * resume the player with its own activity, destroy undoes the registrations, and preCacheVideo
 * downloads the video through a proxy cache and reports completion.
 */
package com.melsaro.sdk.core.nativ;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.config.VideoOption;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.widget.BaseVideoListener;
import com.melsaro.sdk.core.widget.MediaView;
import com.melsaro.sdk.core.widget.NativeAdContainer;
import com.melsaro.sdk.listener.BaseCallBackListener;
import com.melsaro.sdk.listener.VideoCacheListener;
import cn.jzvd.Jzvd;
import com.melsaro.sdk.thirdParty.jzvideo.MyVideoPlayer;
import com.melsaro.sdk.thirdParty.videocache.CacheListener;
import com.melsaro.sdk.thirdParty.videocache.HttpProxyCacheServer;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.ADLog;
import com.melsaro.sdk.util.BSUtil;
import com.melsaro.sdk.util.CacheUtil;
import com.melsaro.sdk.util.Constants;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信息流自渲染广告数据对象，提供广告信息字段、点击绑定、视频播放及提前缓存
 */

public class NativeADDataAdapter implements NativeADData, Application.ActivityLifecycleCallbacks,
        CacheListener {

    AdModel adModel;
    AdController adController;
    private Activity activity;
    private Application application;
    private NativeADImp nativeADImp;
    /**
     * Only ever set to true; both the video ready callback and onPicADExposure check it first.
     */
    private boolean exposed = false;    //是否曝光
    private MyVideoPlayer videoPlayer;  //视频播放控件

    HashMap<String, Integer> indexMap = new HashMap<>();
    public Map<String, String> ext = new HashMap<>();   //ext 字段参数列表，destroy 时清空

    private NativeADMediaListener mediaListener;
    NativeADEventListener eventListener;
    NativeAdContainer adContainer;

    //缓存相关
    private HttpProxyCacheServer proxyCacheServer;  //缓存代理
    private String videoUrl;    //视频缓存url
    private VideoCacheListener cacheListener;   //缓存监听
    /**
     * Guards onCacheAvailable so the listener hears about completion once, even if the proxy
     * reports 100 percent repeatedly.
     */
    private boolean cacheCompleted = false;     //缓存是否完成

    /**
     * Any failure here, including a null activity, is swallowed and leaves application,
     * adController and videoPlayer null. Lifecycle registration comes last, so it only happens
     * once the controller and player were built.
     */
    public NativeADDataAdapter(Activity activity, @NonNull AdModel adModel, NativeADImp nativeADImp) {
        this.activity = activity;
        this.adModel = adModel;
        this.nativeADImp = nativeADImp;

        try {
            application = activity.getApplication();
            adController = new AdController(activity);
            videoPlayer = new MyVideoPlayer(activity);
            application.registerActivityLifecycleCallbacks(this);   //注册生命周期
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs and returns true when the model is null; callers use this to pick their fallback return
     * value.
     */
    private boolean isAdInvalid() {
        if (adModel == null) {
            ADLog.e("广告数据异常，未获取到广告信息");
            return true;
        }
        return false;
    }

    /**
     * The listener is told first, then AdController.handleAdError runs with the activity whether
     * or not a listener is set.
     */
    private void dispatchError(ADError error) {
        if (eventListener != null) {
            eventListener.onADError(error);
        }
        AdController.handleAdError(activity, error);
    }

    /**
     * Each call builds a new listener with its own coordinate fields, so every bound view tracks
     * its own gesture. Returning false leaves the event unconsumed, so the view's own touch
     * handling still runs.
     */
    private View.OnTouchListener createTouchListener() {
        return new View.OnTouchListener() {
            View itemView;                  //互动区控件
            float onTouchDownX, onTouchDownY, onTouchUpX, onTouchUpY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                itemView = v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        onTouchDownX = event.getX();
                        onTouchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        onTouchUpX = event.getX();
                        onTouchUpY = event.getY();
                        // Only ACTION_UP triggers a click; a gesture that ends another way, such
                        // as ACTION_CANCEL, reports nothing.
                        onViewTouched(itemView);
                        break;
                }
                return false;
            }

            private void onViewTouched(View itemView) {
                if (!checkLayoutVisible(itemView)) {
                    return;
                }
                // Coordinates are truncated toward zero, e.g. a down at (12.7, 30.2) is sent as
                // (12, 30), together with the view's current width and height.
                ClickInfo clickInfo = new ClickInfo(itemView.getWidth(), itemView.getHeight(), (int) onTouchDownX, (int) onTouchDownY, (int) onTouchUpX, (int) onTouchUpY);
                // Success notifies onADClicked; failure is logged and goes through dispatchError;
                // the landing-page callbacks are ignored.
                adController.onAdClick(nativeADImp, adModel, itemView, clickInfo, new AdClickListener() {
                    @Override
                    public void onAdClick(ClickUrl clickUrl) {
                        if (null != eventListener) {
                            eventListener.onADClicked();
                        }
                    }

                    @Override
                    public void onAdClickFail(ADError error) {
                        ADLog.e(ADError.getErrorMessage(error));
                        dispatchError(error);
                    }

                    @Override
                    public void onLpClosed() {
                    }

                    @Override
                    public void onLpStart(String link) {

                    }

                    @Override
                    public void onPageIn() {

                    }

                    @Override
                    public void onPageOut() {
                    }
                });
                /*异常消息已回调*/
            }
        };
    }

    /*空指针和不可见时回调错误*/
    private boolean checkLayoutVisible(View secureLayout) {
        // The 402 error is built on every call but dispatched only when the view is null or its
        // own visibility flag is not VISIBLE; the views above it are not checked.
        ADError error = ADError.parseErr(402);
        if (secureLayout == null || secureLayout.getVisibility() != View.VISIBLE) {
            ADLog.e("非法的布局：未使用包裹布局或包裹布局不可见。");
            dispatchError(error);
            return false;
        }
        return true;
    }

    @Override
    public String getTitle() {
        if (isAdInvalid()) {
            return "";
        }
        return adModel.title;
    }

    @Override
    public String getDesc() {
        if (isAdInvalid()) {
            return "";
        }
        return adModel.desc;
    }

    @Override
    public String getADSource() {
        if (isAdInvalid()) {
            return "";
        }
        return adModel.adsource;
    }

    @Override
    public String getADSourceLogo() {
        if (isAdInvalid()) {
            return "";
        }
        return adModel.source_logo;
    }

    @Override
    public String getIconUrl() {
        if (isAdInvalid()) {
            return "";
        }
        return adModel.logo;
    }

    @Override
    public String getImgUrl() {
        if (isAdInvalid()) {
            return "";
        }

        // Returns the first image, or "" when the list is null or empty.
        if (null != adModel.image) {
            if (adModel.image.size() != 0) {
                return adModel.image.get(0);
            }
        }
        return "";
    }

    @Override
    public String getVideoImage() {
        if (isAdInvalid()) {
            return "";
        }
        return adModel.videoimage;
    }

    @Override
    public int getAdPatternType() {
        // No model check here; a null model is passed straight to AdController.
        return AdController.getAdPatternType(adModel);
    }

    @Override
    public List<String> getImgList() {
        if (isAdInvalid()) {
            // Unlike the String getters, a missing model gives null rather than an empty value.
            return null;
        }
        return adModel.image;
    }

    @Override
    public boolean isAppAd() {
        if (isAdInvalid()) {
            return false;
        }
        // An app ad is one whose action equals the download action constant.
        return adModel.action == Constants.AD_ACTION_DOWNLOAD;
    }

    @Override
    public boolean isVideo() {
        if (isAdInvalid()) {
            return false;
        }
        // Only the two feed video creative types count as video.
        switch (adModel.creative_type) {
            case Constants.CREATIVE_TYPE_FEED_VIDEO:
            case Constants.CREATIVE_TYPE_FEED_1VIDEO_1ICON:
                return true;
            default:
                return false;
        }
    }

    @Override
    public long getVideoDuration() {
        // The result is ignored, so this only logs; the duration is still asked of AdController
        // even with a null model.
        isAdInvalid();
        return AdController.getVideoDuration(adModel, videoPlayer);
    }

    @Override
    public int getPictureWidth() {
        if (isAdInvalid()) {
            return 0;
        }
        return adModel.adWidth;
    }

    @Override
    public int getPictureHeight() {
        if (isAdInvalid()) {
            return 0;
        }
        return adModel.adHeight;
    }

    @Override
    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.eventListener = listener;
    }

    @Override
    public void bindAdToView(Context context, NativeAdContainer adContainer, List<View> clickView) {
        // The container is stored before the visibility check, so the later checks in ready() and
        // onPicADExposure use it even if binding stops here. Views that are not VISIBLE at bind
        // time get no listener and are not revisited; a null element throws, is caught, and leaves
        // the earlier views bound.
        try {
            if (isAdInvalid()) {
                return;
            }
            this.adContainer = adContainer;
            if (!checkLayoutVisible(adContainer)) {
                return;
            }
            if (clickView == null || clickView.size() <= 0) {
                return;
            }
            for (View itemView : clickView) {
                if (itemView.getVisibility() != View.VISIBLE) {
                    continue;
                }
                itemView.setOnTouchListener(createTouchListener());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定视频播放控件，请在 startVideo() 前调用
     */
    @Override
    public void bindMediaView(final MediaView view, VideoOption videoOption, final NativeADMediaListener listener) {
        // Calling again replaces mediaListener and re-initialises the same player instance.
        try {
            if (isAdInvalid()) {
                return;
            }

            mediaListener = listener;

            // Each player event is forwarded to mediaListener, read when the event fires, so the
            // latest bound listener receives it.
            BaseVideoListener videoListener = new BaseVideoListener() {
                @Override
                public void init() {//播放器创建完成//
                    if (mediaListener != null) {
                        mediaListener.onVideoInit();
                    }
                }

                @Override
                public void loading() {//缓冲中//
                    if (mediaListener != null) {
                        mediaListener.onVideoLoading();
                    }
                }

                @Override
                public void loaded() {//缓冲完成//
                    int duration;
                    if (videoPlayer == null) {
                        duration = 0;
                    } else {
                        // The player's duration is cast to int; with no player the reported value
                        // is 0.
                        duration = (int) videoPlayer.getDuration();
                    }
                    if (mediaListener != null) {
                        mediaListener.onVideoLoaded(duration);
                    }
                }

                @Override
                public void ready(long total) {//准备就绪//
                    if (mediaListener != null) {
                        mediaListener.onVideoReady();
                    }
                    // && short-circuits: if the media view fails, the container is not checked, so
                    // only one 402 error is dispatched.
                    if (checkLayoutVisible(view) && checkLayoutVisible(adContainer)) {     //secureLayout 非法回调onError
                        // Exposure is reported here directly to the listener and the shared flag
                        // blocks any second report.
                        if (eventListener != null && !exposed) {
                            eventListener.onADExposed();
                            exposed = true;
                        }
                    }
                }

                @Override
                public void start() {
                    if (mediaListener != null) {
                        mediaListener.onVideoStart();
                    }
                }

                @Override
                public void pause() {
                    if (mediaListener != null) {
                        mediaListener.onVideoPause();
                    }
                }

                @Override
                public void complete() {
                    if (mediaListener != null) {
                        mediaListener.onVideoCompleted();
                    }
                }

                @Override
                public void error(ADError error) {
                    if (mediaListener != null) {
                        mediaListener.onVideoError(error);
                    }
                }
            };

            // A null option falls back to the SDK default option.
            if (videoOption == null) {
                videoOption = BSUtil.getDefaultVideoOption();
            }
            boolean autoPlayMuted = videoOption.isAutoPlayMuted();
            int policy = videoOption.getPolicy();
            // Whether to auto-play is decided by the controller from the activity and the option's
            // policy.
            final boolean autoPlay = adController.isADAutoPlay(activity, policy);//自动播放逻辑判断

            // The cache is set up before the player receives its data.
            videoPlayer.initCache(activity);//播放视频前初始化cache,用于缓存

            // In dev mode the init is posted with zero delay to the Handler of the current
            // thread's Looper, so it runs on a later pass of that loop instead of immediately.
            if (nativeADImp.isDev()) {  //是否为模拟调试模式
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh touch listener is passed, so touches on the video also go
                        // through the click report.
                        videoPlayer.initCustomizeNativeData(adController, nativeADImp, adModel, autoPlayMuted, autoPlay, videoListener, createTouchListener());
                    }
                }, 0);
            } else {
                videoPlayer.initCustomizeNativeData(adController, nativeADImp, adModel, autoPlayMuted, autoPlay, videoListener, createTouchListener());
            }

            // Posting to the view defers the work until after layout, when getMeasuredWidth has a
            // value.
            view.post(new Runnable() {  //将videoView添加到指定的显示视图中
                @Override
                public void run() {
                    final int viewW = view.getMeasuredWidth();
                    // Height is 9/16 of the width, rounded: a 1080 px width gives 607.5 + 0.5 =
                    // 608.
                    int viewH = (int) (viewW * 9d / 16d + 0.5); //转换四舍五入
                    int childCount = view.getChildCount();
                    if (childCount > 0) {
                        // Existing children, including a player from an earlier bind, are removed
                        // so players do not stack.
                        view.removeAllViews();
                    }
                    view.addView(videoPlayer, viewW, viewH);
                    // The player is marked for exposure only if both layouts pass; each failing
                    // check still dispatches its 402 error.
                    videoPlayer.setNeedExpose(checkLayoutVisible(view) && checkLayoutVisible(adContainer));
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        // Unregisters the lifecycle callbacks, releases the player, detaches the cache listener,
        // empties the container (including any views the host put there) and clears ext.
        try {   //释放资源，必要调用
            if (null != application) {
                application.unregisterActivityLifecycleCallbacks(this);
            }
            if (videoPlayer != null) {
                videoPlayer.destroy();
            }
            if (proxyCacheServer != null) {
                proxyCacheServer.unregisterCacheListener(NativeADDataAdapter.this);
            }
            if (null != adContainer) {
                adContainer.removeAllViews();
            }
            if (null != ext) {
                ext.clear();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频播放，未开始或已播放完成时重新开始，否则恢复播放
     */
    @Override
    public void startVideo() {
        try {
            if (videoPlayer != null) {
                // From the idle or auto-completed state the video starts from the beginning; in
                // any other state it resumes.
                if (videoPlayer.state == Jzvd.STATE_NORMAL || videoPlayer.state == Jzvd.STATE_AUTO_COMPLETE) {
                    videoPlayer.startVideo();
                } else {
                    videoPlayer.resumeVideo();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频暂停
     */
    @Override
    public void pauseVideo() {
        if (videoPlayer != null) {
            videoPlayer.pauseVideo();
        }
    }

    /**
     * 视频暂停恢复
     */
    @Override
    public void resumeVideo() {
        if (videoPlayer != null) {
            videoPlayer.resumeVideo();
        }
    }

    /**
     * 停止播放
     */
    @Override
    public void stopVideo() {
        if (videoPlayer != null) {
            videoPlayer.stopVideo();
        }
    }

    /**
     * 如果广告包含视频，可以提供提前缓冲视频的接口，以便视频能够更快速的播放，提供更好的用户体验。
     */
    @Override
    public void preCacheVideo(VideoCacheListener cacheListener) {

        try {
            // The listener is stored before the model check, so a failed call still replaces the
            // previous one.
            this.cacheListener = cacheListener;
            if (isAdInvalid()) {
                ADLog.e("广告数据异常，提前缓存失败");
                return;
            }

            proxyCacheServer = CacheUtil.getVideoProxy(activity);
            //注册回调 缓存大小、百分比、url
            videoUrl = adModel.vurl;
            // Registering before the cached check and preCache lets progress from the download
            // arrive in onCacheAvailable.
            proxyCacheServer.registerCacheListener(NativeADDataAdapter.this, videoUrl);

            // An already cached URL reports completion at once and starts no download.
            if (proxyCacheServer.isCached(videoUrl)) {  //判断是否已被缓存
                ADLog.high("缓存过得资源");
                ADLog.dd("originalUrl : " + videoUrl);
                if (null != cacheListener) {
                    cacheListener.cacheCompleted();
                }
                return;
            }

            CacheUtil.preCache(proxyCacheServer, videoUrl);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频静音调用
     *
     * @param isMute 是否静音
     */
    @Override
    public void setVideoMute(boolean isMute) {
        if (videoPlayer != null) {
            videoPlayer.muteVideo(isMute);
        }
    }

    /**
     * 获取视频当前播放位置
     */
    @Override
    public int getVideoCurrentPosition() {
        if (videoPlayer != null) {
            // Position is cast to int; 0 when there is no player.
            return (int) videoPlayer.getCurrentPositionWhenPlaying();
        }
        return 0;
    }

    @Override
    public void onPicADExposure() {
        try {
            if (isAdInvalid()) {
                return;
            }

            // The flag is set even when the container check fails, so a later call does not retry
            // the exposure report.
            if (!exposed) {//判断静态图广告是否已曝光(曝光一次)
                if (checkLayoutVisible(adContainer)) {
                    // For picture ads, exposure goes through the controller's onAdShow, which
                    // calls back to notify the listener.
                    adController.onAdShow(nativeADImp, adModel, new BaseCallBackListener() {
                        @Override
                        public void call() {
                            if (eventListener != null) {
                                eventListener.onADExposed();
                            }
                        }
                    });
                }
                exposed = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 缓存回调
     *
     * @param cacheFile   缓存文件
     * @param url         原始url
     * @param percentsBuf 缓存百分比
     */
    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsBuf) {

        // Intermediate percentages are ignored, and the url is not compared with videoUrl.
        if (percentsBuf == 100 && !cacheCompleted) {
            cacheCompleted = true;
            ADLog.simple("自渲染视频提前缓存完成");
            if (null != cacheListener) {
                cacheListener.cacheCompleted();
            }
        }

    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            ADLog.dd("onActivityResumed :" + activity.getLocalClassName());
            // Only the activity passed to the constructor resumes the player; other activities in
            // the app are ignored.
            if (activity == this.activity) {
                Jzvd.goOnPlayOnResume();
                resumeVideo();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        try {
            ADLog.dd("onActivityPaused :" + activity.getLocalClassName());
            // Pauses through Jzvd's static calls and then this player, again only for the owning
            // activity.
            if (activity == this.activity) {
                Jzvd.clearSavedProgress(activity, null);
                Jzvd.goOnPlayOnPause();
                pauseVideo();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
        ADLog.dd("onActivityDestroyed :" + activity.getLocalClassName() + "  reg act = " + this.activity.getLocalClassName());
        // Destroying the owning activity triggers destroy, which also removes this lifecycle
        // registration.
        if (activity == this.activity) {
            destroy();
        }
    }

}
