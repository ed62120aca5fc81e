/*
 * Shared base for the rich splash creatives: the constructor reads the pre-cache settings, builds
 * the click and error bridges and only then calls the subclass's init, so init runs before any
 * subclass field initialisers or constructor body. A touch on a view is passed to the splash's
 * touch listener and that view is remembered, so the click that follows on it is dropped; a click
 * without a touch becomes a synthetic ACTION_DOWN. Image loads report the first success once and
 * the first failure once. destroy removes the callbacks, so timers and later load results stop
 * reaching the splash.
 */
package com.melsaro.sdk.core.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melsaro.sdk.core.BaseAdListener;
import com.melsaro.sdk.core.config.ADSetting;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.util.ADLog;
import com.melsaro.sdk.util.BSUtil;
import com.melsaro.sdk.util.CacheUtil;
import com.melsaro.sdk.util.Constants;

import java.util.ArrayList;

/**
 * Base view of the splash rich creatives (101 gallery, 102 sliding, 103 cube, 104 swipe video).
 * It holds the host activity, the splash's touch listener and callbacks, the pre-cache settings,
 * and feeds the phone's left-right tilt to handleAngel while attached. When the first material is
 * shown it tells the splash (onRichShow), which reports the exposure, lays out the ad and starts
 * the skip view and its countdown; without that countdown the images (101-103) time themselves.
 */
public abstract class BaseRichMediaView extends FrameLayout {

    /**
     * 富媒体播放状态回调，由开屏实现
     */
    public interface RichMediaActionListener {
        /**
         * 第一张素材已展示
         */
        void onRichShow();

        void onRichStart();

        void onRichComplete();

        void onRichProgress(long progress, long totalDuration);

        void onRichError();
    }

    /**
     * 子类上报的交互事件
     */
    public interface ActionListener {
        /**
         * 富媒体开始自行计时（视频播放、图集轮播），开屏倒计时停止
         */
        void reportActive();

        /**
         * 点击素材，按开屏的点击处理
         */
        void onClicked(View v);

        /**
         * 素材加载失败
         */
        void onResourceErr();
    }

    protected Activity activity;
    protected AdModel adModel;
    protected View.OnTouchListener touchListener;
    protected BaseAdListener baseAdListener;
    protected RichMediaActionListener richMediaActionListener;
    protected ActionListener actionListener;
    /**
     * 素材点击：交给 actionListener.onClicked
     */
    protected OnClickListener adClickListener;

    /**
     * Copied from ADSetting once in the constructor, so later changes to the settings do not reach
     * a view that already exists.
     */
    protected boolean isRichNeedPreCache;
    protected boolean isForceNeedPreCache;
    protected boolean isAllPreCached = false;
    /**
     * 强制缓存等待中所有素材都已缓存
     */
    protected boolean allWC = false;
    /**
     * 强制缓存的最长等待时间，毫秒
     */
    protected int cacheWaitTime;

    /**
     * The splash's real touch handler; touchListener wraps it and is the one exposed to
     * subclasses.
     */
    private View.OnTouchListener adTouchListener;
    /**
     * The view whose ACTION_DOWN the splash's touch listener has already taken as a click, so the
     * click that follows on the same view is not sent twice.
     */
    private View touchedView;
    /**
     * Set once by onRichShown, so onRichShow and the self-timing start happen only for the first
     * image that loads.
     */
    private boolean shown = false;
    /**
     * Latches the first image failure, so onRichError is sent once even when several images fail.
     */
    private boolean resourceFailed = false;
    private SensorManager sensorManager;
    private SensorEventListener tiltListener;
    /**
     * MIN_VALUE can never be a computed angle, so the first sensor reading always reaches
     * handleAngel.
     */
    private int lastAngle = Integer.MIN_VALUE;

