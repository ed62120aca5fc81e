/*
 * Public banner view that delegates every call to a BannerADImp, which renders the ad into this
 * view. After destroy the implementation is dropped, so later calls do nothing and getADID returns
 * an empty string.
 */
package com.melsaro.sdk.core.banner;

import android.app.Activity;
import android.support.annotation.Keep;
import android.widget.FrameLayout;

import com.melsaro.sdk.core.BaseAbstractAD;

@Keep
public class BannerAD extends FrameLayout implements BaseAbstractAD {

    private BannerADImp bannerADImp;

    public BannerAD(Activity activity, String adspotID, BannerADListener adListener) {
        super(activity);
        // The implementation receives this view as the container it draws into.
        bannerADImp = new BannerADImp(activity, adspotID, this, adListener);
    }

    /**
     * 广告拉取并展示
     */
    public void loadAD() {
        if (bannerADImp != null) {
            bannerADImp.loadAndShow();
        }
    }

    /**
     * 广告加载，不展示
     */
    public void loadOnly() {
        if (bannerADImp != null) {
            bannerADImp.loadWithoutShow();
        }
    }

    /**
     * 广告展示，需提前拉取
     */
    public void showAD() {
        if (bannerADImp != null) {
            bannerADImp.showAD();
        }
    }

    /**
     * 设置刷新时间间隔（秒）
     *
     * @param refreshInterval 广告刷新时间间隔，在30-120秒之间刷新。
     */
    public void setRefresh(int refreshInterval) {
        if (bannerADImp != null) {
            bannerADImp.setRefresh(refreshInterval);
        }
    }

    @Override
    public String getADID() {
        if (bannerADImp != null) {
            return bannerADImp.getADID();
        } else {
            return "";
        }
    }

    @Override
    public void destroy() {
        if (bannerADImp != null) {
            bannerADImp.destroy();
            // Nulled so a second destroy call is a no-op.
            bannerADImp = null;
        }
    }

}
