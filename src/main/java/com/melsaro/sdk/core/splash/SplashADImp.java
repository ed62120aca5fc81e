/*
 * Shows a full-screen splash advertisement inside a caller's container. fetchAndShowIn loads and
 * shows in one go; fetchOnly loads first and leaves showAD for later. Both loads run initScreen
 * before the request, and adRequestOk stores the returned model. showSplash then builds an image,
 * video or rich-media view according to the creative type. When the creative reports that it has
 * rendered, resizeAd fits the ad above an optional logo strip, reveals the layout and starts the
 * countdown. Three java.util.Timer tasks only post messages 1, 2 and 3 to one handler, so the
 * countdown, the render timeout and the landing-page jump poll all change waitSec, jumping and the
 * timer fields in handlerCallback. closeAd reports the dismissal and destroy stops the timers, the
 * shake sensor and the video players.
 */
package com.melsaro.sdk.core.splash;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsaro.sdk.R;
import com.melsaro.sdk.activity.WebViewActivity;
import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.BaseSingleAd;
import com.melsaro.sdk.core.config.ADSetting;
import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.core.config.BaseADImageRender;
import com.melsaro.sdk.core.config.LargeADCutType;
import com.melsaro.sdk.core.config.LifeCallBack;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.widget.BaseRichMediaView;
import com.melsaro.sdk.core.widget.BaseVideoListener;
import com.melsaro.sdk.listener.BaseCallBackListener;
import com.melsaro.sdk.listener.VideoProgressListener;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.bumptech.glide.Glide;
import cn.jzvd.Jzvd;
import com.melsaro.sdk.thirdParty.jzvideo.MyVideoPlayer;
import com.melsaro.sdk.thirdParty.notch.INotchScreen;
import com.melsaro.sdk.thirdParty.notch.NotchScreenManager;
import com.melsaro.sdk.thirdParty.notch.utils.RomUtils;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.ADLog;
import com.melsaro.sdk.util.ADStringUtil;
import com.melsaro.sdk.util.BSUtil;
import com.melsaro.sdk.util.CacheUtil;
import com.melsaro.sdk.util.Constants;
import com.melsaro.sdk.util.SPUtil;
import com.melsaro.sdk.util.ShakeUtil;
import com.melsaro.sdk.util.ToastUtil;
import com.melsaro.sdk.util.WeakRefHandler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance serves one splash impression: the shown, showing and destroyed flags make showAD
 * refuse a second show on the same object, so the caller must create a new instance and fetch
 * again.
 */
public class SplashADImp extends BaseSingleAd {
    /**
     * Seconds left on the splash countdown. showSplash overwrites the default of 5 with the chosen
     * duration, and message 1 lowers it by tickStepSec. The jump poll also reads it, and a value
     * of 0 or less means the countdown is over, which onVideoComplete forces during a pending
     * jump.
     */
    private int waitSec = 5;    //加载开屏页倒计时
    /**
     * Render budget in seconds, lowered by one tickStepSec per message 2. It is never refilled, so
     * it counts down from the constant only once per instance.
     */
    private int renderTimeoutSec = Constants.AD_LOADING_WAITING_TIME;
    /**
     * Milliseconds left for a landing page to open after a click. startJumpTimer refills it and
     * message 3 subtracts jumpTimerPeriod on each poll.
     */
    private int jumpWaitMilSec = Constants.AD_JUMP_WAITING_TIME;  //落地页后跳转等待时长
    /**
     * Seconds per countdown step. The timer period (1000 * tickStepSec) and the decrement in the
     * handler both use it, so the displayed seconds match real time.
     */
    private int tickStepSec = 1;
    /**
     * Jump poll period in milliseconds. A jump budget of 3000 ms, for example, would be spent in
     * 3000 / 50 = 60 polls.
     */
    private int jumpTimerPeriod = 50;
    /**
     * Receives the countdown text and the skip click. initScreen sets it to the caller's
     * customSkipView, or to SplashUtil's default view when none was given.
     */
    private TextView skipView;

    /**
     * Each Timer is created lazily by its start method and nulled by its stop method. The tasks
     * only post messages, so every state change happens on the handler's thread.
     */
    private Timer countDownTimer;
    private Timer renderTimer;
    private Timer jumpTimer;
    private TimerTask countDownTask;
    private TimerTask renderTask;
    private TimerTask jumpTask;

    /**
     * %d receives the remaining seconds, for example waitSec 3 fills in 3.
     */
    private String skipTextFormat = "跳过 %d";
    /**
     * Stays -1 until showSplash picks the duration. The ADSetting value wins when positive, then
     * adModel.duration when positive, otherwise the default waitSec.
     */
    private int countDownDuration = -1;
    /**
     * Read from AdConfigManager in showSplash. It picks the image scale type in applyScaleType and
     * whether resizeAd lets the ad take the whole container height.
     */
    private LargeADCutType cutType;
    SplashADListener splashListener;
    /**
     * True when the caller passed its own skip view. The SDK then never writes countdown text into
     * it and never adds it to rootLayout; it only attaches skipClickListener. Both kinds of skip
     * view receive onADTick.
     */
    boolean hasSkipView;
    /**
     * Set in initScreen from NotchScreenManager. On API 28 and later it arrives in a callback,
     * together with the height correction that depends on it.
     */
    boolean hasNotch = false;
    /**
     * True only when the decor view's flags equal exactly LAYOUT_STABLE | LAYOUT_HIDE_NAVIGATION |
     * LAYOUT_FULLSCREEN. Any extra flag makes the test fail.
     */
    boolean extendStatusAndNavi = false;
    private boolean isTallScreen = false;
    /**
     * Pixel height of the logo strip, computed in resizeAd from SplashUtil.getLogoHeight plus 20
     * dp of padding, or taken from the forced height. It stays 0 when that helper gives 0 or less.
     */
    private int logoHeight;
    /**
     * Pixels under the ad in the container (container height minus ad height). Each creative's
     * render callback sets it before calling resizeAd, which decides from it whether the logo
     * fits.
     */
    int logoSpace;
    /**
     * True from an ad click until the landing page opens, its link fails or the jump budget runs
     * out. While it is true, neither the countdown end nor the video end closes the splash.
     */
    private boolean jumping = false;
    /**
     * When true, clicks start no jump timer. jumping then stays false and the countdown closes the
     * splash on schedule.
     */
    private boolean forceClose = false;     //关闭跳落地页功能

    /**
     * Passed on to the base class loadAD(int), both on the direct path and on the delayed retry.
     */
    private int timeout;

    /**
     * Logo supplied by the caller. When it is null, resizeAd skips the branch that places a logo
     * in the spare space under the ad.
     */
    private Drawable logoDrawable;
    /**
     * Placeholder added to the container by initContainer and removed by resizeAd once the ad is
     * visible. It is also handed to the video player.
     */
    private Drawable holderDrawable;
    Activity activity;
    /**
     * Set by showInNotch. initScreen and the height corrections read it, so it must be set before
     * fetchAndShowIn or fetchOnly.
     */
    private boolean isShowInNotch = false;
    /**
     * Built once and reused. initScreen unregisters it before registering it, so repeated loads
     * leave a single registration.
     */
    LifeCallBack lifeCallBack;
    /**
     * realScreenHeight divided by screenWidth, computed before any height correction is applied.
     */
    double screenRatio;
    /**
     * Read from ADSetting in showSplash. When true, resizeAd shows a logo even if the logo has to
     * take space from the ad.
     */
    boolean forceShowLogo;

    /**
     * Set by fetchAndShowIn so that adRequestOk calls showSplash right away. fetchOnly clears it,
     * which leaves the caller to call showAD.
     */
    boolean fetchAndShow = false;
    /**
     * Set by initRichMedia. Once set, resizeAd adds neither the click button nor the shake
     * overlay.
     */
    boolean richMediaAdded = false;
    /**
     * Set at the end of a successful resizeAd; showAD then refuses to show this ad again.
     */
    private boolean shown = false;
    /**
     * Set in the finally block of destroy. It blocks showAD and the video and sensor hooks in the
     * lifecycle callbacks.
     */
    private boolean destroyed = false;
    /**
     * Set by showAD before the layout is built and never cleared, so a second showAD call is
     * refused even while the first is still rendering.
     */
    private boolean showing = false;
    String tag = "[splash] ";
    TextView customSkipView;

    /**
     * Reports a skip to the controller and closes the splash. destroy nulls it.
     */
    private View.OnClickListener skipClickListener;
    /**
     * Built in showSplash. The click button, the shake overlay, the rich view, the video player
     * and, when full-screen clicks are allowed, the image all share it.
     */
    private View.OnTouchListener adTouchListener;

