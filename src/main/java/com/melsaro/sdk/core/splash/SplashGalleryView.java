/*
 * Shows a splash ad's images in a ViewFlipper that advances on its own every FLIP_INTERVAL once
 * two or more images are loaded. setSlide swaps the flipper's in and out TranslateAnimations, so a
 * step moves either right to left or left to right. handleAngel, fed the tilt angle, steps once
 * per tilt past TURN_ANGLE, then restores the forward animations for automatic flipping. destroy
 * stops the flipper's timer after the base teardown.
 */
package com.melsaro.sdk.core.splash;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.widget.BaseRichMediaView;
import com.melsaro.sdk.util.ADLog;

import java.util.ArrayList;

/**
 * 开屏图集（creative 101）：图片依次从右侧滑入轮播，手机向左右倾斜可切换上一张、下一张。
 */
public class SplashGalleryView extends BaseRichMediaView {

    /**
     * Milliseconds between automatic flips.
     */
    private static final int FLIP_INTERVAL = 1500;
    /**
     * Tilt past this angle turns one page; the phone must come back under it before the next.
     */
    private static final int TURN_ANGLE = 25;

    private ViewFlipper flipper;
    private boolean tiltTurned;

    public SplashGalleryView(Activity activity) {
        super(activity);
    }

    @Override
    protected void init() {
        flipper = new ViewFlipper(activity);
        flipper.setFlipInterval(FLIP_INTERVAL);
        // The forward slides are installed at once, since automatic flipping only ever moves
        // forward.
        setSlide(true);
        addView(flipper, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 切换动画方向：forward 时新图从右侧进入
     */
    private void setSlide(boolean forward) {
        int sign = forward ? 1 : -1;
        // Offsets are fractions of the parent width. Forward, the new image moves from 1 to 0 and
        // the old one from 0 to -1; backward flips both signs, so the new image enters from the
        // left.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, sign, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -sign,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        // A 400 ms slide fits well inside the 1500 ms flip interval.
        in.setDuration(400);
        out.setDuration(400);
        flipper.setInAnimation(in);
        flipper.setOutAnimation(out);
    }

    @Override
    public void setAd(AdModel model) {
        try {
            adModel = model;
            ArrayList<String> images = getRichImages(model);
            if (images.isEmpty()) {
                ADLog.e("[SplashGallery] 图集素材为空");
                actionListener.onResourceErr();
                return;
            }
            for (String url : images) {
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (model.canFullScreenClick) {
                    imageView.setOnClickListener(adClickListener);
                }
                flipper.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                loadRichImage(imageView, url);
            }
            addSloganButton(model);
            // A single image stays still, and handleAngel also ignores tilts with fewer than two
            // children.
            if (images.size() > 1) {
                flipper.startFlipping();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            actionListener.onResourceErr();
        }
    }

    @Override
    protected void handleAngel(int ang) {
        if (flipper.getChildCount() < 2) {
            return;
        }
        // E.g. with TURN_ANGLE 25, ang 24 only re-arms the tilt, ang 30 shows the next image and
        // ang -30 the previous one.
        if (Math.abs(ang) < TURN_ANGLE) {
            tiltTurned = false;
            return;
        }
        if (tiltTurned) {
            return;
        }
        tiltTurned = true;
        // A manual turn restarts the interval so the next automatic flip waits a full period.
        flipper.stopFlipping();
        if (ang > 0) {
            setSlide(true);
            flipper.showNext();
        } else {
            setSlide(false);
            flipper.showPrevious();
        }
        // Restoring the forward pair right away leaves the step under way unchanged, because
        // showNext and showPrevious start the animations on the children at once.
        setSlide(true);
        flipper.startFlipping();
    }

    @Override
    public void destroy() {
        super.destroy();
        if (flipper != null) {
            flipper.stopFlipping();
        }
    }
}
