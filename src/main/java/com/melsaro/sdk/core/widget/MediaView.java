/*
 * A plain FrameLayout with both constructors, so it can be created in code or inflated from a
 * layout file; all its behaviour comes from FrameLayout.
 */
package com.melsaro.sdk.core.widget;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 自渲染视频广告的视频容器，由媒体放入自己的布局，bindMediaView 时把播放器加入其中
 */
@Keep
public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