    /**
     * Set by adRequestOk. showSplash, the render callbacks and the click code all read it without
     * a null check.
     */
    AdModel adModel;
    //for splash creative 1
    //拉取的图片资源大小
    private int imageWidth;
    /**
     * The loaded image's intrinsic size, or the container size when no drawable arrives.
     * imageHWRatio is height divided by width, and applyScaleType uses it for FILL_PARENT.
     */
    private int imageHeight;
    private double imageHWRatio;
    private ImageView imageView;
    /**
     * Holds the creative and its overlays. resizeAd resizes it to the final ad size.
     */
    RelativeLayout adLayout;
    ViewGroup container;
    /**
     * rootLayout fills the container and holds adLayout, the default skip view and the logo strip.
     * logoLayout is the placeholder that resizeAd removes.
     */
    private RelativeLayout rootLayout, logoLayout;
    /**
     * Pixel height given to the ad. It starts at the 720x1280 default from initScreen, and the
     * video start callback may replace it before resizeAd.
     */
    int adHeight;   //广告
    //for splash creative 2
    private MyVideoPlayer videoPlayer;
    //for splash creative 101 102 103 104
    BaseRichMediaView richMediaView;

    /**
     * Only stores the arguments; nothing is measured until loadAD runs initScreen. The shared
     * ADSetting forced logo height is reset to -1, so a value set for an earlier splash does not
     * apply here. Any throwable is printed and swallowed.
     */
    public SplashADImp(Activity activity, final String posId, TextView skipView, int timeout, SplashADListener listener) {
        super(activity, posId);
        try {
            this.splashListener = listener;
            this.activity = activity;
            this.timeout = timeout;
            this.customSkipView = skipView;

            //重置logo高度
            ADSetting.getInstance().forceSplashLogoHeight = -1;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Measures the screen, detects the notch and the decor flags, corrects realScreenHeight, picks
     * the skip view and hooks the activity lifecycle. loadAD calls it first, so all of this is in
     * place before the response reaches showSplash.
     */
    private void initScreen() {
        try {
            // Drawing into the notch only applies when the base class reports full-screen mode and
            // the caller opted in through showInNotch.
            if (isFullScreen && isShowInNotch) {
                NotchScreenManager.getInstance().setDisplayInNotch(activity);
            }
            LinearLayout linearLayout = new LinearLayout(activity);
            //计算屏幕高宽比
            screenRatio = (double) realScreenHeight / screenWidth;
            // 高宽比不小于 1.79 视为全面屏
            // For example, 2340/1080 ≈ 2.17 counts as tall, while 1920/1080 ≈ 1.78 does not.
            isTallScreen = screenRatio >= 1.79;
            // For a 1080 px wide screen this gives 1080 / 720 * 1280 = 1920 px.
            adHeight = (int) (screenWidth / 720f * 1280d);// 按 720x1280 比例计算默认广告高度
            // The navigation bar state is only logged here; adjustForNavigation queries it again
            // for the actual corrections.
            if (!BSUtil.isNavigationBarExist(activity)) {   //不存在虚拟导航栏
                ADLog.dd(tag + "底部导航栏隐藏状态");
            } else {
                ADLog.dd(tag + "底部导航栏显示（或存在）状态");
            }
            View decorView = activity.getWindow().getDecorView();
            int option;
            // Below API 16 these flags do not exist, so -1 is used as the value compared below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            } else {
                option = -1;
            }
            int systemUiVisibility = decorView.getSystemUiVisibility();
            // This is an equality test on the whole flag word, not a bit test, so other flags set
            // by the app make it false.
            if (systemUiVisibility == option) {
                ADLog.dd(tag + "当前App 设置了 将App的内容延伸到状态栏/导航栏");
                extendStatusAndNavi = true;
            } else {
                ADLog.dd(tag + "当前App 未设置 将App的内容延伸到状态栏/导航栏");
                extendStatusAndNavi = false;
            }
            //初始化Height
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                NotchScreenManager.getInstance().getNotchInfo(activity, new INotchScreen.NotchScreenCallback() {
                    @Override
                    public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                        hasNotch = notchScreenInfo.hasNotch;
                        //重新计算屏幕高度
                        resetHeight();
                    }
                });
            } else {
                hasNotch = NotchScreenManager.getInstance().hasNotch(activity);
                //重新计算屏幕高度
                resetHeight();
            }
            // A caller-supplied skip view switches off the default view's text updates and its
            // placement in the layout.
            if (this.customSkipView != null) {
                this.hasSkipView = true;
                this.skipView = this.customSkipView;
            } else {
                this.hasSkipView = false;
                this.skipView = SplashUtil.getDefaultSkipView(this.activity);
            }
            if (lifeCallBack == null) {
                lifeCallBack = new LifeCallBack() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {
                        super.onActivityCreated(activity, bundle);
                        // The landing page is recognised by the new activity's toString containing
                        // WebViewActivity's class name. Clearing jumping lets the countdown or the
                        // jump poll close the splash afterwards.
                        if (activity.toString().contains(WebViewActivity.class.getName())) {
                            jumping = false;
                            if (!forceClose) {
                                // The elapsed time from click to page open is logged only when
                                // jump tracking is on.
                                long jumpWaitTime = System.currentTimeMillis() - jumpStartTime;
                                ADLog.high(tag + " 点击到跳转，共花费的时间（ms）：" + jumpWaitTime);
                            }

                            String msg = tag + "落地页被打开了";
                            ADLog.high(msg);
                            if (isDevDebug()) {
                                ToastUtil.showToast(activity, msg);
                            }
                        }
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        super.onActivityDestroyed(activity);
                        // Only the splash's own activity triggers cleanup. activityDestroyed makes
                        // destroy also release the video players and drop this callback.
                        if (activity == SplashADImp.this.activity) {
                            activityDestroyed = true;
                            SplashADImp.this.destroy();
                        }
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        super.onActivityResumed(activity);
                        // Resuming the host activity resumes Jzvd playback and shake detection,
                        // unless this ad is already destroyed.
                        if (activity == SplashADImp.this.activity && !destroyed) {
                            Jzvd.goOnPlayOnResume();
                            registerSensor();
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        super.onActivityPaused(activity);
                        if (activity == SplashADImp.this.activity && !destroyed) {
                            // Pausing clears Jzvd's saved playback positions before pausing
                            // playback, and stops listening for shakes.
                            Jzvd.clearSavedProgress(activity, null);
                            Jzvd.goOnPlayOnPause();
                            unregisterSensor();
                        }
                    }
                };
            }

            // Kept hidden until resizeAd makes it visible after the creative has rendered.
            if (this.skipView != null) {
                //先隐藏 mSkipView
                this.skipView.setVisibility(View.GONE);
            }

            // Unregistering first keeps a single registration when loadAD runs more than once.
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifeCallBack);
            //注册生命周期监听
            activity.getApplication().registerActivityLifecycleCallbacks(lifeCallBack);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private boolean activityDestroyed = false;
    private long jumpStartTime;

    /**
     * 根据机型、刘海屏、导航栏及全屏状态修正真实屏幕高度
     */
    private void resetHeight() {
        // Corrects realScreenHeight in place in a fixed order: navigation adjustments first, then
        // the full-screen or status-bar step, then the ROM-specific fixes. A second call would
        // apply every correction again on top of the first.
        ADLog.dd(tag + " [resetHeight] isFullScreen = " + isFullScreen + "  extendStatusAndNavi = " + extendStatusAndNavi + "    hasNotch = " + hasNotch + " isShowInNotch = " + isShowInNotch);
        //1、对真实高度进行适配，计算导航栏实际高度
        adjustForNavigation();
        if (isFullScreen) {
            //设置了全屏模式
            resetHeightWhenFull();
        } else {
            //非全屏模式且内容延伸到状态栏时，需要加上状态栏高度
            if (extendStatusAndNavi) {
                // For example, a height of 2208 px with a 72 px status bar becomes 2280 px.
                realScreenHeight += statusBarHeight;
            }
        }
        // && binds tighter than ||, so this reads as (first ROM check or second) and tall screen,
        // or the third ROM check regardless of screen shape.
        if ((RomUtils.isLenovo() || RomUtils.isNokia()) && isTallScreen || RomUtils.isXiaPu()) {
            realScreenHeight -= BSUtil.getNavigationHeight(activity);
        }
        // On that ROM with a notch, the status bar height is added back after all other
        // corrections.
        if (RomUtils.isOppo() && hasNotch) {
            realScreenHeight += statusBarHeight;
        }
    }

