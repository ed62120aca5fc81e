package com.melsaro.sdk.downloads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melsaro.sdk.core.model.DownloadAdModel;

/**
 * A tap on the "download complete" notification installs the apk again. The ad comes under the
 * "model" extra.
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloadAdModel model = (DownloadAdModel) intent.getSerializableExtra("model");
            DownloadUtil.installApk(context, model);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
