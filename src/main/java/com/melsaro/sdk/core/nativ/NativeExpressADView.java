/*
 * A FrameLayout that forwards each call to a NativeExpressADViewImp created in its constructor
 * with this view as its host. After destroy the implementation is set to null, so later calls do
 * nothing: getAdInfo returns "" and getAdPatternType returns -1.
 */
package com.melsaro.sdk.core.nativ;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.melsaro.sdk.core.config.ADSize;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.listener.MercuryDestroyListener;

/**
 * 功能描述: 模板渲染类广告视图，具体逻辑交由 NativeExpressADViewImp 处理
 */
@Keep
public class NativeExpressADView extends FrameLayout implements MercuryDestroyListener {
    NativeExpressADViewImp nativeExpressADViewImp;

    public NativeExpressADView(@NonNull Activity activity, AdModel adModel, NativeExpressADImp nativeExpressADImp, NativeExpressADListener listener) {
        super(activity);
        // The model, listener and template state all live in the implementation; this view passes
        // itself in and keeps no other fields.
        nativeExpressADViewImp = new NativeExpressADViewImp(activity, adModel, nativeExpressADImp, this, listener);
    }

    /**
     * 设置广告容器的尺寸
     */
    public void setAdSize(ADSize size) {
        if (nativeExpressADViewImp != null) {
            nativeExpressADViewImp.setAdSize(size);
        }
    }

    /**
     * 设置媒体回调
     */
    public void setMediaListener(NativeExpressMediaListener listener) {
        if (nativeExpressADViewImp != null) {
            nativeExpressADViewImp.setMediaListener(listener);
        }
    }

    /**
     * 模板渲染
     */
    public void render() {
        if (nativeExpressADViewImp != null) {
            nativeExpressADViewImp.render();
        }
    }

    /**
     * 获取广告详细信息
     */
    public String getAdInfo() {
        if (nativeExpressADViewImp != null) {
            return nativeExpressADViewImp.getAdInfo();
        }
        return "";
    }

    /**
     * 获取广告模式类型，未初始化时返回 -1
     */
    public int getAdPatternType() {
        if (nativeExpressADViewImp != null) {
            return nativeExpressADViewImp.getAdPatternType();
        }
        return -1;
    }

    @Override
    public void destroy() {
        if (nativeExpressADViewImp != null) {
            nativeExpressADViewImp.destroy();
            // Setting the field to null makes a second destroy do nothing and sends later calls to
            // their defaults.
            nativeExpressADViewImp = null;
        }
    }
}
