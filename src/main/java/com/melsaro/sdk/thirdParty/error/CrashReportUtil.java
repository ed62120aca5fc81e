/*
 * Sends stored crash reports and turns exceptions into text. sendCrashInf sets the shared crash
 * directory under the app's files directory, loads every saved CrashEntity from it and passes each
 * one to NetworkRequestUtil.reportErr. getLog renders a full stack trace as a string for storing.
 */
package com.melsaro.sdk.thirdParty.error;

import android.content.Context;

import com.melsaro.sdk.core.net.NetworkRequestUtil;
import com.melsaro.sdk.util.ADLog;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * Sends the stored crash reports to the server.
 */
public class CrashReportUtil {

    /**
     * The app's crash directory, known from the first sendCrashInf on; MyCrashHandler stores there.
     */
    static File crashDir;

    /**
     * 上报已保存的崩溃信息，服务端返回200后删除
     */
    public static void sendCrashInf(Context context) {
        try {
            // Assigned on every call, before loading, so MyCrashHandler has a directory to save
            // into only after this method has run once.
            crashDir = new File(context.getApplicationContext().getFilesDir(), "mery_crash");
            ArrayList<CrashEntity> list = CrashEntity.loadAll(crashDir);
            ADLog.dd("crash reports to send: " + list.size());
            for (CrashEntity entity : list) {
                NetworkRequestUtil.reportErr(context, entity);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 异常的完整堆栈信息
     */
    public static String getLog(Throwable throwable) {
        // A null throwable yields an empty string rather than an exception.
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
