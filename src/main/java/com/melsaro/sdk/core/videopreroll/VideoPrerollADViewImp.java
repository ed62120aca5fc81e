/*
 * Shows one preroll creative, either a cached video player or a Glide-loaded image, inside a fresh
 * container that is added to the parent view, and drives the countdown view shared through the
 * VideoPrerollADImp. Two java.util.Timer threads send what-codes to one handler. Code 2 counts a
 * render timeout down from 6 and fails the item unless showAd() cancels it first. Code 1 counts an
 * image's display time down from 5. Video progress and image ticks both feed updateCountdown(),
 * which reveals the countdown view once the skip delay has passed and prefetches the next item's
 * video. Completion, a tap on the countdown view, a timeout or a load error all lead to
 * renderNextOrClose(), which renders the next item and destroys this one, or closes the whole ad
 * after the last item.
 */
package com.melsaro.sdk.core.videopreroll;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.config.ADSetting;
import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.widget.BaseVideoListener;
import com.melsaro.sdk.listener.BaseCallBackListener;
import com.melsaro.sdk.listener.VideoProgressListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import cn.jzvd.Jzvd;
import com.melsaro.sdk.thirdParty.jzvideo.MyVideoPlayer;
import com.melsaro.sdk.thirdParty.videocache.HttpProxyCacheServer;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.ADLog;
import com.melsaro.sdk.util.BSUtil;
import com.melsaro.sdk.util.CacheUtil;
import com.melsaro.sdk.util.Constants;
import com.melsaro.sdk.util.WeakRefHandler;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Renders one item of a preroll sequence, either a video (creative_type 5) or an image
 * (creative_type 6), into parentView. pos is this item's index in adImp.adViews, and pos + 1 is the item
 * that follows it. Listens to the lifecycle of every activity, so destroy() must run for the
 * Application to drop its reference to this object.
 */
