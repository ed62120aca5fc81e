/*
 * Reward-video ad facade that builds a RewardVideoADImp from the activity, position id and
 * listener, then forwards each call to it. Every method checks the delegate for null first and
 * falls back to 0, false or an empty string when it is absent. destroy forwards without clearing
 * the field, so calls made afterwards still reach the same implementation.
 */
package com.melsaro.sdk.core.rewardvideo;

import android.app.Activity;
import android.support.annotation.Keep;

import com.melsaro.sdk.core.BaseAbstractAD;

/**\brief 激励视频广告位管理类*/
@Keep
public class RewardVideoAD implements BaseAbstractAD {

    //广告实现类
    RewardVideoADImp rewardVideoADImp;

    /**构造方法
     *@param activity 展示广告的activity
     * @param posId 广告位id
     *@param listener 广告状态监听器
     */
    public RewardVideoAD(Activity activity,String posId,RewardVideoADListener listener){
        // The constructor is the only place this class assigns the delegate; the field is
        // package-private, which is why each method still null-checks it.
        rewardVideoADImp = new RewardVideoADImp(activity,posId,listener);
    }

    /**获得广告过期的时间戳
     * @return 广告过期时间
     */
    private long getExpireTimestamp() {
        if (rewardVideoADImp != null) {
            return rewardVideoADImp.getExpireTimestamp();
        }
        // 0 is the fallback timestamp when no delegate exists.
        return 0;
    }

    /**加载广告*/
    public void loadAD() {
        if (rewardVideoADImp != null) {
            rewardVideoADImp.loadAD();
        }
    }

    /**展示广告*/
    public void showAD() {
        if (rewardVideoADImp != null) {
            rewardVideoADImp.showAD();
        }
    }

    /**设置视频默认是否开启声音
     * @param enable 是否开启默认声音
     */
    public void setDefaultVolumeEnable(boolean enable) {
        if (rewardVideoADImp != null) {
            rewardVideoADImp.setDefaultVolumeEnable(enable);
        }
    }

    /**广告展示状态
     * @return 广告是否已经展示
     */
    public boolean hasShown() {
        if (rewardVideoADImp != null) {
            return rewardVideoADImp.hasShown();
        }
        return false;
    }

    /**代码位id
     * @return 广告位id
     */
    @Override
    public String getADID() {
        if (rewardVideoADImp != null) {
            return rewardVideoADImp.getADID();
        }
        // An empty string rather than null keeps callers of getADID free of null handling.
        return "";
    }

    /**释放广告资源*/
    @Override
    public void destroy() {
        if (rewardVideoADImp != null) {
            rewardVideoADImp.destroy();
        }
    }
}
