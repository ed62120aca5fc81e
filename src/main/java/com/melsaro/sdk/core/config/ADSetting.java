/*
 * Holds mutable SDK state shared by the whole process: the two video cache proxies, the last
 * request identifiers, device and app strings, and splash, shake and tracking options. Most
 * options are public fields written and read directly, and the private ones have plain accessors.
 * Only setCanLanding adds logic, because it depends on AdConfigManager's debug flag. The proxies
 * are normally filled by AdConfig.Builder.build() on its background thread, so they can still be
 * null right after build() returns.
 */
package com.melsaro.sdk.core.config;

import android.graphics.Color;
import android.support.annotation.ColorInt;

import com.melsaro.sdk.core.model.DownloadAdModel;
import com.melsaro.sdk.core.splash.SplashShakeClickType;
import com.melsaro.sdk.thirdParty.videocache.HttpProxyCacheServer;

import java.util.HashMap;

/**
 * Process-wide settings holder reached through getInstance(). Only the instance lookup is
 * synchronized; fields are read and written without locking.
 */
public class ADSetting {
    /**
     * Set once by getInstance() and never cleared here, so the same object lives for the rest of
     * the process.
     */
    private static ADSetting instance;
    /**
     * Both proxies start null. AdConfig.Builder.build() creates each one on its background thread
     * only if it is still null.
     */
    private HttpProxyCacheServer proxy;
    /**
     * Built by AdConfig.Builder.build() with BSUtil.getPreCacheDir as its cache directory, so it
     * is kept apart from proxy, which uses the video cache directory.
     */
    private HttpProxyCacheServer preCacheProxy;
    /**
     * These private references start null and have no default, so a getter can return null until
     * its setter runs.
     */
    private DownloadAdModel downloadAdModel;
    private String ip;
    private String lastReqid;
    private String lastAdspotId;
    private String savedUserAgent;
    private String savedPackageList;
    private
    @ColorInt
    int splashBgColor = Color.TRANSPARENT;
    private boolean splashForceShowLogo = false;
    private boolean dev = false;
    private boolean canLanding = true;
    private boolean oaidReady = false;
    /**
     * Starts at -1, and setVideoTimeOut stores any value without a range check.
     */
    private int videoTimeOut = -1;
    // other setting
    @Deprecated
    public
    @ColorInt int PRActionBgColor = Color.WHITE;
    public SplashHolderMode splashHolderMode = SplashHolderMode.DEFAULT;
    /**
     * Like splashCountDownDuration and the shake area sizes, this starts at -1 and nothing in this
     * class validates a new value.
     */
    public int forceSplashLogoHeight = -1;
    @Deprecated
    public
    @ColorInt int PRActionTextColor = Color.WHITE;

    /**
     * Null until assigned, so readers must handle null.
     */
    public HashMap<String, String> customData = null;
    public String debugTag = "Mercury";  // default value
    public boolean isRichNeedPreCache = true;
    public boolean isRichForceNeedPreCache = true;
    /**
     * Plain public int with no bounds enforced here.
     */
    public int richWaitPreCacheTime = 2500;
    public boolean isMock = false;
    public boolean isSplashRichNeedCountDown = true;
    public boolean isRichNeedWifi = false;
    public int splashCountDownDuration = -1;

    public boolean permissionCheck = true;
    public boolean isADTrack = true;
    public boolean useOAIDFromSource = true;
    /**
     * Public and written directly, unlike oaidReady, which goes through setOAIDReady.
     */
    public boolean oaidLoading = false;
    public MercuryLogLevel logLevel = MercuryLogLevel.DEFAULT;
    public String agCountryCode;
    public boolean canCallJNI = true;
    public boolean useHttps = true;
    public boolean userMD5 = false;
    @Deprecated
    private boolean optimizationPermissionRequest = false;
    public MercuryPrivacyController privacyController;

    // shake
    public SplashShakeClickType splashShakeClickType = SplashShakeClickType.SHAKE_AREA;
    public int splashShakeAreaWidth = -1;
    public int splashShakeAreaHeight = -1;
    /**
     * Above 0, a shake also sends the click report; stopClickUpload stops the touch click report.
     */
    public int ctrShake = 0;
    public boolean stopClickUpload = false;

