package com.melsaro.sdk.core.splash;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melsaro.sdk.activity.WebViewActivity;
import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.BaseAd;
import com.melsaro.sdk.core.config.ADSetting;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.net.NetworkRequestUtil;
import com.melsaro.sdk.downloads.AriaDownloadManager;
import com.melsaro.sdk.util.ADLog;
import com.melsaro.sdk.util.ADStringUtil;
import com.melsaro.sdk.util.BSUtil;
import com.melsaro.sdk.util.ThreadPoolUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Opens a splash ad's target after a touch or a shake. The splash sends the click report itself
 * (reportAdClick, under stopClickUpload and ctrShake), so nothing here reports the click. The
 * order is the one of AdController.adDidClick: mini program, deeplink, then download or landing
 * page. linkStatus tells the splash's jump timer how the jump went.
 */
public class AdClickUtil {

    private static AdClickUtil instance;

    public static synchronized AdClickUtil getInstance() {
        if (instance == null) {
            instance = new AdClickUtil();
        }
        return instance;
    }

    /**
     * 开屏点击跳转。The splash has already checked its controller and told the listener about the
     * click; the jump needs only the activity, which is the context baseAd was built with.
     */
    public void openAdBrowser(AdController adController, AdModel adModel, BaseAd baseAd, SplashADListener listener) {
        try {
            openAd((Activity) baseAd.getContext(), adModel);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 打开广告目标：小程序、deeplink、下载或落地页
     */
    public void openAd(final Activity activity, final AdModel model) {
        try {
            if (activity == null || model == null) {
                ADLog.e("[AdClickUtil] 广告数据为空，无法响应广告点击");
                return;
            }
            if (model.mini != null && model.mini.isValid() && BSUtil.isWeixinAvailable(activity)) {
                ADLog.simple("[AdClickUtil] 即将跳转小程序");
                IWXAPI api = WXAPIFactory.createWXAPI(activity, model.mini.appId);
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = model.mini.userName;
                req.path = model.mini.path;
                req.miniprogramType = model.mini.miniprogramType;
                api.sendReq(req);
                return;
            }
            if (!ADStringUtil.isEmpty(model.deeplink)) {
                try {
                    // Throws when no app handles the link, and the landing page or download
                    // below is the fallback.
                    AdController.startAppLink(activity, model.deeplink);
                    NetworkRequestUtil.reportToUrls(model.deeplinktk, activity.getApplicationContext());
                    model.linkStatus = 1;
                    return;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            if (model.action == 2) {
                if (model.jumpAppMarket && !ADStringUtil.isEmpty(model.package_name)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + model.package_name));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        return;
                    } catch (Throwable t) {
                        ADLog.highE("尝试打开应用市场失败");
                    }
                }
                if (model.isgdt == 1) {
                    ThreadPoolUtil.execute(new Thread() {
                        @Override
                        public void run() {
                            NetworkRequestUtil.startGDTDownload(activity, model);
                        }
                    });
                } else {
                    AriaDownloadManager.startDownload(activity, model);
                }
                return;
            }
            if (model.action == 1 && !ADSetting.getInstance().isCanLanding()) {
                return;
            }
            if (ADStringUtil.isEmpty(model.link)) {
                ADLog.e("[AdClickUtil] 未监测到有效链接，无法响应广告点击");
                model.linkStatus = 2;
                return;
            }
            try {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("model", model);
                model.linkStatus = 0;
                activity.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Throwable t) {
                t.printStackTrace();
                model.linkStatus = 2;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
