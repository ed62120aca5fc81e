/*
 * Adds nothing to FrameLayout; its two constructors let it be created in code or inflated from a
 * layout file with attributes.
 */
package com.melsaro.sdk.core.widget;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 自渲染广告的包裹布局，由媒体放入自己的布局；曝光和点击只在它可见时生效
 */
@Keep
public class NativeAdContainer extends FrameLayout {

    public NativeAdContainer(Context context) {
        super(context);
    }

    public NativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