    /**
     * These strings start empty rather than null, unlike the private string fields above.
     */
    public String osv = "";
    public String appVer = "";
    public String bundle = "";
    public String UA = "";
    public String boot_mark = "";
    public String update_mark = "";
    public String AgVersion = "";
    public String hmsVersion = "";
    public String appStoreVersion = "";

    /**
     * 当前是否有弹窗展示
     */
    public boolean isSplashSelectDialogShowing = false;

    /**
     * Creates the shared instance on first call. synchronized so concurrent first calls cannot
     * create two. The public constructor can still make separate instances that getInstance()
     * callers never see.
     */
    public static synchronized ADSetting getInstance() {
        // The null check and the assignment both run under the class lock that synchronized takes,
        // so no second instance can slip in between them.
        if (instance == null) {
            instance = new ADSetting();
        }

        return instance;
    }

    public ADSetting() {
    }

    public HttpProxyCacheServer getProxy() {
        return this.proxy;
    }

    public void setProxy(HttpProxyCacheServer proxy) {
        // Replaces any existing proxy unconditionally. Only build()'s check-then-set runs under
        // the AdConfig.class lock, so a direct call here skips that guard.
        this.proxy = proxy;
    }

    public DownloadAdModel getDownloadAdModel() {
        return this.downloadAdModel;
    }

    public void setDownloadAdModel(DownloadAdModel downloadAdModel) {
        this.downloadAdModel = downloadAdModel;
    }

    public String getIp() {
        return this.ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getLastReqid() {
        return this.lastReqid;
    }

    public void setLastReqid(String lastReqid) {
        this.lastReqid = lastReqid;
    }

    public String getLastAdspotId() {
        return this.lastAdspotId;
    }

    public void setLastAdspotId(String lastAdspotId) {
        this.lastAdspotId = lastAdspotId;
    }

    public String getSavedUserAgent() {
        return this.savedUserAgent;
    }

    public void setSavedUserAgent(String savedUserAgent) {
        this.savedUserAgent = savedUserAgent;
    }

    public boolean isDev() {
        return this.dev;
    }

    public void setDev(boolean dev) {
        this.dev = dev;
    }

    public String getSavedPackageList() {
        return this.savedPackageList;
    }

    public void setSavedPackageList(String savedPackageList) {
        this.savedPackageList = savedPackageList;
    }

    public HttpProxyCacheServer getPreCacheProxy() {
        return this.preCacheProxy;
    }

    public void setPreCacheProxy(HttpProxyCacheServer preCacheProxy) {
        // Unconditional replace, just like setProxy.
        this.preCacheProxy = preCacheProxy;
    }

    public boolean isCanLanding() {
        return this.canLanding;
    }

    public void setCanLanding(boolean canLanding) {
        // Applied only while AdConfigManager reports debug mode. Otherwise the call is ignored and
        // canLanding keeps its current value, which is true by default.
        if (AdConfigManager.getInstance().getIsDebug()) {
            this.canLanding = canLanding;
        }
    }

    public int getSplashBgColor() {
        return this.splashBgColor;
    }

    public void setSplashBgColor(int splashBgColor) {
        this.splashBgColor = splashBgColor;
    }

    public boolean isOAIDReady() {
        return this.oaidReady;
    }

    public void setOAIDReady(boolean oaidReady) {
        // No ordering is enforced between this flag and the public oaidLoading field.
        this.oaidReady = oaidReady;
    }

    public boolean getSplashForceShowLogo() {
        return this.splashForceShowLogo;
    }

    public void setSplashForceShowLogo(boolean splashForceShowLogo) {
        this.splashForceShowLogo = splashForceShowLogo;
    }

    public int getVideoTimeOut() {
        return this.videoTimeOut;
    }

    /**
     * Negative values are stored as given.
     */
    public void setVideoTimeOut(int videoTimeOut) {
        this.videoTimeOut = videoTimeOut;
    }

    @Deprecated
    public boolean isOptimizationPermissionRequest() {
        // Only the deprecated setter below changes this value, and it starts false.
        return optimizationPermissionRequest;
    }

    @Deprecated
    public void setOptimizationPermissionRequest(boolean optimizationPermissionRequest) {
        this.optimizationPermissionRequest = optimizationPermissionRequest;
    }
}
