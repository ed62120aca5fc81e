/*
 * Fetches, renders and optionally refreshes a single banner image inside a BannerAD container.
 * loadAndShow and loadWithoutShow set showOnLoad and start a load; startLoadAD only requests while
 * the host activity is in the foreground, and adRequestOk either renders at once or waits for
 * showAD. renderBanner replaces the container contents with an ImageView loaded through Glide and
 * reports the impression when the image resource arrives. An application-wide lifecycle callback
 * tracks whether the activity is showing and destroys the banner when that activity is destroyed.
 */
package com.melsaro.sdk.core.banner;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.BaseSingleAd;
import com.melsaro.sdk.core.config.BaseADImageRender;
import com.melsaro.sdk.core.config.LifeCallBack;
import com.melsaro.sdk.core.model.AdModel;
import com.bumptech.glide.Glide;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.ADLog;
import com.melsaro.sdk.util.BSUtil;
import com.melsaro.sdk.util.CacheUtil;
import com.melsaro.sdk.util.Constants;

/**
 * banner广告实现类，提供渲染banner相关逻辑
 */
public class BannerADImp extends BaseSingleAd {

    BannerAD bannerAD;
    BannerADListener listener;

    RelativeLayout layout;

    /**
     * 0 or negative disables refreshing; setRefresh clamps positive values into 30 to 120.
     */
    private int refreshInterval = 0;//单位秒 30-120

    /**
     * Cleared on pause and set again on create or resume of the host activity; startLoadAD skips
     * network requests while it is false.
     */
    private boolean activityShowing = true;

    LifeCallBack lifeCallBack;

    public BannerADImp(Activity activity, String adspotId, BannerAD bannerAD, BannerADListener adListener) {
        super(activity, adspotId);
        this.bannerAD = bannerAD;
        this.listener = adListener;

        try {
            if (lifeCallBack == null) {
                lifeCallBack = new LifeCallBack() {
                    @Override
                    public void onActivityCreated(Activity act, Bundle savedInstanceState) {
                        super.onActivityCreated(act, savedInstanceState);
                        // Only events for the banner's own activity matter, since the callback is
                        // registered on the whole application.
                        if (act == mActivity) {
                            activityShowing = true;
                        }

                    }

                    @Override
                    public void onActivityResumed(Activity act) {
                        super.onActivityResumed(act);
                        if (act == mActivity) {
                            activityShowing = true;
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity act) {
                        super.onActivityPaused(act);
                        if (act == mActivity) {
                            activityShowing = false;
                        }
                    }

                    @Override
                    public void onActivityDestroyed(Activity act) {
                        super.onActivityDestroyed(act);
                        if (act == mActivity) {
                            // Tearing down with the host activity also unregisters this callback,
                            // see destroy.
                            BannerADImp.this.destroy();
                        }
                    }

                };
            }

            activity.getApplication().unregisterActivityLifecycleCallbacks(lifeCallBack);
            activity.getApplication().registerActivityLifecycleCallbacks(lifeCallBack);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 定时刷新
     */
    private void scheduleRefresh() {
        try {
            ADLog.high(logTag + "定时刷新生效，刷新时间间隔为：" + refreshInterval + "秒");
            // Handler() binds to the calling thread's looper, so the reload runs there after
            // refreshInterval seconds, e.g. 30 gives a 30000 ms delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!activityShowing) {
                        ADLog.high(logTag + "定时刷新中，因为广告页面未在展示中，等待恢复页面再请求广告");
                        loadAD();
                    } else {
                        // While the page is visible, a fresh AdController replaces the previous
                        // one before reloading.
                        adController = new AdController(mActivity);
                        loadAD();
                    }

                }
            }, refreshInterval * 1000);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void renderBanner() {

        try {
            if (adController != null) {
                // Leaves the current view untouched when the controller reports the model is not
                // ready to show.
                if (adController.isADNotReady(BannerADImp.this, mAdModel, Constants.ADTYPE_BANNER, listener)) {
                    return;
                }
            }

            if (bannerAD != null) {
                // Clearing first makes a refreshed banner replace the previous one rather than
                // stack beside it.
                bannerAD.removeAllViews();
            }

            layout = new RelativeLayout(mActivity);
            final ImageView image = new ImageView(mActivity);
            //设置最大宽度为手机屏幕宽度
            image.setMaxWidth(screenWidth);
            //设置最大的高度
            image.setMaxHeight(999999);
            //参数true为设置ImageView允许调整View的边界
            image.setAdjustViewBounds(true);
            //设置图片适配屏幕大小
            image.setScaleType(ImageView.ScaleType.FIT_XY);


            isDevDebug();
            // This only logs; with no images the get(0) below throws, and the catch reports the
            // error and empties the container.
            if (mAdModel.image == null || mAdModel.image.size() == 0) {
                ADLog.e("未获取到Banner广告的图片信息，无法展示图片。");
            }

            // The impression goes to onAdShow only once the image resource has loaded, not when
            // the view is added.
            final BaseADImageRender imageRender = new BaseADImageRender(mActivity, listener, image) {
                @Override
                public boolean resourceLoaded(Drawable resource) {
                    if (adController != null) {
                        adController.onAdShow(BannerADImp.this, mAdModel, listener);
                    }
                    return false;
                }
            };
            // Only the first image URL is used, resolved through CacheUtil's picture cache.
            final String imageUrl = CacheUtil.checkOutPicCachedResource(mActivity, mAdModel.image.get(0));


            if (isDevDebug()) {

                // In dev debug mode the load is posted with zero delay, so it starts on a later
                // pass of the message loop instead of immediately.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(mActivity).load(imageUrl).listener(imageRender).into(image);
                    }
                }, 0);
            } else {
                try {
                    Glide.with(mActivity).load(imageUrl).listener(imageRender).into(image);
                } catch (Throwable t) {
                    t.printStackTrace();
                }

            }


