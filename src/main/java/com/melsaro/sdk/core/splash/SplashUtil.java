/*
 * Static builders for the splash screen's default views: a skip button with its top-right layout
 * params, a bottom logo strip with its height and params, and a full-size placeholder image layer.
 * Each method makes new views from the given activity on every call and keeps no state, so the
 * caller owns and attaches whatever it gets back. Sizes given in dp go through BSUtil.dip2px.
 */
package com.melsaro.sdk.core.splash;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsaro.sdk.util.BSUtil;

/**
 * 开屏页的默认跳过按钮、logo 区域和占位图
 */
public class SplashUtil {

    /**
     * 默认跳过按钮：半透明圆角底、白字
     */
    public static TextView getDefaultSkipView(Activity activity) {
        TextView skipView = new TextView(activity);
        skipView.setText("跳过");
        skipView.setTextColor(Color.WHITE);
        skipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        skipView.setGravity(Gravity.CENTER);
        int padH = BSUtil.dip2px(activity, 12);
        int padV = BSUtil.dip2px(activity, 5);
        // Left and right get padH while top and bottom get padV, so the label sits in a shape
        // wider than it is tall.
        skipView.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#66000000"));
        background.setCornerRadius(BSUtil.dip2px(activity, 15));
        skipView.setBackground(background);
        return skipView;
    }

    /**
     * 默认跳过按钮位置：右上角，让出状态栏
     */
    public static RelativeLayout.LayoutParams getDefaultSkipViewLP(Activity activity) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int margin = BSUtil.dip2px(activity, 16);
        // The top margin is the status bar height plus 16dp, so the button sits below the status
        // bar rather than under it; if dip2px gives 32px for 16dp and the status bar is 48px, the
        // top margin is 80px.
        lp.setMargins(0, BSUtil.getStatusBarHeight(activity) + margin, margin, 0);
        return lp;
    }

    /**
     * logo 图片本身的高度，没有 logo 时为 0
     */
    public static int getLogoHeight(Drawable logo) {
        if (logo == null) {
            return 0;
        }
        // getIntrinsicHeight returns -1 for a drawable with no intrinsic size, such as a plain
        // colour, so the max turns that into 0 instead of a negative height.
        return Math.max(logo.getIntrinsicHeight(), 0);
    }

    /**
     * 底部 logo 区域，logo 居中
     */
    public static LinearLayout createLogoLayout(Activity activity, Drawable logo, int width, int height) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER);
        ImageView logoView = new ImageView(activity);
        logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        logoView.setImageDrawable(logo);
        // The image gets exactly the width and height passed in, and CENTER_INSIDE only shrinks a
        // larger logo to fit, never enlarges a small one; the layout's own size comes from
        // whatever params the caller adds it with.
        layout.addView(logoView, new LinearLayout.LayoutParams(width, height));
        return layout;
    }

    /**
     * 空间不足时强制展示的 logo，按给定宽高缩放
     */
    public static ImageView createLogoImageView(Activity activity, Drawable logo, int width, int height) {
        ImageView logoView = new ImageView(activity);
        // FIT_CENTER, unlike CENTER_INSIDE in createLogoLayout, also scales a small logo up to
        // fill the given box, keeping its aspect ratio.
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoView.setImageDrawable(logo);
        // Generic ViewGroup params carry only width and height, so any positioning must be set by
        // the caller when the view is added.
        logoView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return logoView;
    }

    /**
     * logo 区域贴底，高度为 height
     */
    public static RelativeLayout.LayoutParams getLogoLayoutParams(int height) {
        // Full width with a caller-chosen height; ALIGN_PARENT_BOTTOM only takes effect when the
        // parent is a RelativeLayout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        return lp;
    }

    /**
     * 占位图层：广告展示前铺满容器
     */
    public static RelativeLayout createHolderLayout(Activity activity, Drawable holder) {
        RelativeLayout layout = new RelativeLayout(activity);
        ImageView holderView = new ImageView(activity);
        holderView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holderView.setImageDrawable(holder);
        // The image fills the layout, and CENTER_CROP scales it to cover the whole area, cutting
        // off edges rather than leaving empty bars.
        layout.addView(holderView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return layout;
    }
}
