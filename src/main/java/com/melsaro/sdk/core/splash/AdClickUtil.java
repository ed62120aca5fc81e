package com.melsaro.sdk.core.splash;

import android.app.Activity;

import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.BaseAd;
import com.melsaro.sdk.core.model.AdModel;

/**
 * Opens a splash ad's target after a touch or a shake through AdController.openAd (mini program,
 * deeplink, then download or landing page). The splash sends the click report itself
 * (reportAdClick, under stopClickUpload and ctrShake), so nothing here reports the click.
 * linkStatus tells the splash's jump timer how the jump went.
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
     * click.
     */
    public void openAdBrowser(AdController adController, AdModel adModel, BaseAd baseAd, SplashADListener listener) {
        try {
            adController.openAd(adModel);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 打开广告目标（摇一摇，没有开屏的 AdController）
     */
    public void openAd(final Activity activity, final AdModel model) {
        try {
            new AdController(activity).openAd(model);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
