/*
 * Static entry point that forwards app-level settings to two singletons: media credentials, the
 * debug flag and the OAID read-back go to AdConfigManager, while splash, permission, logging,
 * privacy and network options are written onto ADSetting. Setters that get an empty string or null
 * log a message and keep the previous value instead of throwing. initSDK stores the id and key
 * first and only then builds an AdConfig, so the builder runs after both are set. Any Throwable in
 * that sequence is printed and swallowed, so the caller never sees a failure.
 */
package com.melsaro.sdk.core.config;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.Keep;

import com.melsaro.sdk.core.splash.SplashShakeClickType;
import com.melsaro.sdk.util.ADLog;
import com.melsaro.sdk.util.ADStringUtil;
import com.melsaro.sdk.util.BSUtil;

import java.util.HashMap;

@Keep
public class MercuryAD {

    public static void setOAID(String oaid) {
        // Passes a null Context on to BSUtil.saveOAID; how a null context is treated there is
        // decided by BSUtil.
        setOAID(null, oaid);
    }

    public static void setOAID(Context context, String oaid) {
        BSUtil.saveOAID(context, oaid);
    }

    public static String getOAID(Context context) {
        // Reads through BSUtil with a context, a different source from the deprecated no-argument
        // overload, which reads the value held by AdConfigManager.
        return BSUtil.getOaidValue(context);
    }

    @Deprecated
    public static String getOAID() {
        return AdConfigManager.getInstance().getOaId();
    }

    public static boolean isDebug() {
        return AdConfigManager.getInstance().getIsDebug();
    }

    public static String getVersion() {
        return "3.6.6";
    }

    /**
     * @param largeADCutType 定制化裁剪类型
     */
    public static void setLargeADCutType(LargeADCutType largeADCutType) {
        AdConfigManager.getInstance().setLargeADCutType(largeADCutType);
    }

    /**
     * 是否预加载素材
     */
    public static void needPreLoadMaterial(boolean need) {
        AdConfigManager.getInstance().setNeedPreLoadMaterial(need);
    }

    public static void setSplashBackgroundColor(@ColorInt int splashBackgroundColor) {
        ADSetting.getInstance().setSplashBgColor(splashBackgroundColor);
    }

    public static void setSplashForceShowLogo(boolean splashForceShowLogo) {
        ADSetting.getInstance().setSplashForceShowLogo(splashForceShowLogo);
    }

    public static void setSplashForceLogoHeight(int splashForceLogoHeight) {
        // Written straight to the ADSetting field with no setter and no range check, unlike the
        // background colour and logo flag above.
        ADSetting.getInstance().forceSplashLogoHeight = splashForceLogoHeight;
    }

    public static void setVideoTimeOut(int videoInitTimeout) {
        ADSetting.getInstance().setVideoTimeOut(videoInitTimeout);
    }

    @Deprecated
    public static void optimizationPermissionRequest(boolean enable) {
        ADSetting.getInstance().setOptimizationPermissionRequest(enable);
    }

    @Deprecated
    public static void optimizationPermissionRequest(boolean enable, @ColorInt int actionBgColor, @ColorInt int textColor) {
        ADSetting.getInstance().setOptimizationPermissionRequest(enable);
        // Both colours are stored even when enable is false, so they are already in place if the
        // flag is switched on later.
        ADSetting.getInstance().PRActionBgColor = actionBgColor;
        ADSetting.getInstance().PRActionTextColor = textColor;
    }

    public static void setSplashHolderShowMode(SplashHolderMode splashHolderMode) {
        ADSetting.getInstance().splashHolderMode = splashHolderMode;
    }

    public static void setSplashCountDownDuration(int splashCountDownDuration) {
        // Clamps the duration to 3..10 seconds: 1 becomes 3 and 15 becomes 10, each with a log
        // line, while 5 is kept as given.
        int Min_Limit = 3;
        int Max_Limit = 10;
        if (splashCountDownDuration < Min_Limit) {
            ADLog.simple("[setSplashCountDownDuration] 最低倒计时时长限制为" + Min_Limit + "s");
            splashCountDownDuration = Min_Limit;
        } else if (splashCountDownDuration > Max_Limit) {
            ADLog.simple("[setSplashCountDownDuration] 最大倒计时时长限制为" + Max_Limit + "s");
            splashCountDownDuration = Max_Limit;
        }

        ADSetting.getInstance().splashCountDownDuration = splashCountDownDuration;
    }

