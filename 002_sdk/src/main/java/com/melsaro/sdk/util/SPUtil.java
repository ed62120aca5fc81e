package com.melsaro.sdk.util;

import android.content.Context;

/**
 * SharedPreferences 读取
 */
public class SPUtil {
    private static final String SP_NAME = "mercury_sdk_sp";

    /**
     * Returns "" when nothing is stored under the key.
     */
    public static String getSavedString(Context context, String key) {
        try {
            return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return "";
    }
}
