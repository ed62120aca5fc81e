package com.melsaro.sdk.thirdParty.notch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.melsaro.sdk.thirdParty.notch.utils.RomUtils;

import java.lang.reflect.Method;

/**
 * Stand-in for the notch-screen library's NotchScreenManager (not served by any registry); a
 * small working replacement. From API 28 it reads the window's DisplayCutout; below, the
 * vendor's own notch flag for Huawei, Xiaomi, Oppo and Vivo.
 */
public class NotchScreenManager implements INotchScreen {
    private static final NotchScreenManager instance = new NotchScreenManager();

    private NotchScreenManager() {
    }

    public static NotchScreenManager getInstance() {
        return instance;
    }

    @Override
    public boolean hasNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= 28) {
            return cutoutOf(activity.getWindow().getDecorView()) != null;
        }
        try {
            if (RomUtils.isHuawei()) {
                Class<?> c = Class.forName("com.huawei.android.util.HwNotchSizeUtil");
                return (Boolean) c.getMethod("hasNotchInScreen").invoke(null);
            } else if (RomUtils.isXiaomi()) {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method getInt = c.getMethod("getInt", String.class, int.class);
                return (Integer) getInt.invoke(null, "ro.miui.notch", 0) == 1;
            } else if (RomUtils.isOppo()) {
                return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            } else if (RomUtils.isVivo()) {
                Class<?> c = Class.forName("android.util.FtFeature");
                return (Boolean) c.getMethod("isFeatureSupport", int.class).invoke(null, 0x20);
            }
        } catch (Throwable t) {
            // the vendor's class is missing: no notch known
        }
        return false;
    }

    /**
     * Lets the window's content reach into the notch (short edges) from API 28.
     */
    @Override
    public void setDisplayInNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * Answers once the window's insets are known: at once when the decor view is attached,
     * otherwise after it is.
     */
    @Override
    public void getNotchInfo(final Activity activity, final NotchScreenCallback callback) {
        final View decorView = activity.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT < 28 || decorView.getRootWindowInsets() != null) {
            callback.onResult(info(hasNotch(activity)));
            return;
        }
        decorView.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(info(hasNotch(activity)));
            }
        });
    }

    private static NotchScreenInfo info(boolean hasNotch) {
        NotchScreenInfo info = new NotchScreenInfo();
        info.hasNotch = hasNotch;
        return info;
    }

    @TargetApi(28)
    private static DisplayCutout cutoutOf(View decorView) {
        WindowInsets insets = decorView.getRootWindowInsets();
        if (insets == null) {
            return null;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout == null || cutout.getBoundingRects().isEmpty()) {
            return null;
        }
        return cutout;
    }
}
