/*
 * Shows a splash ad as a cover image over a hidden video player and starts the video when the user
 * swipes horizontally on the cover. init inflates the layout and hides the buy-now button, the
 * guide group and the player. initVideo checks the cache, may wait for a forced pre-cache, and
 * then calls loadSplashImage, which prepares the player and loads the cover through Glide. When
 * the cover is ready, the Glide listener shows the player, starts the guide animation and attaches
 * a swipe detector. The first qualifying swipe calls playVideo, which forwards player events to
 * videoPlayListener.
 */
package com.melsaro.sdk.core.splash;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.BaseAd;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.widget.BaseRichMediaView;
import com.melsaro.sdk.core.widget.BaseVideoListener;
import com.melsaro.sdk.listener.BaseCallBackListener;
import com.melsaro.sdk.listener.RichForceCacheListener;
import com.melsaro.sdk.listener.VideoProgressListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melsaro.sdk.thirdParty.jzvideo.MyVideoPlayer;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.ADLog;
import com.melsaro.sdk.util.CacheUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SplashSwipeVideoView extends BaseRichMediaView {
    MyVideoPlayer videoPlayer;
    ImageView imageView;
    Button buyNowButton;

    private FrameLayout lottieGroup;
    private ImageView arrowView;
    private ImageView pointView;
    private AnimatorSet guideAnimator;

    /**
     * Touch positions for the swipe detector: the start values are set on ACTION_DOWN and the last
     * values on every ACTION_MOVE, but only the horizontal distance is compared on ACTION_UP.
     */
    float startX;
    float startY;
    float lastX;
    float lastY;

    /**
     * Cleared by the first qualifying swipe, so the detector calls playVideo at most once; nothing
     * here sets it back to true.
     */
    boolean swipeEnabled = true;

    View.OnClickListener clickListener;


    BaseCallBackListener touchEventListener;

    HashMap<String, Integer> indexMap=new HashMap<>();
    VideoPlayListener videoPlayListener;
    String logTag="[SplashSwipeVideo] ";




    public SplashSwipeVideoView(Activity activity) {
        super(activity);
    }


    /**
     * The player is prepared on both paths, so a swipe can play the video. With allCached, the
     * cached cover is loaded. Otherwise the network image is loaded and made clickable, and
     * full-screen touch is added only when the model allows it. Both paths use the same Glide
     * listener.
     */
    private void loadSplashImage(boolean allCached, final AdController adController, final BaseAd baseAd,
                                 final AdModel adModel, String cached_path, RequestListener listener) {
        try {
            videoPlayer.initCache(super.activity);
            videoPlayer.initRichSplashData(adController, baseAd, adModel);
            if (allCached) {
                Glide.with(super.activity).load(cached_path).listener(listener).into(imageView);
            } else {
                // onResourceReady sets this click listener again, so clicks forward to
                // actionListener on both paths once the cover has loaded.
                imageView.setOnClickListener(clickListener);
                if (adModel.canFullScreenClick) {
                    // touchListener is inherited from the base class; on this path it is attached
                    // only when the model enables full-screen clicks.
                    imageView.setOnTouchListener(touchListener);
                }
                Glide.with(super.activity).load(adModel.normalBaseImage).listener(listener).into(imageView);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

    }




    /**
     * Both views animate from their current offset and rotation back to 0 over 1000 ms. They
     * repeat until the swipe plays the video or the view is destroyed, and each loop jumps back to
     * the starting value.
     */
    final void showGuideAnimation() {
        try {
            lottieGroup.setVisibility(View.VISIBLE);

            AnimatorSet animatorSet = new AnimatorSet();
            // Kept in a field so cancelGuideAnimation can stop it; the child animators repeat
            // forever, so the set never ends on its own.
            guideAnimator = animatorSet;

            ObjectAnimator arrowAnimator = ObjectAnimator.ofFloat(this.arrowView, View.TRANSLATION_X,
                    this.arrowView.getTranslationX(), 0.0F);
            arrowAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            arrowAnimator.setRepeatMode(ObjectAnimator.RESTART);

            ObjectAnimator pointAnimator = ObjectAnimator.ofFloat(pointView, View.ROTATION,
                    pointView.getRotation(), 0.0F);
            pointAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            pointAnimator.setRepeatMode(ObjectAnimator.RESTART);

            animatorSet.playTogether(arrowAnimator, pointAnimator);
            // The duration set on the AnimatorSet applies to each child, so every loop of the
            // arrow slide and the point rotation lasts 1000 ms.
            animatorSet.setDuration(1000L);
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.start();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }


    /**
     * Reports activity and notifies videoPlayListener first, then hides the guide, shows the
     * buy-now button and wires the player callbacks before startVideo. This order means the
     * listeners are in place before playback events can arrive. The cover stays visible until the
     * player's start callback hides it.
     */
    final void playVideo() {
        try {
            if (super.actionListener != null) {
                super.actionListener.reportActive();
            }
            if(videoPlayListener!=null){
                videoPlayListener.action();
            }
            lottieGroup.setVisibility(View.GONE);
            cancelGuideAnimation();
            buyNowButton.setVisibility(View.VISIBLE);
            videoPlayer.setVideoListener(new BaseVideoListener() {
                @Override
                public void init() {

                }

                @Override
                public void loading() {

                }

                @Override
                public void loaded() {

                }

                @Override
                public void ready(long totalTimeMills) {

                }

                @Override
                public void start() {
                    imageView.setVisibility(View.GONE);
                }

                @Override
                public void pause() {

                }

                @Override
                public void complete() {
                    if(videoPlayListener!=null){
                        videoPlayListener.complete();
                    }
                }

                @Override
                public void error(ADError adError) {

                    if(videoPlayListener!=null){
                        videoPlayListener.error(adError);
                    }
                }
            });
            // Once the video plays, touches on the player also go to the inherited touchListener.
            videoPlayer.setADOnTouchListener(touchListener);
            videoPlayer.setVideoProgressListener(new VideoProgressListener() {
                @Override
                public void opProgress(int percent, long currentTime, long totalTime) {
                    if(videoPlayListener!=null){
                        videoPlayListener.opProgress(percent,currentTime,totalTime);
                    }
                }
            });
            videoPlayer.startVideo();
        }catch (Throwable e){
            e.printStackTrace();
        }

    }


    /**
     * The base-class hook is left empty, so angle values have no effect on this view.
     */
    @Override
    protected void handleAngel(int ang) {

    }

    @Override
    protected void init() {
        try {
            ADLog.high(logTag+"  init");
            // Inflated without a parent, so the root's XML layout params are not applied; addView
            // then sizes the layout to fill this view.
            View layout = LayoutInflater.from(super.activity).inflate(R.layout.mery_splash_swipe_view, null);
            videoPlayer = layout.findViewById(R.id.viedoView);
            imageView = layout.findViewById(R.id.image);
            lottieGroup = layout.findViewById(R.id.lottie_group);
            buyNowButton = layout.findViewById(R.id.buyNow);
            pointView = layout.findViewById(R.id.mery_point_iv);
            arrowView = layout.findViewById(R.id.mery_arrow_iv);
            // All three start hidden. The guide is shown by showGuideAnimation, the player when
            // the cover loads, and the button in playVideo.
            buyNowButton.setVisibility(View.GONE);
            lottieGroup.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.GONE);
            addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


            // Created only here, so loadSplashImage, onResourceReady and setAd attach a null
            // listener if they run before init.
            clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onClicked(v);
                    }
                }
            };

        }catch (Throwable e){
            e.printStackTrace();
        }
    }



    @Override
    public void destroy() {
        super.destroy();
        cancelGuideAnimation();
    }

    /**
     * Nulling the field makes a second call find nothing and do nothing, so both playVideo and
     * destroy can call it.
     */
    private void cancelGuideAnimation() {
        if (guideAnimator != null) {
            guideAnimator.cancel();
            guideAnimator = null;
        }
    }


    /**
     * Releases the player and clears the field; a second call then skips the null check's body.
     */
    protected void destroyVideo() {

        if (videoPlayer != null) {
            videoPlayer.destroy();
            videoPlayer = null;
        }

    }

    public void setADTouchEventListener(BaseCallBackListener listener) {
        this.touchEventListener = listener;
    }

    public void setVideoPlayListener(VideoPlayListener listener) {
        this.videoPlayListener = listener;
    }


    /**
     * 初始化视频
     *
     * @param adController
     * @param baseAd
     * @param adModel
     */
    public void initVideo(final AdController adController, final BaseAd baseAd, final AdModel adModel) {
        try {
            // A null model is only logged; no error callback reaches actionListener.
            if(adModel==null){
                ADLog.e(logTag+"AdModel 为空");
                return;
            }

            // The cover URL is read once into back_image and the model field is emptied. Any code
            // that reads adModel.videoimage after this call sees an empty string.
            String back_image = adModel.videoimage;
            adModel.videoimage = "";
            // Both callbacks return false, so Glide still puts the drawable into imageView or
            // handles the failure itself. A failed cover load is only logged and does not call
            // onResourceErr.
            final RequestListener<Drawable> listener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    ADLog.e(logTag+" 视频加载失败@" + model);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    try {
                        // Runs each time Glide delivers the cover. It marks the ad shown and swaps
                        // in the swipe-aware touch listener, which replaces any touchListener set
                        // in loadSplashImage.
                        onRichShown();
                        videoPlayer.setVisibility(View.VISIBLE);
                        buyNowButton.setVisibility(View.GONE);
                        imageView.setOnClickListener(clickListener);
                        showGuideAnimation();

                        // a horizontal swipe on the cover image starts the video
                        imageView.setOnTouchListener(new OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Returning false leaves the event to the ImageView itself.
                                // Because the view has a click listener it is clickable, so it
                                // keeps the gesture and this listener still receives MOVE and UP.
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        startX = event.getX();
                                        startY = event.getY();
                                        lastX = startX;
                                        lastY = startY;
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        lastX = event.getX();
                                        lastY = event.getY();
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        if (swipeEnabled) {
                                            ViewConfiguration viewConfiguration = ViewConfiguration.get(SplashSwipeVideoView.this.getContext().getApplicationContext());
                                            // Example with a scaled slop of 24 px: down at x=100
                                            // and a last move at x=130 gives 30, which is at least
                                            // 24, so the video plays. A plain tap has no MOVE, so
                                            // lastX equals startX, the distance is 0 and nothing
                                            // plays. Vertical movement is ignored.
                                            if (Math.abs(lastX - startX) >= viewConfiguration.getScaledTouchSlop()) {
                                                swipeEnabled = false;
                                                playVideo();
                                            }
                                        }
                                        break;
                                }

                                return false;
                            }
                        });

                    }catch (Throwable e){
                        e.printStackTrace();
                        ADLog.e("video loading exception");
                        if(actionListener!=null){
                            actionListener.onResourceErr();
                        }
                    }

                    return false;
                }
            };

            // True only when both the cover image and the video URL are already cached; this picks
            // the immediate cached path below.
            super.isAllPreCached = CacheUtil.isResourcePreCached(super.activity, back_image, adModel.vurl);
            final String cached_path = CacheUtil.checkOutPicCachedResource(super.activity, back_image, isRichNeedPreCache);
            // Checks the video URL against the cache the same way, but its result is not used
            // here.
            CacheUtil.checkOutPicCachedResource(super.activity, adModel.vurl, isRichNeedPreCache);
            // Every case that is not both uncached and forced loads cached_path with allCached set
            // to true. When forced and uncached, the code waits for the pre-cache only if
            // immediate caching is allowed and cacheWaitTime is positive; otherwise it loads the
            // network image at once.
            if (!super.isAllPreCached && super.isForceNeedPreCache) {


                if (allowImmCache() && super.cacheWaitTime > 0) {
                    ArrayList<String> cacheUrl = new ArrayList<>();
                    // The list holds cached_path, the result of the cover lookup, together with
                    // the raw video URL.
                    cacheUrl.add(cached_path);
                    cacheUrl.add(adModel.vurl);
                    CacheUtil.doForceAllCached(super.activity, cacheUrl, new RichForceCacheListener() {
                        @Override
                        public void onTimeOut() {
                            // On timeout the network cover is loaded, with the click and optional
                            // full-screen touch listeners.
                            loadSplashImage(false, adController, baseAd, adModel, cached_path, listener);
                        }

                        @Override
                        public void onAllCached() {
                            loadSplashImage(true, adController, baseAd, adModel, cached_path, listener);

                            // The inherited flag is set only after the cached cover load has been
                            // started.
                            allWC = true;
                        }
                    });
                } else {
                    loadSplashImage(false, adController, baseAd, adModel, cached_path, listener);
                }

            } else {
                loadSplashImage(true, adController, baseAd, adModel, cached_path, listener);

            }

        } catch (Throwable e) {
            // Any exception during setup is logged and reported once through onResourceErr, if an
            // action listener is set.
            e.printStackTrace();
            ADLog.e("swipe 富媒体加载异常");
            if(actionListener!=null){
                actionListener.onResourceErr();
            }
        }


    }

    @Override
    public void setAd(AdModel model) {
        try {
            // Depends on init having created buyNowButton and clickListener; any exception here is
            // only printed.
            buyNowButton.setText(getSlogan(model));
            buyNowButton.setOnClickListener(clickListener);
            buyNowButton.setOnTouchListener(touchListener);
        }catch (Throwable e){
            e.printStackTrace();
        }

    }

    /**
     * Implemented by the host. action fires when a swipe starts playback; complete, error and
     * opProgress are forwarded from the player's callbacks.
     */
    interface VideoPlayListener{
        void action();
        void complete();
        void error(ADError adError);
        void opProgress(int percent, long currentTime, long totalTime);
    }

}
