package com.melsaro.sdk.util;

/**
 * 字符串工具
 */
public class ADStringUtil {

    /**
     * null and "" are empty; a blank string is not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Two nulls are equal.
     */
    public static boolean isEqual(String a, String b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }
}
