/*
 * Loads one rewarded video ad, downloads its video ahead through the shared proxy cache, and opens
 * a full-screen reward page to show it. When BaseSingleAd delivers an ad to adRequestOk, the
 * readiness check runs, the shown and cached flags reset, onADLoad fires and cacheVideo starts.
 * onVideoCached fires once per ad, either at once when the file is already cached or when
 * onCacheAvailable reports 100 percent. showAD puts the model and volume in the Intent, and passes
 * the listener, response time and a play hook through BaseRewardActivity's static fields.
 */
package com.melsaro.sdk.core.rewardvideo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.melsaro.sdk.activity.BaseRewardActivity;
import com.melsaro.sdk.activity.LandscapeRewardActivity;
import com.melsaro.sdk.activity.PortraitRewardActivity;
import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.BaseSingleAd;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.listener.BaseCallBackListener;
import com.melsaro.sdk.thirdParty.videocache.CacheListener;
import com.melsaro.sdk.thirdParty.videocache.HttpProxyCacheServer;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.ADLog;
import com.melsaro.sdk.util.BSUtil;
import com.melsaro.sdk.util.CacheUtil;
import com.melsaro.sdk.util.Constants;

import java.io.File;

/**
 * 激励视频广告实现类：拉取广告、缓存视频，展示时打开竖屏或横屏激励视频页面
 */
public class RewardVideoADImp extends BaseSingleAd implements CacheListener {

    RewardVideoADListener listener;
    /**
     * The proxy this object is registered on, kept so the cache listener can be removed before a
     * new load and on destroy.
     */
    private HttpProxyCacheServer proxy;

    //视频默认是否有声音
    private boolean volumeEnable = true;
    //视频已开始播放
    private boolean shown = false;
    /**
     * Guards onVideoCached so the app hears it once per loaded ad, even if both the isCached path
     * and a 100 percent report occur.
     */
    private boolean videoCached = false;

    //广告有效期，毫秒
    private static final long AD_VALID_TIME = Constants.CACHE_TIME_HOUR * 1000L;

    String logTag = "[RewardVideoAD] ";

    public RewardVideoADImp(Activity activity, String adspotId, RewardVideoADListener listener) {
        super(activity, adspotId);
        this.listener = listener;
    }

    @Override
    protected void adRequestOk(AdModel adModel) {
        try {
            // When the controller judges the model not ready, the method ends here: no flags
            // reset, no onADLoad and no caching.
            if (adController != null && adController.isADNotReady(this, adModel, Constants.ADTYPE_REWARD_VIDEO, listener)) {
                return;
            }
            // A new ad can be shown again and is cached again.
            shown = false;
            videoCached = false;
            if (listener != null) {
                listener.onADLoad();
            }
            // Caching starts after onADLoad, so the app always hears of the load before
            // onVideoCached, which fires synchronously when the file is already on disk.
            cacheVideo(adModel.vurl);
        } catch (Throwable t) {
            t.printStackTrace();
            AdController.handleAdError(mActivity, t, listener);
        }
    }

    @Override
    protected void adRequestError(ADError adError) {
        // Request failures were already reported by NetworkRequestUtil, so only the listener is told.
        AdController.handleAdError(mActivity, adError, listener, false);
    }

