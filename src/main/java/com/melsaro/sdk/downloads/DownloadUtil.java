package com.melsaro.sdk.downloads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.melsaro.sdk.core.model.DownloadAdModel;
import com.melsaro.sdk.util.ADLog;
import com.melsaro.sdk.util.DeviceInfoUtil;

import java.io.File;

public class DownloadUtil {

    /**
     * The apk of a link: the MD5 of the link in the app's download directory, so one link is one
     * file.
     */
    public static String getDownloadFilePath(Context context, String link) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return new File(dir, DeviceInfoUtil.getMD5(link) + ".apk").getAbsolutePath();
    }

    /**
     * Opens the system installer on the downloaded apk of the model's link.
     */
    public static void installApk(Context context, DownloadAdModel model) {
        try {
            File file = new File(getDownloadFilePath(context, model.link));
            ADLog.high("安装应用：" + file.getAbsolutePath());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
