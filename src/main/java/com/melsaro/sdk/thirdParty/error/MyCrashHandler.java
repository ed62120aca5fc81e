package com.melsaro.sdk.thirdParty.error;

import com.melsaro.sdk.util.Constants;

/**
 * Catches uncaught exceptions: a crash in the SDK's code is stored as a CrashEntity for
 * CrashReportUtil to send, then the previous handler runs as before.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

    private static MyCrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static synchronized MyCrashHandler instance() {
        if (instance == null) {
            instance = new MyCrashHandler();
        }
        return instance;
    }

    private MyCrashHandler() {
    }

    /**
     * 安装为默认异常处理，重复调用无影响
     */
    public synchronized void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            String log = CrashReportUtil.getLog(throwable);
            if (CrashReportUtil.crashDir != null && isSDKCrash(log)) {
                new CrashEntity(System.currentTimeMillis(), log).save(CrashReportUtil.crashDir);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            throwable.printStackTrace();
        }
    }

    // the trace names the SDK's package once the start-up and handler classes are left out
    private static boolean isSDKCrash(String log) {
        String rest = log.replace(Constants.SDK_ERROR_NAME_REMOVED1, "")
                .replace(Constants.SDK_ERROR_NAME_REMOVED2, "")
                .replace(Constants.SDK_ERROR_NAME_REMOVED3, "")
                .replace(Constants.SDK_ERROR_NAME_REMOVED4, "");
        return rest.contains(Constants.SDK_PACKAGE_NAME);
    }
}
