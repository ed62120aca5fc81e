/*
 * Static helpers for screen metrics, layout resizing, navigation-bar and keyboard handling, view
 * coverage checks, file listing, device identifiers and installed-package queries. Nearly every
 * method wraps its work in a try/catch that prints the stack trace and returns a neutral value
 * such as 0, false, "" or null, so callers must treat those values as "unknown". The OAID path
 * keeps shared state in the ADSetting singleton. getOaidValue reads a cached value from ACache, or
 * else starts one asynchronous fetch guarded by oaidLoading. saveOAID then writes the result back
 * and clears that flag, so only a later call sees the fetched id.
 */
package com.melsaro.sdk.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flayone.oaid.MyOAID;
import com.flayone.oaid.ResultCallBack;
import com.melsaro.sdk.core.config.ADSetting;
import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.core.config.VideoOption;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.model.FileModel;
import com.melsaro.sdk.listener.OnNavigationStateListener;
import com.melsaro.sdk.thirdParty.ACache;
import com.melsaro.sdk.thirdParty.MsaOAIDHelper;
import com.melsaro.sdk.thirdParty.notch.utils.RomUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

public class BSUtil {
    /**
     * convert px to dp
     *
     * @param c           context
     * @param px          px value
     * @return convert value
     */
    public static int px2dip(Context c, float px) {
        // Adding 0.5 before the int cast rounds to the nearest value instead of truncating. For
        // example, 300px at density 3.0 gives 100.5, cast to 100, and 302px gives 100.67 + 0.5,
        // cast to 101. If the metrics cannot be read, the result stays 0.
        int dipVal = 0;

        try {
            final float scale = c.getResources().getDisplayMetrics().density;
            dipVal = (int) (px / scale + 0.5f);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return dipVal;
    }

    /**
     * convert dp to px
     *
     * @param c         context
     * @param dp        dp value
     * @return convert value
     */
    public static int dip2px(Context c, float dp) {
        // Same rounding in the other direction: 16dp at density 2.75 gives 44.0 + 0.5, cast to 44,
        // and 15dp gives 41.25 + 0.5, cast to 41. Returns 0 when the density cannot be read.
        int pxVal = 0;

        try {
            final float scale = c.getResources().getDisplayMetrics().density;
            pxVal = (int) (dp * scale + 0.5f);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return pxVal;
    }

    /**
     * get the status bar height
     *
     * @param activity Activity
     * @return status bar height
     */
    public static int getStatusBarHeight(Activity activity) {
        // A null activity yields 0 without any lookup; otherwise this delegates to the Context
        // overload.
        return activity != null ? getStatusBarHeight(activity.getApplicationContext()) : 0;
    }

    /**
     * get status_bar_height
     *
     * @param context Context
     * @return status bar height
     */
    public static int getStatusBarHeight(Context context) {
        // Reads the platform dimension by name. getIdentifier returns 0 when the name is not
        // found, which leaves the height at 0, as does any exception.
        int statusBarHeight = 0;
        try {
            Resources resources = context.getApplicationContext().getResources();
            int id = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                statusBarHeight = resources.getDimensionPixelSize(id);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * reSizeLayout
     *
     * @param layout layout
     * @param width  width
     * @param height height
     */
    public static void reSizeLayout(RelativeLayout layout, int width, int height) {
        reSizeLayout(layout, width, height, RelativeLayout.CENTER_HORIZONTAL);
    }

    /**
     * Replaces the view's layout params with RelativeLayout params of the given size plus one
     * rule, such as CENTER_HORIZONTAL, matching a RelativeLayout parent.
     */
    public static void reSizeLayout(RelativeLayout layout, int width, int height, int rule) {
        try {
            // Going through MarginLayoutParams carries the old margins and size into the new
            // params, but not the old rules. After the call, the only rule set is the one passed
            // in.
            ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(layout.getLayoutParams());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(marginParams);
            lp.width = width;
            lp.height = height;
            lp.addRule(rule);
            layout.setLayoutParams(lp);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new object on each call: full parent width, content height, centred both ways in a
     * RelativeLayout parent. Callers can change it without affecting other views.
     */
    public static RelativeLayout.LayoutParams initRelCenterLP() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        return lp;
    }

    /**
     * Same as the four-argument form, without centring.
     */
    public static void reSizeLayoutOnFrame(RelativeLayout layout, int width, int height){
        reSizeLayoutOnFrame(layout, width, height, false);
    }

    /**
     * Uses the same copy-through-MarginLayoutParams step as reSizeLayout, but builds FrameLayout
     * params. Margins survive, and gravity is set to CENTER only when isCenter is true; otherwise
     * it is not set.
     */
    public static void reSizeLayoutOnFrame(RelativeLayout layout, int width, int height, boolean isCenter) {
        try {
            ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(layout.getLayoutParams());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(marginParams);
            lp.width = width;
            lp.height = height;
            if(isCenter){
                lp.gravity = Gravity.CENTER;

            }

            layout.setLayoutParams(lp);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * LinearLayout counterpart of reSizeLayout: keeps the margins, sets the size, and leaves
     * weight and gravity at their defaults.
     */
    public static void reSizeRelOnLin(RelativeLayout layout, int width, int height) {

        try {
            ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(layout.getLayoutParams());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(marginParams);
            lp.width = width;
            lp.height = height;
            layout.setLayoutParams(lp);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the params type from the parent, so the existing params object is edited in place with
     * its rules, weights and margins intact, and only the height changes. setLayoutParams then
     * requests a new layout. A view with no parent is left untouched.
     */
    public static void reSizeLayoutHeight(ViewGroup layout, int height){

        if(layout.getParent() instanceof LinearLayout){
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout.getLayoutParams();
            lp.height = height;
            layout.setLayoutParams(lp);
        }else if(layout.getParent() instanceof  RelativeLayout){
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            lp.height = height;
            layout.setLayoutParams(lp);
        }else if(layout.getParent() instanceof ViewGroup){
            ViewGroup.LayoutParams lp = layout.getLayoutParams();
            lp.height = height;
            layout.setLayoutParams(lp);
        }


    }

    /**
     * check could view the navigation bar
     *
     * @param activity Activity
     * @return is NavigationBarExist
     */
    public static boolean isNavigationBarExist(@NonNull Activity activity) {
        // Before API 17 the vendor checks are skipped and only the framework configuration is
        // consulted.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return hasNavigationBar(activity);
            }
            // Each vendor branch reads that vendor's own setting key. The Secure and Global
            // helpers treat a missing key as 0, which they read as "bar shown", so an absent
            // setting also gives true.
            if (RomUtils.isXiaomi()) {
                return isGlobalSettingOff(activity, "force_fsg_nav_bar");
            } else if (RomUtils.isVivo()) {
                return isOVNavigationBarExist(activity, "navigation_gesture_on");
            } else if (RomUtils.isOppo()) {
                // Reports a bar when the framework says so; otherwise the result follows the
                // secure setting, which is true when it is 0 or missing.
                if (hasNavigationBar(activity)) {
                    return true;
                }
                if (!isOVNavigationBarExist(activity, "hide_navigationbar_enable")) {
                    return false;
                } else {
                    return true;
                }
            } else if (RomUtils.isHuawei()) {
                return isGlobalSettingOff(activity, "navigationbar_is_min");
            } else if (RomUtils.isSamsung()) {
                return isGlobalSettingOff(activity, "navigationbar_hide_bar_enabled");
            } else if (RomUtils.isNokia()) {
                // Below API 28 the System setting decides, and any non-zero value means a bar.
                // From API 28 on, the result is the inverse of isOVNavigationBarExist, so it is
                // true when the swipe setting is non-zero.
                if (Build.VERSION.SDK_INT < 28) {
                    if (Settings.System.getInt(activity.getContentResolver(), "navigation_bar_can_hiden", 0) != 0) {
                        return true;
                    } else {
                        return false;
                    }
                }else{
                    boolean isGesture = isOVNavigationBarExist(activity, "swipe_up_to_switch_apps_enabled");
                    return !isGesture;
                }
            }
            // Other vendors fall back to the framework check; any exception in this method yields
            // false.
            return hasNavigationBar(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when the secure setting is 0 or absent, since the default passed is 0.
     */
    public static boolean isOVNavigationBarExist(Context context, String key) {
        return Settings.Secure.getInt(context.getContentResolver(), key, 0) == 0;
    }

    /**
     * Same test against Settings.Global. Whatever the name suggests, it returns true when the
     * setting reads 0 or is missing.
     */
    private static boolean isGlobalSettingOff(Context context, String key) {
        return Settings.Global.getInt(context.getContentResolver(), key, 0) == 0;
    }

    /**
     * check could view the navigation bar
     *
     * @param context Context
     * @return is NavigationBarExist
     */
    public static boolean hasNavigationBar(Context context) {
        // Starts from the framework boolean config_showNavigationBar, then lets the system
        // property qemu.hw.mainkeys override it: "1" forces false, "0" forces true, and any other
        // value keeps the resource result. SystemProperties is not public API, so it is reached by
        // reflection; if that fails, the value already read from the resource is returned.
        boolean hasNavigationBar = false;
        try {
            Resources rs = context.getResources();
            int resourceId = rs.getIdentifier("config_showNavigationBar", "bool", "android");
            if (resourceId > 0) {
                hasNavigationBar = rs.getBoolean(resourceId);
            }
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }

    /**
     * get the state of the navigation bar
     *
     * @param activity Activity
     * @param listener OnNavigationStateListener
     */
    public static void isNavigationBarExist(Activity activity, final OnNavigationStateListener listener) {
        // Reports the navigation bar through the listener instead of returning it. The callback
        // runs whenever the decor view receives insets, which can happen many times. Setting it
        // replaces any other apply-insets listener on the decor view. Below API 20 nothing is
        // installed and the listener never fires.
        if (activity == null) {
            return;
        }
        try {
            // The bar height is read once here and captured by the anonymous listener for every
            // later insets pass.
            final int navigationHeight = getNavigationHeight(activity);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
                    @Override
                    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                        int bottomInset = 0;
                        boolean isExist = false;
                        if (windowInsets != null) {
                            bottomInset = windowInsets.getSystemWindowInsetBottom();
                            // isExist is true only when the bottom inset equals the bar height
                            // exactly. With a 126px bar, an inset of 126 reports true, 0 reports
                            // false, and 300 exceeds the bar height and is not reported at all.
                            isExist = bottomInset == navigationHeight ? true : false;
                        }
                        if(listener != null && bottomInset <= navigationHeight){
                            listener.onNavigationState(isExist, bottomInset);
                        }
                        // The insets are returned unchanged, so the decor view's normal inset
                        // handling still receives them.
                        return windowInsets;
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static int getNavigationHeight(Context context) {
        // Reads navigation_bar_height from the context's resources, giving 0 for a null context or
        // a missing resource. Unlike the status bar lookup, there is no try/catch here.
        if (context == null) {
            return 0;
        }
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * hide the keyboard
     *
     * @param view View
     */
    public static void HideKeyboard(View view) {
        try {
            // Hides the keyboard using the given view's window token, and only asks to hide when
            // the manager reports it is active.
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * hide the keyboard
     *
     * @param dialog Dialog
     */
    public static void HideKeyboard(Dialog dialog) {
        try {
            // Needs the dialog's focused view for its window token; when nothing has focus,
            // nothing is hidden.
            InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            View v = dialog.getCurrentFocus();
            if (imm.isActive() && v != null) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * hide the keyboard
     *
     * @param activity Activity
     */
    public static void HideKeyboard(Activity activity) {
        try {
            // Same as the Dialog version, using the activity's focused view.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            View v = activity.getCurrentFocus();
            if (imm.isActive() && v != null) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a Point with the default display size in pixels. Returns null on any failure, so
     * callers must check the result.
     */
    public static Point getScreenSize(Activity activity) {
        try {
            Point size = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(size);
            return size;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * whether or not v is the child view of container
     *
     * @param container ViewGroup
     * @param v         view
     * @return result
     */
    public static Boolean hasChild(View container, View v) {
        // Depth-first search that matches descendants by view id rather than by reference, at any
        // depth. The first id match returns true at once; otherwise the recursive results are ORed
        // across all children. A container that is not a ViewGroup yields false.
        Boolean hasChild = false;
        try {
            if (container instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) container;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View child = viewGroup.getChildAt(i);
                    if (child.getId() == v.getId()) {
                        return true;
                    }
                    hasChild = hasChild || hasChild(child, v);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return hasChild;
    }

    /**
     * is wifi
     *
     * @param context context
     * @return result
     */
    public static boolean isWIFI(Context context) {
        try {
            // True only when there is an active network, it is connected, and its type is
            // TYPE_WIFI. A missing service or an exception gives false.
            ConnectivityManager mConnectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivity == null) {
                return false;
            }
            NetworkInfo mNetwork = mConnectivity.getActiveNetworkInfo();
            if (mNetwork == null) {
                return false;
            }
            if (!mNetwork.isConnected()) {
                return false;
            }
            return mNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * get the path for the video cache
     *
     * @param context Context
     * @return File
     */
    public static File getVideoCacheDir(Context context) {
        try {
            // Only builds the path under the external cache directory; it does not create the
            // directory. When getExternalCacheDir returns null, the File constructor treats the
            // name as a relative path.
            return new File(context.getExternalCacheDir(), "video-cache");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * get the path for the pre-cache
     *
     * @param context Context
     * @return File
     */
    public static File getPreCacheDir(Context context) {
        try {
            // Same as getVideoCacheDir, with the PreCache subfolder name.
            return new File(context.getExternalCacheDir(), "PreCache");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressLint("InlinedApi")
    public static void toggleHideyBar(Activity activity) {
        try {
            // The immersive test only chooses the log message. The change itself flips each flag
            // with XOR, so calling the method twice restores the original flags.
            int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
            int newUiOptions = uiOptions;
            // (uiOptions | FLAG) == uiOptions is true exactly when the sticky-immersive bit is
            // already set.
            boolean isImmersiveModeEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);

            if (isImmersiveModeEnabled) {
                ADLog.i("Turning immersive mode mode off. ");
            } else {
                ADLog.i("Turning immersive mode mode on.");
            }

            // Each flag is toggled only on the API level that defines it. On KitKat and later all
            // three flip together, so flags that started out of step stay out of step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * get all files by dir path
     *
     * @param dirPath String
     * @return ArrayList
     */
    public static ArrayList<FileModel> getAllFiles(String dirPath) {
        // Non-recursive listing with no suffix, so only regular files are returned.
        return getAllFiles(dirPath, null);
    }

    /**
     * get all files by dir path
     *
     * @param dirPath String
     * @param suffix  String
     * @return ArrayList
     */
    public static ArrayList<FileModel> getAllFiles(String dirPath, String suffix) {

        // Returns null when the path does not exist or cannot be listed; otherwise returns a list,
        // possibly empty. An exception mid-loop keeps the entries added so far.
        ArrayList<FileModel> files = new ArrayList();
        try {
            File f = new File(dirPath);
            if (!f.exists())
                return null;
            File[] allFiles = f.listFiles();
            if (allFiles == null)
                return null;
            for (File file : allFiles) {
                // Regular files are always taken, since the suffix never filters them. A non-file
                // entry such as a subdirectory is taken only when suffix is non-empty and the
                // entry's name ends with it. Subdirectories are never descended into.
                if (!file.isFile()) {
                    if (ADStringUtil.isEmpty(suffix) || !file.getName().endsWith(suffix)) {
                        continue;
                    }
                }
                String fileName = file.getName();
                String filePath = file.getAbsolutePath();
                long fileSize = file.length();
                FileModel fm = new FileModel();
                fm.name = fileName;
                fm.path = filePath;
                // Size is stored as a display string from formatFileSize, not as a byte count.
                fm.size = formatFileSize(fileSize);
                files.add(fm);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * Converting storage units
     *
     * @param fileLens long
     * @return String
     */
    private static String formatFileSize(long fileLens) {
        // Picks the largest unit the size reaches, dividing by 1024 per step, and formats with one
        // decimal place. For example, 1536 bytes gives 1.5KB, 1048576 gives 1.0MB, 500 gives 500B,
        // and zero or negative gives 0B.
        StringBuffer result = new StringBuffer();
        DecimalFormat df = new DecimalFormat("###.0");
        final double GB = 1024.0 * 1024.0 * 1024.0;
        final double MB = 1024.0 * 1024.0;
        final double KB = 1024.0;
        if (fileLens >= 1024 * 1024 * 1024) {
            result.append(df.format(fileLens / GB)).append("GB");
        } else if (fileLens >= 1024 * 1024) {
            result.append(df.format(fileLens / MB)).append("MB");
        } else if (fileLens >= 1024) {
            result.append(df.format(fileLens / KB)).append("KB");
        } else if (fileLens <= 0) {
            result.append("0B");
        } else {
            result.append((int) fileLens).append("B");
        }
        return result.toString();
    }

    /**
     * get all files by dir path, recursing into sub directories
     *
     * @param files     ArrayList
     * @param dirPath   String
     * @param mediaType String
     * @return ArrayList
     */
    public static ArrayList<FileModel> getAllFiles(ArrayList<FileModel> files, String dirPath, String mediaType) {
        // Appends to the caller's list and recurses into subdirectories with the same list.
        // Returns null when dirPath is missing or cannot be listed; a null from a nested call is
        // ignored, so that subfolder is simply skipped. Unlike the two-argument form, it never
        // fills size.
        try {
            File f = new File(dirPath);
            if (!f.exists())
                return null;
            File[] allFiles = f.listFiles();
            if (allFiles == null)
                return null;
            for (File file : allFiles) {
                // An entry is kept when it is a regular file, or when mediaType is non-empty and
                // the name ends with it. Other entries are skipped, and the skipped ones that are
                // directories are searched. A directory whose name ends with mediaType is added
                // itself rather than searched.
                if (!file.isFile() && (ADStringUtil.isEmpty(mediaType) || !file.getName().endsWith(mediaType))) {
                    if (file.isDirectory()) {
                        getAllFiles(files, file.getAbsolutePath(), mediaType);
                    }
                    continue;
                }
                String fileName = file.getName();
                String filePath = file.getAbsolutePath();
                FileModel fm = new FileModel();
                fm.name = fileName;
                fm.path = filePath;
                files.add(fm);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * the video option
     *
     * @return default VideoOption
     */
    public static VideoOption getDefaultVideoOption() {
        // Builds a new option on each call, with autoplay policy 1 and muted autoplay.
        return new VideoOption.Builder()
                .setAutoPlayPolicy(1)
                .setAutoPlayMuted(true)
                .build();
    }

    /**
     * A view counts as not covered only when its whole measured size is on screen, every ancestor
     * is VISIBLE, and no sibling later in any ancestor's child list overlaps it. Any exception
     * returns false, meaning not covered.
     */
    public static boolean isViewCovered(final View view) {
        try {
            boolean covered = true;
            Rect currentViewRect = new Rect();
            // getGlobalVisibleRect returns false when no part of the view is visible, and the
            // clipped rect is compared against the measured size. A 300x200 view with only 150px
            // of its height on screen counts as covered.
            boolean visible = view.getGlobalVisibleRect(currentViewRect);
            boolean totallyVisible = (currentViewRect.bottom - currentViewRect.top) >= view.getMeasuredHeight()
                    && (currentViewRect.right - currentViewRect.left) >= view.getMeasuredWidth();
            covered = !(visible && totallyVisible);
            if (covered) {
                return true;
            }
            //再检查view的parent view
            View parentView = view;
            // Walks up one ancestor per pass. At each level, only the children after the branch
            // holding the view are compared, since they come later in the child order.
            for (; parentView.getParent() instanceof ViewGroup; ) {
                ViewGroup currentParent = (ViewGroup) parentView.getParent();
                if (currentParent.getVisibility() != View.VISIBLE) {
                    return true;
                }
                // indexOfChild returns getChildCount when the branch is not found, so start lies
                // past the end and no sibling is compared at that level.
                int start = BSUtil.indexOfChild(parentView, currentParent) + 1;
                for (int i = start; i < currentParent.getChildCount(); i++) {
                    Rect viewRect = new Rect();
                    // The view's rect is read again on each pass and tested with Rect.intersects,
                    // so any overlap, even a single pixel, counts as covering.
                    view.getGlobalVisibleRect(viewRect);
                    View otherView = currentParent.getChildAt(i);
                    Rect otherViewRect = new Rect();
                    otherView.getGlobalVisibleRect(otherViewRect);
                    if (Rect.intersects(viewRect, otherViewRect)) {
                        return true;
                    }
                }
                parentView = currentParent;
            }
            // Reaching this point means every check passed, so covered is false.
            return covered;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Linear search by reference that returns getChildCount() rather than -1 when the child is
     * absent.
     */
    private static int indexOfChild(View child, ViewGroup parent) {
        int index = 0;
        for (; index < parent.getChildCount(); index++) {
            if (parent.getChildAt(index) == child) {
                return index;
            }
        }
        return index;
    }


    /**
     * Always logs the message; a toast on the application context is shown only in debug mode.
     */
    public static void doErrorTips(final Context context, final String errorMessage) {
        try {
            ADLog.e(errorMessage);
            if (AdConfigManager.getInstance().getIsDebug()) {
                ToastUtil.showToast(context.getApplicationContext(), errorMessage);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    /**
     * get sample num
     *
     * @param checkNum checkNum
     * @return result
     */
    public static int getNum(int checkNum) {
        // Returns a uniform value in 0..checkNum-1. Zero or negative input returns 0 without
        // calling Random, whose nextInt rejects a bound that is not positive.
        int result = 0;
        if (checkNum > 0) {
            try {
                result = new Random().nextInt(checkNum);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * get uuid
     *
     * @return uuid String
     */
    public static String getUUID() {
        // A random UUID with its dashes removed, giving 32 hex characters; "" only if generation
        // throws.
        try {
            return UUID.randomUUID().toString().replace("-", "");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * getIMEI
     *
     * @return imei String
     */
    public static String getIMEI(Context context) {
        // The two vendors matched first use the reflective readImei path; all others call
        // getDeviceId directly. Exceptions, such as a SecurityException without the phone-state
        // permission, end in "", while a null from getDeviceId is passed through unchanged.
        if (RomUtils.isVivo() || RomUtils.isOppo()) {
            return readImei(context);
        } else {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return telephonyManager.getDeviceId();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private static String readImei(Context context) {
        // Returns "" for a null context or a missing telephony service.
        String imei = "";
        if (context == null) {
            return imei;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return imei;
            }

            // From API 26 it first tries getImei by reflection. If that throws or returns an empty
            // value, it falls back to getDeviceId, whose result is returned as is.
            if (Build.VERSION.SDK_INT >= 26) {
                try {
                    Method getImei = tm.getClass().getMethod("getImei");
                    getImei.setAccessible(true);
                    imei = (String) getImei.invoke(tm);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                if (!TextUtils.isEmpty(imei)) {
                    return imei;
                }
            }
            imei = tm.getDeviceId();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return imei;
    }

    /**
     * getApplicationLabel returns a CharSequence that is cast to String. If the cast or the lookup
     * throws, the exception is caught and "" is returned.
     */
    public static String getAppName(Context context){
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
            return appName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return appName;
    }

    /**
     * 实际获取屏幕宽度
     * @param context 上下文
     * @return 屏幕宽度(dp)
     */
    public static float getScreenWidthDp(Context context){
        // Divides the DeviceInfoUtil.getSWValue result by density, using 1 when density is not
        // positive, then adds 0.5 without truncating. For example, 1080 at density 2.75 gives
        // about 392.73 + 0.5 = 393.23.
        float density = context.getResources().getDisplayMetrics().density;
        int screenVal = DeviceInfoUtil.getSWValue(context);
        float deviceDensity = density > 0 ? density : 1.0f;
        return screenVal / deviceDensity + 0.5f;
    }

    /**
     * True only when both the dev setting and the debug flag are on.
     */
    public static boolean isDevDebug() {
        return ADSetting.getInstance().isDev() && AdConfigManager.getInstance().getIsDebug();
    }
    public static void saveOAID(Context context, String oaid) {
        // Marks OAID as ready and clears oaidLoading before writing to the cache, so even a failed
        // write ends the pending fetch. An empty id is stored as DeviceInfoUtil.emptyValue, which
        // getOaidValue maps back to "". Later calls then hit the cache instead of fetching again,
        // until the entry saved with CACHE_TIME_MONTH expires.
        try {
            ADSetting.getInstance().setOAIDReady(true);
            ADSetting.getInstance().oaidLoading = false;
            ACache mCache = ACache.get(context);
            if (ADStringUtil.isEmpty(oaid)) {
                ADLog.e("oaid为空,未获取到oaid");
                DeviceInfoUtil.saveStringValue(mCache, "meryOaid", DeviceInfoUtil.emptyValue, Constants.CACHE_TIME_MONTH);
                return;
            }
            DeviceInfoUtil.saveStringValue(mCache, "meryOaid", oaid, Constants.CACHE_TIME_MONTH);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }


    }
    /**
     * 获取oaid
     *
     * @return oaid
     */
    public static String getOaidValue(final Context context) {
        // Resolution order: a non-empty id from the privacy controller wins, then the ACache
        // entry, and only then an asynchronous fetch. This call never returns the fetched id. The
        // caller gets the cached value read here, null or empty, and must call again after
        // saveOAID has stored the id.
        String oaid = "";
        try {
            if (ADSetting.getInstance().privacyController != null) {
                String baseDev = ADSetting.getInstance().privacyController.getDevOaid();
                if (!TextUtils.isEmpty(baseDev)) {
                    return baseDev;
                }
            }

            ACache mCache = ACache.get(context);
            oaid = DeviceInfoUtil.getDecodeSaveValue(mCache, "meryOaid");
            if (!TextUtils.isEmpty(oaid)) {
                ADSetting.getInstance().setOAIDReady(true);
                // a cached placeholder means no oaid could be obtained
                return DeviceInfoUtil.emptyValue.equals(oaid) ? "" : oaid;
            }
            ADLog.max("[AdConfig] oaidLoading = " + ADSetting.getInstance().oaidLoading
                    + " , useOAIDFromSource = " + ADSetting.getInstance().useOAIDFromSource);
            // oaidLoading stops a second fetch from starting while one is pending. It is cleared
            // by saveOAID or by the failure paths below.
            if (ADSetting.getInstance().oaidLoading) {
                return oaid;
            }
            ADSetting.getInstance().oaidLoading = true;
            // useOAIDFromSource selects MyOAID directly. Otherwise MsaOAIDHelper is tried first,
            // and MyOAID is used only when that attempt throws NoClassDefFoundError.
            if (ADSetting.getInstance().useOAIDFromSource){
                MyOAID.init(context, new ResultCallBack() {
                    @Override
                    public void onResult(String s) {
                        saveOAID(context, s);
                    }
                });
                return oaid;
            }
            try {
                new MsaOAIDHelper(new MsaOAIDHelper.OaidUpdater() {
                    @Override
                    public void IdReceived(@NonNull String oaid) {
                        saveOAID(context, oaid);
                    }
                }).getDeviceIds(context);
                return oaid;
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
                try {
                    MyOAID.init(context, new ResultCallBack() {
                        @Override
                        public void onResult(String s) {
                            saveOAID(context, s);
                        }
                    });
                    return oaid;
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    // Clearing the flag after a failed start lets the next call try again. Without
                    // it, oaidLoading would stay true and every later call would return early.
                    ADSetting.getInstance().oaidLoading = false;
                    return oaid;
                }
            }catch (Throwable e) {
                e.printStackTrace();
                ADSetting.getInstance().oaidLoading = false;
                return oaid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an Exception escapes the outer block; maps the placeholder back to "".
        if (DeviceInfoUtil.emptyValue.equals(oaid)) {
            return "";
        } else {
            return oaid;
        }
    }

    /**
     * Replaces the __CLICK_ID__ macro with oaidValue in the four download and install tracking
     * lists, editing each list in place.
     */
    public static void replaceGDTClickID(AdModel adModel, String oaidValue) {
        if (adModel != null) {
            replaceTKList(adModel.downloadtk, "__CLICK_ID__", oaidValue);
            replaceTKList(adModel.downloadedtk, "__CLICK_ID__", oaidValue);
            replaceTKList(adModel.installedtk, "__CLICK_ID__", oaidValue);
            replaceTKList(adModel.installtk, "__CLICK_ID__", oaidValue);
        }
    }

    /**
     * Rewrites each entry in place with String.replace, which substitutes every occurrence. A null
     * key or value becomes "" first, and null or empty lists are left alone. For example,
     * "a?cid=__CLICK_ID__" with val "x" becomes "a?cid=x".
     */
    public static void replaceTKList(ArrayList<String> tks, String key, String val) {
        if (tks != null && tks.size() > 0) {
            for (int i = 0; i < tks.size(); i++) {
                if (val == null) {
                    val = "";
                }
                if (key == null) {
                    key = "";
                }
                tks.set(i, tks.get(i).replace(key, val));
            }
        }
    }

    /**
     * 判断微信是否可用
     * @return 结果
     */
    public static boolean isWeixinAvailable(Context context){
        // Checks one fixed package name through isAPPAvailable.
        return isAPPAvailable(context, "com.tencent.mm");
    }

    /**
     * 判断应用是否可用
     * @param context 上下文
     * @param packageName 包名
     * @return 判断应用是否可用
     */
    public static boolean isAPPAvailable(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed; it
            // is caught here and reported as false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

            return packageInfo != null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }


    public static String directGetAgVersionCode(Context context) {
        // Caches the version code of a fixed package in ADSetting.AgVersion after the first
        // lookup. When the package is absent, "" is stored, and because an empty value counts as
        // not cached, each later call repeats the lookup.
        String agVersionCode = ADSetting.getInstance().AgVersion;

        if (TextUtils.isEmpty(agVersionCode)) {
            agVersionCode = getVersionCode(context, "com.huawei.appmarket");
            if (agVersionCode == null) {
                agVersionCode = "";
            }
            ADSetting.getInstance().AgVersion = agVersionCode;
        }

        return agVersionCode;
    }

    public static String directGetHmsVersionCode(Context context) {
        // Same caching pattern for a second fixed package, kept in ADSetting.hmsVersion.
        String hmsVersionCode = ADSetting.getInstance().hmsVersion;

        if (TextUtils.isEmpty(hmsVersionCode)) {
            hmsVersionCode = getVersionCode(context, "com.huawei.hwid");
            if (hmsVersionCode == null) {
                hmsVersionCode = "";
            }
            ADSetting.getInstance().hmsVersion = hmsVersionCode;
        }

        return hmsVersionCode;
    }

    /**
     * Returns versionCode as a decimal string. A missing package gives null at once without a log;
     * only exceptions reach the warning before null is returned.
     */
    public static String getVersionCode(Context context, String packageName) {
        try {
            PackageInfo packageInfo = getPackageInfo(context, packageName);
            if (packageInfo == null) {
                return null;
            }
            return String.valueOf(packageInfo.versionCode);
        } catch (AndroidRuntimeException che) {
        } catch (Exception e) {
        }
        ADLog.w("getVersionCode fail");
        return null;
    }

    /**
     * Returns null for an empty name, a null context or manager, or a missing package, logging the
     * NameNotFoundException as a warning instead of throwing. GET_META_DATA also asks the manager
     * to fill applicationInfo.metaData.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                return null;
            }
            PackageInfo packageInfo = null;
            if (context == null) {
                return null;
            }

            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return null;
            }
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                return packageInfo;
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            ADLog.w("getPackageInfo NameNotFoundException");
        } catch (Exception e) {
            ADLog.w("getPackageInfo Exception");
        }
        return null;
    }

    /**
     * Returns the ad's price from getAdPrice. Returns 0, with a warning, when the model is null,
     * and also returns 0 when the call throws.
     */
    public static int getEcpm(AdModel adModel){
        try {
            if (adModel == null) {
                ADLog.w("[getECPM] getECPM failed，请在广告成功回调以后调用此方法");
                return 0;
            }
            return adModel.getAdPrice();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return 0;
    }
}