    /**
     * The two checks are independent, and both may change realScreenHeight on the same device.
     */
    private void adjustForNavigation() {
        //小米、三星、华为 存在导航栏且在刘海区域展示时，加上状态栏高度
        if ((RomUtils.isXiaomi() || RomUtils.isSamsung() || RomUtils.isHuawei()) && BSUtil.isNavigationBarExist(activity)) {
            if (hasNotch && isShowInNotch) {
                realScreenHeight += statusBarHeight;
            }
        }
        // 存在底部导航栏且内容延伸到导航栏时，部分机型全屏模式下加上导航栏高度
        if (BSUtil.isNavigationBarExist(activity) && extendStatusAndNavi) {
            // navigationBarAdjusted records that twice the navigation height was added, so
            // resizeAd can take one navigation height back out of the logo space. With a 126 px
            // bar the height grows by 252 px.
            if ((RomUtils.isVivo() || RomUtils.isOppo() || RomUtils.isGoogle() || RomUtils.isMeiZu() || (RomUtils.isHuawei() && !hasNotch)) && isFullScreen) {
                navigationBarAdjusted = true;
                realScreenHeight = realScreenHeight + BSUtil.getNavigationHeight(activity) * 2;
            }
        }
    }

    /**
     * Only called in full-screen mode. Some ROMs always lose the status bar height when they have
     * a notch or a tall screen; on the rest it is subtracted only when a notch exists but the
     * content stays out of it.
     */
    private void resetHeightWhenFull() {
        //全屏模式下按机型和刘海屏状态减去状态栏高度
        if (((RomUtils.isVivo() || RomUtils.isLenovo()) && hasNotch) || (RomUtils.isNokia() && isTallScreen)) {
            //特殊机型减去状态栏
            realScreenHeight -= statusBarHeight;
        } else {
            if (!isShowInNotch && hasNotch) {   //如果有刘海屏 但未显示在刘海屏
                realScreenHeight = realScreenHeight - statusBarHeight;
                ADLog.dd(tag + " [resetHeightWhenFull] realScreenHeight = " + realScreenHeight);
            }
        }
    }

    private boolean navigationBarAdjusted = false;

    private void setPreloadView(View view) {
        if (view != null) {
            view.getVisibility();
        }
    }

    /**
     * 视频播放完成
     */
    private void onVideoComplete() {
        // Shared by the plain video player, the rich-media views and the swipe video. It reports
        // the end of play to the controller before deciding whether to close.
        if (adController != null) {
            adController.reportAdTend(mAdModel);
        }
        // A pending landing-page jump keeps the splash open after the video ends; the ended video
        // counts as an ended countdown, so the jump poll closes it once the jump is over.
        if (jumping) {
            waitSec = 0;
            ADLog.high(tag + "落地页跳转中，广告暂时无法关闭");
        } else {
            closeAd();
        }
    }

    /**
     * 视频播放进度更新
     */
    private void onProgress(long position, long duration) {
        // Works out the remaining seconds for the default skip text. With duration 15000 and
        // position 4200, leftTime is 10800, (10800 + 500) / 1000f is 11.3, and the text shows 11.
        long leftTime = duration - position;
        //四舍五入
        long curTime = Math.round((leftTime + 500) / 1000f);
        ADLog.dd(tag + "剩余时间 == " + curTime);
        if (curTime >= 0) {
            if (!hasSkipView) {
                skipView.setText(String.format(skipTextFormat, curTime));
            }
        }

        if (splashListener != null) {
            // Ticks are counted in half seconds, and onADTick fires only when leftTime / 500
            // changes. For example, 10800 gives tick 21, and nothing more is sent until leftTime
            // falls below 10500.
            long tick = leftTime / 500;
            if (tick >= 0 && tick != lastTick) {
                lastTick = tick;
                long sendTime = leftTime;
                // leftTime between -499 and -1 still divides to tick 0, which is why sendTime is
                // clamped to 0 before it is reported.
                if (sendTime < 0) {
                    sendTime = 0;
                }
                splashListener.onADTick(sendTime);
            }
        }
    }

    /**
     * 开屏页广告点击 非落地页跳转事件
     */
    final void onAdClick() {
        //广告点击回调
        if (splashListener != null) {
            // Used for swipe-video touches that do not open a landing page. It only fires the
            // callback (no click report here) and starts the jump wait unless forceClose is set.
            splashListener.onADClicked();
        }
        //落地页跳转 开启倒计时
        if (!forceClose) {
            this.startJumpTimer();
        }
    }

    /**
     * 视频播放出错
     */
    private void onVideoError() {
        ADLog.e(tag + "开屏广告视频播放出错");
        // Hands error 301 to the controller; destroy is not called here.
        AdController.handleAdError(activity, ADError.parseErr(301, "videoErr"), splashListener);
    }

