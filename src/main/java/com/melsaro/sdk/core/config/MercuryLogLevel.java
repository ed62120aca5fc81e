/*
 * Levels are ranked by their int field, running from DEFAULT at 1 to MAX at 3, and not by ordinal.
 */
package com.melsaro.sdk.core.config;

import android.support.annotation.Keep;

/**
 * 日志等级：等级越高打印越多。ADLog 按 level 比较。
 */
@Keep
public enum MercuryLogLevel {
    DEFAULT(1),
    HIGH(2),
    MAX(3);

    public final int level;

    MercuryLogLevel(int level) {
        this.level = level;
    }
}
