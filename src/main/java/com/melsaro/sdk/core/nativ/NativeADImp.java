/*
 * Loads self-rendered ads for one ad spot. loadAD asks the base class to request up to count ads.
 * On success it wraps each returned AdModel in a NativeADDataAdapter bound to the activity and to
 * this loader, then hands the list to NativeADListener.onADLoaded. Request failures come back
 * through adRequestError, which passes them to the same listener through AdController.
 */
package com.melsaro.sdk.core.nativ;

import android.app.Activity;
import android.support.annotation.Keep;

import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.BaseAd;
import com.melsaro.sdk.core.BaseAdErrorListener;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.net.NetworkRequestUtil;
import com.melsaro.sdk.listener.MercuryCallBack;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.ADLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 自渲染广告：拉取广告，每条广告生成一个 NativeADData 交给监听器
 */
@Keep
public class NativeADImp extends BaseAd {

    /**
     * 自渲染广告拉取回调，拉取失败回调 onNoAD
     */
    @Keep
    public interface NativeADListener extends BaseAdErrorListener {
        void onADLoaded(List<NativeADData> adList);
    }

    NativeADListener listener;
    String logTag = "[NativeAD] ";

    public NativeADImp(Activity activity, String adspotId, NativeADListener adListener) {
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
                List<NativeADData> adList = new ArrayList<>();
                // Adapters keep the order of the models, and an empty model list still reaches
                // onADLoaded as an empty list.
                for (int i = 0; i < models.size(); i++) {
                    adList.add(new NativeADDataAdapter(mActivity, models.get(i), NativeADImp.this));
                }
                ADLog.simple(logTag + "onADLoaded, size = " + adList.size());
                // The listener is read when the response arrives, so a response that lands after
                // destroy builds its list but reaches no callback.
                if (listener != null) {
                    listener.onADLoaded(adList);
                }
            }
        });
    }

    /**
     * 是否为模拟调试模式
     */
    public boolean isDev() {
        return isDevDebug();
    }

    @Override
    protected void adRequestError(ADError adError) {
        // Request failures were already reported by NetworkRequestUtil, so only the listener is told.
        AdController.handleAdError(mActivity, adError, listener, false);
    }

    @Override
    public void destroy() {
        // The field is cleared before the base teardown runs, so nothing that happens during or
        // after it calls back into the app through this field.
        listener = null;
        super.destroy();
    }
}
