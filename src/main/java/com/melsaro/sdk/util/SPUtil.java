package com.melsaro.sdk.util;

import android.content.Context;

import com.melsaro.sdk.thirdParty.ACache;

/**
 * 已保存值的读取：BSUtil.saveOAID 等经 DeviceInfoUtil.saveStringValue 加密存入文件缓存
 */
public class SPUtil {

    /**
     * Returns "" when nothing is stored under the key.
     */
    public static String getSavedString(Context context, String key) {
        try {
            String value = DeviceInfoUtil.getDecodeSaveValue(ACache.get(context), key);
            return value == null ? "" : value;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return "";
    }
}
