package com.melsaro.sdk.core.config;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.BaseAdListener;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.ADLog;

/**
 * Glide listener for an ad image. A loaded image goes to resourceLoaded, which by default tells
 * the listener the ad is exposed; ad formats override it to lay out and report the impression. A
 * failed load is reported as error 301.
 */
public class BaseADImageRender<T extends Drawable> implements RequestListener<T> {
    protected Activity activity;
    protected BaseAdListener listener;
    protected ImageView imageView;

    public BaseADImageRender(Activity activity, BaseAdListener listener) {
        this(activity, listener, null);
    }

    /**
     * @param imageView 展示图片的控件，加载失败时隐藏
     */
    public BaseADImageRender(Activity activity, BaseAdListener listener, ImageView imageView) {
        this.activity = activity;
        this.listener = listener;
        this.imageView = imageView;
    }

    /**
     * 图片加载完成，返回 false 时由 Glide 把图片设置到控件中
     */
    public boolean resourceLoaded(Drawable resource) {
        if (listener != null) {
            listener.onADExposure();
        }
        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target, boolean isFirstResource) {
        try {
            ADLog.e("广告图片加载失败：" + model);
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
            AdController.handleAdError(activity, ADError.parseErr(301, "图片加载失败"), listener);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
        try {
            return resourceLoaded(resource);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }
}
