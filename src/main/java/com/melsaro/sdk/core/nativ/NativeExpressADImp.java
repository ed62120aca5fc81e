/*
 * Loads template ads for one ad spot. loadAD requests up to count ads through the base class and
 * wraps each AdModel in a NativeExpressADView built with the activity, this loader and the
 * listener. It then delivers the views together to onADLoaded. Each view is given the listener as
 * it stands at load time. Request errors reach the same listener through adRequestError.
 */
package com.melsaro.sdk.core.nativ;

import android.app.Activity;
import android.support.annotation.Keep;

import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.BaseAd;
import com.melsaro.sdk.core.config.VideoOption;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.net.NetworkRequestUtil;
import com.melsaro.sdk.listener.MercuryCallBack;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.ADLog;
import com.melsaro.sdk.util.BSUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生模板广告：拉取广告，每条广告生成一个 NativeExpressADView 交给监听器
 */
@Keep
public class NativeExpressADImp extends BaseAd {

    NativeExpressADListener listener;
    private VideoOption videoOption;
    String logTag = "[NativeExpressAD] ";

    public NativeExpressADImp(Activity activity, String adspotId, NativeExpressADListener adListener) {
        super(activity, adspotId, null);
        this.listener = adListener;
    }

    /**
     * 拉取广告，最多返回 count 条
     */
    public void loadAD(final int count) {
        requestAds(count, listener, new MercuryCallBack<List<AdModel>>() {
            @Override
            public void call(List<AdModel> models) {
                List<NativeExpressADView> adViews = new ArrayList<>();
                // An empty model list still reaches onADLoaded as an empty list, and views keep
                // the order of the models.
                for (int i = 0; i < models.size(); i++) {
                    adViews.add(new NativeExpressADView(mActivity, models.get(i), NativeExpressADImp.this, listener));
                }
                ADLog.simple(logTag + "onADLoaded, size = " + adViews.size());
                if (listener != null) {
                    listener.onADLoaded(adViews);
                }
            }
        });
    }

    /**
     * The default option is filled in from BSUtil on the first read, and every later call returns
     * that same object until one is stored.
     */
    public VideoOption getVideoOption() {
        if (videoOption == null) {
            videoOption = BSUtil.getDefaultVideoOption();
        }
        return videoOption;
    }

    @Override
    protected void adRequestError(ADError adError) {
        // Request failures were already reported by NetworkRequestUtil, so only the listener is told.
        AdController.handleAdError(mActivity, adError, listener, false);
    }

    @Override
    public void destroy() {
        // The field is cleared before the base teardown, so a response arriving later skips
        // onADLoaded through the null check.
        listener = null;
        super.destroy();
    }
}