    /**
     * 通过缓存代理提前下载视频，完成后回调 onVideoCached
     */
    private void cacheVideo(String url) {
        try {
            // The registration made for an earlier load is dropped before the proxy is fetched
            // again, so this object is not left registered for an old URL.
            if (proxy != null) {
                proxy.unregisterCacheListener(this);
            }
            proxy = CacheUtil.getVideoProxy(mActivity);
            // An already cached file skips registration and reports at once.
            if (proxy.isCached(url)) {
                onVideoCached();
                return;
            }
            proxy.registerCacheListener(this, url);
            CacheUtil.preCache(proxy, url);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        // Only a complete download of the current ad's video counts, e.g. 60 percent for the
        // current URL, or 100 for an older URL, does nothing.
        if (percentsAvailable == 100 && mAdModel != null && url.equals(mAdModel.vurl)) {
            // Unregistering on the first complete report stops further reports for the same file.
            proxy.unregisterCacheListener(this);
            onVideoCached();
        }
    }

    private void onVideoCached() {
        if (videoCached) {
            return;
        }
        videoCached = true;
        ADLog.simple(logTag + "onVideoCached");
        if (listener != null) {
            listener.onVideoCached();
        }
    }

    /**
     * 展示广告：横屏页面打开横屏激励视频，否则竖屏
     */
    void showAD() {
        try {
            // Checks run in order: destroyed, then already played, then controller readiness. Each
            // failure ends without opening a page.
            if (isADDestroyed) {
                BSUtil.doErrorTips(mActivity, "当前广告已被销毁，无法展示。");
                ADLog.e("当前广告已被销毁，无法展示。");
                if (listener != null) {
                    listener.onNoAD(ADError.parseErr(300, "广告已被销毁"));
                }
                return;
            }
            // shown is set by the page's play hook rather than here, so this check applies once
            // playback has begun.
            if (shown) {
                ADLog.e("同一条广告不允许多次展示，请再次拉取后展示");
                if (listener != null) {
                    listener.onNoAD(ADError.parseErr(300, "不允许多次展示"));
                }
                return;
            }
            if (adController != null && adController.isADNotReady(this, mAdModel, Constants.ADTYPE_REWARD_VIDEO, listener)) {
                return;
            }
            // The page follows the host's current orientation, e.g. a landscape host opens
            // LandscapeRewardActivity, and portrait or undefined opens PortraitRewardActivity.
            boolean landscape = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            Intent intent = new Intent(mActivity, landscape ? LandscapeRewardActivity.class : PortraitRewardActivity.class);
            // The model travels as an Intent extra, so AdModel must be Parcelable or Serializable
            // for this call to compile.
            intent.putExtra("data", mAdModel);
            intent.putExtra("volumeEnable", volumeEnable);
            // The reward page reads these statics when it starts.
            BaseRewardActivity.listener = listener;
            BaseRewardActivity.responseTimeStamp = responseTimeStamp;
            // The hook runs inside the page and marks this ad as played, which makes later showAD
            // calls report onNoAD.
            BaseRewardActivity.playingListener = new BaseCallBackListener() {
                @Override
                public void call() {
                    shown = true;
                }
            };
            mActivity.startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
            AdController.handleAdError(mActivity, t, listener);
        }
    }

    /**
     * The value is read at the next showAD; a page already open keeps the value its Intent
     * carried.
     */
    void setDefaultVolumeEnable(boolean enable) {
        volumeEnable = enable;
    }

    /**
     * True once the page's play hook has run, and reset to false by the next load that passes the
     * readiness check.
     */
    boolean hasShown() {
        return shown;
    }

    /**
     * 广告过期时间戳：拉取成功后一小时，未拉取到广告时为0
     */
    long getExpireTimestamp() {
        // Otherwise the result is the base class's responseTimeStamp plus AD_VALID_TIME, the same
        // response time handed to the reward page.
        if (mAdModel == null) {
            return 0;
        }
        return responseTimeStamp + AD_VALID_TIME;
    }

    @Override
    public void destroy() {
        try {
            if (proxy != null) {
                proxy.unregisterCacheListener(this);
            }
            // The reward page's statics must not keep this ad's listener after destroy.
            if (BaseRewardActivity.listener == listener) {
                // The static is cleared only while it still holds this ad's listener, so a page
                // opened by another ad keeps its own.
                BaseRewardActivity.listener = null;
            }
            listener = null;
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // super.destroy runs in finally, so the base teardown happens even if unregistering
            // throws.
            super.destroy();
        }
    }
}
