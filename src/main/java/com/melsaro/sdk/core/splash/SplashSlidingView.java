/*
 * Shows a splash ad's images side by side in a horizontal strip inside a HorizontalScrollView,
 * each image one display width wide, so the user can drag across them. handleAngel maps the
 * phone's tilt linearly onto the scroll range, and smoothScrollTo animates the move. Tilts beyond
 * MAX_ANGLE stop at the ends. Nothing here runs on a timer, so the base destroy is not extended.
 */
package com.melsaro.sdk.core.splash;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.widget.BaseRichMediaView;
import com.melsaro.sdk.util.ADLog;

import java.util.ArrayList;

/**
 * 开屏滑动长图（creative 102）：图片横向排成一条，可手指拖动，也随手机左右倾斜滑动。
 */
public class SplashSlidingView extends BaseRichMediaView {

    /**
     * Tilt that reaches either end of the strip; level shows the middle.
     */
    private static final int MAX_ANGLE = 30;

    private HorizontalScrollView scrollView;
    private LinearLayout strip;

    public SplashSlidingView(Activity activity) {
        super(activity);
    }

    @Override
    protected void init() {
        scrollView = new HorizontalScrollView(activity);
        scrollView.setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(activity);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        // WRAP_CONTENT lets the strip grow to the sum of the image widths, which is what gives the
        // view something to scroll.
        scrollView.addView(strip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setAd(AdModel model) {
        try {
            adModel = model;
            ArrayList<String> images = getRichImages(model);
            if (images.isEmpty()) {
                ADLog.e("[SplashSliding] 滑动素材为空");
                actionListener.onResourceErr();
                return;
            }
            // Each image gets the full display width in pixels, so n images make a strip n
            // displays wide.
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            for (String url : images) {
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (model.canFullScreenClick) {
                    // A drag cancels the click, so sliding the strip does not open the ad.
                    imageView.setOnClickListener(adClickListener);
                }
                strip.addView(imageView, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
                loadRichImage(imageView, url);
            }
            addSloganButton(model);
        } catch (Throwable t) {
            t.printStackTrace();
            actionListener.onResourceErr();
        }
    }

    @Override
    protected void handleAngel(int ang) {
        // range is how far the strip can scroll, e.g. 3 images on a 1080 px view give 3240 - 1080
        // = 2160. Zero or less, as before layout or with a single image, ignores the tilt.
        int range = strip.getWidth() - scrollView.getWidth();
        if (range <= 0) {
            return;
        }
        // The angle is clamped to ±30, so a steeper tilt holds the strip at an end.
        int angle = Math.max(-MAX_ANGLE, Math.min(MAX_ANGLE, ang));
        // -30 degrees shows the left end, 0 the middle, 30 the right end.
        int x = (int) (range * (angle + MAX_ANGLE) / (2f * MAX_ANGLE));
        // E.g. range 2160 and ang 15 give x = 2160 × 45 / 60 = 1620; the scroll animates there
        // rather than jumping.
        scrollView.smoothScrollTo(x, 0);
    }
}
