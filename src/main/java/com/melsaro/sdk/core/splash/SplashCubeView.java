/*
 * Shows a splash ad's images as faces of a rotating cube. setAd stacks one ImageView per image in
 * a FrameLayout with only the first visible, and with two or more faces the autoTurn runnable
 * turns forward every TURN_INTERVAL. turn rotates the current face out and the next face in while
 * sliding both by the cube width. The turning flag blocks other turns and tilt handling until the
 * animation ends. handleAngel, fed the tilt angle, either leans the current face or, past
 * TURN_ANGLE, makes one turn and restarts the timer.
 */
package com.melsaro.sdk.core.splash;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.widget.BaseRichMediaView;
import com.melsaro.sdk.util.ADLog;

import java.util.ArrayList;

/**
 * 开屏立方体（creative 103）：每张图是立方体的一面，定时向左转到下一面；手机向左右倾斜时立方体
 * 跟着偏转，倾斜过大时转到上一面或下一面。
 */
public class SplashCubeView extends BaseRichMediaView {

    private static final long TURN_INTERVAL = 2000;
    /**
     * A 600 ms turn fits well inside the 2000 ms gap, so an automatic turn normally finds the
     * previous one finished.
     */
    private static final long TURN_DURATION = 600;
    /**
     * Tilt up to this angle only leans the cube; past it the cube turns one face.
     */
    private static final int TURN_ANGLE = 25;

    private FrameLayout cube;
    private ArrayList<ImageView> faces;
    /**
     * Index into faces of the face on screen; it wraps modulo the face count.
     */
    private int current;
    private boolean turning;
    /**
     * Set when a tilt past TURN_ANGLE has turned the cube and cleared only when the tilt drops
     * back under it, so a held tilt turns just once.
     */
    private boolean tiltTurned;
    private Runnable autoTurn;

    public SplashCubeView(Activity activity) {
        super(activity);
    }

    @Override
    protected void init() {
        cube = new FrameLayout(activity);
        faces = new ArrayList<>();
        addView(cube, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        autoTurn = new Runnable() {
            @Override
            public void run() {
                turn(true);
                // The runnable reposts itself, so turns repeat until destroy removes it.
                postDelayed(this, TURN_INTERVAL);
            }
        };
    }

    @Override
    public void setAd(AdModel model) {
        try {
            adModel = model;
            ArrayList<String> images = getRichImages(model);
            if (images.isEmpty()) {
                ADLog.e("[SplashCube] 立方体素材为空");
                // With no images the base is told the resource failed, and no face or timer is set
                // up.
                actionListener.onResourceErr();
                return;
            }
            // A large camera distance, scaled by density, limits the perspective stretch of the 3D
            // rotation; e.g. density 3 gives 24000.
            float distance = activity.getResources().getDisplayMetrics().density * 8000;
            for (int i = 0; i < images.size(); i++) {
                ImageView face = new ImageView(activity);
                face.setScaleType(ImageView.ScaleType.CENTER_CROP);
                face.setCameraDistance(distance);
                // Only the first face starts visible. turn shows the incoming face and hides the
                // outgoing one when its animation ends.
                face.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
                if (model.canFullScreenClick) {
                    face.setOnClickListener(adClickListener);
                }
                faces.add(face);
                cube.addView(face, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                loadRichImage(face, images.get(i));
            }
            addSloganButton(model);
            if (faces.size() > 1) {
                // A single image never rotates, and turn also refuses fewer than two faces.
                postDelayed(autoTurn, TURN_INTERVAL);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            actionListener.onResourceErr();
        }
    }

    /**
     * 转到下一面（forward）或上一面：当前面绕外侧边转出，新面绕内侧边转入
     */
    private void turn(boolean forward) {
        if (turning || faces.size() < 2) {
            return;
        }
        turning = true;
        int count = faces.size();
        final ImageView from = faces.get(current);
        // Forward adds 1 and backward adds count-1, which is -1 modulo count; e.g. with 3 faces,
        // backward from 0 gives (0+2)%3 = 2.
        current = (current + (forward ? 1 : count - 1)) % count;
        final ImageView to = faces.get(current);
        int width = cube.getWidth();
        // The two faces pivot on opposite edges, and a backward turn swaps which edge each one
        // uses.
        from.setPivotX(forward ? 0 : width);
        to.setPivotX(forward ? width : 0);
        from.setPivotY(cube.getHeight() / 2f);
        to.setPivotY(cube.getHeight() / 2f);
        float sign = forward ? 1 : -1;
        to.setVisibility(View.VISIBLE);
        // The outgoing face starts from its current rotation, so a lean left by handleAngel runs
        // straight into the turn. The incoming face ends at rotation 0 and offset 0, its resting
        // pose.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(from, View.ROTATION_Y, from.getRotationY(), -90 * sign),
                ObjectAnimator.ofFloat(from, View.TRANSLATION_X, 0, -width * sign),
                ObjectAnimator.ofFloat(to, View.ROTATION_Y, 90 * sign, 0),
                ObjectAnimator.ofFloat(to, View.TRANSLATION_X, width * sign, 0));
        set.setDuration(TURN_DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The outgoing face is put back to rest so it shows correctly when it comes round
                // again, and turning is released only here.
                from.setVisibility(View.GONE);
                from.setRotationY(0);
                from.setTranslationX(0);
                turning = false;
            }
        });
        set.start();
    }

    @Override
    protected void handleAngel(int ang) {
        // Tilt is ignored while a turn animates, so the lean does not fight the animation on the
        // same face.
        if (faces.isEmpty() || turning) {
            return;
        }
        // E.g. ang 10 leans the face to -10 degrees, ang 30 turns forward and ang -30 turns
        // backward.
        if (Math.abs(ang) < TURN_ANGLE) {
            tiltTurned = false;
            // The face leans with the phone, up to TURN_ANGLE degrees.
            faces.get(current).setRotationY(-ang);
            return;
        }
        if (!tiltTurned) {
            tiltTurned = true;
            // The timer is cancelled and reposted, so the next automatic turn comes a full
            // interval after a tilt turn.
            removeCallbacks(autoTurn);
            turn(ang > 0);
            postDelayed(autoTurn, TURN_INTERVAL);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Removing the self-reposting runnable stops the automatic turns after the base teardown.
        removeCallbacks(autoTurn);
    }
}
