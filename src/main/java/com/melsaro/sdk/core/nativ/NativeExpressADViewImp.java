/*
 * Builds and shows a native template ad inside a host NativeExpressADView. render() picks one of
 * five layouts by template_id, fills in the text, sizes the containers, and loads either an image
 * through Glide or a video player depending on creative_type. It then attaches the template to
 * adView and reports to NativeExpressADListener. Touches go through onAdTouched to AdController.
 * Every failure goes through handleRenderError, which reports once and then calls dismiss; the
 * destroyed flag and adImp.isADDestroyed gate later listener calls through isAdAvailable.
 * setAdSize must be called, and adView must have a parent, before render() runs.
 */
package com.melsaro.sdk.core.nativ;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.config.ADSetting;
import com.melsaro.sdk.core.config.ADSize;
import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.widget.BaseVideoListener;
import com.melsaro.sdk.listener.BaseCallBackListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import cn.jzvd.Jzvd;
import com.melsaro.sdk.thirdParty.jzvideo.MyVideoPlayer;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.ADLog;
import com.melsaro.sdk.util.ADStringUtil;
import com.melsaro.sdk.util.BSUtil;
import com.melsaro.sdk.util.CacheUtil;
import com.melsaro.sdk.util.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * The inflated template is added to adView, not to this FrameLayout. This object also listens to
 * the lifecycle of every activity in the application and acts only on its own.
 */
public class NativeExpressADViewImp extends FrameLayout implements Application.ActivityLifecycleCallbacks {
    Activity activity;
    NativeExpressADListener adListener;
    AdModel adModel;
    ADSize adSize;
    AdController adController;
    int parentPadding;
    int imageMaxWidth;
    int imageMaxHeight;
    /**
     * Touch state that AdController.handleTouchEvent reads and fills on each touch; it is kept
     * across events of one gesture and emptied by dismiss().
     */
    HashMap<String, Integer> touchParams = new HashMap<>();
    LinearLayout parentLayout;
    TextView titleView;
    TextView detailView;
    ImageView imageView;
    ImageView closeView;
    ImageView logoView;
    RelativeLayout imageContainer;
    RelativeLayout textContainer;
    /**
     * Starts as the real screen width, but render() replaces it with the width of adView's parent
     * once that parent has been laid out.
     */
    int screenWidth;
    int screenHeight;
    /**
     * adWidth and adHeight are the requested ad size converted from dp to px in render();
     * getADLayoutParams and the image callbacks depend on them being set first.
     */
    int adWidth;
    int adHeight;
    /**
     * Height of adView's parent, read when an image finishes loading; it caps the side image only
     * when no ad height was requested.
     */
    int parentHeight;
    NativeExpressMediaListener mediaListener;
    MyVideoPlayer videoPlayer;
    NativeExpressADView adView;
    NativeExpressADImp adImp;

    private boolean debugMode = false;
    /**
     * 渲染失败是否已上报
     */
    boolean adErrorReported = false;
    /**
     * Set by dismiss(); once true, isAdAvailable() returns false and no further listener callbacks
     * fire.
     */
    boolean destroyed = false;

    /**
     * ext 字段参数列表：
     * clickUrl:广告点击链接地址
     */
    public Map<String, String> ext = new HashMap<>();

