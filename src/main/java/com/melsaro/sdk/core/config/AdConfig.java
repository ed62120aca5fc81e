/*
 * Configures the ad SDK at startup. Builder setters write their values straight into the
 * AdConfigManager singleton, or for the OAID into BSUtil storage, as they are called, so build()
 * itself uses only the builder's context, preload delay and collection flag. build() starts one
 * background thread that warms device identifiers, initializes the download database and crash
 * reporting, creates the two video cache proxies once per process, then posts the material
 * pre-cache request to the main thread after the delay. It returns an AdConfig immediately, before
 * that work finishes.
 */
package com.melsaro.sdk.core.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;

import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.downloads.aria.orm.DbUtil;
import com.melsaro.sdk.thirdParty.error.CrashReportUtil;
import com.melsaro.sdk.thirdParty.error.MyCrashHandler;
import com.melsaro.sdk.thirdParty.videocache.HttpProxyCacheServer;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.ADLog;
import com.melsaro.sdk.util.BSUtil;
import com.melsaro.sdk.util.CacheUtil;
import com.melsaro.sdk.util.DeviceInfoUtil;

@Keep
public class AdConfig {

    @Keep
    public static class Builder {

        Context context;
        /**
         * Delay before pre-caching in milliseconds; stays 8000 unless needPreLoadMaterial receives
         * a value within 5000 to 10000.
         */
        long preLoadDelayTime = 8000L;
        /**
         * Stays true because enableCollection(boolean) ignores its argument, so build() installs
         * the crash handler.
         */
        @Deprecated boolean enableCollection = true;

        /**
         * context 建议使用applicationContext
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Takes effect on the singleton immediately, even if build() is never called; the same
         * holds for the other AdConfigManager setters below.
         */
        public Builder mediaId(String mediaId) {
            AdConfigManager.getInstance().setMediaId(mediaId);
            return this;
        }

        public Builder setDebugMode(boolean isDebug) {
            AdConfigManager.getInstance().setIsDebug(isDebug);
            return this;
        }

        /**
         * 不再做崩溃收集
         */
        @Deprecated
        public Builder enableCollection(boolean enable) {
            return this;
        }

        public Builder mediaKey(String mediaKey) {
            AdConfigManager.getInstance().setMediaKey(mediaKey);
            return this;
        }

        public Builder setOAID(String oaid) {
            // Saved through BSUtil with the builder's context right away rather than deferred to
            // build().
            BSUtil.saveOAID(context, oaid);
            return this;
        }

        /**
         * 选择是否需要预缓存物料
         * 默认延迟8秒去做预缓存
         *
         * @return 当前Builder对象
         */
        public Builder needPreLoadMaterial(boolean needPreLoad) {
            return needPreLoadMaterial(needPreLoad, 8000L);
        }

        /**
         * 选择是否需要预缓存物料
         * 并设置预缓存的延迟时间
         *
         * @param needPreLoad    是否预缓存
         * @param preLoadDelayTime 延迟时间 可设置范围：5000ms 到 10000ms
         * @return 当前Builder对象
         */
        public Builder needPreLoadMaterial(boolean needPreLoad, long preLoadDelayTime) {
            // Bounds are inclusive: 5000 or 10000 is accepted, while 12000 is logged as invalid
            // and the previous delay (8000 unless set earlier) is kept; the preload flag below is
            // stored either way.
            if (preLoadDelayTime <= 10000L && preLoadDelayTime >= 5000L) {
                this.preLoadDelayTime = preLoadDelayTime;
            } else {
                ADLog.simple("[needPreLoadMaterial check] 无效的延迟时间设置，可设置的延迟时间为 5000ms 到 10000ms");
            }
            ADLog.simple("[needPreLoadMaterial] 延迟：" + this.preLoadDelayTime + "ms 获取预缓存资源");

            AdConfigManager.getInstance().setNeedPreLoadMaterial(needPreLoad);
            return this;
        }

        public Builder needWebCloseAfterJump(boolean needClose) {
            AdConfigManager.getInstance().setNeedWebCloseAfterJump(needClose);
            return this;
        }

        public Builder needWebCloseController(boolean needWebClose) {
            AdConfigManager.getInstance().setNeedWebCloseController(needWebClose);
            return this;
        }

        public AdConfig build() {
            try {
                // The setup runs off the calling thread, so build() returns without waiting for
                // identifiers, the database or the proxies.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            BSUtil.getOaidValue(context); // fetch oaid async

                            DeviceInfoUtil.getUA(context);

                            // The database is bound to the application context, whichever context
                            // the builder was given.
                            if (context != null) {
                                // init Aria DB
                                DbUtil.init(context.getApplicationContext());
                            }

                            if (enableCollection) {
                                MyCrashHandler.instance().init();
                            }

                            // send crash info to server
                            CrashReportUtil.sendCrashInf(context);
                            // Proxies are created only once per process, so a second build(), even
                            // one running at the same time, keeps the existing ones.
                            synchronized (AdConfig.class) {
                                if (ADSetting.getInstance().getProxy() == null) {
                                    ADSetting.getInstance().setProxy(new HttpProxyCacheServer.Builder(context)
                                            .cacheDirectory(BSUtil.getVideoCacheDir(context)).build());
                                }

                                if (ADSetting.getInstance().getPreCacheProxy() == null) {
                                    ADSetting.getInstance().setPreCacheProxy(new HttpProxyCacheServer.Builder(context)
                                            .cacheDirectory(BSUtil.getPreCacheDir(context)).build());
                                }
                            }

                            // Posted to the main looper on every build, whatever flag
                            // needPreLoadMaterial stored; with the default delay the request runs
                            // about 8 seconds after the proxies have been set up.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    CacheUtil.requestPreCache(context);
                                }
                            },preLoadDelayTime);
                        } catch (Throwable t) {
                            t.printStackTrace();
                            // Errors are reported as code 103 with the cause's text, or "no cause"
                            // when the throwable has no cause; the throwable's own message is not
                            // used.
                            String reason = "no cause";
                            if (t.getCause() != null) {
                                reason = t.getCause().toString();
                            }
                            AdController.handleAdError(context, ADError.parseErr(103, reason));
                        }
                    }
                }).start();
            } catch (Throwable t) {
                // This outer catch covers only creating or starting the thread and reports
                // failures the same way as the inner one.
                t.printStackTrace();
                String reason = "no cause";
                if (t.getCause() != null) {
                    reason = t.getCause().toString();
                }
                AdController.handleAdError(context, ADError.parseErr(103, reason));
            }

            // The returned object holds no state; the configuration already lives in the
            // singletons and in BSUtil storage.
            return new AdConfig();
        }
    }
}
