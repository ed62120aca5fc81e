/*
 * Base view for ads tied to an Activity: the constructor captures the application context, status
 * bar and screen sizes, an AdController and a ConnectManger, and subclasses build on those fields.
 * requestAds runs the network fetch on a pool thread and hands the result back on the UI thread,
 * storing the first model in mAdModel for getADID and addAdResourceText. destroy sets
 * isADDestroyed, which both isADOK and the pending UI callback check, so requests made or finished
 * after destruction are dropped. Subclasses supply adRequestError to receive failures.
 */
package com.melsaro.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.melsaro.sdk.core.config.ADSetting;
import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.core.config.BrowserType;
import com.melsaro.sdk.core.config.DownAPPConfirmPolicy;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.net.ConnectManger;
import com.melsaro.sdk.core.net.NetworkRequestUtil;
import com.melsaro.sdk.listener.MercuryCallBack;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.ADLog;
import com.melsaro.sdk.util.ADStringUtil;
import com.melsaro.sdk.util.BSUtil;
import com.melsaro.sdk.util.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseAd extends FrameLayout {

    protected Context app;
    protected Activity mActivity;
    public     boolean       isADDestroyed = false;
    /**
     * Read once when the view is built; later changes in AdConfigManager do not reach this
     * instance.
     */
    public     boolean       debug         = AdConfigManager.getInstance().getIsDebug();
    protected  AdController  adController;
    public static final int AD_REQUEST_OK = 1;
    public static final int AD_REQUEST_ERROR = 2;
    public static final int AD_REQUEST_EXCEPTION = 3;

    protected      ADError                   adError;
    protected      int                       statusBarHeight;
    protected      boolean                   isFullScreen;
    protected      int                       realScreenHeight;
    protected      int                       screenHeight;
    protected      int                       screenWidth;
    /**
     * Subclass touch handling passes this map to AdController.handleTouchEvent; destroy clears it.
     */
    protected      HashMap<String, Integer>  clickLocation   = new HashMap<>();
    protected      String                    adspotId;
    protected      AdModel                   mAdModel;
    /**
     * Set on the worker thread when the network call returns; stays 0 until the first response.
     */
    protected      long                      responseTimeStamp = 0;
    protected      ConnectManger             connectManger;//watchdog of network Connection

    protected BaseAd(Activity activity, String adspotID, final @Nullable AttributeSet attrs) {
        super(activity, attrs);
        this.adspotId = adspotID;
        this.mActivity = activity;
        // Any failure here is only printed, so the remaining fields keep their defaults (0, false
        // or null).
        try {

            app = activity.getApplicationContext();
            adController = new AdController(mActivity);
            statusBarHeight = BSUtil.getStatusBarHeight(mActivity);
            isFullScreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
            // Example: a 1920 px high display with a 72 px status bar gives screenHeight 1848, but
            // 1920 when the window is full screen.
            int statusBarHeightToMinus    = isFullScreen ? 0 : statusBarHeight;
            Point size             = new Point();
            Point realSize         = new Point();
            Display display        = activity.getWindowManager().getDefaultDisplay();
            display.getSize(size);//实时长度
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(realSize);//实际尺寸
                // Only set on API 17 and later, otherwise it stays 0. With a navigation bar the
                // usable size is used, without one the physical size: realSize.y 2040 minus a 72
                // px status bar gives 1968.
                realScreenHeight = BSUtil.isNavigationBarExist(mActivity) ? size.y - statusBarHeightToMinus : realSize.y - statusBarHeightToMinus;
            }

            screenHeight = size.y - statusBarHeightToMinus;
            screenWidth = size.x;
            ADLog.dd("statusBarHeight = " + statusBarHeight + "    realScreenHeight = " + realScreenHeight + "  screenHeight = " + screenHeight + "  screenWidth = " + screenWidth + "  realScreenWidth = " + realSize.x);


            connectManger = new ConnectManger(mActivity);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    protected abstract void adRequestError(final ADError adError);

    /**
     * 拉取最多 count 条广告，结果在主线程交给 received；没有广告时 adRequestError(204)，销毁后丢弃
     */
    protected void requestAds(final int count, final BaseAdErrorListener listener, final MercuryCallBack<List<AdModel>> received) {
        try {
            // Covers both an empty adspot id and a destroyed ad; either case reports parseErr(300)
            // through the subclass and nothing is sent to the network.
            if (!isADOK()) {
                adRequestError(ADError.parseErr(300));
                return;
            }
            // Captured locally so the worker and UI callbacks keep a reference even after destroy
            // sets mActivity to null.
            final Activity activity = mActivity;
            // The request blocks, so it runs on the pool; the result comes back on the UI thread.
            ThreadPoolUtil.execute(new Thread() {
                @Override
                public void run() {
                    final ArrayList<AdModel> models = new NetworkRequestUtil().requestAd(adspotId, count, activity);
                    responseTimeStamp = System.currentTimeMillis();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The view may have been destroyed while the request was in
                                // flight; the result is dropped and neither callback fires.
                                if (isADDestroyed) {
                                    ADLog.e("广告已销毁，丢弃请求结果");
                                    return;
                                }
                                if (models == null || models.size() == 0) {
                                    adRequestError(ADError.parseErr(204));
                                    return;
                                }
                                mAdModel = models.get(0);
                                // At most count models are passed on: count 3 with 5 results gives
                                // the first 3, count 10 with 5 gives all 5. A negative count makes
                                // subList throw, which the catch below routes to handleAdError.
                                received.call(models.subList(0, Math.min(count, models.size())));
                            } catch (Throwable t) {
                                t.printStackTrace();
                                AdController.handleAdError(mActivity, t, listener);
                            }
                        }
                    });
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
            AdController.handleAdError(mActivity, t, listener);
        }
    }

    /**
     * 设置浏览器类型
     */
    public void setBrowserType(BrowserType browserType){}


    /**
     * 下载确认策略
     */
    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy downAPPConfirmPolicy){}

    /**
     * 设置预加载模式
     */
    private void setSupportPreLoad(boolean supportPreLoad) {
    }
    /**
     * True only when the SDK is in dev mode and the debug flag captured at construction is set.
     */
    protected boolean isDevDebug(){
        return (ADSetting.getInstance().isDev() && debug);
    }

    /**
     * Uses whatever mAdModel holds now, which is null before a successful request and after
     * destroy.
     */
    protected void addAdResourceText(RelativeLayout relativeLayout) {
        if (adController != null) {
            adController.addAdResourceText(relativeLayout, mAdModel);
        }
    }


    /**
     * 获取广告ID
     */
    public String getADID() {
        try {
            // mAdModel is set by a successful requestAds and cleared by destroy, so an empty
            // string comes back before the first success and after destruction.
            if (mAdModel == null) {
                ADLog.w("[getADID] getADID failed，请在广告成功回调以后调用此方法");
                return "";
            } else {
                return mAdModel.impid;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return "";
    }

    /**
     * 广告销毁
     */
    protected void destroy() {
        // isADDestroyed is set before mActivity is nulled, so once this finishes later requestAds
        // calls fail isADOK and in-flight results are discarded.
        try {
            mAdModel = null;
            adError = null;
            if (clickLocation != null) {
                clickLocation.clear();
            }
            if (connectManger != null) {
                connectManger.unregisterConnect();
            }
            isADDestroyed = true;
            mActivity = null;

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    protected boolean isADOK() {
        // Both checks run without short-circuiting, so both errors are logged when both apply.
        boolean result = true;
        if (ADStringUtil.isEmpty(adspotId)) {
            ADLog.e("广告位id为空，请检查广告初始化方法");
            result = false;
        }

        if (isADDestroyed) {
            ADLog.e("当前广告已经被回收，不再请求广告");
            result = false;
        }
        return result;
    }
}
