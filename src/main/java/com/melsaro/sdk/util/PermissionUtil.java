/*
 * Decides whether to ask the user for phone-state or storage runtime permissions through
 * EasyPermissions. Both check methods follow the same order: the ADSetting permissionCheck flag
 * first, then a bail-out on Android 10 (API 29) and above, then the permission check and a
 * possible request with its own request code. Any Throwable in either method is printed, logged
 * and reported to AdController.handleAdError as ADError.parseErr(101).
 */
package com.melsaro.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.config.ADSetting;
import com.melsaro.sdk.permission.EasyPermissions;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionUtil {
    /**
     * Request codes passed to requestPermissions, so results for the phone request (112) can be
     * told apart from the storage request (114).
     */
    public static final int RC_PHONE_PERM = 112;
    public static final int RC_STORAGE_PERM = 114;
    /**
     * Both storage permissions are checked and requested together as one group.
     */
    public static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] GPSQ = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
    public static final String[] GPS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Any Throwable from the check is printed and reported as true, so callers carry on as if
     * READ_PHONE_STATE were granted.
     */
    public static boolean hasPhonePermission(Activity activity) {
        try {
            return EasyPermissions.hasPermissions(activity, Manifest.permission.READ_PHONE_STATE);
        } catch (Throwable e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * @param activity 页面 context
     * @return true 正常请求
     * false 不请求
     */
    public static boolean checkPhonePermission(Activity activity) {
        try {
            // The settings flag is read first, so with permissionCheck off nothing else runs and
            // false is returned, even on older devices.
            if (!ADSetting.getInstance().permissionCheck) {
                ADLog.high("设置了SDK不进行权限申请");
                return false;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ADLog.high("android 10 及以上设备不再校验电话权限");
                return false;
            }
            if (!EasyPermissions.hasPermissions(activity, Manifest.permission.READ_PHONE_STATE)) {
                //oaid
                if (!ADStringUtil.isEmpty(BSUtil.getOaidValue(activity))) {
                    ADLog.high("已有oaid，不再申请电话权限");
                    return false;
                }

                ADLog.high("电话权限未获取。");
                if (!EasyPermissions.permissionPermanentlyDenied(activity, Manifest.permission.READ_PHONE_STATE)) {
                    ADLog.high("电话权限已被拒绝过，不再申请电话权限");
                    return false;
                }
                EasyPermissions.requestPermissions(
                        activity,
                        "",
                        RC_PHONE_PERM,
                        Manifest.permission.READ_PHONE_STATE);
            } else {
                ADLog.max("电话权限已开启。");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ADLog.high("校验电话权限异常。");
            AdController.handleAdError(activity, ADError.parseErr(101));
        }
        return true;
    }

    /**
     * Unlike checkPhonePermission, this method returns nothing and has no OAID shortcut.
     */
    public static void checkStoragePermission(Activity activity) {
        try {
            if (!ADSetting.getInstance().permissionCheck) {
                ADLog.high("设置了SDK不进行权限申请");
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ADLog.high("android 10 及以上设备不再校验存储权限");
                return;
            }
            // Checking the array is false if either storage permission is missing.
            if (!EasyPermissions.hasPermissions(activity, STORAGE)) {
                ADLog.high("存储权限未获取。");
                if (!EasyPermissions.somePermissionPermanentlyDenied(activity, new ArrayList<String>(Arrays.asList(STORAGE)))) {
                    ADLog.high("存储权限已被拒绝过，不再进行获取操作");
                    return;
                }
                EasyPermissions.requestPermissions(
                        activity,
                        "",
                        RC_STORAGE_PERM,
                        STORAGE);
            } else {
                ADLog.max("存储权限已开启。");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ADLog.high("校验存储权限异常");
            AdController.handleAdError(activity, ADError.parseErr(101));
        }
    }

}