    public NativeExpressADViewImp(@NonNull Activity context, AdModel adModel, NativeExpressADImp adImp, NativeExpressADView adView, NativeExpressADListener adListener) {
        super(context);
        // debugMode needs both the dev setting and the debug flag. When it is on, the image and
        // video loads are posted to a Handler instead of running inside render().
        this.debugMode = ADSetting.getInstance().isDev() && AdConfigManager.getInstance().getIsDebug();
        AdConfigManager.getInstance().getIsDebug();
        this.activity = context;
        this.adModel = adModel;
        this.adListener = adListener;
        this.adImp = adImp;
        this.adView = adView;
        // If anything here throws, adController stays null; render() then throws on its first
        // call, and its outer catch turns that into a render failure.
        try {
            adController = new AdController(context);
            // Registered on the Application, so callbacks arrive for every activity; the handlers
            // below compare against this.activity, and destroy() unregisters.
            context.getApplication().registerActivityLifecycleCallbacks(this);
            parentPadding = context.getApplication().getResources().getDimensionPixelSize(R.dimen.mery_express_parent_padding);
            screenWidth = BSUtil.getScreenSize(context).x;
            screenHeight = BSUtil.getScreenSize(context).y;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Forwards each touch, together with the shared touchParams, to AdController, which decides
     * when a click is complete and only then runs the callback below.
     */
    final void onAdTouched(View view, MotionEvent event) {

        try {
            adController.handleTouchEvent(touchParams, event, adModel, view, new BaseCallBackListener() {
                @Override
                public void call() {

                    // Records the URL the click leads to: the deeplink when it is non-empty,
                    // otherwise link; for example, an empty deeplink stores adModel.link.
                    if (ext != null) ext.put("clickUrl", ADStringUtil.isEmpty(adModel.deeplink) ? adModel.link : adModel.deeplink);

                    if (adListener != null && isAdAvailable()) {
                        adListener.onADClicked(adView);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * 原生模板广告渲染失败
     */
    final void handleRenderError() {
        try {
            ADLog.e("原生模板广告渲染失败");
            if (!adErrorReported) {
                notifyRenderFail();
                adErrorReported = true;
                AdController.handleAdError(activity, ADError.parseErr(301));
            }
            dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
            dismiss();
        }
    }

    /**
     * The listener is copied into a local before posting. The posted run checks only that copy for
     * null, so onRenderFail still arrives after dismiss() or destroy() has run, as long as
     * availability held when the post was made.
     */
    private void notifyRenderFail() {
        try {
            final NativeExpressADListener listener = this.adListener;
            if (isAdAvailable()) {
                // Posting to adView's queue delivers the callback on the UI thread, after the
                // current work finishes.
                this.adView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onRenderFail(adView);
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * True only while adImp exists and is not destroyed, adView is set, and this view has not been
     * dismissed; it guards every listener callback except the video ready exposure. Any exception
     * counts as unavailable.
     */
    private boolean isAdAvailable() {
        try {
            if (adImp == null || adImp.isADDestroyed) {
                return false;
            }
            if (adView == null) {
                return false;
            }
            if (destroyed) {
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Width is MATCH_PARENT when no positive width was requested; otherwise it is adWidth capped
     * at screenWidth. For example, 400 dp at density 3 gives 1200 px, which becomes 1080 on a 1080
     * px parent. Because adWidth is set in render(), this must be called after that conversion.
     */
    private ViewGroup.LayoutParams getADLayoutParams() {
        int adViewWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int adViewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        try {
            // A missing size falls back to full width with wrap-content height.
            if (adSize == null) {
                ADLog.e("广告大小未设置，采用默认设置");
                return new ViewGroup.LayoutParams(adViewWidth, adViewHeight);
            }
            if (adSize.getWidth() <= 0) {
                ADLog.dd("宽度全屏");
                adViewWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                if (adWidth > screenWidth) {
                    ADLog.dd("宽度超出屏幕,取屏幕宽度");
                    adViewWidth = screenWidth;
                } else {
                    ADLog.dd("自定义宽度");
                    adViewWidth = adWidth;
                }
            }

            // Only video creatives (9, and 23, which plays as 9) use the configured height here.
            // All other types start at a height of 2 px, and the image callbacks later resize
            // parentLayout through getSettingHeight().
            if (adModel.creative_type != Constants.CREATIVE_TYPE_FEED_VIDEO && adModel.creative_type != Constants.CREATIVE_TYPE_FEED_1VIDEO_1ICON) {
                adViewHeight = 2;
            } else {
                if (adSize.getHeight() <= 0) {
                    ADLog.dd("高度自适应");
                    adViewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    if (adHeight > screenHeight) {
                        ADLog.dd("高度超出屏幕,取屏幕高度");
                        adViewHeight = screenHeight;
                    } else {
                        ADLog.dd("自定义高度");
                        adViewHeight = BSUtil.dip2px(activity, adSize.getHeight());
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return new ViewGroup.LayoutParams(adViewWidth, adViewHeight);
    }

    final int getSettingHeight() {
        // The result is WRAP_CONTENT for a height of 0 or less,
        // the screen height when adHeight is taller than the screen, and otherwise the requested
        // dp height converted to px.
        int adViewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        // No try block here, and adSize must be non-null; the image callbacks call this to replace
        // the 2 px starting height of parentLayout. A height of 0 gives WRAP_CONTENT, so the
        // layout grows with the loaded image.
        if (adSize.getHeight() <= 0) {
            ADLog.dd("高度自适应");
            adViewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            if (adHeight > screenHeight) {
                ADLog.dd("高度超出屏幕,取屏幕高度");
                adViewHeight = screenHeight;
            } else {
                ADLog.dd("自定义高度");
                adViewHeight = BSUtil.dip2px(activity, adSize.getHeight());
            }
        }
        return adViewHeight;
    }

    /**
     * Sets imageMaxWidth and imageMaxHeight for the template and adds spacing to the text views of
     * the two side-by-side templates. The image weight comes from a dimen resource read as a
     * float; it stays 0.35 if that read fails.
     */
    private void applyImageLayout() {
        float imageWeight = 0.35f;
        try {
            TypedValue typeAttr = new TypedValue();
            getResources().getValue(R.dimen.mery_express_image_weight, typeAttr, true);
            imageWeight = typeAttr.getFloat();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        try {

            int divideHeight = BSUtil.dip2px(activity, 8);

            // The full screenWidth is used when the requested width in dp is wider than the screen
            // in dp, or is -1 or 0; otherwise the requested dp width is converted to px.
            boolean axisSetting = adSize.getWidth() > BSUtil.px2dip(activity, screenWidth) || adSize.getWidth() == -1 || adSize.getWidth() == 0;
            int screenPixelWidth = axisSetting ? screenWidth : BSUtil.dip2px(activity, adSize.getWidth());
            // Clamped at 0 so that large padding cannot make the width negative.
            int adListWidth = (screenPixelWidth - (2 * parentPadding)) < 0 ? 0 : (screenPixelWidth - (2 * parentPadding));

            // Example: screenPixelWidth 1080, parentPadding 30 and weight 0.35 give adListWidth
            // 1020 and thirdImageWidth 357.
            int thirdImageWidth = (int) (adListWidth * imageWeight);
            if (adModel.template_id == 0 || adModel.template_id == 1 || adModel.template_id == 4) {
                imageMaxWidth = screenPixelWidth;
            } else if (adModel.template_id == 2) {
                imageMaxWidth = thirdImageWidth;
                // Template 2 adds 8 dp on the left of the title and detail, and template 3 adds it
                // on the right. Both also zero their top and bottom padding.
                titleView.setPadding(divideHeight, 0, titleView.getPaddingRight(), 0);
                detailView.setPadding(divideHeight, 0, detailView.getPaddingRight(), 0);
            } else if (adModel.template_id == 3) {
                imageMaxWidth = thirdImageWidth;
                titleView.setPadding(titleView.getPaddingLeft(), 0, divideHeight, 0);
                detailView.setPadding(detailView.getPaddingLeft(), 0, divideHeight, 0);
            } else {
                imageMaxWidth = screenWidth;
            }
            imageMaxHeight = screenHeight;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Template ids 0 to 4 map to layouts 01 to 05. Templates 0, 1 and 4 also have a video player,
     * and only 4 has the logo view; for 2 and 3, videoPlayer stays null. An unknown id, or an
     * inflation error, returns null, which render() treats as a render failure.
     */
    private View inflateTemplateView() {
        View view = null;
        try {
            switch (adModel.template_id) {
                case 1:
                    // Inflating with a null root ignores the root's XML layout params; render()
                    // sets them on parentLayout later.
                    view = activity.getLayoutInflater().inflate(R.layout.mery_nativie_express_view_02, null);
                    videoPlayer = (MyVideoPlayer) view.findViewById(R.id.native_video);
                    break;
                case 2:
                    view = activity.getLayoutInflater().inflate(R.layout.mery_nativie_express_view_03, null);
                    break;
                case 3:
                    view = activity.getLayoutInflater().inflate(R.layout.mery_nativie_express_view_04, null);
                    break;
                case 4:
                    view = activity.getLayoutInflater().inflate(R.layout.mery_nativie_express_view_05, null);
                    videoPlayer = (MyVideoPlayer) view.findViewById(R.id.native_video);
                    logoView = (ImageView) view.findViewById(R.id.iv_native_ad_icon);
                    break;
                case 0:
                    view = activity.getLayoutInflater().inflate(R.layout.mery_nativie_express_view_01, null);
                    videoPlayer = (MyVideoPlayer) view.findViewById(R.id.native_video);
                    break;
                default:
                    break;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            return null;
        }
        return view;
    }


    public void setAdSize(ADSize adSize) {
        this.adSize = adSize;
    }


    /**
     * Receives only the video events forwarded by the player listener in render().
     */
    public void setMediaListener(NativeExpressMediaListener listener) {
        this.mediaListener = listener;
    }

    /**
     * Checks that the ad is ready, inflates the template, converts the size, binds the views and
     * text, then starts the creative-specific load. It attaches the template to adView only if no
     * failure has been reported by then. Any exception ends in handleRenderError.
     */
    public void render() {
        try {
            if (adController.isADNotReady(this, adModel, Constants.ADTYPE_FEED, null)) {
                handleRenderError();
                return;
            }
            View templateView = inflateTemplateView();
            if (templateView == null) {
                ADLog.e("无法识别的广告模板");
                handleRenderError();
                return;
            }
            // These conversions must come before getADLayoutParams and the image callbacks, which
            // read adWidth and adHeight.
            adWidth = BSUtil.dip2px(activity, adSize.getWidth());
            adHeight = BSUtil.dip2px(activity, adSize.getHeight());
            // adView must already have a ViewGroup parent; without one this throws and the render
            // fails. A parent that has not been measured yet (width 0) leaves the screen width in
            // use.
            ViewGroup feedLayout = (ViewGroup) this.adView.getParent();
            if (feedLayout.getWidth() > 0) {
                screenWidth = feedLayout.getWidth();
            }
            final ViewGroup.LayoutParams params = getADLayoutParams();
            parentLayout = ((LinearLayout) templateView.findViewById(R.id.lin_parent));
            titleView = ((TextView) templateView.findViewById(R.id.tv_native_title));
            detailView = ((TextView) templateView.findViewById(R.id.tv_native_detail));
            imageView = ((ImageView) templateView.findViewById(R.id.iv_native_ad));
            closeView = ((ImageView) templateView.findViewById(R.id.iv_native_close));
            imageContainer = ((RelativeLayout) templateView.findViewById(R.id.rel_image_container));
            textContainer = ((RelativeLayout) templateView.findViewById(R.id.rel_text_container));
            // With a description, the title and the description go to their own views. Without
            // one, templates 1, 2 and 3 show the title in the detail view; template 1 also hides
            // the title view and adds 7 dp of bottom padding. Template 0 shows only the title and
            // adds 3 dp of top padding to the text container. Template 4 keeps its layout text.
            boolean isDescNull = ADStringUtil.isEmpty(adModel.desc);
            if (!isDescNull) {
                titleView.setText(adModel.title);
                detailView.setText(adModel.desc);
            } else {
                if ((adModel.template_id == 2) || (adModel.template_id == 3) || (adModel.template_id == 1)) {
                    titleView.setText("");
                    detailView.setText(adModel.title);
                    if (adModel.template_id == 1) {
                        detailView.setPadding(detailView.getPaddingLeft(), detailView.getPaddingTop(), detailView.getPaddingRight(), BSUtil.dip2px(activity, 7));
                        titleView.setVisibility(View.GONE);
                    }
                } else if (adModel.template_id == 0) {
                    detailView.setText("");
                    titleView.setText(adModel.title);
                    detailView.setVisibility(View.GONE);
                    textContainer.setPadding(titleView.getPaddingLeft(), BSUtil.dip2px(activity, 3), titleView.getPaddingRight(), titleView.getPaddingBottom());
                }
            }
            // logoView is only set by template 4. It is shown only when the ad has a logo URL; the
            // logo listener can hide it again if the load fails.
            if (logoView != null) {
                if (!ADStringUtil.isEmpty(adModel.logo)) {
                    logoView.setVisibility(VISIBLE);
                } else {
                    logoView.setVisibility(GONE);
                }
            }
            adController.addAdResourceText(imageContainer, adModel);
            boolean isRender = true;
            // adjustViewBounds with the max width and height keeps the image's aspect ratio inside
            // the bounds computed by applyImageLayout.
            applyImageLayout();
            imageView.setMaxWidth(imageMaxWidth);
            imageView.setMaxHeight(imageMaxHeight);
            imageView.setAdjustViewBounds(true);
            // Used only for the single large image. A load failure or a failed size check ends the
            // render. Returning false lets Glide still put the drawable into imageView.
            final RequestListener<Drawable> imgListener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    handleRenderError();
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                    if (!AdController.checkImageSizeOK(adModel, drawable)) {
                        handleRenderError();
                        return false;
                    }

                    // Exposure is reported through AdController.onAdShow, and the listener is told
                    // only if the ad is still available when the callback runs.
                    adController.onAdShow(adImp, adModel, new BaseCallBackListener() {
                        @Override
                        public void call() {
                            if (adListener != null && isAdAvailable()) {
                                adListener.onADExposure(adView);
                            }
                        }
                    });

                    // Full-width templates size the image container to the drawable's own pixel
                    // size.
                    if ((adModel.template_id == 0) || (adModel.template_id == 1) || (adModel.template_id == 4)) {
                        BSUtil.reSizeRelOnLin(imageContainer, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    } else if ((adModel.template_id == 2) || (adModel.template_id == 3)) {
                        // Scales the height to imageMaxWidth while keeping the ratio. For example,
                        // a 600 by 400 drawable with imageMaxWidth 357 gives 357 * 400 / 600 =
                        // 238.
                        int imageHeight = (drawable.getIntrinsicHeight() * imageMaxWidth) / drawable.getIntrinsicWidth();
                        int parentMinHeight = activity.getApplication().getResources().getDimensionPixelSize(R.dimen.mery_express_parent_min_height);

                        // params.width is MATCH_PARENT (-1) unless a positive width was requested,
                        // so the fallback is the current screenWidth.
                        int feedWidth = (params.width > 0) ? params.width : screenWidth;

                        BSUtil.reSizeRelOnLin(imageContainer, imageMaxWidth, imageHeight);
                        ViewGroup feedLayout = (ViewGroup) adView.getParent();
                        parentHeight = feedLayout.getHeight();
                        // The limit is the requested ad height minus padding, or the parent's
                        // current height minus padding when none was requested. For example,
                        // adHeight 300 and padding 30 give 240, so an image height of 238 is kept.
                        // A non-positive limit caps nothing. The cap applies only to the text
                        // container, because the image container was already sized.
                        int parentHeightLimit = 0;
                        if (adSize.getHeight() > 0) {
                            parentHeightLimit = adHeight - 2 * parentPadding;
                        } else {
                            parentHeightLimit = parentHeight - 2 * parentPadding;
                        }
                        if ((parentHeightLimit > 0) && (imageHeight > parentHeightLimit)) {
                            imageHeight = parentHeightLimit;
                        }
                        // Example: feedWidth 1080, imageMaxWidth 357 and padding 30 leave 1080 -
                        // 357 - 60 = 663 px for the text.
                        int textWidth = feedWidth - imageMaxWidth - 2 * parentPadding;
                        BSUtil.reSizeRelOnLin(textContainer, textWidth, imageHeight);
                    }
                    BSUtil.reSizeLayoutHeight(parentLayout, getSettingHeight());
                    return false;
                }
            };

            // The logo result only toggles visibility and never fails the render.
            final RequestListener<Drawable> logoListener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    logoView.setVisibility(GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    logoView.setVisibility(View.VISIBLE);
                    return false;
                }
            };

            // Creative types: 7 is a single image; 21 is a picture from the local cache plus a
            // logo; 23 loads the logo and then falls through into the 9 video path; 8 and 22 are
            // not supported and end as a render failure.
            // Only video uses the template's player; left under a picture, it would take the tap.
            if (videoPlayer != null && adModel.creative_type != Constants.CREATIVE_TYPE_FEED_VIDEO && adModel.creative_type != Constants.CREATIVE_TYPE_FEED_1VIDEO_1ICON) {
                videoPlayer.setVisibility(GONE);
            }
            switch (adModel.creative_type) {
                case Constants.CREATIVE_TYPE_FEED_GROUP_3IMAGE:
                case Constants.CREATIVE_TYPE_FEED_3IMAGE_1ICON:
                    isRender = false;
                    ADLog.e("模板三小图功能暂不支持");
                    break;
                case Constants.CREATIVE_TYPE_FEED_LARGE_1IMAGE:
                    // Here only the dev setting is checked, not debugMode; the load is posted so
                    // that it starts after render() returns.
                    if (ADSetting.getInstance().isDev()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(activity).load(adModel.image.get(0)).listener(imgListener).into(imageView);
                            }
                        }, 0);
                    } else {
                        try {
                            Glide.with(activity).load(adModel.image.get(0)).listener(imgListener).into(imageView);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    break;
                case Constants.CREATIVE_TYPE_FEED_1VIDEO_1ICON:
                    try {
                        Glide.with(activity).load(adModel.logo).listener(logoListener).into(logoView);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    // 加载角标后继续视频渲染
                case Constants.CREATIVE_TYPE_FEED_VIDEO:
                    // Uses the same width rule as applyImageLayout. Unlike there, the width after
                    // padding is not clamped at 0.
                    boolean videoListAxisSetting = adSize.getWidth() > BSUtil.px2dip(activity, screenWidth) || adSize.getWidth() == -1 || adSize.getWidth() == 0;
                    int videoListScreenPixelWidth = videoListAxisSetting ? screenWidth : BSUtil.dip2px(activity, adSize.getWidth());
                    int videoListWidth = videoListScreenPixelWidth - (2 * parentPadding);
                    // Keeps a 1280 by 720 ratio: a width of 1020 gives 1020 / 1280 * 720 = 573.75,
                    // truncated to 573.
                    int videoHeight = (int) (videoListWidth / 1280.0F * 720.0);
                    BSUtil.reSizeRelOnLin(imageContainer, videoListWidth, videoHeight);
                    // Mute comes from the ad's video option, and AdController decides autoplay
                    // from the option's policy.
                    final boolean videoMute = adImp.getVideoOption().isAutoPlayMuted();
                    int policy = adImp.getVideoOption().getPolicy();
                    final boolean autoPlay = adController.isADAutoPlay(activity, policy);
                    // Each video event is logged and, if the ad is still available, forwarded to
                    // mediaListener.
                    final BaseVideoListener videoListener = new BaseVideoListener() {
                        @Override
                        public void init() {
                            ADLog.simple(logTag + "onVideoInit");
                            if (mediaListener != null && isAdAvailable()) {
                                mediaListener.onVideoInit(adView);
                            }
                        }

                        @Override
                        public void loading() {
                            ADLog.simple(logTag + "onVideoLoading");
                            if (mediaListener != null && isAdAvailable()) {
                                mediaListener.onVideoLoading(adView);
                            }
                        }

                        @Override
                        public void loaded() {
                            ADLog.simple(logTag + "onVideoLoaded");
                        }

                        @Override
                        public void ready(long videoDuration) {
                            ADLog.max(logTag + "videoDuration =" + videoDuration + "  adModel.duration" + adModel.duration);
                            if (mediaListener != null && isAdAvailable()) {
                                mediaListener.onVideoReady(adView, videoDuration);
                                ADLog.simple(logTag + "onVideoReady");
                            }

                            // Once the video is ready, the cover image is hidden and exposure is
                            // reported.
                            if (imageView != null) {
                                imageView.setVisibility(View.GONE);
                            }

                            // Unlike the other callbacks, this one checks only that adListener is
                            // non-null, not that the ad is available.
                            if (adListener != null) {
                                adListener.onADExposure(adView);
                                ADLog.simple(logTag + "onADExposure");
                            }

                        }

                        @Override
                        public void start() {
                            ADLog.simple(logTag + "onVideoStart");
                            if (mediaListener != null && isAdAvailable()) {
                                mediaListener.onVideoStart(adView);
                            }
                        }

                        @Override
                        public void pause() {
                            ADLog.simple(logTag + "onVideoPause");
                            if (mediaListener != null && isAdAvailable()) {
                                mediaListener.onVideoPause(adView);
                            }
                        }

                        @Override
                        public void complete() {
                            ADLog.simple(logTag + "onVideoComplete");
                            if (mediaListener != null && isAdAvailable()) {
                                mediaListener.onVideoComplete(adView);
                            }
                        }

                        @Override
                        public void error(ADError error) {
                            ADLog.simple(logTag + "onVideoError");
                            if (mediaListener != null && isAdAvailable()) {
                                mediaListener.onVideoError(adView, error);
                            }
                            // A playback error ends the ad the same way a failed image does: it
                            // reports once and dismisses, which also destroys the player.
                            handleRenderError();
                        }
                    };
                    videoPlayer.initCache(activity);
                    // With debugMode on, the player setup is posted so that it runs after render()
                    // returns.
                    if (debugMode) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                videoPlayer.initFeedData(adController, adImp, adModel,
                                        videoMute, autoPlay, videoListener, new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View v, MotionEvent event) {
                                                onAdTouched(v, event);
                                                return false;
                                            }
                                        });
                            }
                        }, 0);
                    } else {
                        videoPlayer.initFeedData(adController, adImp, adModel, videoMute, autoPlay, videoListener, new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                onAdTouched(v, event);
                                return false;
                            }
                        });
                    }
                    break;
                // The picture path comes from CacheUtil's local cache. Unlike imgListener, this
                // listener does not resize the containers; it only sets the final layout height
                // after the size check.
                case Constants.CREATIVE_TYPE_FEED_1IMAGE_1ICON:
                    final String picPath = CacheUtil.checkOutPicCachedResource(activity, adModel.image.get(0));
                    final RequestListener<Drawable> picListener = new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            handleRenderError();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (!AdController.checkImageSizeOK(adModel, drawable)) {
                                handleRenderError();
                                return false;
                            }
                            adController.onAdShow(adImp, adModel, new BaseCallBackListener() {
                                @Override
                                public void call() {
                                    if (adListener != null && isAdAvailable()) {
                                        adListener.onADExposure(adView);
                                    }
                                }
                            });
                            BSUtil.reSizeLayoutHeight(parentLayout, getSettingHeight());
                            return false;
                        }
                    };

                    if (debugMode) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(activity).load(picPath).listener(picListener).into(imageView);
                            }
                        }, 0);
                    } else {
                        try {
                            Glide.with(activity).load(picPath).listener(picListener).into(imageView);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // Loads the logo into logoView, which only template 4 sets.
                        Glide.with(activity).load(adModel.logo).listener(logoListener).into(logoView);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    break;
                default:
                    isRender = false;
                    ADLog.e("无法识别的广告模板类型");
                    break;
            }

            // Unsupported creative types fail here, but execution continues. Because
            // adErrorReported is now true, the attach step below is skipped.
            if (!isRender) {
                handleRenderError();
            }

            // Making the layout clickable lets it receive the whole touch gesture. The listener
            // returns false so normal click handling still runs.
            parentLayout.setClickable(true);
            parentLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    onAdTouched(v, event);
                    return false;
                }
            });

            // The close listener is told first, because dismiss() marks the ad destroyed and
            // isAdAvailable() would then block the call.
            closeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adListener != null && isAdAvailable()) {
                        adListener.onADClosed(adView);
                    }
                    dismiss();
                }
            });

            // The template is attached only if no failure has been reported so far, replacing any
            // earlier children of adView. onRenderSuccess is sent right away, before any image or
            // video has loaded; a later load failure removes the view again through dismiss().
            if (!adErrorReported) {
                parentLayout.setLayoutParams(params);
                if (this.adView.getChildCount() > 0) {
                    this.adView.removeAllViews();
                }
                this.adView.addView(templateView);
                if (adListener != null && isAdAvailable())
                    adListener.onRenderSuccess(this.adView);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            handleRenderError();
        }
    }

    /**
     * 获取广告eCPM
     *
     * @return 返回eCPM
     */
    public int getECPM() {
        return BSUtil.getEcpm(adModel);
    }

    /**
     * 清理广告视图与播放器
     */
    public void dismiss() {
        // Empties ext (so the recorded click URL is gone), destroys the player, clears touch
        // state, removes the template from adView and marks this view destroyed. It does not
        // unregister lifecycle callbacks or drop listeners; destroy() does both.
        try {
            if (ext != null) {
                ext.clear();
            }
            if (videoPlayer != null) {
                videoPlayer.destroy();
            }
            if (touchParams != null) {
                touchParams.clear();
            }
            if (adView != null) {
                adView.removeAllViews();
            }
            this.removeAllViews();
            destroyed = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 销毁广告，注销生命周期回调并释放监听
     */
    public void destroy() {
        // Unregisters from the Application first, then drops both listeners before dismissing, so
        // no listener call made from this point on reaches them.
        try {
            ADLog.dd("NativeExpressADViewImp destroy");
            if (activity != null)
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            if (adListener != null) {
                adListener = null;
            }
            if (mediaListener != null) {
                mediaListener = null;
            }
            dismiss();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ADLog.dd("onActivityCreated :" + activity.getLocalClassName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ADLog.dd("onActivityStarted :" + activity.getLocalClassName());
    }

    /**
     * The Jzvd calls here and in onActivityPaused are static, so they act on the library's current
     * player, not on videoPlayer directly. They run only for the activity that created this view.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        try {
            ADLog.dd("onActivityResumed :" + activity.getLocalClassName());
            if (activity == this.activity) {
                Jzvd.goOnPlayOnResume();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        try {
            ADLog.dd("onActivityPaused :" + activity.getLocalClassName());
            if (activity == this.activity) {
                // Saved progress is cleared before playback is paused.
                Jzvd.clearSavedProgress(activity, null);
                Jzvd.goOnPlayOnPause();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ADLog.dd("onActivityStopped :" + activity.getLocalClassName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        ADLog.dd("onActivitySaveInstanceState :" + activity.getLocalClassName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            ADLog.dd("onActivityDestroyed :" + activity.getLocalClassName() + "  reg act = " + this.activity.getLocalClassName());
            // When its own activity is destroyed, the view tears itself down and stops receiving
            // lifecycle callbacks.
            if (activity == this.activity) {
                destroy();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Prefix for the video event log lines in render().
     */
    String logTag = "[NativeExpressADView] ";

    /**
     * 获取广告信息
     */
    public String getAdInfo() {
        // Built from the getters below, so a missing model gives empty title and description, and
        // a missing player gives position 0.
        return "title:" + getTitle() + ",desc:" + getDesc() + ",patternType:" + getAdPatternType() + ",duration:" + getVideoDuration() + ",position:" + getVideoCurrentPosition();
    }

    /**
     * 获取广告样式类型
     */
    public int getAdPatternType() {
        return AdController.getAdPatternType(adModel);
    }

    /**
     * 获取广告标题
     */
    public String getTitle() {
        return adModel == null ? "" : adModel.title;
    }

    /**
     * 获取广告描述
     */
    public String getDesc() {
        return adModel == null ? "" : adModel.desc;
    }

    /**
     * 获取视频时长
     */
    public long getVideoDuration() {
        return AdController.getVideoDuration(adModel, videoPlayer);
    }

    /**
     * 获取视频当前播放位置
     */
    public int getVideoCurrentPosition() {
        // Returns 0 when the duration is not positive, when there is no player, or when reading
        // the position throws; otherwise the long position is cast to int.
        try {
            if (getVideoDuration() <= 0) {
                return 0;
            }
            if (videoPlayer == null)
                return 0;
            return (int) videoPlayer.getCurrentPositionWhenPlaying();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return 0;
    }

}