    public static void setRichSplashCountDown(boolean isSplashRichNeedCountDown) {
        ADSetting.getInstance().isSplashRichNeedCountDown = isSplashRichNeedCountDown;
    }

    public static void setDebugTag(String debugTag) {
        // An empty tag is only logged, so the previously set debugTag stays in effect.
        if (ADStringUtil.isEmpty(debugTag)) {
            ADLog.e("debugTag 不可为空");
        } else {
            ADSetting.getInstance().debugTag = debugTag;
        }
    }

    public static void needPermissionCheck(boolean permissionCheck) {
        ADSetting.getInstance().permissionCheck = permissionCheck;
    }

    public static void enableTrackAD(boolean enableTrack) {
        ADSetting.getInstance().isADTrack = enableTrack;
    }

    public static void initCustom(HashMap<String, String> customData) {
        // The map reference itself is stored, so later changes the caller makes to the same
        // HashMap are visible through ADSetting.
        ADSetting.getInstance().customData = customData;
    }

    public static void initSDK(Context context, String mediaId, String mediaKey) {
        try {
            // If either value is empty it is only logged, and the builder still runs with whatever
            // credentials AdConfigManager already holds.
            setAppId(mediaId);
            setAppKey(mediaKey);

            new AdConfig.Builder(context).build();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void setAppId(String appId) {
        if (ADStringUtil.isEmpty(appId)) {
            ADLog.e("appId 不可为空");
        } else {
            AdConfigManager.getInstance().setMediaId(appId);
        }
    }

    public static void setAppKey(String appKey) {
        if (ADStringUtil.isEmpty(appKey)) {
            ADLog.e("appKey 不可为空");
        } else {
            AdConfigManager.getInstance().setMediaKey(appKey);
        }
    }

    public static void setDebug(boolean debug) {
        AdConfigManager.getInstance().setIsDebug(debug);
    }

    public static void useSourceOAID(boolean isUse) {
        ADSetting.getInstance().useOAIDFromSource = isUse;
    }

    public static void setLogLevel(MercuryLogLevel logLevel) {
        // A null level is rejected with a log line and the previous level stays active.
        if (logLevel == null) {
            ADLog.highE("logLevel is null , setLogLevel unEffect");
        } else {
            ADSetting.getInstance().logLevel = logLevel;
        }
    }

    public static void setAGCountryCode(String countryCode) {
        if (ADStringUtil.isEmpty(countryCode)) {
            ADLog.e("countryCode为空，setAGCountryCode设置未生效");
        } else {
            ADSetting.getInstance().agCountryCode = countryCode;
        }
    }

    public static void enableJNICall(boolean jniCall) {
        ADSetting.getInstance().canCallJNI = jniCall;
    }

    public static void setUseHttps(boolean useHttps) {
        ADSetting.getInstance().useHttps = useHttps;
    }

    public static void enableMD5UserInf(boolean md5) {
        ADSetting.getInstance().userMD5 = md5;
    }

    public static void setMercuryPrivacyCustomController(MercuryPrivacyController privacyController) {
        ADSetting.getInstance().privacyController = privacyController;
    }

    public static void setSplashShakeClickController(SplashShakeClickType shakeClickType) {
        // Null is refused with a log line, so splashShakeClickType keeps its previous value.
        if (shakeClickType == null) {
            ADLog.simple("can not setSplashShakeClickController null");
        } else {
            ADSetting.getInstance().splashShakeClickType = shakeClickType;
        }
    }

    public static void setSplashShakeClickArea(int w, int h) {
        // Neither dimension is range-checked; both are stored exactly as passed.
        ADSetting.getInstance().splashShakeAreaWidth = w;
        ADSetting.getInstance().splashShakeAreaHeight = h;
    }
}