    public BaseRichMediaView(Activity activity) {
        super(activity);
        this.activity = activity;
        // Settings are read before init() so subclasses can use them while building their layout.
        isRichNeedPreCache = ADSetting.getInstance().isRichNeedPreCache;
        isForceNeedPreCache = ADSetting.getInstance().isRichForceNeedPreCache;
        cacheWaitTime = ADSetting.getInstance().richWaitPreCacheTime;
        // Both listeners are created before init() because layouts built there may wire
        // adClickListener onto their views.
        actionListener = new ActionListener() {
            @Override
            public void reportActive() {
                if (richMediaActionListener != null) {
                    richMediaActionListener.onRichStart();
                }
            }

            @Override
            public void onClicked(View v) {
                // A click on the view that already had its ACTION_DOWN forwarded is swallowed once
                // and the marker cleared; the next click on it is forwarded again.
                if (v == touchedView) {
                    touchedView = null;
                    return;
                }
                if (adTouchListener != null) {
                    // A plain click (no ad touch listener on the view) goes through the splash's
                    // touch handling as one ACTION_DOWN.
                    long now = SystemClock.uptimeMillis();
                    // The synthetic event sits at the view's centre with no meta state, so it
                    // reads as a tap in the middle; for example (180, 40) on a 360x80 button.
                    MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0);
                    adTouchListener.onTouch(v, down);
                    // obtain takes the event from a pool, so it is returned with recycle once the
                    // synchronous onTouch call is done.
                    down.recycle();
                }
            }

            @Override
            public void onResourceErr() {
                if (richMediaActionListener != null) {
                    richMediaActionListener.onRichError();
                }
            }
        };
        adClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onClicked(v);
            }
        };
        init();
    }

    /**
     * 构建布局，在构造方法中调用
     */
    protected abstract void init();

    /**
     * 手机左右倾斜角度，-90 到 90 度，向右为正
     */
    protected abstract void handleAngel(int ang);

    /**
     * 设置广告素材并开始展示
     */
    public abstract void setAd(AdModel model);

    /**
     * Each call builds a new wrapper, but every wrapper reads the adTouchListener field at touch
     * time, so wrappers already handed out forward to the newest handler too.
     */
    public void setADTouchListener(View.OnTouchListener listener) {
        adTouchListener = listener;
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Once destroy clears adTouchListener, touches are not consumed and fall through
                // to the view's normal handling.
                if (adTouchListener == null) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Only ACTION_DOWN marks the view, so the click that follows on that same view
                    // is dropped in onClicked.
                    touchedView = v;
                }
                return adTouchListener.onTouch(v, event);
            }
        };
    }

    public void setBaseAdListener(BaseAdListener listener) {
        this.baseAdListener = listener;
    }

    public void setRichMediaActionListener(RichMediaActionListener listener) {
        this.richMediaActionListener = listener;
    }

    /**
     * 是否允许立即缓存：设置了仅 WiFi 缓存时需在 WiFi 下
     */
    protected boolean allowImmCache() {
        // True when WiFi is not required, or when it is and the device is on WiFi; for example,
        // isRichNeedWifi set while on mobile data gives false.
        return !ADSetting.getInstance().isRichNeedWifi || BSUtil.isWIFI(activity);
    }

    /**
     * 按钮文案，与开屏点击按钮一致
     */
    protected String getSlogan(AdModel model) {
        if (model == null) {
            return "点击前往查看详情";
        }
        // The checks run in priority order: a deeplink wins over download, and the mini-program
        // text needs a valid mini entry and BSUtil.isWeixinAvailable; anything else, including a
        // null model, falls back to the details text.
        if (!TextUtils.isEmpty(model.deeplink)) {
            return "点击前往第三方应用";
        }
        if (model.action == Constants.AD_ACTION_DOWNLOAD) {
            return "点击开始下载应用";
        }
        if (model.mini != null && model.mini.isValid() && BSUtil.isWeixinAvailable(activity)) {
            return "点击前往小程序";
        }
        return "点击前往查看详情";
    }

    /**
     * 底部按钮，点击按开屏点击处理
     */
    protected void addSloganButton(AdModel model) {
        Button button = new Button(activity);
        button.setText(getSlogan(model));
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#88000000"));
        background.setStroke(3, Color.WHITE);
        // A 900px radius is larger than half the button's height, so the ends are drawn as full
        // semicircles.
        background.setCornerRadius(900);
        button.setBackground(background);
        button.setOnClickListener(adClickListener);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        int margin = BSUtil.dip2px(activity, 40);
        // 40dp side margins and a 60dp bottom margin keep the full-width button inset; it is added
        // on top of whatever this view already holds.
        lp.setMargins(margin, 0, margin, BSUtil.dip2px(activity, 60));
        addView(button, lp);
    }

    /**
     * 富媒体图片：素材图集，没有时用底图
     */
    protected ArrayList<String> getRichImages(AdModel model) {
        // The model's list is copied, so changing the result leaves the model untouched;
        // normalBaseImage is used only when that list is missing or empty, so no images plus a
        // base image gives a one-element list, and neither gives an empty list.
        ArrayList<String> images = new ArrayList<>();
        if (model.image != null) {
            images.addAll(model.image);
        }
        if (images.isEmpty() && !TextUtils.isEmpty(model.normalBaseImage)) {
            images.add(model.normalBaseImage);
        }
        return images;
    }

    /**
     * 加载一张富媒体图片，优先用缓存。第一张展示后通知开屏，任一张失败按素材错误处理
     */
    protected void loadRichImage(ImageView imageView, String url) {
        try {
            // The path Glide loads comes from CacheUtil, given the url and the pre-cache flag.
            String path = CacheUtil.checkOutPicCachedResource(activity, url, isRichNeedPreCache);
            Glide.with(activity).load(path).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    ADLog.e("富媒体图片加载失败：" + model);
                    if (!resourceFailed) {
                        resourceFailed = true;
                        actionListener.onResourceErr();
                    }
                    // Returning false lets Glide carry on with its normal handling of the target
                    // after this callback.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Only the first ready image triggers the show report and self-timing; images
                    // that finish later pass through.
                    if (!shown) {
                        onRichShown();
                        startRichTiming();
                    }
                    return false;
                }
            }).into(imageView);
        } catch (Throwable t) {
            // An error thrown while starting the load goes straight to onResourceErr.
            t.printStackTrace();
            actionListener.onResourceErr();
        }
    }

    /**
     * 第一张素材展示后通知开屏（只通知一次）
     */
    protected void onRichShown() {
        if (shown) {
            return;
        }
        shown = true;
        if (richMediaActionListener != null) {
            richMediaActionListener.onRichShow();
        }
    }

    /**
     * 开屏不做客户端倒计时时（MercuryAD.setRichSplashCountDown(false)），图片富媒体按开屏倒计时的时长
     * （设置的开屏时长，否则广告时长，否则 5 秒）自行计时：每 500 毫秒回调进度，到时回调完成
     */
    private void startRichTiming() {
        ADSetting setting = ADSetting.getInstance();
        // With the splash's own countdown turned on, the splash times the ad and this view starts
        // no timer.
        if (setting.isSplashRichNeedCountDown) {
            return;
        }
        // The duration in seconds comes from the splash setting, then the ad's duration, then 5,
        // and is turned into milliseconds; for example, a setting of 0 and an ad duration of 3
        // give 3000.
        final long total = 1000L * (setting.splashCountDownDuration > 0 ? setting.splashCountDownDuration
                : (adModel.duration > 0 ? adModel.duration : 5));
        actionListener.reportActive();
        post(new Runnable() {
            // progress is a field of this runnable, so each timer counts from 0 on its own.
            long progress = 0;

            @Override
            public void run() {
                // Once destroy clears the callback, the chain ends here because nothing is posted
                // again.
                if (richMediaActionListener == null) {
                    return;
                }
                richMediaActionListener.onRichProgress(progress, total);
                // Progress is reported before the check, so the last report equals total: with
                // 3000 ms there are seven progress calls, 0 to 3000 in steps of 500, then
                // onRichComplete.
                if (progress < total) {
                    progress += 500;
                    postDelayed(this, 500);
                } else {
                    richMediaActionListener.onRichComplete();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // The listener is registered on each attach and removed on detach, so a view that is
            // attached again listens again.
            sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Without an accelerometer, no tilt is ever reported and handleAngel is never called.
            if (sensor == null) {
                return;
            }
            tiltListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    float x = event.values[0];
                    float y = event.values[1];
                    float z = event.values[2];
                    // Left-right lean from gravity: 0 when level, 90 lying on the right edge.
                    int angle = (int) Math.toDegrees(Math.atan2(-x, Math.sqrt(y * y + z * z)));
                    // Readings are truncated to whole degrees and repeats are skipped, so
                    // handleAngel sees only changes; for example 12.4 then 12.9 both give 12, and
                    // the second is ignored.
                    if (angle != lastAngle) {
                        lastAngle = angle;
                        handleAngel(angle);
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };
            // SENSOR_DELAY_UI is the rate meant for updating views; with no handler given,
            // callbacks arrive on the main thread.
            sensorManager.registerListener(tiltListener, sensor, SensorManager.SENSOR_DELAY_UI);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterTilt();
    }

    private void unregisterTilt() {
        if (sensorManager != null && tiltListener != null) {
            sensorManager.unregisterListener(tiltListener);
            // Nulling the listener makes a second unregister, as when destroy is followed by a
            // detach, do nothing.
            tiltListener = null;
        }
    }

    /**
     * 停止计时和倾斜监听，之后不再回调开屏
     */
    public void destroy() {
        try {
            unregisterTilt();
            // Only the callbacks are dropped; a running timer stops at its next tick, and later
            // image results hit the null checks.
            richMediaActionListener = null;
            baseAdListener = null;
            adTouchListener = null;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
