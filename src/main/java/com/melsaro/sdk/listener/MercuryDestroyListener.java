/*
 * Contract for destroyable ad objects; @Keep stops code shrinking from removing it.
 */
package com.melsaro.sdk.listener;

import android.support.annotation.Keep;

/**
 * 可销毁的广告对象
 */
@Keep
public interface MercuryDestroyListener {
    void destroy();
}
