/*
 * Video preroll ad view that wraps a VideoPrerollADViewImp, built from the ad model, the ad-level
 * VideoPrerollADImp, the content layout and the listener. It passes itself to the view
 * implementation as the destroy listener. Playback position lives in the view implementation's pos
 * field, and render copies it into the ad-level instance's pos. Only setMediaListener, isVideo and
 * destroy are public; the rest are protected.
 */
package com.melsaro.sdk.core.videopreroll;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.widget.RelativeLayout;

import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.listener.MercuryDestroyListener;

/**
 * 视频内容中的广告
 */
@Keep
public class VideoPrerollADView implements MercuryDestroyListener {

    VideoPrerollADViewImp videoPrerollADViewImp;//播放视频内容中的广告
    VideoPrerollADImp videoPrerollADImp;//视频中插广告实例类

    /**
     * The constructor is protected, so instances come from package code or subclasses rather than
     * from app code.
     */
    protected VideoPrerollADView(@NonNull Activity activity, final AdModel adModel, VideoPrerollADImp videoPrerollADImp, RelativeLayout contentView, VideoPrerollADListener adListener) {
        // A separate reference is kept so that render can still write the position back after the
        // view implementation has been released.
        this.videoPrerollADImp = videoPrerollADImp;
        videoPrerollADViewImp = new VideoPrerollADViewImp(activity,adModel,videoPrerollADImp,this,contentView,adListener);
    }

    /**准备广告*/
    protected void prepare() {
        if (videoPrerollADViewImp != null) {
            videoPrerollADViewImp.prepare();
        }
    }

    /**渲染*/
    protected void render() {
        if (videoPrerollADViewImp != null) {
            videoPrerollADViewImp.render();
        }
        // After destroy, getPos returns -1, so a later render call writes -1 into the ad-level
        // pos.
        if (videoPrerollADImp != null) {
            videoPrerollADImp.pos = getPos();
        }
    }

    /**设置媒体播放监听器
     * @param mediaListener 媒体播放监听器
     */
    public void setMediaListener(VideoPrerollMediaListener mediaListener) {
        if (videoPrerollADViewImp != null) {
            videoPrerollADViewImp.setMediaListener(mediaListener);
        }
    }

    /**是否是视频资源
     * @return 是否是视频资源
     */
    public boolean isVideo() {
        if (videoPrerollADViewImp != null) {
            return videoPrerollADViewImp.isVideo();
        }
        return false;
    }

    /**是否预缓存
     * @param preCacheVideoAd 是否预缓存
     */
    protected void setPreCacheVideoAd(boolean preCacheVideoAd) {
        if (videoPrerollADViewImp != null) {
            videoPrerollADViewImp.setPreCacheEnabled(preCacheVideoAd);
        }
    }

    /**获取播放的总时长
     * @return 视频总时长
     */
    protected int getDuration() {
        if (videoPrerollADViewImp != null) {
            return videoPrerollADViewImp.getDuration();
        }
        return 0;
    }

    /**获取当前播放位置
     * @return 当前播放位置，未初始化时为-1
     */
    protected int getPos() {
        if (videoPrerollADViewImp != null) {
            return videoPrerollADViewImp.pos;
        }
        // -1 marks that there is no view implementation, which is distinct from a real position
        // such as 0.
        return -1;
    }

    /**
     * Writes straight into the view implementation's field; the value is dropped after destroy.
     */
    protected void setPos(int pos) {
        if (videoPrerollADViewImp != null) {
            videoPrerollADViewImp.pos = pos;
        }
    }

    /**资源释放*/
    @Override
    public void destroy() {
        if (videoPrerollADViewImp != null) {
            videoPrerollADViewImp.destroy();
            // After clearing, isVideo returns false, getDuration returns 0 and getPos returns -1,
            // and further destroy calls do nothing.
            videoPrerollADViewImp = null;
        }
    }
}
