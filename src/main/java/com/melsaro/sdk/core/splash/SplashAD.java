/*
 * Splash ad facade that creates a SplashADImp in its constructor and forwards configuration,
 * loading and display calls to it. A caller either loads and displays in one step with
 * fetchAndShowIn, or calls fetchAdOnly first and later showAd with a container. The logo and
 * placeholder setters each accept a drawable resource id or a Drawable and pass either form
 * through unchanged. destroy releases the implementation and clears the field, after which every
 * method does nothing or returns false or an empty string.
 */
package com.melsaro.sdk.core.splash;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsaro.sdk.core.BaseAbstractAD;
import com.melsaro.sdk.util.ADLog;

/**\brief 开屏广告管理类*/
@Keep
public class SplashAD implements BaseAbstractAD {

    /**
     * Set by the constructor and cleared by destroy; null means the splash has been released.
     */
    private SplashADImp splashADImp;

    /**构造方法
     * @param activity 展示广告的activity
     * @param posId 广告位id
     * @param skipContainer 自定义跳过按钮
     * @param fetchDelay 广告加载的超时时间
     * @param listener 广告状态监听器
     */
    public SplashAD(Activity activity, String posId, TextView skipContainer, int fetchDelay, SplashADListener listener) {
        // The arguments, including fetchDelay and skipContainer, are passed through without
        // checks, so null values reach SplashADImp as given.
        splashADImp = new SplashADImp(activity,posId,skipContainer,fetchDelay,listener);
    }

    /**设置logo图片
     * @param drawable logo图片的drawable资源
     */
    public void setLogoImage(@DrawableRes int drawable) {
        if (splashADImp != null) {
            splashADImp.setLogoImage(drawable);
        }
    }

    /**设置logo图片
     * @param drawable logo图片的drawable
     */
    public void setLogoImage(Drawable drawable) {
        if (splashADImp != null) {
            splashADImp.setLogoImage(drawable);
        }
    }

    /**设置开屏占位图片
     * @param drawable 占位图片的drawable资源
     */
    public void setSplashHolderImage(@DrawableRes int drawable) {
        if (splashADImp != null) {
            splashADImp.setSplashHolderImage(drawable);
        }
    }

    /**设置开屏占位图片
     * @param drawable 占位图片的drawable
     */
    public void setSplashHolderImage(Drawable drawable) {
        if (splashADImp != null) {
            splashADImp.setSplashHolderImage(drawable);
        }
    }

    /**设置是否强制关闭开屏广告*/
    public void setForceClose(boolean forceClosed) {
        if (splashADImp != null) {
            splashADImp.setForceClose(forceClosed);
        }
    }

    /**开屏加载并展示*/
    public void fetchAndShowIn(ViewGroup adContainer) {
        if (splashADImp != null) {
            // One-step path that both loads the ad and places it in adContainer.
            splashADImp.fetchAndShowIn(adContainer);
        }
    }

    /**仅加载开屏广告准备展示*/
    public void fetchAdOnly() {
        if (splashADImp != null) {
            // The public name fetchAdOnly maps to fetchOnly on the implementation; showAd displays
            // the loaded ad afterwards.
            splashADImp.fetchOnly();
        }
    }

    /**判断是否是富媒体广告
     * @return true表示当前广告为富媒体广告
     */
    public boolean isRichMedia() {
        if (splashADImp != null) {
            return splashADImp.isRichMedia();
        } else {
            // This is the only method here that logs when the delegate is missing, which is also
            // the case after destroy.
            ADLog.simple("请先调用开屏初始化方法");
            return false;
        }

    }

    /**展示开屏广告*/
    public void showAd(ViewGroup adContainer) {
        if (splashADImp != null) {
            // The container is supplied at show time, so loading can happen before the view
            // hierarchy is ready.
            splashADImp.showAD(adContainer);
        }
    }

    /**开屏广告是否在刘海屏显示
     * @param showInNotch 是否在刘海屏显示
     */
    public void showInNotch(boolean showInNotch) {
        if (splashADImp != null) {
            splashADImp.showInNotch(showInNotch);
        }
    }

    /** 代码位id
     *
     * @return 广告位id
     */
    @Override
    public String getADID() {
        if (splashADImp != null) {
            return splashADImp.getADID();
        }
        return "";
    }

    /**释放广告资源*/
    @Override
    public void destroy() {
        if (splashADImp != null) {
            splashADImp.destroy();
            // Clearing the field means a second destroy call skips the release and all later calls
            // take their fallbacks.
            splashADImp = null;
        }
    }
}
