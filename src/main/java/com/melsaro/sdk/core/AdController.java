/*
 * Drives one ad's on-screen life for a single Activity. It checks that a creative fits the
 * requested ad type, fires tracking URLs for impression, click, deeplink, video progress, skip and
 * countdown end, and turns a click into a mini-program launch, deeplink, landing page, app-market
 * jump or download. Touch coordinates come either from the caller's map in handleTouchEvent and
 * onAdClick, or from adTouch into touchLocation, and resolveClickMacros writes them into click
 * trackers and links. The impression, click, deeplink and countdown-end reports are each limited
 * to once per controller by instance flags. Most methods catch Throwable and only print it, while
 * startAppLink throws on purpose so openAd can fall back.
 */
package com.melsaro.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.activity.WebViewActivity;
import com.melsaro.sdk.core.config.ADSetting;
import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.nativ.AdClickListener;
import com.melsaro.sdk.core.nativ.ClickInfo;
import com.melsaro.sdk.core.nativ.ClickUrl;
import com.melsaro.sdk.core.net.NetworkRequestUtil;
import com.melsaro.sdk.downloads.AriaDownloadManager;
import com.melsaro.sdk.listener.BaseCallBackListener;
import com.melsaro.sdk.thirdParty.error.CrashReportUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melsaro.sdk.thirdParty.jzvideo.MyVideoPlayer;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.ADLog;
import com.melsaro.sdk.util.ADStringUtil;
import com.melsaro.sdk.util.BSUtil;
import com.melsaro.sdk.util.Constants;
import com.melsaro.sdk.util.ThreadPoolUtil;
import com.melsaro.sdk.util.ToastUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class AdController {
    /**
     * dev模式下点击后跳转的延迟，毫秒
     */
    static private long jumpDelay = 500;

    String logPrefix = "[AdController] ";
    private Activity activity;
    /**
     * Fixed in the constructor; when true, clicks show a toast and the landing-page start is
     * delayed by jumpDelay.
     */
    private boolean devMode ;
    /**
     * These four flags are per instance and are set only after their report is sent. A new
     * controller therefore reports again. clickReported is shared by reportAdClick and adDidClick,
     * so only whichever runs first sends the click trackers.
     */
    private boolean clickReported = false;
    private boolean deeplinkReported = false;
    private boolean impressionReported = false;
    private boolean tendReported = false;
    /**
     * 广告不能展示（isADNotReady 返回 true）后为 true，点击和摇一摇不再响应
     */
    public boolean wasError = false;
    /**
     * adTouch 记录的按下、抬起坐标，reportAdClick 用它替换点击宏
     */
    private final HashMap<String, Integer> touchLocation = new HashMap<>();
    /**
     * 广告来源标识字号
     */
    public int resourceTextSize = 8;

    /**
     * 小尺寸模式，内部广告元素大小会成比例缩小。
     */
    public boolean isSmallSize = false;


    public AdController(Activity activity) {
        try {
            this.activity = activity;
            // Dev behaviour needs both the dev setting and the debug config to be on; either being
            // false leaves devMode false.
            devMode = ADSetting.getInstance().isDev() && AdConfigManager.getInstance().getIsDebug();
            // Resets every once-only flag, so a fresh controller starts with nothing reported.
            clickReported = false;
            deeplinkReported = false;
            impressionReported = false;
            tendReported = false;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shortcut with no listener; the error is still logged and reported.
     */
    public static void handleAdError(Context context, ADError error) {
        handleAdError(context, error, null);
    }

    /**
     * Shortcut that always reports the error to the server.
     */
    public static void handleAdError(Context context, ADError error, BaseAdErrorListener listener) {
        handleAdError(context, error, listener, true);
    }


    /**
     * 回调广告错误并按需上报
     *
     * @param report 是否上报错误
     */
    public static void handleAdError(final Context context, final ADError adError, BaseAdErrorListener adErrorListener, boolean report) {
        try {
            // The listener is told first, even when adError is null, so callers hear onNoAD before
            // any logging or reporting.
            if (adErrorListener != null) {
                adErrorListener.onNoAD(adError);
            }
            // A null error stops here: nothing is logged and nothing is reported.
            if (adError == null) {
                return;
            }
            ADLog.e("广告加载失败，错误码：" + adError.code + "    错误含义：" + adError.msg);
            if (!report) {
                return;
            }
            // The report runs on the thread pool, so the network request stays off the calling
            // thread.
            ThreadPoolUtil.execute(new Thread() {
                @Override
                public void run() {
                    try {
                        NetworkRequestUtil.reportErr(context, adError);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void handleAdError(Context context, Throwable throwable, BaseAdErrorListener baseAdErrorListener) {
        // Wraps any Throwable as error 104 whose message carries the crash log text, and always
        // reports it.
        handleAdError(context, new ADError(104, "try catch Throwable:" + CrashReportUtil.getLog(throwable)), baseAdErrorListener, true);
    }

    /**
     * 时长(毫秒)不是整秒时向上取整到整秒。
     *
     * @param originalDuration 原始时长，毫秒
     * @return 调整后的时长，毫秒
     */
    public static long resetDuration(long originalDuration) {
        // Example: 1500 ms gives 1500 % 1000 = 500, so (1 + 1) * 1000 = 2000 ms is returned; 3000
        // ms comes back unchanged.
        ADLog.high("[resetDuration] originalDuration = " + originalDuration);
        if (originalDuration % 1000 != 0) {
            originalDuration = (originalDuration / 1000 + 1) * 1000;
            ADLog.high("[resetDuration] 非整数秒，总时长加一");
        }
        ADLog.high("[resetDuration] result = " + originalDuration);
        return originalDuration;
    }

    /**
     * 检查图片分辨率是否正常
     * 允许误差±20%
     *
     * @param model    接收的素材
     * @param image    展示的图片
     * @return true正常 false图片分辨率异常
     */
    public static boolean checkImageSizeOK(AdModel model, Drawable image) {
        try {
            int imageWidth = image.getIntrinsicWidth();
            int imageHeight = image.getIntrinsicHeight();
            int adWidth = model.adWidth;
            int adHeight = model.adHeight;

            //图片资源宽高比
            double rwh = (double) imageWidth / (double) imageHeight;
            //图片要求的宽高比
            double owh = (double) adWidth / (double) adHeight;

            ADLog.high("[checkImageSizeOK] 图片资源宽高比 rwh == " + rwh + " 图片要求的宽高比 owh == " + owh + "");

            // Allowed band is 0.8 to 1.2 times the required ratio. Example: required 640x320 gives
            // owh = 2. An 800x300 image has rwh about 2.67, above 2.4, so it is too wide. A
            // 600x400 image has rwh 1.5, below 1.6, so it is too tall.
            if (rwh > owh * 1.2) {
                ADLog.e("广告图片过宽，不符合素材要求，不予展示");
                return false;
            }
            if (rwh < owh * 0.8) {
                ADLog.e("广告图片过高，不符合素材要求，不予展示");
                return false;
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return true;
        }
    }

    private void openWebPage(AdModel model) {
        try {
            // linkStatus 0 marks the landing page as chosen, and 2 is written only if starting it
            // fails in this block. openAd writes 1 after a deeplink opens, and onAdClick reads
            // that value to decide which URL to hand back.
            final Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("model", model);
            if (model != null) {
                model.linkStatus = 0;
            }
            if (devMode) {
                // new Handler() binds to the calling thread's Looper, so this branch needs a
                // thread that has one, such as the UI thread.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        activity.startActivity(intent);
                        // 第一个参数绑定新的Activity动画
                        // 第二个参数绑定旧的Activity动画
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); // 设置Activity切换的动画
                    }
                }, jumpDelay);
            } else {
                activity.startActivity(intent);
                // 第一个参数绑定新的Activity动画
                // 第二个参数绑定旧的Activity动画
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); // 设置Activity切换的动画
            }
        } catch (Throwable t) {
            t.printStackTrace();
            if (model != null) {
                model.linkStatus = 2;
            }
        }
    }

    /**
     * Used for both the click trackers and the deeplink trackers: it fills the macros first, then
     * sends the resulting list.
     */
    private void reportClickWithMacros(@NonNull HashMap<String, Integer> map, ArrayList<String> urlList, View view) {
        try {
            sendClickReport(resolveClickUrls(map, urlList, view));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 逐条替换链接中的点击宏
     */
    private ArrayList<String> resolveClickUrls(@NonNull HashMap<String, Integer> map, ArrayList<String> urlList, View view) {
        try {
            // Both a null and an empty list return null rather than an empty list.
            if (urlList == null) {
                return null;
            }
            if (urlList.size() == 0) {
                return null;
            }
            // Builds a new list, so the model's own tracker list keeps its placeholders, unlike
            // fillTimeMacros, which edits in place.
            ArrayList<String> resolvedUrls = new ArrayList<String>();
            String resolvedUrl;
            int urlIndex = 0;
            while (urlIndex < urlList.size()) {
                resolvedUrl = urlList.get(urlIndex);
                resolvedUrl = resolveClickMacros(map, resolvedUrl, view);
                resolvedUrls.add(resolvedUrl);
                urlIndex++;
            }
            return resolvedUrls;
        } catch (Throwable e) {
            e.printStackTrace();
            // On failure the original, unreplaced list is returned, so the report is still
            // attempted.
            return urlList;
        }
    }

    private String resolveClickMacros(@NonNull HashMap<String, Integer> map, String url, View view) {
        try {
            // A null view throws here, before any replacement, so the catch returns the URL
            // exactly as passed.
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();
            // Each coordinate starts at the sentinel and is overwritten only when the map holds
            // that key.
            int downX = Constants.DEFAULT_AD_CLICK_POINT;
            if (map.get("downX") != null) {
                downX = map.get("downX");
            }
            int downY = Constants.DEFAULT_AD_CLICK_POINT;
            if (map.get("downY") != null) {
                downY = map.get("downY");
            }
            int upX = Constants.DEFAULT_AD_CLICK_POINT;
            if (map.get("upX") != null) {
                upX = map.get("upX");
            }
            int upY = Constants.DEFAULT_AD_CLICK_POINT;
            if (map.get("upY") != null) {
                upY = map.get("upY");
            }
            // A coordinate still equal to the sentinel leaves its placeholder untouched. With an
            // empty map, as reportAdClick passes for a shake, all four coordinate placeholders
            // stay in the URL as literal text.
            if (downX != Constants.DEFAULT_AD_CLICK_POINT) {
                url = url.replace("__DOWN_X__", downX + "");
            }
            if (downY != Constants.DEFAULT_AD_CLICK_POINT) {
                url = url.replace("__DOWN_Y__", downY + "");
            }
            if (upX != Constants.DEFAULT_AD_CLICK_POINT) {
                url = url.replace("__UP_X__", upX + "");
            }
            if (upY != Constants.DEFAULT_AD_CLICK_POINT) {
                url = url.replace("__UP_Y__", upY + "");
            }
            // The click time is always filled, even when no coordinates are known.
            url = url.replace("__CLICK_TIME__", System.currentTimeMillis() + "");
            // A view that has not been laid out reports width or height 0; then both size
            // placeholders are left in place.
            if (viewWidth > 0 && viewHeight > 0) {
                url = url.replace("__WIDTH__", viewWidth + "");
                url = url.replace("__HEIGHT__", viewHeight + "");
            }
            return url;
        } catch (Throwable e) {
            e.printStackTrace();
            // url has been reassigned step by step, so any replacements made before the failure
            // are kept.
            return url;
        }
    }

    /**
     * Replaces the three timing placeholders in place and returns the same list.
     */
    private ArrayList<String> fillTimeMacros(ArrayList<String> urlList, long reqTimeStamp, long readyTimeStamp) {
        try {
            // One timestamp is taken for all URLs, so every tracker reports the same show time.
            long nowTimeStamp = System.currentTimeMillis();
            for (int i = 0; i < urlList.size(); i++) {
                String url = urlList.get(i);
                // The response time comes from baseAd.responseTimeStamp, or 0 when no ad was
                // given. The ready time and the show time are both taken during the same onAdShow
                // call.
                url = url.replace("__RESPONSE_TIME__", reqTimeStamp + "");
                url = url.replace("__READY_TIME__", readyTimeStamp + "");
                url = url.replace("__SHOW_TIME__", nowTimeStamp + "");
                // Written back into the caller's list, so after onAdShow, mad.imptk itself holds
                // the filled URLs.
                urlList.set(i, url);
            }
            return urlList;
        } catch (Throwable e) {
            e.printStackTrace();
            return urlList;
        }
    }

    /**
     * Chooses the action for a click that was not handled by a mini program or a deeplink.
     */
    private void handleAdAction(final AdModel model) {
        try {
            // A link action is dropped entirely when landing pages are disabled; linkStatus is not
            // touched either.
            if (model.action == Constants.AD_ACTION_LINK) {
                if (!ADSetting.getInstance().isCanLanding()) {
                    return;
                }
                openWebPage(model);
                return;
            }
            // Any action other than link or download opens the web page without the landing check.
            if (model.action != Constants.AD_ACTION_DOWNLOAD) {
                openWebPage(model);
                return;
            }

            try {
                // The market jump needs both the flag and a package name. If starting the market
                // activity throws, execution falls through to the download below.
                if (model.jumpAppMarket && !ADStringUtil.isEmpty(model.package_name)) {
                    Uri uri = Uri.parse("market://details?id=" + model.package_name);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK keeps the market activity in its own task, separate from the ad's
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    return;
                }
            } catch (Throwable t) {
                ADLog.highE("尝试打开应用市场失败");
                t.printStackTrace();
            }
            try {
                // isgdt == 1 starts startGDTDownload on the thread pool; any other value starts
                // the download manager on the calling thread.
                if (model.isgdt == 1) {
                    ThreadPoolUtil.execute(new Thread() {
                        @Override
                        public void run() {
                            try {
                                NetworkRequestUtil.startGDTDownload(activity, model);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    });
                } else {
                    AriaDownloadManager.startDownload(activity, model);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private TextView createLabelView(String text) {
        // A null text falls back to the default label; the text is white, at resourceTextSize in
        // sp.
        if(text==null){
            text="广告";
        }
        try {
            TextView newTextView = new TextView(activity);
            newTextView.setText(text);
            newTextView.setTextColor(Color.WHITE);
            newTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, resourceTextSize);
            return newTextView;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps feed creative types to pattern numbers: large image 1, image with icon 2, three-image
     * group 3, three images with icon 4, video 5, video with icon 6.
     */
    public static int getAdPatternType(AdModel model) {
        if (model == null) {
            return -1;
        }
        try {
            switch (model.creative_type) {
                case Constants.CREATIVE_TYPE_FEED_LARGE_1IMAGE: {
                    return 1;
                }
                case Constants.CREATIVE_TYPE_FEED_GROUP_3IMAGE: {
                    return 3;
                }
                case Constants.CREATIVE_TYPE_FEED_VIDEO: {
                    return 5;
                }
                case Constants.CREATIVE_TYPE_FEED_1IMAGE_1ICON: {
                    return 2;
                }
                case Constants.CREATIVE_TYPE_FEED_3IMAGE_1ICON: {
                    return 4;
                }
                case Constants.CREATIVE_TYPE_FEED_1VIDEO_1ICON: {
                    return 6;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // A null model, any other creative type, or an exception gives -1.
        return -1;
    }

    /**
     * 优先取播放器的时长（向上取整到整秒），否则取素材配置的秒数
     */
    public static long getVideoDuration(AdModel model, MyVideoPlayer myVideoPlayer) {
        try {
            // A player duration of 0 counts as unknown and falls back to the model's value.
            if (myVideoPlayer != null && myVideoPlayer.getDuration() != 0) {
                return resetDuration(myVideoPlayer.getDuration());
            }
            if (model == null) {
                return 0;
            }
            // model.duration is taken as seconds and is not rounded, e.g. 15 becomes 15000 ms.
            return model.duration * 1000;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Integer division: 25 becomes 12 and 6 becomes 3 in small mode.
     */
    private int scaleForSize(int size) {
        if (isSmallSize) {
            return size / 2;
        }
        return size;
    }

    /**
     * Sends imptk unconditionally; the once-only guard lives in onAdShow.
     */
    private void reportImpression(AdModel model) {
        try {
            ADLog.high(logPrefix + "展示上报");
            // Reports are sent with the application context rather than the Activity.
            NetworkRequestUtil.reportToUrls(model.imptk, activity.getApplicationContext());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Sends whatever list it gets, including null from resolveClickUrls; callers handle the
     * once-only rule.
     */
    private void sendClickReport(ArrayList<String> urls) {
        try {
            ADLog.high(logPrefix + "点击事件上报");
            NetworkRequestUtil.reportToUrls(urls, activity.getApplicationContext());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Adapts a BaseAdListener to the callback form; a null listener just skips onADClicked.
     */
    public void handleTouchEvent(final HashMap<String, Integer> map, MotionEvent event, AdModel model, View view, final BaseAdListener adl) {
        handleTouchEvent(map, event, model, view, new BaseCallBackListener() {
            @Override
            public void call() {
                if (adl != null) {
                    adl.onADClicked();
                }
            }
        });
    }

    /**
     * 上报广告素材加载完成
     *
     * @param mad           加载的素材模型,
     * @param baseAdListener 用来回调信息
     */
    public void onAdShow(BaseAd baseAd, AdModel mad, BaseAdListener baseAdListener) {
        // A destroyed ad sends no impression report and fires no exposure callback.
        if (baseAd.isADDestroyed) {
            //广告功能已销毁
            ADLog.e("广告素材加载完成，但广告是已销毁状态");
            return;
        }
        // The exposure callback is wrapped, so onADExposure runs whenever the report step is
        // reached, reported or not.
        this.onAdShow(baseAd, mad, new BaseCallBackListener() {
            @Override
            public void call() {
                if (baseAdListener != null) {
                    baseAdListener.onADExposure();
                }
            }
        });
    }

    public void onAdShow(BaseAd baseAd, AdModel mad, BaseCallBackListener baseCallBackListener) {
        try {
            long reqTimeStamp = 0;
            // With no ad the response time is 0, which fillTimeMacros writes into the
            // response-time placeholder.
            if (baseAd != null) {
                reqTimeStamp = baseAd.responseTimeStamp;
            }
            this.onAdShow(reqTimeStamp, mad, baseCallBackListener);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 上报广告素材加载完成
     *
     * @param mad             加载的素材模型,
     * @param baseCallBackListener 用来回调信息
     */
    public void onAdShow(long reqTimeStamp, AdModel mad, BaseCallBackListener baseCallBackListener) {
        try {
            // Reports only when trackers exist and no impression has been sent by this controller;
            // the flag is set after the send.
            if (mad != null && mad.imptk != null && !impressionReported) {
                long readyTimeStamp = System.currentTimeMillis();
                mad.imptk = fillTimeMacros(mad.imptk, reqTimeStamp, readyTimeStamp);
                reportImpression(mad);
                impressionReported = true;
            }
            // Runs on every call, even when the impression was skipped or already sent; a null
            // callback throws and is caught below.
            baseCallBackListener.call();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录按下和抬起的坐标，抬起时回调并处理点击
     */
    public void handleTouchEvent(final HashMap<String, Integer> map, MotionEvent event, AdModel model, View view, BaseCallBackListener callback) {
        try {
            ADLog.max("event.getAction() == " + event.getAction());
            // Movement over 500 px on either axis is only logged; the click still goes ahead.
            int maxMoveSize = 500;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int downX = (int) event.getX();
                int downY = (int) event.getY();
                map.put("downX", downX);
                map.put("downY", downY);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Reads the down position from the same map, so the caller must pass one map
                // across both events of a gesture.
                int downX = map.get("downX");
                int downY = map.get("downY");
                int upX = (int) event.getX();
                int upY = (int) event.getY();
                if (Math.abs(upX - downX) > maxMoveSize || Math.abs(upY - downY) > maxMoveSize) {
                    ADLog.max(logPrefix + "手指较大移动,maxMoveSize = " + maxMoveSize);
                }
                map.put("upX", upX);
                map.put("upY", upY);

                // The callback fires before adDidClick, so the listener hears the click before
                // reporting and navigation start.
                if (callback != null) {
                    callback.call();
                }
                adDidClick(map, model, view);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 记录按下、抬起坐标，供点击上报替换宏
     */
    public void adTouch(MotionEvent event, AdModel model) {
        // Other actions such as MOVE or CANCEL are ignored; old values stay until the next gesture
        // overwrites them.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchLocation.put("downX", (int) event.getX());
            touchLocation.put("downY", (int) event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchLocation.put("upX", (int) event.getX());
            touchLocation.put("upY", (int) event.getY());
        }
    }

    /**
     * 上报点击（每个controller一次），withTouch 为 false 时（摇一摇）不填坐标宏
     */
    public void reportAdClick(AdModel model, boolean withTouch) {
        // A null model or an earlier click report by this controller means nothing is sent.
        if (model == null || clickReported) {
            return;
        }
        // Without touch an empty map is used, so coordinate placeholders stay unfilled. Width and
        // height come from the window's decor view.
        reportClickWithMacros(withTouch ? touchLocation : new HashMap<String, Integer>(), model.clicktk, activity.getWindow().getDecorView());
        clickReported = true;
    }

    /**
     * 原生广告点击：按点击信息上报并打开广告，结果回调给 listener
     */
    public void onAdClick(Object nativeAD, AdModel model, View view, ClickInfo clickInfo, AdClickListener listener) {
        // A null model fails with error 204 and opens nothing.
        if (model == null) {
            listener.onAdClickFail(ADError.parseErr(204));
            return;
        }
        // Builds a fresh map from ClickInfo; touchLocation is not touched.
        HashMap<String, Integer> map = new HashMap<>();
        map.put("downX", clickInfo.downX);
        map.put("downY", clickInfo.downY);
        map.put("upX", clickInfo.upX);
        map.put("upY", clickInfo.upY);
        adDidClick(map, model, view);
        // linkStatus is read after adDidClick, so a deeplink opened by this click returns the
        // deeplink; otherwise the link is returned.
        listener.onAdClick(new ClickUrl(model.linkStatus == 1 ? model.deeplink : model.link));
    }

    /**
     * 点击后上报点击，并依次尝试小程序、deeplink和落地页/下载
     */
    public void adDidClick(@NonNull HashMap<String, Integer> map, AdModel adm, View view) {
        try {
            // Without a model there is neither a report nor navigation.
            if (adm == null) {
                ADLog.e("广告数据为空，无法响应广告点击");
                return;
            }
            // The click report goes out before the ad opens and only once per controller; later
            // clicks still open the ad.
            if (!clickReported) {
                reportClickWithMacros(map, adm.clicktk, view);
                clickReported = true;
            }
            openAd(map, adm, view);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 打开广告，点击宏按 adTouch 记录的坐标填充
     */
    public void openAd(AdModel adm) {
        // Uses the coordinates stored by adTouch and the decor view's size for the macros.
        openAd(touchLocation, adm, activity.getWindow().getDecorView());
    }

    /**
     * 打开广告：依次尝试小程序、deeplink和落地页/下载，点击宏按 map 和 view 填充
     */
    public void openAd(@NonNull HashMap<String, Integer> map, AdModel adm, View view) {
        try {
            boolean isMiniProgramValid = adm.mini != null && adm.mini.isValid();
            // Without a link, a deeplink or a valid mini program there is nothing to open, and no
            // dev toast is shown.
            if (((adm.link == null || "".equals(adm.link)) && (adm.deeplink == null || "".equals(adm.deeplink)) && (!isMiniProgramValid))) {
                ADLog.e("未监测到有效链接，无法响应广告点击");
                return;
            }
            if (devMode) {
                final String debugHintTemplate = "[dev模式]:点击已响应，跳转预计于%dms 后响应！";
                ToastUtil.showToast(activity, String.format(debugHintTemplate, jumpDelay));
            }
            // The mini-program path needs a valid config and WeChat being available; an exception
            // while launching falls through to the deeplink and link paths.
            if (isMiniProgramValid && BSUtil.isWeixinAvailable(activity)) {
                ADLog.simple(logPrefix + "即将跳转小程序");
                try {
                    String appId = adm.mini.appId;
                    IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = adm.mini.userName; // 小程序原始id
                    req.path = adm.mini.path;    // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
                    req.miniprogramType = adm.mini.miniprogramType;
                    api.sendReq(req);
                    return;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            // The filled link is written back into the model, so placeholders replaced here are
            // gone for later clicks on the same model.
            adm.link = resolveClickMacros(map, adm.link, view);
            if (!(adm.deeplink == null || "".equals(adm.deeplink))) {
                try {
                    ADLog.high("尝试打开DeepLink:" + adm.deeplink);
                    BSUtil.isDevDebug();
                    if (adm.deeplink.contains("%3A%2F%2F")) {
                        //deeplink被编码时先解码
                        if (!adm.deeplink.startsWith("hwpps://landingpage")) {
                            ADLog.high("尝试decode DeepLink");
                            adm.deeplink = URLDecoder.decode(adm.deeplink, "UTF-8");
                            ADLog.high("decode后DeepLink = " + adm.deeplink);
                        }
                    }
                    // startAppLink throws when the link is empty or no app can handle it. The
                    // catch then falls through to handleAdAction, and neither the deeplink report
                    // nor linkStatus 1 happens.
                    adm.deeplink = resolveClickMacros(map, adm.deeplink, view);
                    startAppLink(activity, adm.deeplink);
                    // The deeplink trackers go out only after the app actually starts, once per
                    // controller.
                    if (!deeplinkReported) {
                        ADLog.high(logPrefix + "deepLink 上报开始");
                        reportClickWithMacros(map, adm.deeplinktk, view);
                        deeplinkReported = true;
                    }
                    adm.linkStatus = 1;
                    return;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            // Reached when no mini program was launched and no deeplink opened.
            handleAdAction(adm);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 检查广告能否按指定样式展示，返回true说明不需要继续操作
     *
     * @param ad          广告
     * @param adModel     广告素材
     * @param pattern     要求的广告样式
     * @param errorListener 错误回调
     */
    public boolean isADNotReady(Object ad, AdModel adModel, int pattern, BaseAdErrorListener errorListener) {
        // Returns true when the caller should stop. Every true result sets wasError and passes an
        // error to errorListener.
        try {
            String adName = "当前广告";
            if (ad != null) {
                adName = ad.getClass().getSimpleName();
            }
            // A missing Activity is reported as error 300, with a null context passed along.
            if (this.activity == null) {
                ADLog.e("找不到与" + adName + "绑定的activity页面。");
                wasError = true;
                handleAdError(this.activity, ADError.parseErr(300), errorListener);
                return true;
            }
            // A missing model gives error 204 and, unlike the other cases, is not reported to the
            // server.
            if (adModel == null) {
                ADLog.e("未获取到" + adName + "广告信息，跳过展示。");
                wasError = true;
                handleAdError(this.activity, ADError.parseErr(204), errorListener, false);
                return true;
            }
            int creativeType = adModel.creative_type;
            boolean matchAdPattern = false;
            // Each ad type accepts only its own creative types; an unknown pattern matches nothing
            // and ends as error 211.
            switch (pattern) {
                case Constants.ADTYPE_SPLASH: {
                    switch (creativeType) {
                        case Constants.CREATIVE_TYPE_SPLASH_IMAGE:
                        case Constants.CREATIVE_TYPE_SPLASH_VIDEO:
                        case Constants.CREATIVE_TYPE_SPLASH_RICH_GALLERY:
                        case Constants.CREATIVE_TYPE_SPLASH_RICH_CUBE:
                        case Constants.CREATIVE_TYPE_SPLASH_RICH_SLIDING:
                        case Constants.CREATIVE_TYPE_SPLASH_RICH_SWIPE: {
                            matchAdPattern = true;
                            break;
                        }
                    }
                    break;
                }
                case Constants.ADTYPE_FEED: {
                    switch (creativeType) {
                        case Constants.CREATIVE_TYPE_FEED_LARGE_1IMAGE:
                        case Constants.CREATIVE_TYPE_FEED_GROUP_3IMAGE:
                        case Constants.CREATIVE_TYPE_FEED_VIDEO:
                        case Constants.CREATIVE_TYPE_FEED_1VIDEO_1ICON:
                        case Constants.CREATIVE_TYPE_FEED_3IMAGE_1ICON:
                        case Constants.CREATIVE_TYPE_FEED_1IMAGE_1ICON: {
                            matchAdPattern = true;
                            break;
                        }
                    }
                    break;
                }
                case Constants.ADTYPE_VIDEO_PREROLL: {
                    switch (creativeType) {
                        case Constants.CREATIVE_TYPE_VIDEO_PREROLL_IMAGE:
                        case Constants.CREATIVE_TYPE_VIDEO_PREROLL_VIDEO: {
                            matchAdPattern = true;
                            break;
                        }
                    }
                    break;
                }
                case Constants.ADTYPE_BANNER: {
                    switch (creativeType) {
                        case Constants.CREATIVE_TYPE_BANNER: {
                            matchAdPattern = true;
                            break;
                        }
                    }
                    break;
                }
                case Constants.ADTYPE_INTERSTITIAL: {
                    switch (creativeType) {
                        case Constants.CREATIVE_TYPE_INTERSTITIAL_IMAGE:
                        case Constants.CREATIVE_TYPE_INTERSTITIAL_VIDEO: {
                            matchAdPattern = true;
                            break;
                        }
                    }
                    break;
                }
                case Constants.ADTYPE_REWARD_VIDEO: {
                    switch (creativeType) {
                        case Constants.CREATIVE_TYPE_REWARD_VIDEO: {
                            matchAdPattern = true;
                            break;
                        }
                    }
                    break;
                }
                case Constants.ADTYPE_LETTER_CHAIN: {
                    switch (creativeType) {
                        case Constants.CREATIVE_TYPE_LETTER_CHAIN_1:
                        case Constants.CREATIVE_TYPE_LETTER_CHAIN_2: {
                            matchAdPattern = true;
                            break;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // A creative that does not fit the requested type is reported as error 211.
            if (!matchAdPattern) {
                wasError = true;
                handleAdError(this.activity, ADError.parseErr(211), errorListener);
            }
            return !matchAdPattern;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Reached only after an exception above; it is treated like a missing Activity, error 300.
        wasError = true;
        handleAdError(this.activity, ADError.parseErr(300), errorListener);
        return true;
    }

    /**
     * 通过deeplink拉起第三方应用
     * 链接为空、上下文不存在或未安装应用时抛出异常
     */
    public static void startAppLink(Activity activity, String appLink) throws NullPointerException {
        // Throws NullPointerException as a signal, which openAd catches to fall back to the
        // landing page or download.
        if (activity == null || ADStringUtil.isEmpty(appLink)) {
            ADLog.e("deeplink开启异常,异常原因：链接为空或上下文不存在");
            throw new NullPointerException("deepLink链接为空");
        }
        Intent adIntent = new Intent();
        adIntent.setData(Uri.parse(appLink));
        adIntent.setAction(Intent.ACTION_VIEW);
        adIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity returns null when no installed app handles the URI, which is treated as
        // the app not being installed.
        if (adIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(adIntent);
            ADLog.high("成功执行吊起第三方APP");
        } else {
            ADLog.e("未安装app");
            throw new NullPointerException("未安装app");
        }
    }

    /**
     * Type 0 plays automatically only on Wi-Fi, 1 always, 2 never; any other value, or a failed
     * Wi-Fi check, gives false.
     */
    public boolean isADAutoPlay(Context context, int autoPlayType) {
        boolean isADAutoPlay = false;
        switch (autoPlayType) {
            case 0: {
                try {
                    isADAutoPlay = BSUtil.isWIFI(context);
                    break;
                } catch (Throwable e) {
                    e.printStackTrace();
                    return false;
                }
            }
            case 1: {
                isADAutoPlay = true;
                break;
            }
            case 2: {
                isADAutoPlay = false;
                break;
            }
        }
        return isADAutoPlay;
    }

    /**
     * Sends starttk on every call; no flag limits it, so callers decide how often it fires. The
     * same holds for the other progress and skip reports below.
     */
    public void reportVideoStart(AdModel model) {
        try {
            ADLog.high(logPrefix + "视频播放开始上报");
            NetworkRequestUtil.reportToUrls(model.starttk, activity.getApplicationContext());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Sends firsttk, the quarter-progress trackers.
     */
    public void reportVideoFirst(AdModel model) {
        try {
            ADLog.high(logPrefix + "视频播放1/4上报");
            NetworkRequestUtil.reportToUrls(model.firsttk, activity.getApplicationContext());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Sends midtk, the half-progress trackers.
     */
    public void reportVideoMid(AdModel model) {
        try {
            ADLog.high(logPrefix + "视频播放一半上报");
            NetworkRequestUtil.reportToUrls(model.midtk, activity.getApplicationContext());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Sends thirdtk, the three-quarter trackers.
     */
    public void reportVideoThird(AdModel model) {
        try {
            ADLog.high(logPrefix + "视频播放3/4上报");
            NetworkRequestUtil.reportToUrls(model.thirdtk, activity.getApplicationContext());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Sends endtk when playback completes.
     */
    public void reportVideoEnd(AdModel model) {
        try {
            ADLog.high(logPrefix + "视频播放完成上报");
            NetworkRequestUtil.reportToUrls(model.endtk, activity.getApplicationContext());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Sends skiptk on every skip click.
     */
    public void reportAdSkip(AdModel model) {
        try {
            ADLog.high(logPrefix + "点击跳过上报");
            NetworkRequestUtil.reportToUrls(model.skiptk, activity.getApplicationContext());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void reportAdTend(AdModel model) {
        try {
            // Unlike the video reports, the countdown-end report is sent at most once per
            // controller.
            if (tendReported)
                return;
            ADLog.high(logPrefix + "发起倒计时结束上报");
            NetworkRequestUtil.reportToUrls(model.tendtk, activity.getApplicationContext());
            tendReported = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void addCloseIcon(RelativeLayout root, View.OnClickListener listener, int style) {
        int right = 15;
        int top = 5;
        int size = 15;
        boolean useCloseIconGrey = false;
        // Style 1 and any unknown style give a 15 dp icon with 5 px top and 15 px right margins.
        // Style 2 gives 25 dp with a 15 px top margin. Style 3 gives an 11 dp grey icon with 5 px
        // margins.
        switch (style) {
            case 1: {
                top = 5;
                size = 15;
                break;
            }
            case 2:
                top = 15;
                size = 25;
                break;
            case 3: {
                top = 5;
                right = 5;
                size = 11;
                useCloseIconGrey = true;
                break;
            }
            default:
                break;
        }
        try {
            ImageView closeView = new ImageView(activity);
            int closeIconId = R.drawable.mery_ic_close;
            if (useCloseIconGrey) {
                closeIconId = R.drawable.mery_ic_close_gray;
            }
            closeView.setId(R.id.mery_base_close);
            closeView.setBackgroundResource(closeIconId);
            closeView.setOnClickListener(listener);
            // Only the size goes through dip2px; the margins are passed as raw pixels.
            size = BSUtil.dip2px(activity, size);
            RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(size, size);
            // Pins the icon to the root's top-right corner.
            closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeLp.setMargins(0, top, right, 0);
            root.addView(closeView, closeLp);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Places the source badge at the parent's bottom-right with 15 px right and 8 px bottom
     * margins; if building it fails, only a log entry is written.
     */
    public void addAdResourceText(RelativeLayout parent, AdModel m) {
        try {
            LinearLayout root = getResourceRoot(m);
            if (root == null) {
                ADLog.e("广告标识创建失败");
                return;
            }
            RelativeLayout.LayoutParams rightLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rightLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rightLp.setMargins(0, 0, 15, 8);
            parent.addView(root, rightLp);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public LinearLayout getResourceRoot(AdModel model) {
        try {
            String source_logo = "";
            // The label falls back to the default text when adsource is empty; a null model keeps
            // both defaults.
            String source = "广告";
            if (model != null) {
                source_logo = model.source_logo;
                if (!ADStringUtil.isEmpty(model.adsource)) {
                    source = model.adsource;
                }
            }
            ADLog.max(logPrefix + "source = " + source);
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            root.removeAllViews();
            GradientDrawable labelViewBackground = new GradientDrawable();
            //实心填充色
            labelViewBackground.setColor(Color.GRAY);
            //圆角
            labelViewBackground.setCornerRadius(scaleForSize(10));
            //设置Drawable不透明度
            labelViewBackground.setAlpha(100);
            // setBackground exists from API 16; older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                root.setBackground(labelViewBackground);
            } else {
                root.setBackgroundDrawable(labelViewBackground);
            }
            ImageView logoView = null;
            {
                final ImageView finalLogoView = new ImageView(activity);
                logoView = finalLogoView;
                // The logo is capped at 25 dp wide and set to 12 dp high, each halved first in
                // small mode.
                int logoWidth = BSUtil.dip2px(activity, scaleForSize(25));
                int logoHeight = BSUtil.dip2px(activity, scaleForSize(12));

                finalLogoView.setMaxWidth(logoWidth);
                finalLogoView.setAdjustViewBounds(true);
                // The logo view is added only when a logo URL exists; otherwise the badge shows
                // the label alone with less top padding.
                if (!source_logo.isEmpty()) {
                    try {
                        Glide.with(activity)
                                .load(source_logo)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // A failed load hides the logo so the label stands alone;
                                        // returning false leaves Glide's default handling in
                                        // place.
                                        finalLogoView.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        finalLogoView.setVisibility(View.VISIBLE);
                                        return false;
                                    }
                                })
                                .into(finalLogoView);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    LinearLayout.LayoutParams logoLP = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            logoHeight);
                    logoLP.setMargins(0, 0, scaleForSize(10), 0);
                    root.addView(logoView, logoLP);
                    {
                        // With a logo the padding is 12/6/12/6 px; without one the top is 4 px.
                        root.setPadding(scaleForSize(12), scaleForSize(6), scaleForSize(12), scaleForSize(6));
                    }
                } else {
                    root.setPadding(scaleForSize(12), scaleForSize(4), scaleForSize(12), scaleForSize(6));
                }
            }
            // The label is added last, so it sits to the right of the logo.
            TextView labelView = createLabelView(source);
            root.addView(labelView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            return root;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

}
