/*
 * Loads video preroll ads through requestAds and turns each returned model into a
 * VideoPrerollADView that plays inside the host's RelativeLayout. After a load, the item list, the
 * shared countdown view pinned to the top-right of contentView and the pos index are the state
 * shared with the items; only the first item is prepared and rendered here. closeAd hides the
 * countdown and, on a later main-loop turn, destroys the items and reports onADClosed. destroy
 * drops the listener, tears down the items and detaches the countdown view before BaseAd's own
 * cleanup runs.
 */
package com.melsaro.sdk.core.videopreroll;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.BaseAd;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.net.NetworkRequestUtil;
import com.melsaro.sdk.listener.MercuryCallBack;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.ADLog;
import com.melsaro.sdk.util.BSUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频前贴片广告：拉取广告，每条广告生成一个 VideoPrerollADView，在内容视图中依次播放
 */
@Keep
public class VideoPrerollADImp extends BaseAd {

    VideoPrerollADListener listener;
    RelativeLayout contentView;//承载贴片的内容视图
    List<VideoPrerollADView> adViews = new ArrayList<>();//贴片广告，按播放顺序
    String countdownFormat = "%ds | 跳过";//倒计时文案，参数为剩余秒数
    TextView countdownView;//倒计时与跳过按钮
    int skipDelaySeconds = 5;//播放skipDelaySeconds秒后显示跳过按钮
    /**
     * Reset to 0 on each load that yields items, and logged by closeAd as the last position.
     */
    int pos = 0;//当前渲染的贴片位置
    String logTag = "[VideoPrerollAD] ";

    public VideoPrerollADImp(Activity activity, RelativeLayout contentView, String adspotId, VideoPrerollADListener adListener) {
        super(activity, adspotId, null);
        this.contentView = contentView;
        // The listener is kept in this class and handed to each item and to adRequestError, rather
        // than to the super constructor.
        this.listener = adListener;
        // Wrapped so that a failure while building the view leaves countdownView null instead of
        // throwing out of the constructor.
        try {
            // Shown by the items once skipDelaySeconds seconds have played; a click skips to the next item.
            countdownView = new TextView(activity);
            countdownView.setTextColor(Color.WHITE);
            countdownView.setTextSize(12);
            countdownView.setBackgroundColor(Color.parseColor("#66000000"));
            int padding = BSUtil.dip2px(activity, 6);
            countdownView.setPadding(2 * padding, padding, 2 * padding, padding);
            countdownView.setVisibility(View.GONE);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 拉取广告并从第一条开始播放，最多 count 条
     */
    public void loadAD(final int count) {
        // count goes straight to requestAds; the callback receives the list of returned models.
        requestAds(count, listener, new MercuryCallBack<List<AdModel>>() {
            @Override
            public void call(List<AdModel> models) {
                // Items from an earlier load are destroyed before the list is cleared, so a reload
                // does not leave earlier items un-destroyed.
                destroyItems();
                adViews.clear();
                for (int i = 0; i < models.size(); i++) {
                    VideoPrerollADView adView = new VideoPrerollADView(mActivity, models.get(i), VideoPrerollADImp.this, contentView, listener);
                    // Each item is told its index, which matches its place in adViews; for example
                    // the third model becomes the item at pos 2.
                    adView.setPos(i);
                    adViews.add(adView);
                }
                // A view can have only one parent, so on a second load the countdown view is
                // detached before it is added again; without this, addView would throw
                // IllegalStateException.
                if (countdownView.getParent() != null) {
                    ((ViewGroup) countdownView.getParent()).removeView(countdownView);
                }
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                int margin = BSUtil.dip2px(mActivity, 10);
                // The 10dp margins keep the wrap-content button inset from the top and right edges
                // it is pinned to.
                lp.setMargins(margin, margin, margin, margin);
                contentView.addView(countdownView, lp);

                ADLog.simple(logTag + "onADLoaded, size = " + adViews.size());
                if (listener != null) {
                    // The host receives a copy, so adding or removing entries in it does not
                    // change the play order kept in adViews.
                    listener.onADLoaded(new ArrayList<>(adViews));
                }
                // The host may destroy the ad in onADLoaded.
                if (isADDestroyed || adViews.isEmpty()) {
                    return;
                }
                // Playback always starts from the first item; the later items are not prepared
                // here.
                pos = 0;
                adViews.get(0).prepare();
                adViews.get(0).render();
            }
        });
    }

    /**
     * Destroys every current item but leaves them in adViews; loadAD and destroy clear the list
     * themselves, while closeAd keeps it.
     */
    private void destroyItems() {
        for (VideoPrerollADView adView : adViews) {
            adView.destroy();
        }
    }

    /**
     * 最后一个贴片结束，关闭广告
     */
    void closeAd() {
        try {
            ADLog.simple(logTag + "贴片广告结束，最后位置：" + pos);
            if (countdownView != null) {
                countdownView.setVisibility(View.GONE);
            }
            // Posted so the item that ended finishes its own callbacks before it is torn down.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    destroyItems();
                    if (listener != null) {
                        listener.onADClosed();
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void adRequestError(ADError adError) {
        // Request failures were already reported by NetworkRequestUtil, so only the listener is told.
        AdController.handleAdError(mActivity, adError, listener, false);
    }

    @Override
    public void destroy() {
        try {
            // The listener is nulled first so nothing torn down below can call back into the host.
            listener = null;
            destroyItems();
            adViews.clear();
            if (countdownView != null && countdownView.getParent() != null) {
                ((ViewGroup) countdownView.getParent()).removeView(countdownView);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // Runs in finally so BaseAd's cleanup happens even if tearing down the items throws.
            super.destroy();
        }
    }
}
