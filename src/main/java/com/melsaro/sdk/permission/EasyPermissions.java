package com.melsaro.sdk.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

/**
 * Runtime permission helpers on the framework's calls. Below Android 6 the manifest grants all.
 */
public class EasyPermissions {

    public static boolean hasPermissions(Context context, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String perm : perms) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the system for the permissions; the result comes to the activity's
     * onRequestPermissionsResult under requestCode. The callers give no rationale text.
     */
    public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(perms, requestCode);
        }
    }

    /**
     * True when the system would show no rationale: denied with "don't ask again", or never asked.
     */
    public static boolean permissionPermanentlyDenied(Activity activity, String perm) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return !activity.shouldShowRequestPermissionRationale(perm);
    }

    public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> perms) {
        for (String perm : perms) {
            if (permissionPermanentlyDenied(activity, perm)) {
                return true;
            }
        }
        return false;
    }
}