    /**
     * 弹窗 图集等富媒体开屏运营样式
     */
    private void initRichMedia() {
        // Stops early when the controller says the ad is not ready, or when no rich view was
        // created.
        if (adController != null && adController.isADNotReady(this, adModel, Constants.ADTYPE_SPLASH, splashListener)) {
            return;
        }
        if (richMediaView == null) {
            return;
        }
        // Set before the view is wired, so resizeAd will skip the click button and the shake
        // overlay.
        richMediaAdded = true;

        //摇一摇初始化
        ShakeUtil.INSTANCE.initShakeListener(activity);

        richMediaView.setADTouchListener(adTouchListener);
        //广告状态回调
        richMediaView.setBaseAdListener(splashListener);
        // The rich view's events are routed into the same show, countdown, progress and error
        // paths that the image and video creatives use.
        richMediaView.setRichMediaActionListener(new BaseRichMediaView.RichMediaActionListener() {
            @Override
            public void onRichShow() {
                //素材展示：曝光上报，布局广告，显示跳过按钮并开始倒计时
                if (adController != null) {
                    adController.onAdShow(SplashADImp.this, adModel, splashListener);
                }
                // Measures the container at show time: the logo space is the container height
                // minus adHeight, and resizeAd then lays out at the container width.
                logoSpace = container.getHeight() - adHeight;
                resizeAd(container.getWidth(), adHeight, adModel.adsource);
            }

            // Once rich video starts, the timer countdown stops; the remaining time then comes
            // from onRichProgress and the end from onRichComplete.
            @Override
            public void onRichStart() {
                //视频播放开启
                stopCountDownTimer();
            }

            @Override
            public void onRichComplete() {
                //视频播放完成
                onVideoComplete();
            }

            @Override
            public void onRichProgress(long progress, long totalDuration) {
                //视频播放进度间隔
                onProgress(progress, totalDuration);
            }

            @Override
            public void onRichError() {
                //视频播放出错
                onVideoError();
            }
        });
        // The swipe video gets extra hooks: its touches go to onAdClick, its progress, completion
        // and errors take the shared paths, and its action stops the countdown.
        if (richMediaView instanceof SplashSwipeVideoView) {
            SplashSwipeVideoView swipeVideo = (SplashSwipeVideoView) richMediaView;
            swipeVideo.setADTouchEventListener(new BaseCallBackListener() {
                @Override
                public void call() {
                    //非落地页跳转 事件
                    onAdClick();
                }
            });
            swipeVideo.setVideoPlayListener(new SplashSwipeVideoView.VideoPlayListener() {
                @Override
                public void opProgress(int pos, long progress, long totalDuration) {
                    onProgress(progress, totalDuration);
                }

                @Override
                public void complete() {
                    onVideoComplete();
                }

                @Override
                public void error(ADError error) {
                    onVideoError();
                }

                @Override
                public void action() {
                    stopCountDownTimer();
                }
            });
            // initVideo runs only after both listeners are attached, so no early event is lost.
            swipeVideo.initVideo(adController, this, adModel);
        }

        //设置富媒体渲染 等待时长
        if (adModel.render_timeout > 500) {
            ADSetting.getInstance().richWaitPreCacheTime = adModel.render_timeout;
        }
        // Adding the view with its model lets the rich view raise onRichShow later, and that call
        // leads to resizeAd.
        richMediaView.setAd(adModel);
        adLayout.addView(richMediaView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 应用内落地页 跳转开始，后续如果限制时间内无落地页打开，那么开发者广告关闭事件
     */
    private void startJumpTimer() {
        // Marks a jump as pending and starts the 50 ms poll (message 3), which watches
        // mAdModel.linkStatus until the page opens, fails or the budget runs out.
        try {
            jumping = true;
            jumpStartTime = System.currentTimeMillis();
            // Each click gets the full budget and one poll.
            jumpWaitMilSec = Constants.AD_JUMP_WAITING_TIME;
            // An earlier poll is cancelled so that only one runs, while the Timer itself is
            // reused.
            if (jumpTask != null) {
                jumpTask.cancel();
            }
            if (jumpTimer == null) {
                jumpTimer = new Timer();
            }
            jumpTask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            };
            // The first poll runs after 1 ms, the rest every jumpTimerPeriod ms.
            jumpTimer.schedule(jumpTask, 1, jumpTimerPeriod);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 开屏页渲染超时 timer
     */
    private void startRenderTimeoutTimer() {
        // Ticks every tickStepSec seconds after a one-second delay. resizeAd stops it on success;
        // otherwise message 2 fails the ad once renderTimeoutSec reaches 0.
        try {
            if (renderTimer == null) {
                renderTimer = new Timer();
            }
            renderTask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            };

            renderTimer.schedule(renderTask, 1000, 1000 * tickStepSec);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 客户端控制开屏页时长
     */
    private void startCountDownTimer() {
        // Started only from resizeAd, for image creatives or rich media that counts down. The
        // first decrement arrives one second after scheduling.
        try {
            if (countDownTimer == null) {
                countDownTimer = new Timer();
            }
            countDownTask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            };
            //开屏页倒计时
            countDownTimer.schedule(countDownTask, 1000, 1000 * tickStepSec);

            //初始化倒计时进度
            if (splashListener != null) {
                // Reports the full time at once, before the first tick; for example, waitSec 5
                // sends 5000.
                splashListener.onADTick(waitSec * 1000);
            }
            //自定义跳过按钮时设置跳过监听
            if (hasSkipView) {
                if (skipView != null) {
                    skipView.setOnClickListener(skipClickListener);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * stop countdownTimer
     */
    private void stopCountDownTimer() {
        // A cancelled java.util.Timer cannot be scheduled again, so it is nulled and the next
        // start creates a new one.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer.purge();
            this.countDownTimer = null;
        }
        if (this.countDownTask != null) {
            this.countDownTask.cancel();
            this.countDownTask = null;
        }
    }

    /**
     * Called by resizeAd once rendering succeeds, and by destroy.
     */
    private void stopRenderTimeoutTimer() {
        try {
            if (this.renderTimer != null) {
                this.renderTimer.cancel();
                this.renderTimer.purge();
                this.renderTimer = null;
            }
            if (this.renderTask != null) {
                this.renderTask.cancel();
                this.renderTask = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * stop jumpTimer due to jumping to open page is over
     * 1、跳转失败 ； 2、跳转落地页超时
     */
    private void stopJumpTimer() {
        // Stops the 50 ms poll; message 3 and destroy call it.
        try {
            if (this.jumpTimer != null) {
                this.jumpTimer.cancel();
                this.jumpTimer.purge();
                this.jumpTimer = null;
            }

            if (this.jumpTask != null) {
                this.jumpTask.cancel();
                this.jumpTask = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * The central layout step, run once a creative has rendered. It chooses the logo placement and
     * the final ad height, applies scaling, adds the overlays, starts the countdown and reveals
     * the layout. The adHeight parameter shadows the field, so every adHeight below is the local
     * value passed on to applyScaleType and reSizeLayout.
     */
    final void resizeAd(final int adWidth, int adHeight, final String adSource) {
        try {
            if (skipView != null) {
                // One second later, a skip view measured at 3 dp or less in both directions is
                // treated as not visible: the ad fails with error 303 and is destroyed.
                skipView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int sizePx = BSUtil.dip2px(activity, 3);
                            int skipViewWidth = skipView.getMeasuredWidth();
                            int skipViewHeight = skipView.getMeasuredHeight();
                            ADLog.dd(tag + "post: skipView " + skipViewWidth + ", " + skipViewHeight + "   dpValue:  "
                                    + BSUtil.px2dip(activity, skipViewWidth) + ", " + BSUtil.px2dip(activity, skipViewHeight));
                            if (skipViewWidth <= sizePx && skipViewHeight <= sizePx) {
                                AdController.handleAdError(activity, ADError.parseErr(303), splashListener);
                                destroy();
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }, 1000);
            }

            // The forced logo height is stored in dp and converted to pixels; values of 0 or less
            // mean it is not forced.
            boolean shouldForceLogoHeight = ADSetting.getInstance().forceSplashLogoHeight > 0;
            int forceLogoHeight = BSUtil.dip2px(activity, ADSetting.getInstance().forceSplashLogoHeight);
            int realLogoHeight = SplashUtil.getLogoHeight(logoDrawable);
            // When twice the navigation height was added, one navigation height is taken back out
            // here. For example, logoSpace 400 with a 126 px bar gives 274.
            int logoSpaceAccurate = navigationBarAdjusted ? logoSpace - BSUtil.getNavigationHeight(activity) : logoSpace;

            logoHeight = realLogoHeight;
            // A 150 px logo, for example, becomes 150 + 20 dp (60 px at density 3) = 210 px,
            // unless a forced height replaces it.
            if (logoHeight > 0) {
                //扩展高度
                logoHeight = shouldForceLogoHeight ? forceLogoHeight : logoHeight + BSUtil.dip2px(activity, 20);
            }

            ADLog.dd(tag + "logoHeight == " + logoHeight);
            ADLog.dd(tag + "logoSpaceAccurate == " + logoSpaceAccurate);

            // When the spare space below the ad holds the logo, the strip goes there and the ad
            // keeps its height.
            if (logoSpaceAccurate >= logoHeight && logoDrawable != null) {
                //足够空间展示
                ADLog.dd(tag + "有足够空间放logo ");
                LinearLayout linearLayout = SplashUtil.createLogoLayout(activity, logoDrawable, adWidth, logoHeight);
                rootLayout.addView(linearLayout, SplashUtil.getLogoLayoutParams(logoSpace));
            } else {
                // Without room and without forcing, no logo is added. The ad takes its measured
                // height, less one navigation height if adjusted, or the full container height for
                // FILL_PARENT.
                if (!forceShowLogo) {
                    int realImageHeight = adHeight;
                    if (navigationBarAdjusted) {
                        realImageHeight -= BSUtil.getNavigationHeight(activity);
                    }
                    if (cutType == LargeADCutType.FILL_PARENT) {
                        realImageHeight = container.getHeight();
                    }

                    //不强制展示
                    adHeight = realImageHeight;
                    ADLog.simple(tag + "无足够空间,且不强制展示logo ");
                } else {
                    // When forced, the strip also covers twice the navigation height if that was
                    // added to the screen height.
                    int shownLogoHeight = navigationBarAdjusted ? logoHeight + BSUtil.getNavigationHeight(activity) * 2 : logoHeight;
                    String logMsg;
                    if (!shouldForceLogoHeight) {
                        //展示实际高度logo
                        ImageView imageView = SplashUtil.createLogoImageView(activity, logoDrawable, adWidth, shownLogoHeight);
                        rootLayout.addView(imageView, SplashUtil.getLogoLayoutParams(shownLogoHeight));
                        logMsg = tag + "无足够空间强制展示实际高度的logo ";
                    } else {
                        //展示自定义高度logo
                        ImageView imageView = new ImageView(activity);
                        imageView.setScaleType(ScaleType.CENTER);
                        try {
                            // A forced height shows the logo centred at its own size inside a
                            // strip of the forced height.
                            Glide.with(activity).load(logoDrawable).into(imageView);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        LinearLayout linearLayout = new LinearLayout(activity);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams.gravity = Gravity.CENTER;
                        linearLayout.addView(imageView, layoutParams);
                        rootLayout.addView(linearLayout, SplashUtil.getLogoLayoutParams(shownLogoHeight));
                        logMsg = tag + "无足够空间强制展示自定义高度的logo ";
                    }
                    ADLog.dd(logMsg);

                    // The ad gives up room to the strip. FILL_PARENT uses container height minus
                    // strip; otherwise the ad keeps its height, gains the unused logoSpace and
                    // loses the strip. Example: 1920 + 120 - 210 = 1830.
                    if (cutType == LargeADCutType.FILL_PARENT) {
                        //充满屏幕高度
                        adHeight = container.getHeight() - shownLogoHeight;
                    } else {
                        adHeight = adHeight + logoSpace - shownLogoHeight;
                    }
                }
            }

            ADLog.high(tag + " reSized_resourceHWPonit: " + ((double) adHeight / adWidth));
            //图片展示拉伸类型
            applyScaleType(adWidth, adHeight);

            BSUtil.reSizeLayout(adLayout, adWidth, adHeight);

            //广告资源文字
            addAdResourceText(adLayout);

            //添加点击按钮
            addClickButton(adLayout);
            //摇一摇
            addShakeView();

            if (skipView != null) {
                //可见
                skipView.setVisibility(View.VISIBLE);
            }

            ADLog.high(tag + "倒计时计时开始");
            // Plain video creatives get no timer countdown; their remaining time and end come from
            // the player's progress and completion.
            if (mAdModel.creative_type == Constants.CREATIVE_TYPE_SPLASH_IMAGE || isRichCount()) {
                //开始定时器 控制广告停留页面
                startCountDownTimer();
            }
            //清除渲染定时器
            this.stopRenderTimeoutTimer();
            //填充完成后 设置开屏页为可见
            rootLayout.setVisibility(View.VISIBLE);
            // The placeholder is removed only now, so the container never shows an empty frame
            // between the placeholder and the ad.
            if (logoLayout != null) {
                logoLayout.removeAllViews();
                logoLayout.setVisibility(View.GONE);
            }

            // Marks the ad as shown, so showAD refuses to run on it again.
            shown = true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 设置广告拉伸类型
     */
    private void applyScaleType(int width, int height) {
        // Only the image view and the video player are adjusted; rich media keeps its own sizing.
        try {
            if (imageView != null) {
                ScaleType scaleType = null;
                if ((cutType == LargeADCutType.CUT_TO_CENTER)) {
                    scaleType = ImageView.ScaleType.CENTER_CROP;
                } else if (cutType == LargeADCutType.CUT_BOTTOM) {
                    //底部裁剪
                    scaleType = ScaleType.MATRIX;
                    // CUT_BOTTOM scales by width alone through a matrix anchored at the top-left,
                    // so any overflow is cut at the bottom. Example: a 1080 px area and a 720 px
                    // image give scale 1.5.
                    float scale = width * 1.0f / imageWidth;
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    imageView.setImageMatrix(matrix);
                } else if (cutType == LargeADCutType.FILL_PARENT) {
                    // FILL_PARENT compares the area's shape to the image's. Example: area
                    // 1080x2160 gives 2.0 and image 1080x1920 gives 1.78; 2.0 / 1.78 = 1.125 is
                    // above 1, so FIT_XY stretches. An area ratio of 1.6 would give 0.9 and
                    // CENTER_CROP.
                    double rootHWRatio = (double) height / width;
                    double realHWRatio = rootHWRatio / imageHWRatio;
                    double fullCutRatio = 1;
                    if (adModel.fullCutRatio > 0) {
                        fullCutRatio = adModel.fullCutRatio;
                    }
                    ADLog.high(tag + " imgHWPoint: " + imageHWRatio
                            + ", rootHW = " + rootHWRatio
                            + ", realHWRatio = " + realHWRatio + ", fullCutRatio = " + fullCutRatio);
                    if (realHWRatio > fullCutRatio) {
                        scaleType = ScaleType.FIT_XY;
                    } else {
                        scaleType = ScaleType.CENTER_CROP;
                    }
                }
                // DEFAULT sets nothing here and keeps the FIT_XY with bounds adjustment set up in
                // showSplash.
                if (scaleType != null) {
                    imageView.setScaleType(scaleType);
                }
            }

            if (videoPlayer != null) {
                // Video assumes a 16:9 height-to-width ratio and chooses Jzvd's display type by
                // the same threshold rule as the image.
                if (cutType == LargeADCutType.FILL_PARENT) {
                    double rootHWRatio = (double) height / width;
                    double realHWRatio = rootHWRatio / (16d / 9);
                    double fullCutRatio = 1;
                    if (adModel.fullCutRatio > 0) {
                        fullCutRatio = adModel.fullCutRatio;
                    }
                    if (realHWRatio > fullCutRatio) {
                        Jzvd.setVideoImageDisplayType(1);
                    } else {
                        Jzvd.setVideoImageDisplayType(2);
                    }
                }
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 点击进行广告跳转
     */
    private void addClickButton(final RelativeLayout parentLayout) {
        // Each guard returns early: no model, rich media, exposure-only actions, the button turned
        // off, or shake mode (the shake overlay replaces the button).
        try {
            if (adModel == null) {
                return;
            }
            if (richMediaAdded) {
                return;
            }
            if (adModel.action == Constants.AD_ACTION_ONLY_EXPOSURE) {
                return;
            }
            if (!adModel.showClickButton) {
                return;
            }
            if (adModel.enableShake) {
                return;
            }
            Button button = new Button(activity);
            button.setTextColor(Color.WHITE);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
            button.setGravity(Gravity.CENTER);
            // The label is picked in order: a deeplink wins; otherwise the mini-program label
            // needs a valid mini entry and the app check to pass, and a download action overrides
            // both.
            String text = "点击前往查看详情";
            if (adModel != null) {
                if (!TextUtils.isEmpty(adModel.deeplink)) {
                    text = "点击前往第三方应用";
                } else {
                    boolean miniValid = adModel.mini != null && adModel.mini.isValid();
                    if (miniValid && BSUtil.isWeixinAvailable(activity)) {
                        text = "点击前往小程序";
                    }
                    if (adModel.action == Constants.AD_ACTION_DOWNLOAD) {
                        text = "点击开始下载应用";
                    }
                }
            }
            button.setText(text);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.GRAY);
            //设置描边
            drawable.setStroke(3, ContextCompat.getColor(activity, R.color.mery_white));
            //设置圆角
            drawable.setCornerRadius(900);
            //设置透明度
            drawable.setAlpha(88);
            // The pulse animation repeats indefinitely for as long as the button exists.
            YoYo.with(Techniques.Pulse).repeat(-1).interpolate(new AccelerateDecelerateInterpolator()).duration(1500).playOn(button);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                button.setBackground(drawable);
            } else {
                button.setBackgroundDrawable(drawable);
            }
            // Padding and margins are raw pixels, not dp, so their visible size depends on screen
            // density.
            int paddingH = 30;
            int paddingTop = 60;
            button.setPadding(paddingH, paddingTop, paddingH, 64);
            // Taps go through adTouchListener, so the button counts as an ad click exactly like a
            // tap on the image.
            button.setOnTouchListener(adTouchListener);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.setMargins(95, 0, 95, 120);
            parentLayout.addView(button, layoutParams);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Filled by addShakeView. registerSensor and unregisterSensor do nothing while sensorManager
     * is null.
     */
    private SensorManager sensorManager;
    private Sensor sensor;
    private SensorEventListener sensorListener;
    private ObjectAnimator shakeAnimator;

    /**
     * 添加一个摇一摇动画
     */
    private void addShakeView() {
        // The guards match addClickButton's, except that shake mode must be on.
        try {
            if (adModel == null) {
                return;
            }
            if (richMediaAdded) {
                return;
            }
            if (adModel.action == Constants.AD_ACTION_ONLY_EXPOSURE) {
                return;
            }
            if (!adModel.enableShake) {
                return;
            }
            LinearLayout shakeLayout = new LinearLayout(activity);
            LinearLayout iconLayout = new LinearLayout(activity);
            ImageView imageView = new ImageView(activity);
            TextView text1 = new TextView(activity);
            TextView text2 = new TextView(activity);
            text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            text1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            text1.setTextColor(ContextCompat.getColor(activity, R.color.mery_white));
            text1.setGravity(Gravity.CENTER);
            text1.setText("摇一摇 或 点击此区域");

            int p10 = BSUtil.dip2px(activity, 10);
            text1.setPadding(0, p10, 0, 0);
            text2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            text2.setTextColor(ContextCompat.getColor(activity, R.color.mery_white));
            text2.setGravity(Gravity.CENTER);
            String text = "";
            String shakeJumpMark = "";

            // A deeplink adds a prefix to the action text below.
            if (!TextUtils.isEmpty(adModel.deeplink)) {
                shakeJumpMark = "跳转第三方应用或";
            }
            // Actions other than these three leave the second line empty.
            switch (adModel.action) {
                case Constants.AD_ACTION_LINK:
                    text = shakeJumpMark + "跳转详情页";
                    break;
                case Constants.AD_ACTION_DOWNLOAD:
                    text = shakeJumpMark + "开始下载应用";//直接下载
                    break;
                case Constants.AD_ACTION_MINI:
                    //跳转小程序
                    text = shakeJumpMark + "跳转小程序";
                    break;
            }
            text2.setText(text);
            text2.setPadding(0, p10, 0, 0);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            shakeLayout.addView(iconLayout, layoutParams);
            shakeLayout.addView(text1, layoutParams);
            shakeLayout.addView(text2, layoutParams);
            shakeLayout.setOrientation(LinearLayout.VERTICAL);

            iconLayout.setOrientation(LinearLayout.VERTICAL);
            // Padding is the screen width in dp divided by 12, applied as pixels. For example, 360
            // dp gives 30 px.
            int padding = (int) (BSUtil.getScreenWidthDp(activity) / 12f);
            iconLayout.setPadding(padding, padding, padding, padding);

            // The icon is a square one sixth of the screen width, for example 180 px on a 1080 px
            // screen.
            LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(screenWidth / 6, screenWidth / 6);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                imageView.setBackground(ContextCompat.getDrawable(activity, R.drawable.mery_shake_icon));
                iconLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.mery_shake_bg));
            } else {
                imageView.setBackgroundResource(R.drawable.mery_shake_icon);
                iconLayout.setBackgroundResource(R.drawable.mery_shake_bg);
            }
            iconLayout.addView(imageView, iconLP);
            shakeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            int p = BSUtil.dip2px(activity, 40);
            shakeLayout.setPadding(p, p, p, p);
            RelativeLayout.LayoutParams shakeLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            shakeLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
            shakeLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            shakeLP.setMargins(0, 0, 0, BSUtil.dip2px(activity, 20));
            shakeLayout.setClickable(true);
            // Clickable with no click listener: taps are handled only by adTouchListener, and the
            // overlay does not pass touches to the views beneath it.
            shakeLayout.setOnClickListener(null);
            shakeLayout.setOnTouchListener(adTouchListener);
            adLayout.addView(shakeLayout, shakeLP);

            // The icon rocks from 20 to -20 degrees and back every second, repeating indefinitely;
            // destroy cancels it.
            shakeAnimator = ObjectAnimator.ofFloat(imageView, View.ROTATION, 20, -20, 20);
            shakeAnimator.setInterpolator(new LinearInterpolator());
            shakeAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            shakeAnimator.setDuration(1000);
            shakeAnimator.start();

            //注册一个摇一摇监听事件
            sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            // Without a sensor service or an accelerometer the overlay stays and responds to taps;
            // only shake detection is skipped.
            if (sensorManager == null) {
                return;
            }
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor == null) {
                return;
            }
            sensorListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // ShakeUtil decides whether the event counts as a shake; true means it does
                    // not, and the event is ignored.
                    if (ShakeUtil.INSTANCE.sensorValue(event.values, splashListener)) {//符合条件不进行后续处理
                        return;
                    }
                    // After a controller error, shakes no longer trigger the click flow.
                    if (adController != null && adController.wasError) {
                        return;
                    }
                    //点击事件执行统计上报
                    if (ADSetting.getInstance().ctrShake > 0 && adController != null) {
                        adController.reportAdClick(adModel, false);
                    }
                    ShakeUtil.INSTANCE.adClick(activity, adModel);
                    closeAd();
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };
            registerSensor();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void registerSensor() {
        try {
            if (sensorManager != null) {
                // On API 19 and later the sampling period and the maximum report latency are both
                // 50000 microseconds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    sensorManager.registerListener(sensorListener, sensor, 50000, 50000);
                } else {
                    sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    final void unregisterSensor() {
        try {
            if (sensorManager != null) {
                // The lifecycle pause and destroy both call this, so shakes stop while the host
                // activity is in the background.
                sensorManager.unregisterListener(sensorListener, sensor);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 设置是否在刘海区域展示
     */
    public void showInNotch(boolean inNotch) {
        // Must be called before loading, because initScreen reads the flag.
        isShowInNotch = inNotch;
    }

    /**
     * The container is set up before the request so that adRequestOk can show the ad the moment it
     * arrives.
     */
    public void fetchAndShowIn(ViewGroup adContainer) {
        fetchAndShow = true;
        initContainer(adContainer);
        this.loadAD();
    }

    /**
     * 只拉取广告
     */
    public void fetchOnly() {
        // After this, showAD must be called once adRequestOk has fired.
        fetchAndShow = false;
        this.loadAD();
    }

    /**
     * Refuses with error 300 and onNoAD when the ad is destroyed, already showing or already
     * shown; otherwise it sets up the container and builds the ad.
     */
    public void showAD(final ViewGroup adContainer) {
        try {
            if (destroyed) {
                BSUtil.doErrorTips(activity, "当前广告已被销毁，无法展示。");
                ADLog.e("当前广告已被销毁，无法展示。");
                if (splashListener != null) {
                    splashListener.onNoAD(ADError.parseErr(300, "广告已被销毁"));
                }
                return;
            }
            if (showing) {
                ADLog.e("当前广告正在展示中，无法重复展示");
                if (splashListener != null) {
                    splashListener.onNoAD(ADError.parseErr(300, "广告正在展示中"));
                }
                return;
            }
            if (shown) {
                ADLog.e("同一条广告不允许多次展示，请再次拉取后展示");
                if (splashListener != null) {
                    splashListener.onNoAD(ADError.parseErr(300, "不允许多次展示"));
                }
                return;
            }
            showing = true;
            initContainer(adContainer);
            this.showSplash();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void loadAD() {
        // initScreen runs on every call, before the base class request.
        try {
            initScreen();
            super.forceTimeOut = true;
            //OAID 未就绪且无缓存时，延迟后再请求广告
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !ADSetting.getInstance().isOAIDReady()) {
                ADLog.high(tag + "oaid 获取等待中");
                String savedOaid = SPUtil.getSavedString(activity, "meryOaid");
                ADLog.high(tag + "savedOaid = " + savedOaid);
                if (ADStringUtil.isEmpty(savedOaid)) {
                    // With no OAID ready and none saved, the request is retried after 200 ms by
                    // calling loadAD(timeout) directly, so initScreen is not run again and no
                    // further wait happens.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SplashADImp.this.loadAD(timeout);
                        }
                    }, 200);
                    return;
                }
            }
            this.loadAD(timeout);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 设置开屏logo
     */
    public void setLogoImage(@DrawableRes int resId) {
        // The resource is resolved through the base class app context, not the activity.
        try {
            this.setLogoImage(ContextCompat.getDrawable(app, resId));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Read only in resizeAd, so it must be set before the ad renders.
     */
    public void setLogoImage(Drawable drawable) {
        this.logoDrawable = drawable;
    }

    /**
     * 关闭跳落地页功能
     */
    public void setForceClose(boolean forceClose) {
        // Takes effect at the next click, since only startJumpTimer's callers check it.
        this.forceClose = forceClose;
    }

    /**
     * 设置开屏占位图 图片资源ID
     */
    public void setSplashHolderImage(@DrawableRes int resId) {
        try {
            this.setSplashHolderImage(ContextCompat.getDrawable(app, resId));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 设置开屏占位图
     */
    public void setSplashHolderImage(Drawable drawable) {
        // Read in initContainer, so it must be set before fetchAndShowIn or showAD.
        this.holderDrawable = drawable;
    }

    /**
     * whether ad is html/rich media
     */
    public boolean isRichMedia() {
        // Only the four rich creative types count. Without a loaded ad the answer is false.
        if (adModel != null) {
            int creativeType = mAdModel.creative_type;
            return creativeType == Constants.CREATIVE_TYPE_SPLASH_RICH_GALLERY || creativeType == Constants.CREATIVE_TYPE_SPLASH_RICH_CUBE || creativeType == Constants.CREATIVE_TYPE_SPLASH_RICH_SLIDING || creativeType == Constants.CREATIVE_TYPE_SPLASH_RICH_SWIPE;
        } else {
            ADLog.high(tag + "未获取到广告信息，无法判断是否为富媒体广告。");
            return false;
        }
    }

    /**
     * 开屏广告请求成功回调
     */
    @Override
    public void adRequestOk(final AdModel adModel) {
        // Stores the model and fires onADPresent before showing; with fetchOnly nothing else
        // happens until showAD.
        this.adModel = adModel;
        //请求ok回调
        if (splashListener != null) {
            splashListener.onADPresent();
        }

        if (fetchAndShow) {
            showSplash();
        }
    }

    public void initContainer(final ViewGroup adContainer) {
        try {
            // A null container is reported as error 300 only when a controller exists; either way
            // nothing is shown.
            if (adContainer == null) {
                ADLog.e(tag + "SplashAD fetchAndShowIn params null ");
                if (adController != null) {
                    AdController.handleAdError(activity, ADError.parseErr(300), splashListener);
                }
                return;
            }
            this.container = adContainer;
            //添加开屏占位图
            if (holderDrawable != null) {
                logoLayout = SplashUtil.createHolderLayout(activity, holderDrawable);
                this.container.addView(logoLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            //非全屏时适配系统窗口
            if (!isFullScreen) {
                // Outside full-screen mode the container applies the system window insets, keeping
                // the ad clear of the system bars.
                container.setFitsSystemWindows(true);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Builds the layout for the loaded creative and adds it to the container, then starts the
     * render timeout. A creative that renders calls resizeAd through its own callback; any
     * throwable is reported as an ad error.
     */
    public void showSplash() {
        try {
            if (adController != null) {
                if (adController.isADNotReady(this, adModel, Constants.ADTYPE_SPLASH, splashListener)) {
                    return;
                }
            }
            boolean isDevDebug = isDevDebug();
            forceShowLogo = ADSetting.getInstance().getSplashForceShowLogo();
            rootLayout = new RelativeLayout(activity);
            adLayout = new RelativeLayout(this.activity);
            rootLayout.setBackgroundColor(ADSetting.getInstance().getSplashBgColor());
            // Every touch event goes to adTouch, but only ACTION_DOWN counts as a click. The
            // listener returns false, so the view still handles the event.
            this.adTouchListener = new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (adController != null) {
                        adController.adTouch(event, adModel);
                    }
                    if (event.getAction() != MotionEvent.ACTION_DOWN) {
                        return false;
                    }
                    if (!adModel.forbidClick) {
                        //广告点击回调
                        if (splashListener != null) {
                            splashListener.onADClicked();
                        }
                    }
                    // A landing page opens only with a controller, no earlier error, and clicks
                    // allowed.
                    if (adController == null || adController.wasError || adModel.forbidClick) {
                        ADLog.simple(tag + "广告点击到落地页失效");
                    } else {
                        if (adController == null || adModel == null) {
                            ADLog.e(tag + "广告点击数据异常，无法跳转。");
                        } else {
                            // The click report can be turned off through stopClickUpload; the
                            // landing page still opens.
                            if (adController != null && !ADSetting.getInstance().stopClickUpload) {
                                adController.reportAdClick(adModel, true);
                            }
                            // The jump timer starts before the browser is opened, so jumping is
                            // already true when the landing activity is created.
                            if (!forceClose) {
                                startJumpTimer();
                            }
                            AdClickUtil.getInstance().openAdBrowser(adController, adModel, SplashADImp.this, splashListener);
                        }
                    }
                    return false;
                }
            };
            // Example: with no ADSetting duration and adModel.duration 0, the countdown uses the
            // default of 5 seconds.
            if (ADSetting.getInstance().splashCountDownDuration > 0) {
                countDownDuration = ADSetting.getInstance().splashCountDownDuration;
            } else {
                if (adModel.duration <= 0) {
                    countDownDuration = waitSec;
                } else {
                    countDownDuration = adModel.duration;
                }
            }
            waitSec = countDownDuration;

            boolean defaultLargeCut = false;
            cutType = AdConfigManager.getInstance().getLargeADCutType();
            // DEFAULT turns on the bounded FIT_XY sizing below for image ads.
            if (cutType == LargeADCutType.DEFAULT) {
                defaultLargeCut = true;
            }
            BaseVideoListener videoListener;
            if (adModel.creative_type == Constants.CREATIVE_TYPE_SPLASH_IMAGE) {
                //隐藏rootLayout 待资源准备完成再显示
                rootLayout.setVisibility(View.INVISIBLE);
                int heightWrap = ViewGroup.LayoutParams.MATCH_PARENT;

                imageView = new ImageView(activity);
                ImageView.ScaleType scaleType = ScaleType.FIT_XY;
                // The image fills the height unless a logo is forced, in which case it wraps its
                // content; FILL_PARENT always fills.
                if (forceShowLogo) {
                    heightWrap = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                if (cutType == LargeADCutType.FILL_PARENT) {
                    heightWrap = ViewGroup.LayoutParams.MATCH_PARENT;
                }

                // With DEFAULT cutting, the image keeps its aspect ratio through adjustViewBounds
                // and is capped at the screen size.
                if (defaultLargeCut) {
                    imageView.setScaleType(scaleType);
                    imageView.setAdjustViewBounds(true);
                    imageView.setMaxWidth(screenWidth);
                    imageView.setMaxHeight(realScreenHeight);
                }
                // On image load this counts the impression, measures the container and image,
                // derives the ad height and the logo space, and hands both to resizeAd.
                BaseADImageRender baseADImageRender = new BaseADImageRender(activity, splashListener) {
                    @Override
                    public boolean resourceLoaded(Drawable resource) {
                        if (adController != null) {
                            adController.onAdShow(SplashADImp.this, adModel, splashListener);
                        }
                        int realHeight = SplashADImp.this.realScreenHeight;
                        int realWidth = screenWidth;
                        int originHeight = SplashADImp.this.realScreenHeight;
                        int ivWidth = 0;
                        int ivHeight = 0;
                        int resizeHeight = 0;
                        try {
                            if (container != null) {
                                realHeight = container.getMeasuredHeight();
                                realWidth = container.getMeasuredWidth();
                                originHeight = container.getHeight();
                            }
                            imageWidth = realWidth;
                            imageHeight = realHeight;
                            if (resource != null) {
                                imageWidth = resource.getIntrinsicWidth();
                                imageHeight = resource.getIntrinsicHeight();
                            }
                            imageHWRatio = (double) imageHeight / imageWidth;
                            resizeHeight = imageHeight;
                            //image width < real width or image height > real height
                            if (imageWidth < realWidth || imageHeight > realHeight) {
                                resizeHeight = (imageHeight * realWidth) / imageWidth;
                            }
                            if (imageView != null) {
                                ivWidth = imageView.getWidth();
                                ivHeight = imageView.getHeight();
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }

                        String logMsg = "realWidth == " + realWidth + "  imageResourceWidth == " + imageWidth + "    screenWidth == " + screenWidth + "   iv_width == " + ivWidth;
                        ADLog.max(tag + logMsg);
                        logMsg = "realHeight == " + realHeight + "  realScreenHeight == " + realScreenHeight + "  screenHeight == " + screenHeight +
                                "  imageResourceHeight == " + imageHeight + "  resizeHeight == " + resizeHeight + "  iv_height == " + ivHeight;
                        ADLog.max(tag + logMsg);

                        ADLog.high(tag + "广告载体高度为:" + BSUtil.px2dip(activity, realHeight) + " dp");
                        // A container under 400 dp is only logged; the ad is still shown.
                        if (realHeight < BSUtil.dip2px(activity, 400)) {
                            ADLog.e(tag + "广告载体高度不合法，载体高度不得小于 400dp");
                        }
                        // Measured against the container's current height. A negative value means
                        // the image is taller than the container, and resizeAd then finds no room
                        // for a logo.
                        logoSpace = originHeight - resizeHeight;
                        ADLog.max(tag + "logoSpace = " + logoSpace);
                        resizeAd(realWidth, resizeHeight, adModel.adsource);
                        // Returning false lets Glide put the drawable into the image view as
                        // usual.
                        return false;
                    }
                };

                // The first image URL is replaced by its cached resource when CacheUtil has one.
                final String imageUrl = CacheUtil.checkOutPicCachedResource(activity, adModel.image.get(0));

                // Full-screen clicks are opt-in per ad; otherwise only the overlays react to
                // touches.
                if (adModel.canFullScreenClick) {
                    imageView.setClickable(true);
                    imageView.setOnTouchListener(adTouchListener);
                }
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightWrap);

                adLayout.addView(imageView, layoutParams);

                if (isDevDebug) {
                    final ImageView holder = imageView;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(activity).load(imageUrl).listener(baseADImageRender).into(holder);
                        }
                    }, 0);
                } else {
                    try {
                        Glide.with(activity).load(imageUrl).listener(baseADImageRender).into(imageView);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

            } else if (adModel.creative_type == Constants.CREATIVE_TYPE_SPLASH_VIDEO) {
                videoPlayer = new MyVideoPlayer(activity);
                videoListener = new BaseVideoListener() {
                    @Override
                    public void start() {
                        if (adController != null) {
                            adController.onAdShow(SplashADImp.this, adModel, splashListener);
                        }
                        // When playback starts, this measures the container, derives the logo
                        // space and calls resizeAd.
                        int cutHeight = SplashADImp.this.realScreenHeight;
                        int realWidth = screenWidth;
                        int originHeight = SplashADImp.this.realScreenHeight;
                        if (SplashADImp.this.container != null) {
                            cutHeight = SplashADImp.this.container.getHeight();
                            realWidth = SplashADImp.this.container.getWidth();
                            originHeight = SplashADImp.this.container.getHeight();
                        }
                        //容器高度无效时使用真实屏幕高度
                        if (cutHeight <= 0 || cutHeight >= screenHeight) {
                            cutHeight = SplashADImp.this.realScreenHeight;
                        }
                        logoSpace = cutHeight - adHeight;
                        // FILL_PARENT gives the video the full container height and leaves no logo
                        // space.
                        if (cutType == LargeADCutType.FILL_PARENT) {
                            logoSpace = 0;
                            adHeight = originHeight;
                        }
                        resizeAd(realWidth, adHeight, adModel.adsource);
                        // The player re-lays itself out after resizeAd has changed the sizes.
                        videoPlayer.refreshLayout();
                    }

                    @Override
                    public void init() {

                    }

                    @Override
                    public void loading() {

                    }

                    @Override
                    public void pause() {
                    }

                    @Override
                    public void complete() {
                        onVideoComplete();
                    }

                    @Override
                    public void error(ADError error) {
                        onVideoError();
                    }

                    @Override
                    public void ready(long duration) {

                    }

                    @Override
                    public void loaded() {

                    }
                };

                videoPlayer.initCache(activity);
                // Progress updates drive the skip text and onADTick, because video creatives get
                // no timer countdown.
                videoPlayer.setVideoProgressListener(new VideoProgressListener() {
                    @Override
                    public void opProgress(int percent, long position, long duration) {
                        onProgress(position, duration);
                    }
                });
                if (isDevDebug) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videoPlayer.initSplashData(adController, SplashADImp.this, adModel,
                                    holderDrawable, videoListener, adTouchListener);
                            videoPlayer.startVideo();
                        }
                    }, 0);
                    videoPlayer.setVisibility(View.GONE);
                    rootLayout.setBackgroundColor(Color.YELLOW);
                } else {
                    videoPlayer.initSplashData(adController, this, adModel, holderDrawable, videoListener, adTouchListener);
                }
                adLayout.addView(videoPlayer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (adModel.creative_type == Constants.CREATIVE_TYPE_SPLASH_RICH_GALLERY) {
                richMediaView = new SplashGalleryView(activity);
                initRichMedia();
            } else if (adModel.creative_type == Constants.CREATIVE_TYPE_SPLASH_RICH_SLIDING) {
                richMediaView = new SplashSlidingView(activity);
                initRichMedia();
            } else if (adModel.creative_type == Constants.CREATIVE_TYPE_SPLASH_RICH_CUBE) {
                richMediaView = new SplashCubeView(activity);
                initRichMedia();
            } else if (adModel.creative_type == Constants.CREATIVE_TYPE_SPLASH_RICH_SWIPE) {
                richMediaView = new SplashSwipeVideoView(activity);
                initRichMedia();
            } else {
                // An unknown creative type is reported as error 211, and nothing is added to the
                // container.
                AdController.handleAdError(activity, ADError.parseErr(211), splashListener);
                return;
            }

            //跳过按钮文字
            if (!hasSkipView) {
                if (!isRichCount()) {
                    skipView.setText("跳过");
                } else {
                    skipView.setText(String.format(skipTextFormat, waitSec));
                }
            }
            // Keeps the skip view above the ad views inside its parent.
            skipView.bringToFront();
            skipClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    if (adController != null) {
                        adController.reportAdSkip(adModel);
                    }
                    closeAd();
                }
            };
            skipView.setOnClickListener(skipClickListener);

            // adLayout goes in first, so the skip view and logo strip added later sit above it.
            rootLayout.addView(adLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (!hasSkipView) {
                rootLayout.addView(skipView, SplashUtil.getDefaultSkipViewLP(activity));
            }
            RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cp.addRule(RelativeLayout.CENTER_HORIZONTAL);

            if (isDevDebug) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        container.addView(rootLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                }, -100);
            } else {
                container.addView(rootLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            //开始渲染超时计时器
            this.startRenderTimeoutTimer();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            AdController.handleAdError(activity, throwable, splashListener);
        }
    }

    /**
     * Decides whether rich media also gets the timer countdown. It is true when no ad model exists
     * yet, so the default skip text then shows seconds.
     */
    public boolean isRichCount() {
        if (mAdModel == null) {
            return true;
        }
        return ADSetting.getInstance().isSplashRichNeedCountDown && isRichMedia();
    }

    @Override
    public void adRequestError(ADError error) {
        // Request failures go straight to the error handler with the extra flag false; nothing is
        // shown.
        AdController.handleAdError(activity, error, splashListener, false);
    }

    /**
     * Last half-second tick sent by onProgress. It starts at -1, so the first progress update
     * always reports.
     */
    private long lastTick = -1;

    /**
     * 定时消息处理：1 开屏倒计时；2 开屏页渲染超时；3 落地页跳转状态轮询
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        // Example: from waitSec 5 the ticks report 4000, 3000, 2000, 1000 and 0
                        // ms. At 0 the countdown reports the ad's end and closes, unless a jump is
                        // pending. Negative values are reported as 0.
                        waitSec = waitSec - tickStepSec;
                        int waitMillis = waitSec * 1000;
                        if (splashListener != null) {
                            if (waitMillis < 0) {
                                waitMillis = 0;
                            }
                            splashListener.onADTick(waitMillis);
                            if (hasSkipView) {
                                // A custom skip view gets its listener again on every tick.
                                skipView.setOnClickListener(skipClickListener);
                            }
                        }

                        if (waitSec >= 0) {
                            if (!hasSkipView) {
                                skipView.setText(String.format(skipTextFormat, waitSec));
                            }
                        }
                        // While time remains, the tick ends here.
                        if (waitSec > 0) {
                            break;
                        }
                        if (adController != null) {
                            if (adController != null) {
                                adController.reportAdTend(mAdModel);
                            }
                        }
                        // During a pending jump the countdown timer keeps running, so the close is
                        // retried every second while the jump poll may also close the splash.
                        if (jumping) {
                            ADLog.high(tag + "落地页跳转中，广告暂时无法关闭");
                            return true;
                        }
                        closeAd();
                        break;
                    case 2:
                        // Rendering must finish before the budget runs out, or the ad fails with
                        // error 302 and is destroyed.
                        renderTimeoutSec = renderTimeoutSec - tickStepSec;
                        //渲染超过6s则不进行展示
                        if (renderTimeoutSec <= 0) {
                            ADLog.e(tag + "开屏页面渲染超时（" + Constants.AD_LOADING_WAITING_TIME + "s），跳过展示");
                            AdController.handleAdError(activity, ADError.parseErr(302, "开屏素材渲染超时"), splashListener);
                            destroy();
                        }
                        break;
                    //轮询落地页跳转状态
                    case 3:
                        // Each poll spends one period of the jump budget before checking the link
                        // state.
                        jumpWaitMilSec = jumpWaitMilSec - jumpTimerPeriod;//周期
                        String logMsg = tag + "跳转计时器工作中：linkStatus == " + mAdModel.linkStatus + " jumpWaitMilSec = " + jumpWaitMilSec + " waitSec = " + waitSec + " jumping = " + jumping;
                        ADLog.dd(logMsg);
                        // linkStatus 2 ends the jump at once: jumping is cleared and the poll
                        // stops, leaving the countdown to close the splash.
                        if (mAdModel.linkStatus == 2) {
                            //跳转状态异常
                            logMsg = tag + "落地页跳转失败";
                            ADLog.high(logMsg);
                            jumping = false;
                            stopJumpTimer();
                        }

                        //关闭广告
                        if (mAdModel.linkStatus == 0 && waitSec <= 0 && !jumping) {
                            logMsg = tag + "完成落地页跳转，且开屏读秒结束，关闭广告";
                            ADLog.simple(logMsg);
                            closeAd();
                        }

                        // When the budget is used up, the jump is dropped. If the countdown is
                        // still running or the link is not at status 0, the poll just stops;
                        // otherwise the splash is closed here.
                        if (jumpWaitMilSec <= 0) {
                            jumping = false;
                            if (waitSec > 0 || mAdModel.linkStatus != 0) {
                                logMsg = tag + "落地页跳转计时器停止，当前设定时间：" + Constants.AD_JUMP_WAITING_TIME + "ms";
                                ADLog.dd(logMsg);
                                stopJumpTimer();
                                break;
                            } else {
                                logMsg = tag + "落地页跳转超时（" + Constants.AD_JUMP_WAITING_TIME + "ms），且开屏页为读秒结束状态，sdk选择主动关闭广告展示";
                                ADLog.e(logMsg);
                            }
                            closeAd();
                        }
                        break;
                }
            } catch (Throwable throwable) {
                //忽略异常
            }
            // Every message counts as handled, and any throwable inside is discarded.
            return true;
        }
    };

    /**
     * The handler runs handlerCallback; all three timer tasks post to it.
     */
    private Handler handler = new WeakRefHandler(handlerCallback);

    /**
     * The dismissal callback fires before destroy, which nulls splashListener, so no callbacks
     * follow.
     */
    public void closeAd() {
        if (splashListener != null) {
            splashListener.onADDismissed();
        }
        destroy();
    }

    @Override
    public void destroy() {
        // Each step checks for null, and destroyed is set in the finally block even if a step
        // throws.
        try {
            //清除计时器
            stopCountDownTimer();
            stopRenderTimeoutTimer();
            stopJumpTimer();
            // A closed splash stops listening for shakes and stops its shake icon.
            unregisterSensor();
            if (shakeAnimator != null) {
                shakeAnimator.cancel();
            }

            // Players are released only when the host activity itself was destroyed; a normal
            // close leaves them in place.
            if (videoPlayer != null) {
                if (activityDestroyed) {
                    videoPlayer.destroy();
                    videoPlayer = null;
                }
            }
            if (richMediaView != null) {
                if (richMediaView instanceof SplashSwipeVideoView) {
                    SplashSwipeVideoView swipeVideo = (SplashSwipeVideoView) richMediaView;
                    if (swipeVideo != null) {
                        if (activityDestroyed) {
                            swipeVideo.destroyVideo();
                        }
                    }
                }
                // Every rich view gets destroy, whether or not its activity has gone.
                richMediaView.destroy();
            }

            if (this.splashListener != null) {
                this.splashListener = null;
            }

            //取消生命周期监听
            if (activity != null && activityDestroyed) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(lifeCallBack);
            }

            if (lifeCallBack != null) {
                lifeCallBack.listener = null;
            }
            skipClickListener = null;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // The base class cleanup runs even when a step above throws.
            super.destroy();
            destroyed = true;
        }
    }
}