public class VideoPrerollADViewImp implements
        Application.ActivityLifecycleCallbacks {

    /**
     * The activity whose lifecycle callbacks are matched against this reference. It is also the
     * context for the container, player, image view and Glide requests.
     */
    private Activity activity;
    private VideoPrerollADListener adListener;
    private VideoPrerollMediaListener mediaListener;
    private AdModel adModel;
    private RelativeLayout container;
    private HttpProxyCacheServer proxyCache;

    private MyVideoPlayer videoPlayer;
    private ImageView imageView;

    /**
     * Passed to AdController.handleTouchEvent on every touch and cleared in destroy(); only the
     * controller reads or writes its entries.
     */
    private HashMap<String, Integer> tagMap = new HashMap<String, Integer>();

    private VideoPrerollADView adView;
    private VideoPrerollADImp adImp;
    private ViewGroup parentView;
    private AdController adController;

    /**
     * True only when ADSetting reports dev and AdConfigManager reports debug. In that case the
     * video or image start is posted to a new Handler instead of run inline.
     */
    private boolean debugMode;
    /**
     * Set by destroy(). isAdValid() checks it so that no render-fail callback is posted after
     * teardown.
     */
    private boolean destroyed = false;

    /**
     * A cancelled java.util.Timer cannot schedule again, so the cancel methods null both fields
     * and the next start call builds new ones.
     */
    private Timer videoTimer, picTimer;
    private TimerTask videoTimerTask, picTimerTask;
    /**
     * All values are in seconds. A tick fires every tickInterval seconds after a 1 s delay, so the
     * sixth video-timer tick takes timeoutCountdown from 6 to 0, and the fifth image tick takes
     * picCountdown from 5 to 0.
     */
    private int timeoutCountdown = 6, tickInterval = 1, picCountdown = 5;

    /**
     * Set to true by the constructor. When setPreCacheEnabled(false) is called, prepare() does
     * nothing.
     */
    private boolean preCacheEnabled;
    /**
     * Makes sure the fail notification, the 301 error report and the move to the next item happen
     * only once, even if both a load error and a timeout tick reach handleFailure().
     */
    private boolean errorHandled = false;
    protected int pos = 0;

    String logTag = "[VideoPrerollADView] ";


    /**
     * debugMode is computed outside the try block. If any step inside it throws, the exception is
     * only printed and the remaining fields stay null, for example proxyCache when lifecycle
     * registration throws. Later methods then fail inside their own catch blocks.
     */
    public VideoPrerollADViewImp(@NonNull Activity activity, AdModel adModel,
                                 VideoPrerollADImp adImp, VideoPrerollADView adView,
                                 RelativeLayout parentView, VideoPrerollADListener adListener) {
        debugMode = ADSetting.getInstance().isDev()
                && AdConfigManager.getInstance().getIsDebug();
        preCacheEnabled = true;
        try {
            this.activity = activity;
            this.adImp = adImp;
            this.adModel = adModel;
            this.adView = adView;
            this.parentView = parentView;
            this.adListener = adListener;
            adController = new AdController(activity);
            // Registers this object for every activity in the application. destroy() is the only
            // place that unregisters it.
            activity.getApplication().registerActivityLifecycleCallbacks(this);
            proxyCache = CacheUtil.getVideoProxy(this.activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the handler delivers a message, so the countdown fields change there and not on
     * the timer threads. Any throwable is swallowed, and true marks each message as handled.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            try {
                switch (message.what) {
                    // Render timeout tick. It runs for both creative types until showAd() cancels
                    // the timer, which happens on video start or when the image is ready. If
                    // neither happens within about 6 s, the item fails.
                    case 2:
                        timeoutCountdown -= tickInterval;
                        if (timeoutCountdown <= 0) {
                            ADLog.e("视频前贴片页面渲染超时（6s），跳过展示");
                            handleFailure();
                        }
                        break;
                    // Image display tick, sent only by the pic timer, which starts once Glide
                    // reports that the image is ready.
                    case 1:
                        picCountdown = picCountdown - tickInterval;
                        // Example: after the first tick picCountdown is 4, so elapsedMillis = (5 -
                        // 4) * 1000 = 1000. After the fourth tick it is 4000, which is enough to
                        // prepare the next item when skipDelaySeconds is 5.
                        long elapsedMillis = (5 - picCountdown) * 1000;
                        updateCountdown(picCountdown, elapsedMillis);
                        ADLog.high(logTag + "picDuration == " + picCountdown);
                        // The fifth tick, about 5 s after the image loaded, moves on to the next
                        // item or closes the ad; only that tick, so a tick already queued when
                        // destroy() cancelled the timer does not move on again.
                        if (picCountdown == 0) {
                            renderNextOrClose();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Throwable t) {
            }
            return true;
        }
    };

    /**
     * Both timer tasks send their messages here, and messageCallback handles them.
     */
    private Handler handler = new WeakRefHandler(messageCallback);

    /**
     * Called from the image's onResourceReady. The Timer and task are created lazily. The first
     * tick comes 1000 ms after scheduling, then one tick every tickInterval * 1000 ms.
     */
    private void startPicTimer() {
        try {
            if (picTimer == null) {
                picTimer = new Timer();
            }
            if (picTimerTask == null) {
                picTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                };
            }
            picTimer.schedule(picTimerTask,
                    1000, tickInterval * 1000);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * secondsLeft is whole seconds left and elapsedMillis is milliseconds elapsed. Negative
     * secondsLeft is ignored.
     */
    private void updateCountdown(long secondsLeft, long elapsedMillis) {
        try {
            if (secondsLeft >= 0 && adImp != null) {
                TextView countdownView = adImp.countdownView;
                if (countdownView != null) {
                    countdownView.setText(String.format(adImp.countdownFormat, secondsLeft));
                }

                if (elapsedMillis >= (adImp.skipDelaySeconds * 1000)) {
                    if (countdownView != null) {
                        countdownView.bringToFront();
                        countdownView.setVisibility(View.VISIBLE);
                    }
                }
                // This threshold is one second below the one above. With adImp.skipDelaySeconds = 5, the next
                // item's prepare() starts at 4000 ms elapsed and this update runs at 5000 ms.
                // Nothing is prepared when this is the last item.
                if (elapsedMillis >= (adImp.skipDelaySeconds-1) * 1000) {
                    if (adImp.adViews != null && adImp.adViews.size() > pos + 1) {
                        adImp.adViews.get(pos + 1).prepare();
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Called when the video starts or the image is ready. It cancels the render timeout first so
     * the 6 s check stops once something is on screen, then reports exposure through AdController,
     * whose callback forwards it to onADExposure.
     */
    private void showAd() {
        try {
            cancelVideoTimer();
            adController.onAdShow(adImp, adModel, new BaseCallBackListener() {
                @Override
                public void call() {
                    if (adListener != null) {
                        adListener.onADExposure(adView);
                    }
                }
            });

            int realW = parentView.getWidth();
            // Gives a 16:9 box that fills the parent width. Example: with a width of 1080, the
            // height is (1080 / 1280) * 720 = 607.5, truncated to 607. A parent that has not been
            // laid out yet gives width 0 and therefore height 0.
            int realH = (int) ((realW / 1280.0f) * 720.0);
            BSUtil.reSizeLayout(container, realW, realH, RelativeLayout.CENTER_IN_PARENT);

            adController.addAdResourceText(container, adModel);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards every touch event to the controller. onADClicked fires only when the controller
     * invokes the callback, so the controller decides what counts as a click.
     */
    private void handleTouch(View view, MotionEvent motionEvent) {
        try {
            adController.handleTouchEvent(tagMap, motionEvent, adModel, view, new BaseCallBackListener() {
                @Override
                public void call() {
                    if (adListener != null) {
                        adListener.onADClicked(adView);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Started at the end of render() for both creative types, after onRenderSuccess has already
     * been reported.
     */
    private void startVideoTimer() {
        try {
            if (videoTimer == null) {
                videoTimer = new Timer();
            }
            if (videoTimerTask == null) {
                videoTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                };
            }
            videoTimer.schedule(videoTimerTask,
                    1000, tickInterval * 1000);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Timer.cancel stops the timer thread and purge drops cancelled tasks. A tick that the handler
     * has already queued is still delivered.
     */
    private void cancelVideoTimer() {
        try {
            if (videoTimer != null) {
                videoTimer.cancel();
                videoTimer.purge();
                videoTimer = null;
            }
            if (videoTimerTask != null) {
                videoTimerTask.cancel();
                videoTimerTask = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Same teardown as cancelVideoTimer, applied to the image display timer.
     */
    private void cancelPicTimer() {
        try {
            if (picTimer != null) {
                picTimer.cancel();
                picTimer.purge();
                picTimer = null;
            }
            if (picTimerTask != null) {
                picTimerTask.cancel();
                picTimerTask = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The item at pos is the last one when pos + 1 equals the list size. Example: with 3 items,
     * pos 2 closes the ad, while pos 0 renders item 1. The next item is rendered before this one
     * is destroyed. Because destroy() then hides the shared countdown view, it stays hidden until
     * the next item's updateCountdown reveals it.
     */
    private void renderNextOrClose() {
        ADLog.simple(logTag + "当前共" + adImp.adViews.size() + "个贴片广告");
        if (pos + 1 == adImp.adViews.size()) {
            ADLog.simple(logTag + "最后一个贴片结束，关闭广告");
            adImp.closeAd();
        } else {
            try {
                ADLog.simple(logTag + "第" + (pos + 1) + "个贴片结束，渲染下一个");
                adImp.adViews.get(pos + 1).render();
                destroy();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * The guarded block runs once per instance. destroy() runs on every call, so a later timeout
     * tick or load error only repeats the teardown.
     */
    private void handleFailure() {
        try {
            if (!errorHandled) {
                errorHandled = true;
                notifyRenderFail();
                AdController.handleAdError(activity, ADError.parseErr(301));
                renderNextOrClose();
            }
            destroy();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * The listener is captured before posting, because handleFailure() runs destroy(), which
     * clears adListener, before the post executes.
     */
    private void notifyRenderFail() {
        try {
            if (isAdValid()) {
                final VideoPrerollADListener listener = adListener;
                parentView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRenderFail(adView);
                        }
                    }
                });
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * False once this item or the whole ad has been destroyed, or when there is no parent to post
     * to.
     */
    private boolean isAdValid() {
        try {
            return (adImp != null && !adImp.isADDestroyed && parentView != null
                    && !destroyed);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    /**
     * Package-private, so only classes in the same package can turn off the early video download.
     */
    void setPreCacheEnabled(boolean enabled) {
        this.preCacheEnabled = enabled;
    }

    public void setMediaListener(VideoPrerollMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /**
     * 提前预加载
     */
    public void prepare() {
        try {
            // Only video creatives are fetched ahead of time; for an image item this method does
            // nothing.
            if (adModel.creative_type != Constants.CREATIVE_TYPE_VIDEO_PREROLL_VIDEO) return;
            if (!preCacheEnabled) return;

            final String originalUrl = adModel.vurl;
            // Asks the proxy cache whether the URL is already stored. If it is not,
            // CacheUtil.preCache starts the download so that playback can later read from the
            // cache.
            boolean isCached = proxyCache.isCached(originalUrl);
            if (!isCached) {
                ADLog.high(logTag + "开始提前下载第" + (pos+1) + "个贴片的素材");
                CacheUtil.preCache(proxyCache, originalUrl);
            } else {
                ADLog.dd("originalUrl : " + originalUrl);
                ADLog.high(logTag + "已缓存的资源");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * 渲染
     */
    public void render() {
        try {
            // A true result from isADNotReady sends the item straight to handleFailure().
            if (!adController.isADNotReady(this, adModel, Constants.ADTYPE_VIDEO_PREROLL, null)) {
                // A new container is created on each render, so the earlier parent check only
                // matters if this container has already been attached somewhere.
                container = new RelativeLayout(activity);
                int creativeType = adModel.creative_type;
                if (creativeType == Constants.CREATIVE_TYPE_VIDEO_PREROLL_VIDEO) {
                    videoPlayer = new MyVideoPlayer(activity);
                    // Maps player events to listener callbacks and ad flow. start shows the ad and
                    // cancels the timeout, complete advances to the next item, and error fails the
                    // item.
                    final BaseVideoListener videoListener = new BaseVideoListener() {

                        @Override
                        public void init() {
                            ADLog.simple(logTag + "onVideoInit");
                            if (mediaListener != null) {
                                mediaListener.onVideoInit(adView);
                            }
                        }

                        @Override
                        public void loading() {
                            ADLog.simple(logTag + "onVideoLoading");
                            if (mediaListener != null) {
                                mediaListener.onVideoLoading(adView);
                            }
                        }

                        @Override
                        public void loaded() {
                            ADLog.simple(logTag + "onVideoLoaded");
                        }

                        @Override
                        public void ready(long videoDuration) {
                            ADLog.simple(logTag + "onVideoReady");
                            ADLog.high(logTag + "videoDuration =" + videoDuration + "  adModel.duration" + adModel.duration);
                            if (mediaListener != null) {
                                mediaListener.onVideoReady(adView, videoDuration);
                            }
                        }

                        @Override
                        public void start() {
                            ADLog.simple(logTag + "onVideoStart");
                            // showAd() runs before onVideoStart, so exposure is reported and the
                            // timeout is cancelled before the media listener hears of the start.
                            showAd();
                            if (mediaListener != null) {
                                mediaListener.onVideoStart(adView);
                            }
                        }

                        @Override
                        public void pause() {
                            ADLog.simple(logTag + "onVideoPause");
                            if (mediaListener != null) {
                                mediaListener.onVideoPause(adView);
                            }
                        }

                        @Override
                        public void complete() {
                            ADLog.simple(logTag + "onVideoComplete");
                            // Reported before renderNextOrClose, whose destroy() clears the listener.
                            if (mediaListener != null) {
                                mediaListener.onVideoComplete(adView);
                            }

                            renderNextOrClose();
                        }

                        @Override
                        public void error(ADError adError) {
                            ADLog.simple(logTag + "onVideoError");
                            if (mediaListener != null) {
                                mediaListener.onVideoError(adView, adError);
                            }
                            handleFailure();
                        }
                    };

                    // Returns false so the player still receives each event after the controller
                    // has inspected it.
                    final View.OnTouchListener touchListener = new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            handleTouch(view, motionEvent);
                            return false;
                        }
                    };

                    videoPlayer.initCache(activity);
                    videoPlayer.setVideoProgressListener(new VideoProgressListener() {
                        @Override
                        public void opProgress(int duration, long current, long totalDuration) {
                            // The 450 ms is added before rounding to whole seconds. Example: total
                            // 15000 and current 3200 gives 12250 ms, which rounds to 12. With 100
                            // ms left, 550 rounds to 1. With 49 ms left, 499 rounds to 0.
                            long remainDuration = (totalDuration - current + 450);
                            remainDuration = Math.round(remainDuration / 1000.0f);
                            ADLog.dd("剩余时间 == " + remainDuration);

                            // The playback position is passed as elapsed time, so the countdown
                            // reveal and the next item's prefetch follow the actual playback
                            // position.
                            updateCountdown(remainDuration, current);
                        }
                    });

                    if (debugMode) {
                        // A new Handler() binds to the current thread's Looper. With delay 0,
                        // player setup runs only after render() has added the container and
                        // reported success.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                videoPlayer.initPrerollData(adController, adImp, adModel, videoListener, touchListener);
                                videoPlayer.startVideo();
                            }
                        }, 0);
                    } else {
                        videoPlayer.initPrerollData(adController, adImp, adModel, videoListener, touchListener);
                        videoPlayer.startVideo();
                    }


                    container.addView(videoPlayer, BSUtil.initRelCenterLP());
                } else if (creativeType == Constants.CREATIVE_TYPE_VIDEO_PREROLL_IMAGE) {
                    imageView = new ImageView(activity);
                    // FIT_XY stretches the image to the view bounds, and setAdjustViewBounds caps
                    // those bounds at the screen size.
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    try {
                        imageView.setMaxWidth(BSUtil.getScreenSize(activity).x);
                        imageView.setMaxHeight(BSUtil.getScreenSize(activity).y);
                        imageView.setAdjustViewBounds(true);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    imageView.setClickable(true);
                    final RequestListener<Drawable> listener = new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            handleFailure();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The 5 s display countdown starts when the image is ready. showAd()
                            // then cancels the render timeout.
                            startPicTimer();
                            showAd();
                            return false;
                        }
                    };
                    // Only the first image is used. An empty image list throws, and the outer
                    // catch reports the error and fails the item.
                    final String picPath = CacheUtil.checkOutPicCachedResource(
                            activity, adModel.image.get(0));

                    if (debugMode) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(activity).load(picPath).listener(listener).into(imageView);
                            }
                        }, 0);
                    } else {
                        try {
                            Glide.with(activity).load(picPath).listener(listener).into(imageView);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    imageView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            handleTouch(view, motionEvent);
                            return false;
                        }
                    });

                    container.addView(imageView, BSUtil.initRelCenterLP());
                }

                // Detaches the container from any previous parent, since addView on a view that
                // already has a parent throws IllegalStateException.
                if (container.getParent() != null) {
                    ((ViewGroup) container.getParent()).removeView(container);
                }

                parentView.addView(container);

                if (adListener != null) {
                    adListener.onRenderSuccess(adView);
                }

                // The timeout keeps running after onRenderSuccess. A video that never starts or an
                // image that never loads still fails the item about 6 s later.
                startVideoTimer();

                // The countdown view is shared by all items, so each render replaces the previous
                // item's click listener. A tap advances first and then reports the skip.
                adImp.countdownView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        renderNextOrClose();
                        adController.reportAdSkip(adModel);
                    }
                });
            } else {
                handleFailure();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // The caller is told before handleFailure, whose destroy() clears adListener.
            AdController.handleAdError(activity, e, adListener);
            handleFailure();
        }
    }

    /**
     * Unregisters the lifecycle callbacks before anything else can throw. container is null if
     * render() never created it, and the resulting exception is caught only after all earlier
     * steps have run.
     */
    protected void destroy() {
        try {
            ADLog.simple(logTag + "VideoPrerollADViewImp destroy");
            if (activity != null) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }

            cancelVideoTimer();
            cancelPicTimer();

            if (videoPlayer != null) {
                videoPlayer.destroy();
            }
            if (adListener != null) {
                adListener = null;
            }
            if (tagMap != null) {
                tagMap.clear();
            }
            if (mediaListener != null) {
                mediaListener = null;
            }

            destroyed = true;

            if (adImp != null && adImp.countdownView != null) {
                // Hides the shared countdown view. A next item that was already rendered shows it
                // again through its own updateCountdown.
                adImp.countdownView.setVisibility(View.GONE);
            }

            if (container.getParent() != null) {
                ((ViewGroup) container.getParent()).removeView(container);
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public boolean isVideo() {
        return adModel.creative_type == Constants.CREATIVE_TYPE_VIDEO_PREROLL_VIDEO;
    }

    /**
     * Returns the model's duration unchanged; unlike the player's ready callback, it does not use
     * the measured video length.
     */
    public int getDuration() {
        return adModel.duration;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    /**
     * These callbacks fire for every activity in the application. Playback resumes through Jzvd's
     * static call only when the resumed activity is the one this item was created with.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        try {
            ADLog.dd("onActivityResumed :" + activity.getLocalClassName());
            if (activity == this.activity) {
                Jzvd.goOnPlayOnResume();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only for this item's activity: saved progress is cleared first, then playback is paused
     * through Jzvd's static call.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        try {
            ADLog.dd("onActivityPaused :" + activity.getLocalClassName());
            if (activity == this.activity) {
                Jzvd.clearSavedProgress(activity, null);
                Jzvd.goOnPlayOnPause();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
                                            Bundle outState) {
    }

    /**
     * Destroying this item's own activity triggers destroy(), which unregisters the callbacks and
     * so releases the Application's reference to this object.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            ADLog.dd("onActivityDestroyed :" + activity.getLocalClassName() + "  reg act = " + this.activity.getLocalClassName());
            if (activity == this.activity) {
                destroy();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
