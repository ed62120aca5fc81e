package com.melsaro.sdk.downloads;

import android.app.Activity;
import android.content.Intent;

import com.melsaro.sdk.core.config.ADSetting;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.model.DownloadAdModel;
import com.melsaro.sdk.util.ADLog;

/**
 * Starts the app download of an ad: AriaDownloadService gets the ad's link and download tracking
 * under "download_ad_model".
 */
public class AriaDownloadManager {

    public static void startDownload(Activity activity, AdModel adModel) {
        try {
            DownloadAdModel model = new DownloadAdModel();
            model.link = adModel.link;
            model.downloadtk = adModel.downloadtk;
            model.downloadedtk = adModel.downloadedtk;
            // an ad's download reports its tracking (startGDTDownload fills the click id into it);
            // downloadConfirm stays off: the confirm policy setter (BaseAd) applies nothing
            model.needReportDownload = true;
            ADSetting.getInstance().setDownloadAdModel(model);

            ADLog.high("准备下载应用：" + model.link);
            Intent intent = new Intent(activity, AriaDownloadService.class);
            intent.putExtra("download_ad_model", model);
            activity.startService(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
