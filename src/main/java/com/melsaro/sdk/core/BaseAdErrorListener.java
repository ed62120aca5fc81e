/*
 * Error callback that receives an ADError when no ad can be shown.
 */
package com.melsaro.sdk.core;

import android.support.annotation.Keep;

import com.melsaro.sdk.util.ADError;

/**
 * 广告错误回调
 */
@Keep
public interface BaseAdErrorListener {
    void onNoAD(ADError error);
}
