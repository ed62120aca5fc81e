package com.melsaro.sdk.core.rewardvideo;

import android.support.annotation.Keep;

import com.melsaro.sdk.core.BaseAdListener;

/**
 * 激励视频广告回调；曝光、点击和错误（onNoAD）见 BaseAdListener
 */
@Keep
public interface RewardVideoADListener extends BaseAdListener {
    //广告加载成功
    void onADLoad();

    //视频素材缓存完成
    void onVideoCached();

    //广告页面展示
    void onADShow();

    //达到奖励条件
    void onReward();

    //视频播放完成
    void onVideoComplete();

    //广告关闭
    void onADClose();
}
