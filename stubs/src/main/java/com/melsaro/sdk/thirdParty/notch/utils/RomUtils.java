package com.melsaro.sdk.thirdParty.notch.utils;

import android.os.Build;

/**
 * Stand-in for the notch-screen library's RomUtils (not served by any registry); a small working
 * replacement. Tells the device's maker from Build.MANUFACTURER and Build.BRAND.
 */
public class RomUtils {

    private static boolean is(String... names) {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
        for (String name : names) {
            if (manufacturer.contains(name) || brand.contains(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHuawei() {
        return is("huawei", "honor");
    }

    public static boolean isXiaomi() {
        return is("xiaomi", "redmi");
    }

    public static boolean isOppo() {
        return is("oppo");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    public static boolean isSamsung() {
        return is("samsung");
    }

    public static boolean isNokia() {
        return is("nokia", "hmd global");
    }

    public static boolean isLenovo() {
        return is("lenovo");
    }

    /**
     * Sharp (夏普).
     */
    public static boolean isXiaPu() {
        return is("sharp");
    }

    public static boolean isGoogle() {
        return is("google");
    }

    public static boolean isMeiZu() {
        return is("meizu");
    }
}
