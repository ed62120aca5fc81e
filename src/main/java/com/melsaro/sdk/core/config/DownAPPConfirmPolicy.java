/*
 * Download confirmation policy whose single value is DEFAULT.
 */
package com.melsaro.sdk.core.config;

import android.support.annotation.Keep;

/**
 * 下载应用前的确认策略
 */
@Keep
public enum DownAPPConfirmPolicy {
    DEFAULT
}