            // The image fills the container width and takes its height from the content, centred
            // horizontally.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            layout.addView(image, layoutParams);
            layout.setClickable(true);
            layout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (adController != null) {
                        adController.handleTouchEvent(clickLocation
                                , event, mAdModel, v, listener);
                    }
                    // Returning false leaves the event unconsumed, so the clickable layout still
                    // processes it after the controller has seen it.
                    return false;
                }
            });

            if (bannerAD != null) {
                bannerAD.addView(layout);
            }
            // Marks this model as displayed; showAD refuses to show it again until adRequestOk
            // clears the flag for a new model.
            shown = true;
        } catch (Throwable t) {
            t.printStackTrace();
            // On failure the error goes to the listener and any partly built views are removed.
            if (adController != null) {
                AdController.handleAdError(mActivity, t, listener);
            }

            if (bannerAD != null) {
                bannerAD.removeAllViews();
            }
        }
    }

    void loadAndShow() {
        showOnLoad = true;
        loadAD();
    }

    void loadWithoutShow() {
        showOnLoad = false;
        loadAD();
    }

    boolean showOnLoad = false;
    boolean    shown = false;

    void showAD() {
        try {
            // Guards run in order: destroyed, already showing, already shown; each reports
            // parseErr(300) with its own message and stops.
            if (isADDestroyed) {
                BSUtil.doErrorTips(mActivity, "当前广告已被销毁，无法展示。");
                ADLog.e("当前广告已被销毁，无法展示。");
                if (listener != null) {
                    listener.onNoAD(ADError.parseErr(300, "广告已被销毁"));
                }
                return;
            }
            if (showing) {
                ADLog.e("当前广告正在展示中，无法重复展示");
                if (listener != null) {
                    listener.onNoAD(ADError.parseErr(300, "广告正在展示中"));
                }
                return;
            }

            if (shown) {
                ADLog.e("同一条广告不允许多次展示，请再次拉取后展示");
                if (listener != null) {
                    listener.onNoAD(ADError.parseErr(300, "不允许多次展示"));
                }
                return;
            }
            showing = true;
            renderBanner();
            // After a manual show, later loads render automatically, so refresh cycles display
            // each new ad.
            showOnLoad = true;
            if (refreshInterval > 0) {
                scheduleRefresh();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    private boolean showing = false;
    String logTag = "[BannerAD] ";

    @Override
    protected void startLoadAD(int size) {
        try {
            ADLog.high(logTag + "isActivityShowing = " + activityShowing);
            // In the background the request is skipped but a refresh may still be scheduled, so
            // the banner keeps retrying until its page returns.
            if (activityShowing) {
                super.startLoadAD(size);
            } else {
                ADLog.high(logTag + "页面后台运行中，不再请求广告");
            }
            if (refreshInterval > 0) {
                if (!isADDestroyed) {
                    // Banners loaded with loadOnly get no refresh timer here; showAD schedules it
                    // once they are shown.
                    if (showOnLoad) {
                        scheduleRefresh();
                    } else {
                        ADLog.high(logTag + "loadOnly");
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void adRequestOk(final AdModel adModel) {
        // A new ad has not been shown yet.
        shown = false;
        if (listener != null) {
            listener.onADReceived();
        }
        // With loadOnly the banner waits until showAD renders it.
        if (showOnLoad) {
            renderBanner();
        }
    }

    @Override
    protected void adRequestError(final ADError adError) {
        if (adController != null) {
            AdController.handleAdError(mActivity, adError, listener, false);
        }
    }

    @Override
    public void destroy() {
        // Cleanup runs while mActivity is still set, since super.destroy nulls it; the finally
        // block makes the base teardown happen even if a step here throws.
        try {
            if (listener != null) {
                listener = null;
            }
            if (bannerAD != null) {
                bannerAD.removeAllViews();
            }

            if (mActivity != null) {
                mActivity.getApplication().unregisterActivityLifecycleCallbacks(lifeCallBack);
            }

            if (lifeCallBack != null) {
                lifeCallBack.listener = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            super.destroy();
        }

    }

    /**
     * 设置刷新时间间隔，可设置30-120秒之间
     */
    public void setRefresh(int refreshInterval) {
        // Clamps: 10 becomes 30, 200 becomes 120, 45 stays 45, and 0 or negative values pass
        // through unchanged and leave refreshing off.
        if (refreshInterval < 30 && refreshInterval > 0) {
            this.refreshInterval = 30;
        } else if (refreshInterval > 120) {
            this.refreshInterval = 120;
        } else {
            this.refreshInterval = refreshInterval;
        }
    }

}
